// Stand-in for BottomBar (com.roughike:bottom-bar)'s OnTabReselectListener; no registry here serves that library. Written from the app's calls.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/**
 * Stand-in for BottomBar's OnTabReselectListener: told the id of the selected tab when it is
 * clicked again.
 */
public interface OnTabReselectListener {

    void onTabReSelected(@IdRes int tabId);
}
