/*
 * Shows the closed tickets that MyTicketsAdminFragment puts in the static arrayList, twenty rows
 * at a time in a RecyclerView. viewOnList copies the first page into swipeList and builds a new
 * MyTicketsAdminClosedAdapter over it. The load-more listener then appends the next twenty entries
 * from arrayList after a two-second delay, and a null entry marks the progress row in the
 * meantime. State lives in static fields so the parent fragment can call viewOnList without an
 * instance, which means onCreateView must run before viewOnList or onResume use mRecyclerView or
 * mAdapter.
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

public class MyTicketsAdminClosedFragment extends Fragment{
    static RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    static RecyclerView.Adapter mAdapter;
    static OnLoadMoreListener loadMoreListener;
    static ArrayList<ViewTicketsPOJO> arrayList;
    private static ArrayList<ViewTicketsPOJO> swipeList;
    private static Context context;
    static TextView showNoDataTextView;
    protected Handler handler;
    public MyTicketsAdminClosedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_admin_open, container, false);
        context=getActivity();
        showNoDataTextView=(TextView) view.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentAdminOpenRecyclerView);
        handler = new Handler();
        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // viewOnList creates mAdapter, so it has to run before the cast below sets the load-more
        // listener on it; it also reads arrayList, which must be non-null by now.
        viewOnList();
        if (arrayList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((MyTicketsAdminClosedAdapter)mAdapter).setOnLoadMoreListener(loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                swipeList.add(null);
                // The null sits at the last index, so notifying that index adds the extra row at
                // the bottom.
                mAdapter.notifyItemInserted(swipeList.size() - 1);

                // Posting through handler keeps the list change on the thread that created the
                // handler and lets onDestroyView drop it; the 2000 ms delay keeps the progress row
                // on screen meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // remove progress item
                            swipeList.remove(swipeList.size() - 1);
                            // After the removal, the size equals the index the null had, e.g. 21
                            // rows become 20 and row 20 is reported removed.
                            mAdapter.notifyItemRemoved(swipeList.size());
                            //add items one by one
                            int start = swipeList.size();
                            // The next page is the twenty arrayList entries after those already
                            // shown, e.g. entries 20 to 39 on the first load.
                            int end = start + 20;

                            try{
                            for (int i = start; i < end; i++) {
                                // When arrayList runs out, get throws, the inner catch keeps the
                                // rows added so far, and setLoaded is skipped; with 45 tickets the
                                // second load adds entries 40 to 44 and then throws at 45.
                                swipeList.add(arrayList.get(i));
                                mAdapter.notifyItemInserted(swipeList.size() - 1);
                            }
                            ((MyTicketsAdminClosedAdapter) mAdapter).setLoaded();
                            }catch (Exception e){
                                e.printStackTrace();
                                String stackTrace = Log.getStackTraceString(e);
                                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            String stackTrace = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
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
     * Rebuilds the first page: swipeList gets at most the first twenty entries of arrayList, and a
     * new adapter replaces the old one; called from onCreateView and, on refresh, from
     * MyTicketsAdminFragment.
     */
    static void viewOnList() {
        swipeList = new ArrayList<ViewTicketsPOJO>();
        for (int i = 0; i < 20; i++) {
            try {
                swipeList.add(arrayList.get(i));
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
                // A list shorter than twenty ends the copy here, so seven tickets give a first
                // page of seven.
                break;
            }

        }
        // Drops any scroll listeners already on mRecyclerView before a new adapter is made for it,
        // so a rebuild does not leave earlier ones attached.
        mRecyclerView.clearOnScrollListeners();
        mAdapter = new MyTicketsAdminClosedAdapter(swipeList, mRecyclerView);
        ((MyTicketsAdminClosedAdapter) mAdapter).setOnLoadMoreListener(loadMoreListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);


        // With no tickets, the RecyclerView is hidden and the no-data text is shown in its place.
        if (arrayList.size()==0){
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        }else {
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MyTicketsAdminClosedAdapter) mAdapter).setOnItemClickListener(new MyTicketsAdminClosedAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
              if (v.getId() ==  R.id.fragmentMyTicketsOpenRightArrowImageButton || v.getId() ==  R.id.myCardView){
                  // swipeList is a prefix of arrayList in the same order, so the clicked row's
                  // position reads the same ticket from arrayList.
                  ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
                  // Opens the details screen with the ticket, marked as not opened from the menu
                  // and with the admin history role.
                  startActivity(new Intent(context, ViewTicketDetailsActivity.class).putExtra("viewTicketsPOJO",viewTicketsPOJO).putExtra("isMenu",false).putExtra("historyRole","admin"));
              }
            }
        });
    }

}
