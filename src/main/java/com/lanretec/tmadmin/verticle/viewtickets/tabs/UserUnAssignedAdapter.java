/*
 * Binds a list of tickets to a RecyclerView, drawing a ticket card for each non-null entry and a
 * spinner row for each null entry. The constructor adds a scroll listener when the list uses a
 * LinearLayoutManager. That listener asks the registered OnLoadMoreListener for more rows once the
 * last visible position comes within five rows of the item count. It then asks for nothing more
 * until setLoaded is called. Clicks on a card, its settings button or the row view all go to one
 * static MyClickListener, so the listener set most recently serves every adapter instance.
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

public class UserUnAssignedAdapter extends
		RecyclerView.Adapter {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
	/**
	 * Static so the static holder class can reach it, and so it is shared by every instance.
	 * onClick calls it directly, so it must be set before the first click arrives.
	 */
	private static MyClickListener myClickListener;
	/**
	 * The caller's list, used as it is, so rows the caller adds or removes show up once the
	 * adapter is notified. A null entry stands for the loading row.
	 */
	private ArrayList<ViewTicketsPOJO> mDataset;

	/**
	 * Holds the views of one ticket card. The holder is the click listener for the row view, the
	 * card and the settings button, so the receiver tells them apart by the clicked view's id.
	 */
	public static class UserViewHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener{
		TextView title1,title2,title3,title4,title5,title6;
		TextView titleText1,titleText2,titleText3,titleText4,titleText5,titleText6;
		LinearLayout priorityLayout;
		ImageButton settings;
		CardView cardView;
		ImageView newMessageIV;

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

			priorityLayout = (LinearLayout) itemView.findViewById(R.id.fragmentOpenPriorityLayout);
			settings = (ImageButton) itemView.findViewById(R.id.fragmentOpenSettingsImageButton);

			newMessageIV = (ImageView) itemView.findViewById(R.id.fragmentOpenNewMessageImageButtonn);

			Log.i(LOG_TAG, "Adding Listener");
			itemView.setOnClickListener(this);
			settings.setOnClickListener(this);
			cardView.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			// getAdapterPosition gives the position at click time, which can differ from the
			// position at bind time after inserts or removals, and can be RecyclerView.NO_POSITION
			// while a removal is pending.
			myClickListener.onItemClick(getAdapterPosition(), v);
		}
	}

	/**
	 * Row shown for a null list entry while more tickets are loading.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		}
	}

	/**
	 * These values are returned by getItemViewType and checked again in onCreateViewHolder to pick
	 * the layout.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * Rows from the end at which the next load is requested. With 20 items, a last visible
	 * position of 15 gives 20 <= 15 + 5, which triggers a load.
	 */
	private int visibleThreshold = 5;
	/**
	 * Set when a load is requested and cleared only by setLoaded. While it is true, scrolling
	 * requests nothing more.
	 */
	private boolean loading;
	private OnLoadMoreListener onLoadMoreListener;

	public UserUnAssignedAdapter(ArrayList<ViewTicketsPOJO> myDataset, RecyclerView recyclerView) {
		mDataset = myDataset;

		// Only a LinearLayoutManager is read for findLastVisibleItemPosition here; with any other
		// layout manager no scroll listener is added and no loads are ever requested.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

					if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						if (onLoadMoreListener != null) {
							onLoadMoreListener.onLoadMore();
						}
						// Set even when no listener is registered, so later scrolls stay quiet
						// until setLoaded is called.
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
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view_tickets, parent,false);
			vh = new UserViewHolder(view);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
			vh = new ProgressViewHolder(v);
		}
		return vh;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder class decides the binding, and it matches the view type because
		// onCreateViewHolder builds a UserViewHolder only for non-null entries.
		if (holder instanceof UserViewHolder) {

			((UserViewHolder)holder).title2.setText("Raised Time");
			((UserViewHolder)holder).title3.setText("Raised By");
			((UserViewHolder)holder).title4.setText("Age");
			((UserViewHolder)holder).title5.setText("State");
			((UserViewHolder)holder).title6.setVisibility(View.VISIBLE);
			((UserViewHolder)holder).titleText1.setText(mDataset.get(position).getTicketNumber());
			((UserViewHolder)holder).titleText2.setText(mDataset.get(position).getDate());
			((UserViewHolder)holder).titleText3.setText(mDataset.get(position).getRaisedBy());
			((UserViewHolder)holder).titleText4.setText(mDataset.get(position).getTimeTicker());
			((UserViewHolder)holder).titleText5.setText(mDataset.get(position).getState());
			((UserViewHolder)holder).titleText6.setText(mDataset.get(position).getTicketSummary());

			// Both branches set the visibility so that a recycled card does not keep the icon of
			// the ticket it showed before. The read status is lower-cased before the comparison.
			if (mDataset.get(position).getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)){
				((UserViewHolder)holder).newMessageIV.setVisibility(View.VISIBLE);
			}else{
				((UserViewHolder)holder).newMessageIV.setVisibility(View.GONE);
			}
		}else{
			((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry becomes the spinner row. For example, the list [t1, t2, null] gives two
		// ticket cards followed by one spinner.
		return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

    /**
     * Notifies only the inserted position, so the rows after it shift without a full rebind.
     */
    public void addItem(ViewTicketsPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

	/**
	 * The owner calls this after appending loaded rows, which allows the next load request.
	 */
	public void setLoaded() {
		loading = false;
	}
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}



	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public interface MyClickListener {
		public void onItemClick(int position, View v);
	}
}
