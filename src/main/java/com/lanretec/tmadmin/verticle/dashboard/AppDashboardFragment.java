package com.lanretec.tmadmin.verticle.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The "App Dashboard" page. Dashboard's pager shows only its first page, so this page has no
 * content yet.
 */
public class AppDashboardFragment extends Fragment {

    public AppDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
