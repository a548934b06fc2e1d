/*
 * Closed-tickets tab of the admin ticket view. Its static `arrayList` is filled by AdminFragment,
 * and viewOnList copies it into `swipeList`, builds a new adapter around that copy and shows
 * either the list or a "No Tickets" message. The fields are static so AdminFragment can call
 * viewOnList on refresh, which uses the views saved by the latest onCreateView. Load-more adds a
 * null spinner row, then after two seconds removes it and copies up to 20 further tickets from
 * `arrayList`. onResume sets the click listener that opens the detail screen for a tapped ticket.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.OnLoadMoreListener;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;

import java.util.ArrayList;

/**
 * {@link com.lanretec.tmadmin.verticle.viewtickets.tabs.AdminClosedFragment} shows the closed tickets of
 * the admin
 */
public class AdminClosedFragment extends Fragment{

    /**
     * Static and shared by every instance of this fragment; onCreateView must run before
     * viewOnList so mRecyclerView and showNoDataTextView are set.
     */
    static RecyclerView.Adapter mAdapter;
    private static ArrayList<ViewTicketsPOJO> swipeList;
    private LinearLayoutManager mLayoutManager;
    private static Context context;
    protected Handler handler;
    static RecyclerView mRecyclerView;
    static ArrayList<ViewTicketsPOJO> arrayList;
    static TextView showNoDataTextView;

    public AdminClosedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_admin_open, container, false);

        context = getActivity();

        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentAdminOpenRecyclerView);
        handler = new Handler();

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(context);
        // Set before viewOnList builds the adapter, because the adapter's constructor reads the
        // layout manager to add its scroll listener.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Needs `arrayList` to be non-null; AdminFragment assigns it before the pager creates this
        // tab.
        viewOnList();

        if (arrayList.isEmpty() == true) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        //detect when reached the end of view and add more rows
        ((AdminClosedAdapter) mAdapter).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // add null , so the adapter will check view_type and show progress bar
                swipeList.add(null);
                // The new null entry makes getItemViewType return the progress type, so a spinner
                // row appears at the end.
                mAdapter.notifyItemInserted(swipeList.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int index = swipeList.size() - 1;
                        swipeList.remove(index);
                        // After removing the last entry, the size equals the removed index: 11
                        // entries with the spinner at 10 become 10, and position 10 is reported
                        // removed.
                        mAdapter.notifyItemRemoved(swipeList.size());
                        int start = swipeList.size();
                        // A batch of 20: with 10 rows shown, start is 10 and end is 30, so
                        // arrayList[10..29] are copied.
                        int end = start + 20;

                        try {
                            // arrayList.get throws IndexOutOfBoundsException once i reaches
                            // arrayList.size(); the catch logs it and setLoaded is not reached, so
                            // `loading` stays true.
                            for (int i = start; i < end; i++) {
                                swipeList.add(arrayList.get(i));
                                mAdapter.notifyItemInserted(swipeList.size() - 1);
                            }
                            ((AdminClosedAdapter) mAdapter).setLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                            String exceptionString = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context, exceptionString + "");
                        }
                }}, 2000);

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending load-more would change the list of the view that replaces this one.
        handler.removeCallbacksAndMessages(null);
    }

    static void viewOnList() {
        // A new list on each call, so the adapter made below never shares rows with an earlier
        // one.
        swipeList = new ArrayList<>();

        try {
            for (int i = 0; i < arrayList.size(); i++) {
                swipeList.add(arrayList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionString = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, exceptionString + "");
        }
        // specify an adapter
        mAdapter = new AdminClosedAdapter(swipeList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);

        //To show No Tickets when there is empty view
        if (arrayList.size() == 0) {
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        } else {
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // implement setOnItemClickListener event on item view.
        ((AdminClosedAdapter) mAdapter).setOnItemClickListener(new AdminClosedAdapter.MyClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                // Only the arrow and card ids open details; a click reported with any other id
                // does nothing.
                switch (v.getId()) {
                    case R.id.fragmentOpenRightArrowImageButton:
                    case R.id.cardview:

                        // The position indexes `arrayList`; the rows are copied from it in order,
                        // so the two match for ticket rows.
                        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
                        startActivity(new Intent(context, ViewTicketDetailsActivity.class)
                            .putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu", false)
                            .putExtra("historyRole", "admin"));
                    break;
                }
            }
        });
    }
}
