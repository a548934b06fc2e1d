/*
 * Shows a list of ticket rows that grows by paging as the user scrolls, with a spinner row while a
 * page loads. Each non-null entry of the dataset becomes a card; a null entry becomes a progress
 * row. A scroll listener on the RecyclerView calls onLoadMore near the end of the list and then
 * sets loading, which blocks further calls until the caller runs setLoaded after adding the new
 * page. Taps on a card, its row or its arrow reach the shared MyClickListener with the row's
 * adapter position.
 */
package com.lanretec.tmadmin.verticle.mytickets;

import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.OnLoadMoreListener;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

public class MyTicketsUserClosedAdapter extends RecyclerView.Adapter {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Static, so one listener serves every instance of this adapter, and setting it on one adapter
     * replaces it for all of them.
     */
    private static MyClickListener myClickListener;
    private ArrayList<ViewTicketsPOJO> mDataset;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment onLoadMore is requested until setLoaded, so scrolling during a load
     * does not request the same page again.
     */
    private boolean loading;
    private int totalItemCount;
    private int lastVisibleItem;

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;

    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ticketId, date, timeTicker, state, priority, summary;
        ImageButton rightArrow, settings;
        CardView cardView;
        public UserViewHolder (View itemView) {
            super (itemView);

            ticketId = (TextView) itemView.findViewById (R.id.fragmentOpenTicketIdTextView);
            date = (TextView) itemView.findViewById (R.id.fragmentOpenDateTextView);
            timeTicker = (TextView) itemView.findViewById (R.id.fragmentOpenTimeTickerTextView);
            state = (TextView) itemView.findViewById (R.id.fragmentOpenStateTextView);
            priority = (TextView) itemView.findViewById (R.id.fragmentOpenPriorityTextView);
            summary = (TextView) itemView.findViewById (R.id.fragmentOpenSummaryTextView);
            cardView = (CardView) itemView.findViewById (R.id.myCardView);

            rightArrow = (ImageButton) itemView.findViewById (R.id.fragmentMyTicketsOpenRightArrowImageButton);
            settings = (ImageButton) itemView.findViewById (R.id.fragmentMyTicketsOpenSettingsImageButton);
            settings.setVisibility (View.GONE);

            Log.i (LOG_TAG, "Adding Listener");
            itemView.setOnClickListener (this);
            rightArrow.setVisibility (View.VISIBLE);
            rightArrow.setOnClickListener (this);
            cardView.setOnClickListener (this);
        }

        @Override
        public void onClick (View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the layout is pending, so the listener can receive -1.
            myClickListener.onItemClick (getAdapterPosition (), v);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder (View v) {
            super (v);
            progressBar = (ProgressBar) v.findViewById (R.id.progressBar1);
        }
    }

    public void setOnItemClickListener (MyClickListener myClickListener) {
        MyTicketsUserClosedAdapter.myClickListener = myClickListener;
    }

    public MyTicketsUserClosedAdapter (ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;

        // The scroll listener is attached only when the layout manager is already a
        // LinearLayoutManager, so it must be set before this adapter is built or paging never
        // starts.
        if (recyclerView.getLayoutManager () instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager ();

            recyclerView
                    .addOnScrollListener (new RecyclerView.OnScrollListener () {
                        @Override
                        public void onScrolled (RecyclerView recyclerView,
                                                int dx, int dy) {
                            super.onScrolled (recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount ();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition ();
                            // Example: 20 items with row 15 the last visible gives 20 <= 15 + 5,
                            // so a load starts; with row 14 visible, 20 <= 19 is false and nothing
                            // happens.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore ();
                                }
                                // Set even when no listener is registered, so without one loading
                                // stays true until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType (int position) {
        // A null entry, for example one added with addItem(null, size) before a page request, is
        // drawn as the spinner row.
        return mDataset.get (position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
                                                       int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.custom_my_tickets_open,
                    parent,
                    false);
            vh = new UserViewHolder (view);
        } else {
            View v = LayoutInflater.from (parent.getContext ()).inflate (R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder (v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder holder,
                                  int position) {
        // Any holder that is not a UserViewHolder is a progress row.
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).ticketId.setText (mDataset.get (position).getTicketNumber ());
            ((UserViewHolder) holder).date.setText (mDataset.get (position).getDate ());
            ((UserViewHolder) holder).timeTicker.setText (mDataset.get (position).getTimeTicker ());
            ((UserViewHolder) holder).state.setText (mDataset.get (position).getState ());
            ((UserViewHolder) holder).priority.setText (mDataset.get (position).getPriority ());
            ((UserViewHolder) holder).summary.setText (mDataset.get (position).getTicketSummary ());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate (true);
        }
    }

    /**
     * Must be called after each page, including an empty one, or no later scroll will request
     * more.
     */
    public void setLoaded () {
        loading = false;
    }

    public void setOnLoadMoreListener (OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The index must lie between 0 and the current size; insertion animates only that row instead
     * of redrawing the list.
     */
    public void addItem (ViewTicketsPOJO dataObj, int index) {
        mDataset.add (index, dataObj);
        notifyItemInserted (index);
    }

    /**
     * Used to remove the null spinner entry once a page arrives; the index must be an existing
     * position.
     */
    public void deleteItem (int index) {
        mDataset.remove (index);
        notifyItemRemoved (index);
    }

    @Override
    public int getItemCount () {
        return mDataset.size ();
    }

    public interface MyClickListener {
        void onItemClick (int position, View v);
    }

}
