// Stand-in for BottomBar (com.roughike:bottom-bar)'s BottomBar; no registry here serves that library. Written from the app's calls.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BottomBar's BottomBar: a horizontal row of equal-width tabs read from the XML
 * resource named by the bb_tabXmlResource attribute (&lt;tabs&gt;&lt;tab id="@+id/..."
 * title="..." icon="@drawable/..."/&gt;&lt;/tabs&gt;). The first tab starts selected. A click on
 * another tab selects it and tells the select listener; a click on the selected tab tells the
 * reselect listener. Setting a select listener tells it the selected tab at once.
 */
public class BottomBar extends LinearLayout {
    private List<BottomBarTab> tabs = new ArrayList<>();
    private BottomBarTab selectedTab;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        int attrId = context.getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        int tabXmlResource = a.getResourceId(0, 0);
        a.recycle();

        XmlResourceParser parser = context.getResources().getXml(tabXmlResource);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleResId = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleResId != 0 ? context.getString(titleResId) : parser.getAttributeValue(null, "title");
                    addTab(new BottomBarTab(context, parser.getAttributeResourceValue(null, "id", 0), title,
                            parser.getAttributeResourceValue(null, "icon", 0)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read the tab XML of BottomBar", e);
        } finally {
            parser.close();
        }

        if (!tabs.isEmpty()) {
            selectTab(tabs.get(0));
        }
    }

    private void addTab(final BottomBarTab tab) {
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tab == selectedTab) {
                    if (onTabReselectListener != null) {
                        onTabReselectListener.onTabReSelected(tab.getId());
                    }
                } else {
                    selectTab(tab);
                    if (onTabSelectListener != null) {
                        onTabSelectListener.onTabSelected(tab.getId());
                    }
                }
            }
        });
    }

    private void selectTab(BottomBarTab tab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tab;
        tab.setSelected(true);
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && selectedTab != null) {
            listener.onTabSelected(selectedTab.getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /**
     * Selects the tab with this id, telling the select listener when the selection changes.
     */
    public void setDefaultTab(int tabResId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabResId && tab != selectedTab) {
                selectTab(tab);
                if (onTabSelectListener != null) {
                    onTabSelectListener.onTabSelected(tabResId);
                }
            }
        }
    }
}
