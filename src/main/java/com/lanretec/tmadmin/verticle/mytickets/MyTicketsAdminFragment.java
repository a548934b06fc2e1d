/*
 * Hosts the Open and Closed ticket tabs for the admin and splits the ticket list between them.
 * viewOnList goes through the static arrayList, which callers must fill first, and copies each
 * ticket into the Open or Closed fragment's static list by its lower-cased status. At creation the
 * tab fragments build their own pages from those lists; on a refresh the same method also makes
 * both tabs rebuild their adapters.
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

public class MyTicketsAdminFragment extends Fragment {

    private ViewPager mViewPager;
    static SectionsPagerAdapter mSectionsPagerAdapter;
    static ArrayList<ViewTicketsPOJO> arrayList;
    private Context context;

    public MyTicketsAdminFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_admin, container, false);
        context = getActivity();
        // The pager adapter has to exist before viewOnList, which notifies it of the new data.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.adminContainer);
        TabLayout tabLayout = (TabLayout)view.findViewById(R.id.adminTabs);
        // false because the tab fragments have no views yet and build their pages in their own
        // onCreateView.
        viewOnList(context,false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        return view;
    }


    static void viewOnList(final Context context, boolean isRefreshed) {
        try{
            CommonProgress.showProgess(context,Constants.LOADING);
        // Both lists are replaced before the split, so a refresh keeps no tickets from the
        // previous split.
        MyTicketsAdminOpenFragment.arrayList = new ArrayList<ViewTicketsPOJO>();
        MyTicketsAdminClosedFragment.arrayList = new ArrayList<ViewTicketsPOJO>();
        for (ViewTicketsPOJO pack: arrayList){
            // Tickets whose status matches neither constant are left out of both tabs.
            if(pack.getStatus().toLowerCase().equals(Constants.OPEN))
                MyTicketsAdminOpenFragment.arrayList.add(pack);
           else if (pack.getStatus().toLowerCase().equals(Constants.CLOSE))
               MyTicketsAdminClosedFragment.arrayList.add(pack);
        }
        mSectionsPagerAdapter.notifyDataSetChanged();
            // On refresh the tab views already exist, so each tab rebuilds its first page and
            // adapter from its new list.
            if (isRefreshed)
            {
                MyTicketsAdminOpenFragment.viewOnList();
                MyTicketsAdminClosedFragment.viewOnList();
            }
        CommonProgress.cancelProgress();}catch (Exception e){
            // On any failure the progress is cancelled as well, so it is not left on screen, and
            // the stack trace goes to CheckSaveLog.
            e.printStackTrace();
            CommonProgress.cancelProgress();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
        }
    }
    /**
     * Gives the pager its two tabs, position 0 Open and 1 Closed; any other position yields null,
     * which the pager does not ask for while getCount returns 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new MyTicketsAdminOpenFragment();
                    break;
                case 1:
                    fragment = new MyTicketsAdminClosedFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String titleToReturn = null;
            switch (position){
                case 0:
                    titleToReturn = "Open";
                    break;
                case 1:
                    titleToReturn = "Closed";
                    break;
            }
            return titleToReturn;
        }
    }
}
