/*
 * Shows closed tickets as cards in a RecyclerView and asks for more rows as the user nears the end
 * of the list. A null entry in the list is drawn as a spinner row, and a real ticket is drawn as a
 * card. The constructor adds a scroll listener that calls the OnLoadMoreListener once. The
 * `loading` flag then blocks further calls until the owner calls setLoaded. Clicks on a card are
 * passed, with the card position and the clicked view, to one static MyClickListener.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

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

import java.util.ArrayList;

/**
 * {@link com.lanretec.tmadmin.verticle.viewtickets.tabs.AdminClosedAdapter} supports an array of {@link ViewTicketsPOJO} for {@link RecyclerView}
 */
public class AdminClosedAdapter extends RecyclerView.Adapter  {

    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load-more starts and cleared only by setLoaded, so one approach to the end calls
     * onLoadMore once.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The same list object passed to the constructor, not a copy, so the owner's edits to it show
     * here after a notify call.
     */
    private ArrayList<ViewTicketsPOJO> mDataset;
    /**
     * Static, so every adapter instance shares the listener last set through
     * setOnItemClickListener on any of them.
     */
    private static MyClickListener myClickListener;

    /**
     * Holds one ticket card: the title1–title6 labels and the titleText1–titleText6 values beside
     * them.
     */
    public static class AdminViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title1, title2, title3, title4, title5, title6;
        TextView titleText1, titleText2, titleText3, titleText4, titleText5, titleText6;
        CardView cardView;
        ImageButton settings, rightArrow;

        public AdminViewHolder(View itemView) {
            super(itemView);

            title1 = (TextView) itemView.findViewById(R.id.customViewTickets1);
            title2 = (TextView) itemView.findViewById(R.id.customViewTickets2);
            title3 = (TextView) itemView.findViewById(R.id.customViewTickets3);
            title4 = (TextView) itemView.findViewById(R.id.customViewTickets4);
            title5 = (TextView) itemView.findViewById(R.id.customViewTickets5);
            title6 = (TextView) itemView.findViewById(R.id.customViewTickets6);
            titleText1 = (TextView) itemView.findViewById(R.id.customViewTickets1TicketIdTextView);
            titleText2 = (TextView) itemView.findViewById(R.id.customViewTickets2OpenDateTextView);
            titleText3 = (TextView) itemView.findViewById(R.id.customViewTickets3OpenTimeTickerTextView);
            titleText4 = (TextView) itemView.findViewById(R.id.customViewTickets4OpenStateTextView);
            titleText5 = (TextView) itemView.findViewById(R.id.customViewTickets5OpenPriorityTextView);
            titleText6 = (TextView) itemView.findViewById(R.id.customViewTickets6OpenSummaryTextView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            settings = (ImageButton) itemView.findViewById(R.id.fragmentOpenSettingsImageButton);
            // The card layout holds both buttons, and this row shows only the right arrow.
            settings.setVisibility(View.GONE);
            rightArrow = (ImageButton) itemView.findViewById(R.id.fragmentOpenRightArrowImageButton);
            rightArrow.setVisibility(View.VISIBLE);

            Log.i(LOG_TAG, "Adding Listener");
            // All three views route to onClick with themselves as `v`, so the listener can tell
            // them apart by view id.
            itemView.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is the row's current index in the dataset, or
            // RecyclerView.NO_POSITION if the row is no longer bound.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Row shown for a null dataset entry while more tickets are being added.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public AdminClosedAdapter(ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;
        // The scroll listener is added only when the RecyclerView already has a
        // LinearLayoutManager, so the layout manager must be set before this adapter is built, or
        // load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);
                        // Both values are read again on every scroll, so the check uses the
                        // current item count, which includes a spinner row if one is present.
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                        if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so later scrolls stay quiet
                            // until setLoaded.
                            loading = true;
                        }
                    }
                });

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes VIEW_PROG (0) and gets a ProgressViewHolder in onCreateViewHolder.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_view_tickets, parent, false);

            vh = new AdminViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof AdminViewHolder) {
            ((AdminViewHolder) holder).title2.setText("Raised Time");
            ((AdminViewHolder) holder).title3.setText("Resolution Time");
            ((AdminViewHolder) holder).title4.setText("Assigned To");
            ((AdminViewHolder) holder).title5.setText("State");
            ((AdminViewHolder) holder).title6.setText("Priority");

            ((AdminViewHolder) holder).titleText1.setText(mDataset.get(position).getTicketNumber());
            ((AdminViewHolder) holder).titleText2.setText(mDataset.get(position).getDate());
            ((AdminViewHolder) holder).titleText3.setText(mDataset.get(position).getResolutionTime());
            ((AdminViewHolder) holder).titleText4.setText(mDataset.get(position).getAssignedTo());
            ((AdminViewHolder) holder).titleText5.setText(mDataset.get(position).getState());
            ((AdminViewHolder) holder).titleText6.setText(mDataset.get(position).getPriority());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts spinner (null) entries as rows too.
        return mDataset.size();
    }

    // allows clicks events to be caught
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public void addItem(ViewTicketsPOJO dataObj, int index) {
        // The index must be between 0 and size inclusive, or ArrayList.add throws
        // IndexOutOfBoundsException before any notify.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // The notify call must follow the removal so RecyclerView drops the row at the same index
        // the list lost.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    public void setLoaded() {
        // Called by the owner once new rows are in, so the next approach to the end can trigger
        // another load.
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
