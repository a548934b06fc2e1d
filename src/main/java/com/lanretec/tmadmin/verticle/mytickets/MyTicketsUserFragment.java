/*
 * Hosts the user's ticket tabs, Open and Closed, in a ViewPager and splits one static ticket list
 * between them. viewOnList walks arrayList and puts each ticket whose lower-cased status matches
 * the open constant into MyTicketsUserOpenFragment.arrayList. Tickets matching the close constant
 * go into MyTicketsUserClosedFragment.arrayList, and any other ticket is dropped. It then
 * refreshes the pager and, on a refresh, each tab's own list.
 */
package com.lanretec.tmadmin.verticle.mytickets;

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
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

public class MyTicketsUserFragment extends Fragment {
    private Context context;
    // init views
    private ViewPager mViewPager;
    static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * All tickets to split; must be set before viewOnList runs.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;

    public MyTicketsUserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        context = getActivity();

        // initialising views
        // Create the adapter that will return a fragment for each of the two
        // sections of the screen.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.userContainer);
        // TabLayout
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.userTabs);

        // Split the tickets into the tab lists and refresh the adapter.
        viewOnList(context, false);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            // Only positions 0 and 1 occur, since getCount returns 2; any other position would
            // give null.
            switch (position) {
                case 0:
                    fragment = new MyTicketsUserOpenFragment();
                    break;
                case 1:
                    fragment = new MyTicketsUserClosedFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Open";
                    break;
                case 1:
                    title = "Closed";
                    break;
            }
            return title;
        }
    }

    /**
     * Needs mSectionsPagerAdapter, so onCreateView builds it first. Pass isRefreshed true only
     * after the tab fragments have created their views, since their viewOnList uses the recycler
     * and text views they store; onCreateView passes false. Any exception still cancels the
     * progress dialog and logs the trace.
     */
    static void viewOnList(Context context, boolean isRefreshed) {
        try {
            CommonProgress.showProgess(context, Constants.LOADING);

            // Initializing List
            MyTicketsUserOpenFragment.arrayList = new ArrayList<>();
            // Fresh lists on each call, so splitting again does not add tickets twice.
            MyTicketsUserClosedFragment.arrayList = new ArrayList<>();
            // Iterate All Tab List
            for (ViewTicketsPOJO pack : arrayList) {
                if (pack.getStatus().toLowerCase().equals(Constants.OPEN)) {
                    MyTicketsUserOpenFragment.arrayList.add(pack);
                } else if (pack.getStatus().toLowerCase().equals(Constants.CLOSE)) {
                    MyTicketsUserClosedFragment.arrayList.add(pack);
                }
            }

            // Updating Adapter with List
            mSectionsPagerAdapter.notifyDataSetChanged();
            if (isRefreshed) {
                MyTicketsUserOpenFragment.viewOnList();
                MyTicketsUserClosedFragment.viewOnList();
            }
            CommonProgress.cancelProgress();
        } catch (Exception e) {
            e.printStackTrace();
            CommonProgress.cancelProgress();
            String trace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + trace);
        }
    }

}
