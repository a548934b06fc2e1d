/*
 * Binds a list of tickets to RecyclerView rows, turning each null entry into a progress-bar row in
 * place of a ticket row. When the RecyclerView uses a LinearLayoutManager, a scroll listener calls
 * the load-more listener once the last visible row is within five of the end, then sets loading,
 * which blocks further calls until the owner calls setLoaded after appending. Row clicks go to a
 * single click listener held in a static field, so every instance of this adapter shares it.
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

public class MyTicketsAdminOpenAdapter extends RecyclerView.Adapter {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * The caller's own list, not a copy: the owner appends to it and notifies this adapter, and
     * addItem and deleteItem change the owner's list.
     */
    private ArrayList<ViewTicketsPOJO> mDataset;
    private static MyClickListener myClickListener;


    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * How close to the end, in rows, the last visible row may get before the next load starts.
     */
    private int visibleThreshold = 5;

    private int lastVisibleItem, totalItemCount;
    /**
     * True from a load request until setLoaded; while true, scrolling never calls the load-more
     * listener again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public MyTicketsAdminOpenAdapter(ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;

        // The scroll listener is only added when the layout manager is already set and linear, so
        // it must be set before this constructor runs, or load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5
                            // starts a load; with row 14 last visible it does not.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // loading is set even when no listener is registered, so later
                                // scrolls request nothing until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    /**
     * Holds the views of one ticket row; clicks on the row, its card and its settings button all
     * reach the shared click listener with the row position and the clicked view, so the listener
     * tells them apart by view id.
     */
    public static class AdminViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ticketId,date,timeTicker,state,priority,summary;
        CardView cardView;
        ImageButton settings,rightArrow;
        ImageView newMessageIV;
        public AdminViewHolder(View itemView) {
            super(itemView);
            this.ticketId = (TextView) itemView.findViewById(R.id.fragmentOpenTicketIdTextView);
            this.date = (TextView) itemView.findViewById(R.id.fragmentOpenDateTextView);
            this.timeTicker = (TextView) itemView.findViewById(R.id.fragmentOpenTimeTickerTextView);
            this.state = (TextView) itemView.findViewById(R.id.fragmentOpenStateTextView);
            this.priority = (TextView) itemView.findViewById(R.id.fragmentOpenPriorityTextView);
            this.summary = (TextView) itemView.findViewById(R.id.fragmentOpenSummaryTextView);
            this.cardView = (CardView) itemView.findViewById(R.id.myCardView);
            this.settings = (ImageButton) itemView.findViewById(R.id.fragmentMyTicketsOpenSettingsImageButton);
            this.rightArrow = (ImageButton) itemView.findViewById(R.id.fragmentMyTicketsOpenRightArrowImageButton);
            this.newMessageIV = (ImageView) itemView.findViewById(R.id.fragmentOpenNewMessageImageButtonn);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
            settings.setOnClickListener(this);
            // The right-arrow button is hidden here and gets no click listener in these rows.
            rightArrow.setVisibility(View.GONE);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // myClickListener must be set before the first click, otherwise this call throws a
            // NullPointerException.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Replaces the listener for every instance of this adapter, since the field is static.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        MyTicketsAdminOpenAdapter.myClickListener = myClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to VIEW_PROG, which onCreateViewHolder turns into a progress-bar row.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_my_tickets_open, parent, false);
            vh = new AdminViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdminViewHolder) {
            ((AdminViewHolder)holder).ticketId.setText(mDataset.get(position).getTicketNumber());
            ((AdminViewHolder)holder).date.setText(mDataset.get(position).getDate());
            ((AdminViewHolder)holder).timeTicker.setText(mDataset.get(position).getTimeTicker());
            ((AdminViewHolder)holder).state.setText(mDataset.get(position).getState());
            ((AdminViewHolder)holder).priority.setText(mDataset.get(position).getPriority());
            ((AdminViewHolder)holder).summary.setText(mDataset.get(position).getTicketSummary());
            // Rows whose lower-cased agent read status equals the unread constant show the
            // new-message icon; the others hide it, which also resets a recycled holder.
            if (mDataset.get(position).getAgentReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)){
                ((AdminViewHolder)holder).newMessageIV.setVisibility(View.VISIBLE);
            }else {
                ((AdminViewHolder)holder).newMessageIV.setVisibility(View.GONE);
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    /**
     * Inserts into the owner's list and notifies only that position, e.g. index 0 shifts every
     * existing row down by one.
     */
    public void addItem(ViewTicketsPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Removes from the owner's list and notifies only that position, so later rows move up by one.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }


}
