package com.lanretec.tmadmin.verticle.openticket;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanretec.tmadmin.R;

/**
 * Hosts the two open-ticket forms: page 0 for a user ticket, page 1 for an internal one.
 */
public class OpenTicketsTabsActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    /**
     * The pager creates both fragments, so both listeners are kept and the one of the page on
     * screen is asked.
     */
    private UserOnBackClickListener userOnBackClickListener;
    private InternalOnBackClickListener internalOnBackClickListener;

    /**
     * Returns true when the back press was used by the fragment (it closed its attachment panel).
     */
    public interface InternalOnBackClickListener {
        boolean onBackClick();
    }

    public interface UserOnBackClickListener {
        boolean onBackClick();
    }

    public void setOnBackClickListener(InternalOnBackClickListener internalOnBackClickListener) {
        this.internalOnBackClickListener = internalOnBackClickListener;
    }

    public void setOnBackClickListener(UserOnBackClickListener userOnBackClickListener) {
        this.userOnBackClickListener = userOnBackClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_tickets_tabs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onBackPressed() {
        boolean isUsed = false;
        switch (mViewPager.getCurrentItem()) {
            case 0:
                if (userOnBackClickListener != null) {
                    isUsed = userOnBackClickListener.onBackClick();
                }
                break;
            case 1:
                if (internalOnBackClickListener != null) {
                    isUsed = internalOnBackClickListener.onBackClick();
                }
                break;
        }
        if (!isUsed) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragments never get this item (they have no options menu), so Up is handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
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
            // Position 0 is the user form and position 1 the internal form. This order must match
            // getPageTitle and onBackPressed.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserOpenTicketFragment();
                    break;
                case 1:
                    fragment = new InternalOpenTicketFragment();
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
            switch (position) {
                case 0:
                    return "User";
                case 1:
                    return "Internal";
            }
            return null;
        }
    }
}
