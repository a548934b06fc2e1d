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
 * Hosts the Un Assigned, Assigned and Closed tabs. It splits arrayList into each tab's static
 * list.
 */
public class UserFragment extends Fragment {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    static SectionsPagerAdapter mSectionsPagerAdapter;
    private Context context;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Must be set before onCreateView. If it is null, the split below throws and the error is only
     * logged.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;

    public UserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);

        context = getActivity();
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.userContainer);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.userTabs);
        // Splitting before the pager adapter is set means each tab's onCreateView already sees its
        // list. Refresh is false because no tab views exist yet.
        viewOnList(context, false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        return rootView;
    }

    /**
     * Checks run in order and the first match wins, comparing lowercase. Open plus unassigned goes
     * to Un Assigned. Any other open ticket not in state closed goes to Assigned. Closed status or
     * closed state goes to Closed. Anything else, such as status "pending" with state "assigned",
     * is dropped. A null state or status throws and leaves the lists partly filled.
     */
    static void viewOnList(Context context, boolean refresh) {
        try {
            CommonProgress.showProgess(context, Constants.LOADING);
            // Fresh lists on every call, so a repeated call never duplicates tickets.
            UserUnAssignedFragment.arrayList = new ArrayList<>();
            UserOpenFragment.arrayList = new ArrayList<>();
            UserClosedFragment.arrayList = new ArrayList<>();
            for(ViewTicketsPOJO pack : arrayList){
                String state = pack.getState().toLowerCase();
                String status = pack.getStatus().toLowerCase();
                if(state.equals(Constants.UNASSIGNED) && status.equals(Constants.OPEN)){
                    UserUnAssignedFragment.arrayList.add(pack);
                }
                else if(status.equals(Constants.OPEN) && !state.equals(Constants.CLOSE)){

                    UserOpenFragment.arrayList.add(pack);
                }
                else if(status.equals(Constants.CLOSE) || state.equals(Constants.CLOSE)){

                    UserClosedFragment.arrayList.add(pack);
                }
            }
            mSectionsPagerAdapter.notifyDataSetChanged();
            // Each tab's viewOnList relies on the static views from its own onCreateView, so
            // refresh must come after all three tabs are created.
            if (refresh) {
                UserUnAssignedFragment.viewOnList();
                UserOpenFragment.viewOnList();
                UserClosedFragment.viewOnList();
            }
            CommonProgress.cancelProgress();
        }
        catch (Exception x) {
            x.printStackTrace();
            // The progress dialog is closed on both the success path and the failure path.
            CommonProgress.cancelProgress();
            String err = Log.getStackTraceString(x);

            CheckSaveLog.checkToWriteFile(context, err+"");
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            // Positions 0–2 match getCount and getPageTitle. Any other position yields null.
            switch(position){
                case 0:
                    fragment = new UserUnAssignedFragment();
                    break;
                case 1:
                    fragment = new UserOpenFragment();
                    break;
                case 2:
                    fragment = new UserClosedFragment();
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title = null;
            switch(position){
                case 0:
                    title = "Un Assigned";
                    break;
                case 1:
                    // This title belongs to UserOpenFragment.
                    title = "Assigned";
                    break;
                case 2:
                    title = "Closed";
                    break;

            }
            return title;
        }
    }

}
