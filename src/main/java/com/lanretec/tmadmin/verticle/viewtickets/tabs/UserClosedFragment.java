/*
 * Shows the closed-tickets tab as a list that loads more entries over time.
 * UserFragment.viewOnList sorts tickets into the static arrayList, and this class's viewOnList
 * copies it into swipeList, which UserClosedAdapter shows. When load-more fires, a null progress
 * row is appended, and two seconds later it is swapped for up to 20 more tickets taken from
 * arrayList. Because the fields are static, all instances and the parent fragment share one list,
 * adapter, view and context.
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

public class UserClosedFragment extends Fragment {

    /**
     * Static, like the RecyclerView and adapter below, so the static viewOnList can redraw them
     * when UserFragment asks for a refresh.
     */
    static TextView showNoDataTextView;
    static RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    static RecyclerView.Adapter mAdapter;
    static ArrayList<ViewTicketsPOJO> arrayList;
    private static Context context;
    protected Handler handler;
    /**
     * The list the adapter actually displays, with arrayList as its source; it also holds the
     * temporary null progress row.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    
    public UserClosedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_open, container, false);
        context =  getActivity();
        showNoDataTextView = (TextView) rootView.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentUserOpenRecyclerView);
        handler = new Handler();

        // The layout manager has to be in place before viewOnList builds the adapter, because the
        // adapter's constructor attaches its load-more scroll listener only when it finds a
        // LinearLayoutManager.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        viewOnList();

        // Gives the same visibility result that viewOnList has already set.
        if(arrayList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
        }
        else{
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        ((UserClosedAdapter)mAdapter).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //add null , so the adapter will check view_type and show progress bar at bottom
                swipeList.add(null);
                // The null entry makes getItemViewType choose the progress layout for the new last
                // row.
                mAdapter.notifyItemInserted(swipeList.size() - 1);

                // After a 2000 ms delay on this fragment's handler, the progress row is replaced
                // with real tickets.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //   remove progress item
                            swipeList.remove(swipeList.size() - 1);
                            // After removal the size equals the old placeholder index. For
                            // example, 31 entries with the placeholder at 30 become 30, so
                            // position 30 is notified.
                            mAdapter.notifyItemRemoved(swipeList.size());
                            //add items one by one
                            int start = swipeList.size();
                            // Asks for 20 tickets, continuing from where the display list ends;
                            // with 30 shown, it copies arrayList entries 30 to 49.
                            int end = start + 20;
                            try {
                                // When arrayList has no entry at index i, get throws before
                                // setLoaded is reached, and the exception is logged below.
                                for (int i = start; i < end; i++) {
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }
                                ((UserClosedAdapter) mAdapter).setLoaded();
                            }catch (Exception x){
                                x.printStackTrace();
                                String err = Log.getStackTraceString(x);
                                CheckSaveLog.checkToWriteFile(context, err + "");
                            }

                        }
                        catch (Exception x){
                            x.printStackTrace();
                            String err = Log.getStackTraceString(x);
                            CheckSaveLog.checkToWriteFile(context, err + "");
                        }
                    }
                }, 2000);

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending load-more would change the list of the view that replaces this one.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a fresh display list and adapter on each call, so it needs arrayList, mRecyclerView
     * and showNoDataTextView to be set already; an empty source shows "No Tickets" and hides the
     * list.
     */
    static void viewOnList(){
        swipeList = new ArrayList<>();
        try {
            for (int j = 0; j < arrayList.size(); j++) {
                swipeList.add(arrayList.get(j));
            }
        }catch (Exception x){
            x.printStackTrace();
            String err = Log.getStackTraceString(x);
            CheckSaveLog.checkToWriteFile(context, err + "");
        }
        // A new adapter means a new scroll listener and a loading flag that starts false.
        mAdapter = new UserClosedAdapter(swipeList,mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);

        if (arrayList.size() == 0) {
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        }
        else{
            // INVISIBLE rather than GONE, so the message's space stays in the layout.
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The RecyclerView needs a listener implementation that you can set
        ((UserClosedAdapter) mAdapter).setOnItemClickListener(new UserClosedAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Only taps on the arrow or the card open details; taps that land elsewhere on the
                // row are ignored.
                if(v.getId()==R.id.fragmentOpenRightArrowImageButton || v.getId() == R.id.cardview) {
                    // The position is read from swipeList, the same list the adapter binds from.
                    ViewTicketsPOJO viewTicketsPOJO = swipeList.get(position);
                    startActivity(new Intent(context, ViewTicketDetailsActivity.class).putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu", false).putExtra("historyRole","user"));
                }
            }
        });
    }
}
