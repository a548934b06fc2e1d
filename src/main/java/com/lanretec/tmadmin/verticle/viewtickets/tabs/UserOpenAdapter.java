/*
 * Binds a list of ticket objects to a RecyclerView. A null entry in the list is drawn as a spinner
 * row and any other entry as a ticket card. The constructor adds a scroll listener to a
 * LinearLayoutManager that fires the load-more callback once the last visible row comes within
 * five rows of the end. It then fires no more until setLoaded clears the loading flag. Clicks on a
 * row, its card or its settings button all go to one static click listener along with the row's
 * adapter position, and addItem and deleteItem edit the list in place and notify the view.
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

public class UserOpenAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the static UserViewHolder can reach it. All adapter instances share it, and the
     * last call to setOnItemClickListener replaces it for every one. It must be set before the
     * first click, since onClick calls it with no null check.
     */
    private static MyClickListener myClickListener;
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Held by reference, not copied, so addItem and deleteItem change the caller's list and the
     * caller's own changes show up here.
     */
    private ArrayList<ViewTicketsPOJO> mDataset;
    /**
     * Row type for a non-null entry, shown as a ticket card.
     */
    private final int VIEW_ITEM = 1;
    /**
     * Row type for a null entry, shown as a progress bar.
     */
    private final int VIEW_PROG = 0;
    /**
     * True from a load-more request until the next setLoaded call; while true, scrolling starts no
     * further requests.
     */
    private  boolean loading;
    private  int lastVisibleItem,totalItemCount;
    /**
     * How many rows before the end loading starts.
     */
    private  int visibleThreshold = 5;
    private  OnLoadMoreListener onLoadMoreListener;

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    /**
     * Holds the views of one ticket card. The row, the settings button and the card share one
     * handler, and the receiver tells them apart by the view passed on.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title1, title2, title3, title4, title5, title6, titleText1, titleText2, titleText3, titleText4, titleText5, titleText6;
        ImageButton settings;
        ImageView newMessageIV;
        CardView cardView;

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
            newMessageIV=(ImageView)itemView.findViewById(R.id.fragmentOpenNewMessageImageButtonn);

            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
            settings.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which is NO_POSITION (-1) while
            // the row is being removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Holder for the placeholder row shown while more tickets load.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public UserOpenAdapter(ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;
        // The scroll trigger is added only for a LinearLayoutManager; with any other manager, or
        // none, load-more never fires.
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount=linearLayoutManager.getItemCount();
                    lastVisibleItem=linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and row 15 the last visible, 20 <= 15 + 5 holds and
                    // loading starts; at row 14 it does not. The flag is set even when no listener
                    // is registered.
                    if (!loading && totalItemCount <= (lastVisibleItem+visibleThreshold)){
                        if(onLoadMoreListener!=null){
                            onLoadMoreListener.onLoadMore();
                        }
                        loading=true;
                    }

                }
            });
        }
    }

    /**
     * Writes the static field, so the listener changes for every adapter instance.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewType comes from getItemViewType, so anything other than VIEW_ITEM gets the progress
        // layout.
        if(viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_view_tickets, parent, false);

            vh = new UserViewHolder(view);
        }else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a placeholder row, such as the one added during load-more.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The label texts are fixed strings; the value texts come from the entry at this position.
        if(holder instanceof UserViewHolder){
            ((UserViewHolder) holder).title2.setText("Raised Time");
            ((UserViewHolder) holder).title3.setText("Assigned To");
            ((UserViewHolder) holder).title4.setText("Age");
            ((UserViewHolder) holder).title5.setText("State");
            ((UserViewHolder) holder).title6.setText("Priority");
            ((UserViewHolder) holder).titleText1.setText(mDataset.get(position).getTicketNumber());
            ((UserViewHolder) holder).titleText2.setText(mDataset.get(position).getDate());
            ((UserViewHolder) holder).titleText3.setText(mDataset.get(position).getAssignedTo());
            ((UserViewHolder) holder).titleText4.setText(mDataset.get(position).getTimeTicker());
            ((UserViewHolder) holder).titleText5.setText(mDataset.get(position).getState());
            ((UserViewHolder) holder).titleText6.setText(mDataset.get(position).getPriority());

            // The new-message icon shows only when the lower-cased admin read status equals the
            // unread constant. Otherwise it is set to GONE, so a reused row does not keep an icon
            // from an earlier ticket; a null status would throw here.
            if(mDataset.get(position).getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)){
                ((UserViewHolder)holder).newMessageIV.setVisibility(View.VISIBLE);
            }else {
                ((UserViewHolder)holder).newMessageIV.setVisibility(View.GONE);
            }
        }else{
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Must be called after each load-more has added its rows, or the scroll trigger stays off.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * index must be from 0 to size; list.add throws first otherwise, so the view is never
     * notified.
     */
    public void addItem(ViewTicketsPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // index must be an existing position; remove throws before the view is notified otherwise.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
