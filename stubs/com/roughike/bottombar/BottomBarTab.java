// Stand-in for BottomBar (com.roughike:bottom-bar)'s BottomBarTab; no registry here serves that library. Written from the app's calls.
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for BottomBar's BottomBarTab: one tab of a BottomBar, its icon above its title, and a
 * badge TextView (tagged "badge", gone until a count is set) under them. The view's id is the
 * tab's id from the tab XML.
 */
public class BottomBarTab extends LinearLayout {
    private TextView badge;

    BottomBarTab(Context context, int id, String title, int iconResId) {
        super(context);
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        if (iconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResId);
            addView(icon);
        }

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(12f);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        badge = new TextView(context);
        badge.setTag("badge");
        badge.setTextSize(10f);
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(View.GONE);
        addView(badge);
    }

    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(View.VISIBLE);
    }

    public void removeBadge() {
        badge.setText("");
        badge.setVisibility(View.GONE);
    }
}
