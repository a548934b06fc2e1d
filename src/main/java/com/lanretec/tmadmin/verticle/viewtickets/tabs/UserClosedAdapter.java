/*
 * Feeds a vertical ticket list for a RecyclerView and asks for more rows as the user nears the
 * bottom. Each non-null entry in the shared list becomes a ticket card, and each null entry
 * becomes a spinning progress row. A scroll listener fires the load-more callback once, then stays
 * quiet until the owner calls setLoaded. Card clicks go to a single static listener that is shared
 * by every instance.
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

public class UserClosedAdapter extends RecyclerView.Adapter {
    /**
     * Used only when logging that a ticket row's click listeners are being attached.
     */
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * The caller's own list, held by reference, so its changes show up here once the matching
     * notify call is made; null entries mark progress rows.
     */
    private ArrayList<ViewTicketsPOJO> mDataset;
    /**
     * Static, so the listener set most recently through any instance receives the clicks from
     * every UserViewHolder.
     */
    private static MyClickListener myClickListener;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem;
    /**
     * True from the moment load-more fires until setLoaded is called, so one approach to the end
     * of the list triggers only a single request.
     */
    private boolean loading;
    /**
     * How many rows may still be below the last visible row when load-more fires.
     */
    private int visibleThreshold = 5;
    private int totalItemCount;

    /**
     * Holds the six label/value text pairs of one ticket card and sends clicks on the whole row,
     * the card or the arrow to the static listener.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView title1,title2,title3,title4,title5,title6,titleText1,titleText2,titleText3,titleText4,titleText5,titleText6;
        CardView cardView;
        ImageButton settings,rightArrow;

        public UserViewHolder(View itemView) {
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
            rightArrow = (ImageButton) itemView.findViewById(R.id.fragmentOpenRightArrowImageButton);

            // Shows only the arrow button on each row, so the row offers navigation and no
            // settings.
            settings.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
            Log.i(LOG_TAG, "Adding Listener");
            // The same handler is set on three views, so the receiver checks v's id to see which
            // one was tapped.
            itemView.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position together with the view that was tapped.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager when this constructor runs;
     * otherwise no scroll listener is added and load-more never fires.
     */
    public UserClosedAdapter(ArrayList<ViewTicketsPOJO> myDataset,RecyclerView recyclerView) {
        mDataset = myDataset;

       if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
           final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                   .getLayoutManager();
           recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
               @Override
               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                   super.onScrolled(recyclerView, dx, dy);
                   // Runs on every scroll event. With 20 rows, the last visible index at 15 and a
                   // threshold of 5, 20 <= 15 + 5 holds, so load-more fires.
                   totalItemCount = linearLayoutManager.getItemCount();
                   lastVisibleItem = linearLayoutManager
                           .findLastVisibleItemPosition();
                   if (!loading
                           && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                       if (onLoadMoreListener != null) {
                           onLoadMoreListener.onLoadMore();
                       }
                       // Set even when no load-more listener is registered, which blocks any later
                       // trigger until setLoaded is called.
                       loading = true;
                   }
               }
           });
       }
    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        UserClosedAdapter.myClickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress-bar layout and any other entry selects the ticket
        // layout; onCreateViewHolder and onBindViewHolder follow that choice.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_view_tickets, parent, false);

            vh = new UserViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sets the fixed labels on every bind, then fills the values from the ticket at this
        // position; title1 keeps whatever text its layout gives it.
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).title2.setText("Raised Time");
            ((UserViewHolder) holder).title3.setText("Resolution Time");
            ((UserViewHolder) holder).title4.setText("Assigned To");
            ((UserViewHolder) holder).title5.setText("State");
            ((UserViewHolder) holder).title6.setText("Priority");
            ((UserViewHolder) holder).titleText1.setText(mDataset.get(position).getTicketNumber());
            ((UserViewHolder) holder).titleText2.setText(mDataset.get(position).getDate());
            ((UserViewHolder) holder).titleText3.setText(mDataset.get(position).getResolutionTime());
            ((UserViewHolder) holder).titleText4.setText(mDataset.get(position).getAssignedTo());
            ((UserViewHolder) holder).titleText5.setText(mDataset.get(position).getState());
            ((UserViewHolder) holder).titleText6.setText(mDataset.get(position).getPriority());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Adds to the shared list and notifies the exact insertion; index must be between 0 and the
     * size, or ArrayList throws.
     */
    public void addItem(ViewTicketsPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Removes an entry and notifies its removal; index must point at an existing entry.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    /**
     * Lets the next scroll near the end fire load-more again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Progress placeholders are counted along with tickets.
        return mDataset.size();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
