/*
 * Binds a list of tickets to RecyclerView rows, where a null list entry becomes a progress-spinner
 * row and every other entry becomes a ticket card. When the adapter is built on a
 * LinearLayoutManager, a scroll listener calls the load-more listener once the last visible row
 * comes within five positions of the end. It then stays quiet until setLoaded clears the loading
 * flag. Row clicks go to a single static MyClickListener, which receives the adapter position and
 * the view that was clicked.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.OnLoadMoreListener;

import java.util.ArrayList;

public class AdminOpenAdapter extends RecyclerView.Adapter {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<ViewTicketsPOJO> mDataset;
    /**
     * Static so the static AdminViewHolder can reach it, which means every adapter instance shares
     * it and the last setter wins; it must be set before any row is clicked.
     */
    private static MyClickListener myClickListener;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Load-more fires once lastVisibleItem plus this value reaches totalItemCount.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true when load-more fires and cleared only by setLoaded, so one scroll gesture cannot
     * request several pages.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public static class AdminViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView title1, title2, title3, title4, title5, title6;
        TextView titleText1, titleText2, titleText3, titleText4, titleText5, titleText6;
        ImageButton settings;
        ImageView newMessageIV;
        CardView cardView;

        public AdminViewHolder(View itemView) {
            super(itemView);
            // Find the views in the custom_view_tickets layout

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
            newMessageIV = (ImageView) itemView.findViewById(R.id.fragmentOpenNewMessageImageButtonn);

            Log.i(LOG_TAG, "Adding Listener");
            // The row, the settings button and the card all share this one listener, so the
            // receiver tells them apart by the id of the view it gets.
            itemView.setOnClickListener(this);
            settings.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's position
            // is not yet known.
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
     * The caller's list is used by reference, so changes made through addItem and deleteItem show
     * up in it. Without a LinearLayoutManager no scroll listener is attached and load-more never
     * fires.
     */
    public AdminOpenAdapter(ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Example: with 20 items and last visible position 15, 20 <= 15 + 5 fires; at
                    // position 14, 20 > 19 does not. The flag is set even when no listener is
                    // registered.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_view_tickets, parent, false);

            vh = new AdminViewHolder(v);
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

        // Any holder that is not an AdminViewHolder is taken to be the progress row from
        // onCreateViewHolder.
        if (holder instanceof AdminViewHolder) {

            ((AdminViewHolder) holder).title2.setText("Raised Time");
            ((AdminViewHolder) holder).title3.setText("Assigned To");
            ((AdminViewHolder) holder).title4.setText("Age");
            ((AdminViewHolder) holder).title5.setText("State");
            ((AdminViewHolder) holder).title6.setText("Priority");
            ((AdminViewHolder) holder).titleText1.setText(mDataset.get(position).getTicketNumber());
            ((AdminViewHolder) holder).titleText2.setText(mDataset.get(position).getDate());
            ((AdminViewHolder) holder).titleText3.setText(mDataset.get(position).getAssignedTo());
            ((AdminViewHolder) holder).titleText4.setText(mDataset.get(position).getTimeTicker());
            ((AdminViewHolder) holder).titleText5.setText(mDataset.get(position).getState());
            ((AdminViewHolder) holder).titleText6.setText(mDataset.get(position).getPriority());

            // The status is lowercased before the comparison, so a mixed-case value such as
            // "Unread" still shows the new-message icon if the constant is lowercase;
            // getAdminReadStatus must not return null.
            if (mDataset.get(position).getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)) {

                ((AdminViewHolder) holder).newMessageIV.setVisibility(View.VISIBLE);

            } else {

                ((AdminViewHolder) holder).newMessageIV.setVisibility(View.GONE);
            }


        } else {

            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    // A null entry stands for the loading progress row
    @Override
    public int getItemViewType(int position) {

        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    // Return the size of data set (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // Includes any null progress entries, so the spinner row is counted as an item.
        return mDataset.size();
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {

        // Replaces the listener for every AdminOpenAdapter, not just this one.
        AdminOpenAdapter.myClickListener = myClickListener;
    }

    public void addItem(ViewTicketsPOJO dataObj, int index) {

        mDataset.add(index, dataObj);
        // The list change and its notify call must happen together, or RecyclerView's cached
        // positions fall out of step with mDataset.
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {

        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    public void setLoaded() {

        // Re-arms the scroll check so the next approach to the end can request another batch.
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {

        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface MyClickListener {

        void onItemClick(int position, View v);
    }
}
