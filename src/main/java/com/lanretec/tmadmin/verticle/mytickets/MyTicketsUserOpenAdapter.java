/*
 * Feeds a RecyclerView with open tickets, rendering each non-null entry of the list as a ticket
 * card and each null entry as an indeterminate progress row. The adapter keeps the caller's list
 * object itself, not a copy. The owner can therefore append or remove entries in that list and
 * then call the notify methods. A scroll listener registered in the constructor raises a load-more
 * callback once the last visible row nears the end. It then stays quiet until setLoaded is called.
 * Taps on any card go to one listener held in a static field.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.OnLoadMoreListener;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

public class MyTicketsUserOpenAdapter extends RecyclerView.Adapter{
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Static, so one listener serves every instance of this adapter, and the latest call to
     * setOnItemClickListener on any instance replaces it for all. It must be set before the first
     * row is tapped, since onClick calls it directly.
     */
    private static MyClickListener myClickListener;

    /**
     * View-type codes returned by getItemViewType: ticket entries use VIEW_ITEM, null placeholders
     * use VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Rows of slack before the end. With 20 rows loaded, load-more fires once the last visible
     * position reaches 15, because 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load-more is raised and cleared only by setLoaded, so a scroll that produces many
     * onScrolled events triggers a single load.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public static class UserViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView ticketId;
        TextView summary;
        TextView timeTicker;
        TextView state;
        TextView priority;
        TextView date;
        ImageButton rightArrow;
        ImageButton settings;
        CardView cardView;
        ImageView newMessageIV;
        /**
         * The card, the settings button and the root view all send taps to onClick, and the
         * receiver tells them apart by the view's id. The right arrow is hidden on every row.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            ticketId =(TextView) itemView.findViewById(R.id.fragmentOpenTicketIdTextView);
            date =(TextView) itemView.findViewById(R.id.fragmentOpenDateTextView);
            timeTicker =(TextView) itemView.findViewById(R.id.fragmentOpenTimeTickerTextView);
            state =(TextView) itemView.findViewById(R.id.fragmentOpenStateTextView);
            priority =(TextView) itemView.findViewById(R.id.fragmentOpenPriorityTextView);
            summary =(TextView) itemView.findViewById(R.id.fragmentOpenSummaryTextView);
            cardView =(CardView) itemView.findViewById(R.id.myCardView);
            settings =(ImageButton) itemView.findViewById(R.id.fragmentMyTicketsOpenSettingsImageButton);
            rightArrow =(ImageButton) itemView.findViewById(R.id.fragmentMyTicketsOpenRightArrowImageButton);
            newMessageIV =(ImageView) itemView.findViewById(R.id.fragmentOpenNewMessageImageButtonn);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
            settings.setOnClickListener(this);
            rightArrow.setVisibility(View.GONE);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index in the dataset, which can differ
            // from the bind-time position after inserts or removals.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Holds the row shown for a null dataset entry while more tickets are being fetched.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    // Define an interface for the callback method
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    private ArrayList<ViewTicketsPOJO> mDataset;

    /**
     * The scroll listener is attached only if the RecyclerView already has a LinearLayoutManager
     * when the adapter is built. The layout manager must therefore be set first; with any other
     * manager no load-more is ever raised.
     */
    public MyTicketsUserOpenAdapter(ArrayList<ViewTicketsPOJO> myDataset,RecyclerView recyclerView) {
        mDataset = myDataset;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // Counts come from the layout manager, so they include any placeholder row
                    // already in the list.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading is set even when no listener is registered, so later scrolling
                        // stays quiet until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the progress row appended while a page loads.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_my_tickets_open, parent, false);
            vh = new UserViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Any other holder is a ProgressViewHolder, as onCreateViewHolder creates no other type.
        if(holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).ticketId.setText(mDataset.get(position).getTicketNumber());
            ((UserViewHolder) holder).date.setText(mDataset.get(position).getDate());
            ((UserViewHolder) holder).timeTicker.setText(mDataset.get(position).getTimeTicker());
            ((UserViewHolder) holder).state.setText(mDataset.get(position).getState());
            ((UserViewHolder) holder).priority.setText(mDataset.get(position).getPriority());
            ((UserViewHolder) holder).summary.setText(mDataset.get(position).getTicketSummary());
            // The status is lowercased before comparing, so letter case in it does not matter. The
            // icon is hidden explicitly in the other case because recycled holders keep the
            // visibility set for their previous row.
            if(mDataset.get(position).getAgentReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)) {
                ((UserViewHolder) holder).newMessageIV.setVisibility(View.VISIBLE);
            }
            else {
                ((UserViewHolder) holder).newMessageIV.setVisibility(View.GONE);
            }
        }else{
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Inserts into the shared list and notifies only that slot; index must be between 0 and the
     * current size or ArrayList.add throws.
     */
    public void addItem(ViewTicketsPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * The owner must call this after each load finishes; until then the scroll listener raises no
     * further load-more.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Removes from the shared list and notifies the single removed slot, so later rows shift up by
     * one.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
