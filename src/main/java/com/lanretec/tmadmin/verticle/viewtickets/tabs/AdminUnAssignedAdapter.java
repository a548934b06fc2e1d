/*
 * Displays a list of unassigned tickets from a caller-supplied list and asks for more rows as the
 * user scrolls. A row whose list entry is null becomes a progress spinner, and every other row
 * becomes a ticket card. A scroll listener set up in the constructor calls the OnLoadMoreListener
 * once the last visible row comes within visibleThreshold rows of the end. It then sets loading,
 * and no further call happens until the owner calls setLoaded. Clicks on a card, its settings
 * button or the row itself all go to one static MyClickListener, along with the adapter position.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.OnLoadMoreListener;

import java.util.ArrayList;

public class AdminUnAssignedAdapter extends RecyclerView.Adapter {
    // Declaring Variables
    private static MyClickListener myClickListener;
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Holds the caller's list itself, so changes made by the owner show up here once the matching
     * notify call is made. Null entries are progress placeholders.
     */
    private ArrayList<ViewTicketsPOJO> mDataset;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Stops onLoadMore from firing again on every scroll event while a load is already in
     * progress.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * With 5 and 30 items, loading starts once the last visible position reaches 25.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    // The minimum amount of items to have below your current scroll position
    // before loading more.

    public AdminUnAssignedAdapter(ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;
        // Load-more only works with a LinearLayoutManager, because only then is the scroll
        // listener added. The layout manager must be set on the RecyclerView before this
        // constructor runs.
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
                            // For example, totalItemCount 30 and lastVisibleItem 25 give 30 <= 30,
                            // so one load is requested. With lastVisibleItem 24, 30 <= 29 fails
                            // and nothing happens.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // This is set even when no listener is registered, and only
                                // setLoaded clears it. Until then, scrolling never triggers
                                // another load.
                                loading = true;
                            }
                        }
                    });
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewType comes from getItemViewType, so a null entry gets the progress layout and
        // anything else gets the ticket card.
        if (viewType == VIEW_ITEM) {
            // Inflating recycle view item layout
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view_tickets, parent, false);
            // Here we use a View Holder Pattern.
            vh = new AdminViewHolder(itemView);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the position, decides the binding. A progress holder only gets its
        // spinner set to indeterminate.
        if (holder instanceof AdminViewHolder) {
            ((AdminViewHolder) holder).title2.setText("Raised Time");
            ((AdminViewHolder) holder).title3.setText("Raised By");
            ((AdminViewHolder) holder).title4.setText("Age");
            ((AdminViewHolder) holder).title5.setText("State");
            ((AdminViewHolder) holder).title6.setVisibility(View.VISIBLE);
            ((AdminViewHolder) holder).titleText1.setText(mDataset.get(position).getTicketNumber());
            ((AdminViewHolder) holder).titleText2.setText(mDataset.get(position).getDate());
            ((AdminViewHolder) holder).titleText3.setText(mDataset.get(position).getRaisedBy());
            ((AdminViewHolder) holder).titleText4.setText(mDataset.get(position).getTimeTicker());
            ((AdminViewHolder) holder).titleText5.setText(mDataset.get(position).getState());
            ((AdminViewHolder) holder).titleText6.setText(mDataset.get(position).getTicketSummary());
            // The stored status is lowercased before it is compared with Constants.UN_READ_STATUS,
            // so differences in case still show the unread icon. Any other value hides it.
            if (mDataset.get(position).getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)) {
                ((AdminViewHolder) holder).newMessageIV.setVisibility(View.VISIBLE);
            } else {
                ((AdminViewHolder) holder).newMessageIV.setVisibility(View.GONE);
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer that the owner appends while it fetches more rows.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void addItem(ViewTicketsPOJO dataObj, int index) {
        // Notifying only the inserted index lets the RecyclerView animate that one row instead of
        // rebinding everything. The index must be between 0 and size, or add throws.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * The owner must call this after appending a batch. Otherwise loading stays true and
     * onLoadMore never fires again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    // Provide a reference to the views for each data item
    public static class AdminViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title1, title2, title3, title4, title5, title6;
        TextView titleText1, titleText2, titleText3, titleText4, titleText5, titleText6;
        CardView cardView;
        LinearLayout priorityLayout;
        ImageButton settings;
        ImageView newMessageIV;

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
            priorityLayout = (LinearLayout) itemView.findViewById(R.id.fragmentOpenPriorityLayout);
            settings = (ImageButton) itemView.findViewById(R.id.fragmentOpenSettingsImageButton);
            newMessageIV = (ImageView) itemView.findViewById(R.id.fragmentOpenNewMessageImageButtonn);

            Log.i(LOG_TAG, "Adding Listener unassigned internal");
            // All three views route to the same onClick. The listener tells them apart by
            // v.getId().
            itemView.setOnClickListener(this);
            settings.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout, and that value is passed on unchanged.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
