/*
 * Shows a user's closed tickets in a list that grows 20 rows at a time, and opens a ticket's
 * details when its card or arrow is tapped. The static arrayList is filled by
 * MyTicketsUserFragment.viewOnList with the tickets whose status is closed. This class's
 * viewOnList copies the first 20 into swipeList for a new adapter, and the load-more listener adds
 * 20 more after two seconds. Opening a ticket here changes no read status.
 */
package com.lanretec.tmadmin.verticle.mytickets;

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
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

public class MyTicketsUserClosedFragment extends Fragment {
    /**
     * Static so viewOnList can log with it; set to the activity in onCreateView.
     */
    private static Context context;
    private RecyclerView.LayoutManager mLayoutManager;
    protected Handler handler;
    /**
     * Prefix of arrayList shown by the adapter, with a null row at its end while loading, so row
     * positions also index arrayList.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    static RecyclerView mRecyclerView;
    static TextView showNoDataTextView;
    static ArrayList<ViewTicketsPOJO> arrayList;
    static RecyclerView.Adapter mAdapter;
    static OnLoadMoreListener loadMoreListener;

    public MyTicketsUserClosedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_open, container, false);

        context = getActivity();

        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentUserOpenRecyclerView);
        handler = new Handler();
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // Creates mAdapter, which the cast below relies on.
        viewOnList();

        if (arrayList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((MyTicketsUserClosedAdapter) mAdapter).setOnLoadMoreListener(loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                swipeList.add(null);

                mAdapter.notifyItemInserted(swipeList.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // remove progress item
                            swipeList.remove(swipeList.size() - 1);
                            // With the placeholder removed, start below counts only real rows. For
                            // example, with 20 rows shown and 30 tickets, indexes 20 to 29 are
                            // added, then get(30) throws, the trace is logged and setLoaded is
                            // skipped.
                            mAdapter.notifyItemRemoved(swipeList.size());
                            //add items one by one

                            int start = swipeList.size();
                            int end = start + 20;

                            try {
                                for (int i = start; i < end; i++) {
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }

                                ((MyTicketsUserClosedAdapter) mAdapter).setLoaded();

                            } catch (Exception e) {
                                e.printStackTrace();
                                String trace = Log.getStackTraceString(e);
                                CheckSaveLog.checkToWriteFile(context, "" + trace);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            String trace = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context, "" + trace);
                        }
                    }
                }, 2000);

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

    /**
     * Also called by MyTicketsUserFragment after a refresh, which is why it uses only static
     * fields. A list shorter than 20 ends the copy at the first missing index and logs a trace.
     */
    static void viewOnList() {
        // adding 20 data to list for first time
        swipeList = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            try {
                swipeList.add(arrayList.get(i));
            } catch (Exception e) {
                e.printStackTrace();
                String trace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + trace);
                break;
            }
        }

        // pass the list to the adapter
        mRecyclerView.clearOnScrollListeners();
        mAdapter = new MyTicketsUserClosedAdapter(swipeList, mRecyclerView);
        ((MyTicketsUserClosedAdapter) mAdapter).setOnLoadMoreListener(loadMoreListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);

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
        ((MyTicketsUserClosedAdapter) mAdapter).setOnItemClickListener(new MyTicketsUserClosedAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Calling activity from fragment
                if (v.getId() == R.id.fragmentMyTicketsOpenRightArrowImageButton || v.getId() == R.id.myCardView) {
                    ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
                    startActivity(new Intent(context, ViewTicketDetailsActivity.class).putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu", false).putExtra("historyRole", "user"));
                }
            }
        });
    }
}
