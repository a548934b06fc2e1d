/*
 * Shows the admin's unassigned tickets, taken from the static arrayList, in a RecyclerView, and
 * handles the actions on each ticket. viewOnList copies arrayList into swipeList, builds the
 * adapter and toggles the empty-state text. onCreateView sets up load-more, which appends a null
 * spinner row and adds rows from arrayList two seconds later. onResume attaches the click
 * listener, so onCreateView has to run first to create mAdapter. A card click or the popup's view
 * item opens ticket details. The other popup items first check connectivity and mark the ticket
 * read. Assign fetches users through the Synchronize AsyncTask before opening AssignActivity.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.CommonProgress;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.OnLoadMoreListener;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.TicketStatusService;
import com.lanretec.tmadmin.verticle.dashboard.PopulateJSON;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.AssignActivity;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivity;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdminUnAssignedFragment extends Fragment {

    static TextView showNoDataTextView;
    /**
     * The full ticket list read by this fragment. It is static and shared, and positions from the
     * adapter are used as indexes into it.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;
    static RecyclerView mRecyclerView;
    static RecyclerView.Adapter mAdapter;
    /**
     * The list the adapter actually shows. It holds the same object references as arrayList, plus
     * a null spinner entry while a load is pending.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    private static Context context;
    private String token;
    private String orgId;
    private String[] paramsKeys;
    private String[] paramsValues;
    /**
     * Remembers the chosen row so onPostExecute, which runs later, can still find the ticket.
     */
    private int mPosition;
    private String serviceType;
    private String URL;
    private LinearLayoutManager mLayoutManager;
    protected Handler handler;

    private String getDeptAndtypes = "{\"msg\":{\"configurations\":[{\"departmentName\":\"First\",\"ticketTypes\":[\"x\",\"y\",\"z\"],\"priority\":[\"P1\",\"P2\",\"p3\"],\"impact\":[\"L1\",\"L2\",\"L3\"]},{\"departmentName\":\"Second\",\"ticketTypes\":[\"a\",\"b\"],\"priority\":[\"P1\",\"p2\"],\"impact\":[\"L1\",\"L2\"]}]},\"status\":\"1\"}";
    private String assginTicket = "{\"msg\":[{\"userId\":\"A10A2\",\"assignedTickets\":\"2\",\"priority\":\"P1\",\"impact\":\"L1\"},{\"userId\":\"PA01A\",\"assignedTickets\":\"0\",\"priority\":\"\",\"impact\":\"\"}],\"status\":\"1\"}";

    private String getAssginTicket = "{\"msg\":[{\"userId\":\"A10A2\",\"assignedTickets\":\"2\",\"priority\":\"P1\",\"impact\":\"L1\"},{\"userId\":\"PA01A\",\"assignedTickets\":\"0\",\"priority\":\"\",\"impact\":\"\"}],\"status\":\"1\"}";

    private String selfAssign = "{\"msg\":{\"errorMsg\":\"success\"},\"status\":\"1\"}";

    private String getEscalate = "{\"msg\":[\"L1\",\"L2\",\"L3\"],\"status\":\"1\"}";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_open, container, false);
        context = getActivity();
        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentUserOpenRecyclerView);
        handler = new Handler();
        mRecyclerView.setHasFixedSize(true);
        // The layout manager has to be set before viewOnList builds the adapter, because the
        // adapter only adds its scroll listener for a LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        viewOnList();

        // token and orgId are later sent as request parameters when the assign action is chosen.
        token = SharedPreferencesData.getSharedPrefStringValue(context,"token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context,"orgId");

        if (arrayList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((AdminUnAssignedAdapter) mAdapter).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Adding null makes getItemViewType return VIEW_PROG, so the last row turns into a
                // spinner for the two-second delay.
                swipeList.add(null);
                mAdapter.notifyItemInserted(swipeList.size() - 1);

                // Load data
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread after 2000 ms. The handler callbacks are cleared
                        // in onDestroyView, so a pending run is dropped if the view goes away.
                        try {
                            // Remove loading item
                            swipeList.remove(swipeList.size() - 1);
                            // After removal, the size equals the old footer index. For example, 11
                            // entries with the null at 10 become 10, and row 10 is reported
                            // removed.
                            mAdapter.notifyItemRemoved(swipeList.size());
                            // Load data

                            int index = swipeList.size();
                            // Copies up to 20 more rows. Starting from 10 entries, this covers
                            // arrayList indexes 10 to 29.
                            int end = index + 20;
                            try {
                                // If arrayList ends before end, get throws on the first missing
                                // index. The exception is logged here, the rows already added
                                // stay, and setLoaded is not reached, so no further load-more
                                // fires.
                                for (int i = index; i < end; i++) {
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }
                                ((AdminUnAssignedAdapter) mAdapter).setLoaded();
                            } catch (Exception e) {
                                e.printStackTrace();
                                String stackTrac = Log.getStackTraceString(e);
                                CheckSaveLog.checkToWriteFile(context, "" + stackTrac);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            String stackTrac = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context, "" + stackTrac);
                        }

                    }
                }, 2000);



            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending load-more would change the list of the view that replaces this one.
        handler.removeCallbacksAndMessages(null);
    }

    // Updating content in the list.
    static void viewOnList() {
        // A new list is made on every call, and the adapter built below takes it over. The entries
        // are the same ticket objects as in arrayList, not copies.
        swipeList = new ArrayList<>();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                swipeList.add(arrayList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrac = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrac);
        }

        // A new adapter replaces the old one, so any click listener set earlier is lost. onResume
        // sets it again on the instance stored in mAdapter.
        mAdapter = new AdminUnAssignedAdapter(swipeList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
        // An empty arrayList shows the No Tickets text. Otherwise the text is made INVISIBLE, so
        // it keeps its layout space.
        if(arrayList.size() == 0) {
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        } else {
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((AdminUnAssignedAdapter) mAdapter).setOnItemClickListener(new AdminUnAssignedAdapter.MyClickListener() {
            // v is whichever view was clicked. The whole row's own view matches neither id below,
            // so only a card or settings click does anything.
            @Override
            public void onItemClick(final int position, View v) {
                if (v.getId() == R.id.cardview) {
                    viewTicketDetail(position);
                }
                if (v.getId() == R.id.fragmentOpenSettingsImageButton) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_unassigned_tickets, popup.getMenu());
                    // The edit item is hidden, so this popup offers only the other menu items.
                    MenuItem menuItem = popup.getMenu().findItem(R.id.action_edit);
                    menuItem.setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // Returning true marks the click as handled, so the menu closes
                            // without further handling.
                            showPopup(id, position);
                            return true;
                        }
                    });
                    popup.show();

                }
            }
        });
    }

    private void viewTicketDetail(int position) {
        // The adapter position works as an arrayList index because swipeList holds arrayList's
        // entries in the same order.
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        ticketReadService(viewTicketsPOJO, position);

        boolean isMenu = false;

        startActivity(new Intent(context, ViewTicketDetailsActivity.class)
                .putExtra("viewTicketsPOJO", viewTicketsPOJO)
                .putExtra("isMenu", isMenu)
                .putExtra("historyRole", "admin"));
    }

    private void ticketReadService(ViewTicketsPOJO viewTicketsPOJO, int position) {
        // Only unread tickets are changed. Opening an already read ticket changes neither the pool
        // count nor the server state.
        if(viewTicketsPOJO.getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)) {
            decreaseTicketPoolCount();
            String id = viewTicketsPOJO.getTicketId();
            viewTicketsPOJO.setAdminReadStatus(Constants.READ_STATUS);
            // The ticket object is changed in place, and swipeList holds the same object.
            // notifyDataSetChanged then redraws the row without the unread icon.
            arrayList.set(position, viewTicketsPOJO);
            mAdapter.notifyDataSetChanged();

            // Tells the server the pool ticket was read. The user ticket id is sent as a single
            // space because this is an internal ticket.
            context.startService(new Intent(context, TicketStatusService.class)
                    .putExtra("internalTicketId", id)
                    .putExtra("userTicketId", " ")
                    .putExtra("ticketRead", Constants.TICKET_POOL_READ));
        }
    }

    private void decreaseTicketPoolCount() {
        // For example, 3 becomes 2, and 0 is left at 0.
        int poolCount = SharedPreferencesData.getSharedPrefIntValue(context, "ticketPoolCount");
        // Dont make value less than 0.
        if(poolCount != 0) {
            SharedPreferencesData.saveSharedPreferenceInt(context,
                    new String[]{"ticketPoolCount"},
                    new int[]{poolCount - 1});
        }
    }

    private void showPopup(int id, int position) {
        // Stored before any async work, so onPostExecute uses the row chosen here even if the list
        // changes meanwhile.
        mPosition = position;
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        if (id == R.id.action_view) {
            viewTicketDetail(position);
        } else {
            // Viewing needs no network, but every other action does. Without a connection only a
            // toast is shown, and the ticket stays unread.
            if(!MobileConnectivity.CheckInternet(context)) {
                Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
            } else {
                // The ticket is marked read before the action runs, even if the action later
                // fails.
                ticketReadService(viewTicketsPOJO, position);
                if (id == R.id.action_edit) {
                    startActivity(new Intent(context, EditTicketActivity.class)
                            .putExtra("action", "updateViewInternalTicket")
                            .putExtra("viewTicketsPOJO", arrayList.get(mPosition)));
                } else if (id == R.id.action_assign) {
                    paramsKeys = new String[]{"token", "orgId"};
                    paramsValues = new String[]{token, orgId};
                    callService("assign");
                } else if (id == R.id.action_self_assign) {
                    startActivity(new Intent(context, AssignActivity.class)
                            .putExtra("ticketData", arrayList.get(mPosition))
                            .putExtra("option", "selfAssign")
                            .putExtra("role", "Admin"));
                }
            }
        }
    }

    private void callService(String action) {
        // Synchronize reads serviceType, paramsKeys and paramsValues from these fields, so they
        // must be set before execute. The execute arguments are not used.
        serviceType = action;
        new Synchronize().execute();
    }

    /**
     * AsyncTask connect to server
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Any serviceType other than assign posts to the bare domain URL.
            String URL = Constants.HTTP + Constants.DOMAIN;
            String result;
            String arr[] = null;
            try {
                if (serviceType.equals("assign")) {
                    URL = URL + Constants.GET_ASSIGN_TICKET;
                }
                result = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);
                arr = CommonParse.pasreResponse(result);

            } catch (Exception e) {
                e.printStackTrace();
                String stackTrac = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, stackTrac);
            }
            // null means the request or the parsing threw an exception. onPostExecute shows the
            // contact-admin toast in that case.
            return arr;
        }

        @Override
        protected void onPostExecute(String[] returnParams) {
            super.onPostExecute(returnParams);
            CommonProgress.cancelProgress();
            try {
                if (returnParams != null) {
                    // Element 0 is the status: 0 shows the contact-admin toast, 1 is success, and
                    // any other value has its message in element 1.
                    if (returnParams[0].equals("0")) {
                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (returnParams[0].equals("1")) { // status 1
                        if (serviceType.equals("assign")) {
                            // The users are parsed from the msg payload. An empty result means
                            // nobody can take the ticket, so AssignActivity is not opened.
                            ArrayList<ViewTicketsPOJO> arrayListTemp = PopulateJSON.assignTicket(returnParams[1]);
                            if (arrayListTemp.size() != 0) {
                                startActivity(new Intent(context, AssignActivity.class)
                                        .putExtra("arrayList", arrayListTemp)
                                        .putExtra("ticketData", arrayList.get(mPosition))
                                        .putExtra("option", "assign")
                                        .putExtra("role", "Admin"));
                            } else {
                                Toast.makeText(context, Constants.NO_USERS_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Any other status is expected to carry a JSON object with an errorMsg
                        // field. If that parse fails, the catch below shows the generic toast.
                        JSONObject jsonObject = new JSONObject(returnParams[1]);
                        Toast.makeText(context, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when doInBackground caught an exception and returned null.
                    Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String stackTrac = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, stackTrac);
            }
        }
    }

}
