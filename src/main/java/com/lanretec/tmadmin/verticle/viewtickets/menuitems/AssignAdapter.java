/*
 * Binds each user record to a card showing its id, assigned tickets, priority and impact, and
 * turns a tap into a marked row plus a call to the activity's assignDialog with that user's id.
 * The marked row is kept in the static selectedPosition, so every instance of the adapter shares
 * it and it outlives any one list. onBindViewHolder reads it on each bind to choose the card
 * colour.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

/**
 * The users a ticket can be assigned to. Tapping a row marks it and asks AssignActivity to
 * confirm the assignment to that user.
 */
public class AssignAdapter extends RecyclerView.Adapter<AssignAdapter.AssignViewHolder> {

    /**
     * Position of the marked row, -1 for none. AssignActivity resets it and redraws the list.
     */
    public static int selectedPosition = -1;

    /**
     * Light grey for the marked card; every other card is white.
     */
    private static final int SELECTED_COLOR = Color.rgb(224, 224, 224);
    private static final int NORMAL_COLOR = Color.WHITE;

    /**
     * The caller's list is held, not copied, so changes it makes show after the next notify, and
     * getItemCount follows its size.
     */
    private ArrayList<ViewTicketsPOJO> mDataset;
    private AssignActivity activity;

    public class AssignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView userName, tickets, priority, impact;

        public AssignViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.assignUserCardView);
            userName = (TextView) itemView.findViewById(R.id.assignUserNameTextView);
            tickets = (TextView) itemView.findViewById(R.id.assignUserTicketsTextView);
            priority = (TextView) itemView.findViewById(R.id.assignUserPriorityTextView);
            impact = (TextView) itemView.findViewById(R.id.assignUserImpactTextView);

            // The row and the card both get this listener, so a tap on either ends in onClick.
            itemView.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While a row is being removed or before layout has caught up, this is NO_POSITION,
            // and the tap is then ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                selectedPosition = position;
                // Every row is rebound so the old mark is cleared; for example, with row 2 marked,
                // a tap on row 5 turns row 2 white and row 5 grey.
                notifyDataSetChanged();
                // The activity receives the user's id, not the position, so it does not depend on
                // the list order.
                activity.assignDialog(mDataset.get(position).getUserId());
            }
        }
    }

    public AssignAdapter(ArrayList<ViewTicketsPOJO> myDataset, AssignActivity activity) {
        mDataset = myDataset;
        this.activity = activity;
    }

    @Override
    public AssignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_assign_users,
                parent, false);
        return new AssignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssignViewHolder holder, int position) {
        ViewTicketsPOJO user = mDataset.get(position);
        // The row's name line shows the userId field itself.
        holder.userName.setText(user.getUserId());
        holder.tickets.setText(user.getAssignedTickets());
        holder.priority.setText(user.getPriority());
        holder.impact.setText(user.getImpact());
        // Rows are recycled, so the colour is set on every bind.
        holder.cardView.setCardBackgroundColor(position == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
