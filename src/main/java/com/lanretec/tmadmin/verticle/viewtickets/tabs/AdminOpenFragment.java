/*
 * Shows the admin's open tickets from the static arrayList in a RecyclerView through
 * AdminOpenAdapter, copying them into swipeList, which is the adapter's backing list. Load-more
 * appends a null progress row, then two seconds later replaces it with up to 20 further entries
 * from arrayList. onResume installs the click handler: the card opens ticket details, and the
 * settings button opens a popup whose remaining actions open the details or the edit screen.
 * Opening an unread ticket marks it read, lowers the stored ticket pool count and starts
 * TicketStatusService. The escalate action runs a network call on an AsyncTask and, if users come
 * back, opens AssignActivity. The list, view and adapter fields are static and shared across
 * instances.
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
import android.view.LayoutInflater;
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

public class AdminOpenFragment extends Fragment {
    /**
     * Static and read but not filled here; it must be non-null before onCreateView runs, because
     * viewOnList and the empty check both call methods on it.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;
    /**
     * Null entries in this list are rendered as the progress row.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    static RecyclerView mRecyclerView;
    static RecyclerView.Adapter mAdapter;

    private static Context context;
    private LinearLayoutManager mLayoutManager;
    static TextView showNoDataTextView;

    protected Handler handler;

    private String token, orgId;

    private String URL, serviceType;
    private String[] paramsKeys, paramsValues;
    /**
     * Set by showPopup and read later by the edit intent and by onPostExecute, so it records the
     * row the last popup action came from.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_admin_open, container, false);
        // Assigned before viewOnList, whose catch block logs through context.
        context = getActivity();

        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentAdminOpenRecyclerView);
        handler = new Handler();

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Must run after setLayoutManager, because the adapter constructor attaches its load-more
        // scroll listener only if a LinearLayoutManager is already present.
        viewOnList();

        token = SharedPreferencesData.getSharedPrefStringValue(context, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context, "orgId");

        if (arrayList.isEmpty()) {

            mRecyclerView.setVisibility(View.GONE);
        } else {

            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((AdminOpenAdapter) mAdapter).setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // The null entry makes getItemViewType return the progress type for the new last
                // row.
                swipeList.add(null);
                mAdapter.notifyItemInserted(swipeList.size() - 1);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            //remove progress item
                            swipeList.remove(swipeList.size() - 1);
                            // After the removal, the list size equals the index the progress row
                            // had.
                            mAdapter.notifyItemRemoved(swipeList.size());

                            int start = swipeList.size();

                            // Example: with 40 entries in swipeList, this copies arrayList
                            // positions 40 to 59.
                            int end = start + 20;

                            try {

                                for (int i = start; i < end; i++) {

                                    // A get past the end of arrayList throws; the exception is
                                    // logged, rows added before it stay, and setLoaded is not
                                    // reached, so loading stays true.
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }

                                //set load not loading
                                ((AdminOpenAdapter) mAdapter).setLoaded();

                            } catch (Exception e) {

                                e.printStackTrace();

                                String errStr = android.util.Log.getStackTraceString(e);

                                CheckSaveLog.checkToWriteFile(context, errStr + "");
                            }
                        } catch (Exception e) {

                            e.printStackTrace();

                            String errStr = android.util.Log.getStackTraceString(e);

                            CheckSaveLog.checkToWriteFile(context, errStr + "");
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

    /**
     * Copies every ticket from arrayList into a fresh swipeList and replaces the adapter.
     * The old adapter's load-more listener is not carried over; the static click listener stays.
     */
    static void viewOnList() {

        // specify an adapter
        swipeList = new ArrayList<>();

        try {

            for (int i = 0; i < arrayList.size(); i++) {
                swipeList.add(arrayList.get(i));
            }

        } catch (Exception e) {

            e.printStackTrace();

            String errStr = android.util.Log.getStackTraceString(e);

            CheckSaveLog.checkToWriteFile(context, errStr + "");
        }

        mAdapter = new AdminOpenAdapter(swipeList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Covers the case where viewOnList is called again after arrayList has changed.
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);

        if (arrayList.size() == 0) {

            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");

        } else {

            showNoDataTextView.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onResume() {

        // The click listener is installed on each resume; because it is static in
        // AdminOpenAdapter, it replaces any earlier one. viewOnList copies arrayList in order, so
        // an adapter position indexes the same ticket in both lists.
        super.onResume();

        ((AdminOpenAdapter) mAdapter).setOnItemClickListener(new AdminOpenAdapter.MyClickListener() {

            @Override
            public void onItemClick(final int position, View v) {

                // A click on the row's outer itemView has neither id and does nothing here.
                if (v.getId() == R.id.cardview) {

                    viewTicketDetail(position);
                }

                if (v.getId() == R.id.fragmentOpenSettingsImageButton) {

                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.menu_assign_tickets, popup.getMenu());
                    // Four menu actions are hidden, which leaves the choices that showPopup
                    // handles by id.
                    popup.getMenu().findItem(R.id.action_open_internal_ticket).setVisible(false);
                    popup.getMenu().findItem(R.id.action_link_internal_ticket).setVisible(false);
                    popup.getMenu().findItem(R.id.action_escalate).setVisible(false);
                    popup.getMenu().findItem(R.id.action_transfer).setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();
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

        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);

        // Runs before startActivity so the ticket passed in the intent already carries
        // READ_STATUS.
        ticketReadService(viewTicketsPOJO, position);

        boolean isMenu = false;

        startActivity(new Intent(context, ViewTicketDetailsActivity.class).putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu", isMenu).putExtra("historyRole", "admin"));
    }

    private void ticketReadService(ViewTicketsPOJO viewTicketsPOJO, int position) {

        // The ticket object is changed in place; swipeList holds the same object references, so
        // notifyDataSetChanged rebinds the row and the new-message icon is hidden.
        if (viewTicketsPOJO.getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)) {

            decreaseTicketPoolCount(); // Ticket Pool Count Decrease
            String ticketId = viewTicketsPOJO.getTicketId();
            viewTicketsPOJO.setAdminReadStatus(Constants.READ_STATUS);
            arrayList.set(position, viewTicketsPOJO);
            mAdapter.notifyDataSetChanged();

            // Tells TicketStatusService which ticket was read; userTicketId is passed as a single
            // space.
            context.startService(new Intent(context, TicketStatusService.class).putExtra("internalTicketId", ticketId).putExtra("userTicketId", " ").putExtra("ticketRead", Constants.TICKET_POOL_READ));
        }
    }

    private void decreaseTicketPoolCount() {

        int ticketPoolCount = SharedPreferencesData.getSharedPrefIntValue(context, "ticketPoolCount");

        // Floors at zero: a count of 3 becomes 2, and a count of 0 stays 0.
        if (ticketPoolCount != 0) {

            SharedPreferencesData.saveSharedPreferenceInt(context, new String[]{"ticketPoolCount"}, new int[]{ticketPoolCount - 1});
        }
    }

    private void showPopup(int id, int position) {

        mPosition = position;

        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);

        // Viewing works without a connection, while every other action first requires connectivity
        // and marks the ticket read.
        if (id == R.id.action_view) {

            viewTicketDetail(position);
        } else if (!MobileConnectivity.CheckInternet(context)) {

            Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
        } else {

            ticketReadService(viewTicketsPOJO, position);

            switch (id) {

                case R.id.action_edit:

                    startActivity(new Intent(context, EditTicketActivity.class).putExtra("action", "updateViewInternalTicket").putExtra("viewTicketsPOJO", arrayList.get(mPosition)).putExtra("historyRole", "admin"));

                    break;

                case R.id.action_escalate:

                    paramsKeys = new String[]{"token", "orgId"};
                    paramsValues = new String[]{token, orgId};

                    callService("escalate");

                    break;
            }
        }
    }

    /**
     * serviceType is stored in a field because Synchronize reads it both in the background and on
     * the UI thread.
     */
    private void callService(String serviceType) {

        this.serviceType = serviceType;

        new Synchronize().execute();
    }

    private class Synchronize extends AsyncTask<String, Void, String[]> {

        protected void onPreExecute() {

            super.onPreExecute();

            CommonProgress.showProgess(context, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {

            // Each service type appends its own endpoint path to the base URL.
            String URL = Constants.HTTP + Constants.DOMAIN;

            String[] resultArr = null;

            try {

                if (serviceType.equals("escalate")) {

                    URL += Constants.GET_ASSIGN_TICKET;
                }

                String result = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);

                // onPostExecute treats element 0 as a status code and element 1 as a JSON payload;
                // resultArr stays null if the call or the parsing threw.
                resultArr = CommonParse.pasreResponse(result);

            } catch (Exception e) {

                e.printStackTrace();

                String errStr = android.util.Log.getStackTraceString(e);

                CheckSaveLog.checkToWriteFile(context, errStr);
            }

            return resultArr;
        }

        protected void onPostExecute(String[] s) {

            super.onPostExecute(s);

            // The progress dialog is closed before any branch, including the error paths.
            CommonProgress.cancelProgress();

            try {

                // Status "0" and a null result both show the contact-admin message, "1" means
                // success, and any other code carries an errorMsg in element 1.
                if (s != null) {

                    if (s[0].equals("0")) {

                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();

                    } else if (s[0].equals("1")) {

                        if (serviceType.equals("escalate")) { // Escalate

                            // Parses the list of users the ticket can be escalated to; an empty
                            // list shows the no-users message instead of opening AssignActivity.
                            ArrayList<ViewTicketsPOJO> arrayListTemp = PopulateJSON.assignTicket(s[1]);

                            if (arrayListTemp.size() != 0) { // Users available

                                startActivity(new Intent(context, AssignActivity.class).putExtra("arrayList", arrayListTemp).putExtra("ticketData", arrayList.get(mPosition)).putExtra("option", "escalate").putExtra("role", "Admin"));

                            } else {

                                Toast.makeText(context, Constants.NO_USERS_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {

                        JSONObject jsonObject = new JSONObject(s[1]);
                        Toast.makeText(context, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();

                String errStr = android.util.Log.getStackTraceString(e);

                CheckSaveLog.checkToWriteFile(context, errStr);
            }
        }
    }
}
