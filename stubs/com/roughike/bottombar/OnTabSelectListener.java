// Stand-in for BottomBar (com.roughike:bottom-bar)'s OnTabSelectListener; no registry here serves that library. Written from the app's calls.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/**
 * Stand-in for BottomBar's OnTabSelectListener: told the id of the tab that became selected.
 */
public interface OnTabSelectListener {

    void onTabSelected(@IdRes int tabId);
}
