/*
 * Hosts the admin ticket tabs (Un Assigned, Assigned, Closed) in a ViewPager with a TabLayout.
 * viewOnList sorts every ticket in the static AdminFragment.arrayList into the static lists of the
 * three tab fragments by lowercased state and status. onCreateView runs it before attaching the
 * pager adapter, so each tab finds its list when it is created. A refresh call also has each tab
 * rebuild its RecyclerView from the new lists.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.CommonProgress;

import java.util.ArrayList;

/**
 * {@link com.lanretec.tmadmin.verticle.viewtickets.tabs.AdminFragment} shows the unassigned, assigned and closed tickets of the admin
 */
public class AdminFragment extends Fragment {

    private Context context;
    static ArrayList<ViewTicketsPOJO> arrayList;
    static SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    public AdminFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_admin, container, false);

        context = getActivity();
        // The tab fragments belong to this fragment, so they are restored and shown with its view.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.adminContainer);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.adminTabs);

        // Must run before setAdapter below, so the three tab lists exist when the pager first asks
        // for tab fragments.
        viewOnList(context, false);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    /**
     * Shows a progress dialog for the whole split and cancels it on both the normal and the
     * exception paths.
     */
    static void viewOnList(Context context, boolean isRefreshed) {

        try {
            CommonProgress.showProgess(context, Constants.LOADING);
            // Each tab gets a new list, so tickets from an earlier split are dropped before
            // sorting.
            AdminUnAssignedFragment.arrayList = new ArrayList<>();
            AdminOpenFragment.arrayList = new ArrayList<>();
            AdminClosedFragment.arrayList = new ArrayList<>();

            AdminUnAssignedFragment.arrayList.clear();
            AdminOpenFragment.arrayList.clear();
            AdminClosedFragment.arrayList.clear();

            for (ViewTicketsPOJO pack : AdminFragment.arrayList) {
                // Both fields are lowercased before they are compared with the Constants values; a
                // null state or status throws, and the catch logs it.
                String state = pack.getState().toLowerCase();
                String status = pack.getStatus().toLowerCase();
                //condition for unassigned
                if (state.equals(Constants.UNASSIGNED) && status.equals(Constants.OPEN)) {
                    AdminUnAssignedFragment.arrayList.add(pack);
                } else if (status.equals(Constants.OPEN) && !state.equals(Constants.CLOSE)) {
                    AdminOpenFragment.arrayList.add(pack);
                } else if (status.equals(Constants.CLOSE) || state.equals(Constants.CLOSE)) {
                    AdminClosedFragment.arrayList.add(pack);
                }
            }

            //Update viewpager
            mSectionsPagerAdapter.notifyDataSetChanged();

            // On refresh, each tab rebuilds its adapter from its new list. This relies on each
            // tab's views from an earlier onCreateView, held in its static fields.
            if (isRefreshed == true) {
                //Update Fragment listview
                AdminUnAssignedFragment.viewOnList();
                AdminOpenFragment.viewOnList();
                AdminClosedFragment.viewOnList();
            }

            CommonProgress.cancelProgress();
        } catch (Exception e) {
            e.printStackTrace();
            CommonProgress.cancelProgress();
            String exceptionString = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, exceptionString);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment for a page does not exist yet;
     * existing pages are reused.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    Log.d("","---0");
                    fragment = new AdminUnAssignedFragment();
                    return fragment;
                case 1:
                    Log.d("","---1");
                    fragment = new AdminOpenFragment();
                    return fragment;
                case 2:
                    Log.d("","---2");
                    fragment = new AdminClosedFragment();
                    return fragment;
            }
            // Positions outside 0–2 return null; getCount keeps the pager within that range.
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem: 0 Un Assigned, 1 Assigned, 2 Closed.
            switch (position) {
                case 0:
                    return "Un Assigned";
                case 1:
                    return "Assigned";
                case 2:
                    return "Closed";
            }
            return null;
        }
    }
}
