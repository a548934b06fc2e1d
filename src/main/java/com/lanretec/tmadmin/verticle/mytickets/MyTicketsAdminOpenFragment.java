/*
 * Shows an admin's open tickets in a list that grows 20 rows at a time, and lets the admin view,
 * edit or escalate a ticket from a row. The full ticket list is in the static arrayList, which
 * must be set before the view is created. viewOnList copies its first 20 entries into swipeList,
 * which backs the adapter, and the load-more listener appends the next 20 after a two-second
 * delay. Opening or acting on an unread ticket marks it read locally, lowers the stored my-ticket
 * count and starts a status service. Escalation fetches candidate users on a background task and,
 * on success, opens the assign screen for the chosen ticket.
 */
package com.lanretec.tmadmin.verticle.mytickets;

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
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyTicketsAdminOpenFragment extends Fragment {
    /**
     * Static so the static viewOnList and the background task can reach it; it is set to the
     * hosting activity again on each onCreateView.
     */
    private static Context context;
    /**
     * Row index of the last popup action, which Synchronize reads later when it opens the assign
     * screen.
     */
    private int mPosition;
    private RecyclerView.LayoutManager mLayoutManager;
    private String token, orgId;
    /**
     * Request parameter names and values, filled in matching order before callService runs.
     */
    private String[] paramsKeys, paramsValues;
    private String URL;
    private String serviceType;
    protected Handler handler;
    /**
     * The rows the adapter shows: a prefix of arrayList, so a row position is also an index into
     * arrayList, plus a null placeholder at the end while more rows load.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    static RecyclerView mRecyclerView;
    static TextView showNoDataTextView;
    /**
     * Every ticket for this tab; swipeList grows toward it in steps of 20.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;
    static RecyclerView.Adapter mAdapter;
    /**
     * Kept static so viewOnList can attach the same listener to each adapter it builds.
     */
    static OnLoadMoreListener loadMoreListener;

    public MyTicketsAdminOpenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_admin_open, container, false);

        context = getActivity();

        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentAdminOpenRecyclerView);
        handler = new Handler();
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // get token and organisation id
        token = SharedPreferencesData.getSharedPrefStringValue(context, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context, "orgId");

        // Must run before the casts below, since it creates mAdapter.
        viewOnList();

        if (arrayList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((MyTicketsAdminOpenAdapter) mAdapter).setOnLoadMoreListener(loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row stands for the loading indicator until the delayed task removes it.
                swipeList.add(null);

                mAdapter.notifyItemInserted(swipeList.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // remove progress item
                            swipeList.remove(swipeList.size() - 1);
                            // The placeholder is removed first so that start below equals the
                            // number of real rows already shown.
                            mAdapter.notifyItemRemoved(swipeList.size());
                            //add items one by one

                            int start = swipeList.size();
                            // For example, with 20 rows shown and 45 tickets, the first load adds
                            // indexes 20 to 39. The next load adds 40 to 44, then get(45) throws,
                            // the loop stops and the trace is logged.
                            int end = start + 20;

                            // setLoaded is reached only when all 20 rows were added; running out
                            // of tickets partway goes to the catch below and skips it.
                            try {
                                for (int i = start; i < end; i++) {
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }

                                ((MyTicketsAdminOpenAdapter) mAdapter).setLoaded();

                            } catch (Exception e) {
                                e.printStackTrace();
                                String trace = Log.getStackTraceString(e);
                                CheckSaveLog.checkToWriteFile(context, "" + trace);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            String trace = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context, "" + trace);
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
     * Rebuilds the adapter from scratch: a fresh swipeList of at most 20 tickets, a new adapter
     * over it, and the visibility of the list and the empty-list text, both set from arrayList.
     * With fewer than 20 tickets, get throws at the first missing index, the trace is logged and
     * the loop breaks, so 7 tickets give 7 rows.
     */
    static void viewOnList() {
        // adding 20 data to list for first time
        swipeList = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            try {
                swipeList.add(arrayList.get(i));
            } catch (Exception e) {
                e.printStackTrace();
                String trace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + trace);
                break;
            }
        }

        // pass the list to the adapter
        mRecyclerView.clearOnScrollListeners();
        // Scroll listeners on the recycler view were cleared just before, so none from an earlier
        // build remain when the new adapter is created over it.
        mAdapter = new MyTicketsAdminOpenAdapter(swipeList, mRecyclerView);
        ((MyTicketsAdminOpenAdapter) mAdapter).setOnLoadMoreListener(loadMoreListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);

        // With tickets present the text is made INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        if (arrayList.size() == 0) {
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        } else {
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // implement setOnItemClickListener event on item view.
        ((MyTicketsAdminOpenAdapter) mAdapter).setOnItemClickListener(new MyTicketsAdminOpenAdapter.MyClickListener() {
            @Override
            public void onItemClick(final int position, View v) {
                // Calling activity from fragment

                if (v.getId() == R.id.myCardView) {
                    viewTicketDetail(position);
                }
                if (v.getId() == R.id.fragmentMyTicketsOpenSettingsImageButton) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_view_tickets, popup.getMenu());
                    popup.getMenu().findItem(R.id.action_transfer).setVisible(false);
                    popup.getMenu().findItem(R.id.action_open_internal_ticket).setVisible(false);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();
                            showPopup(id, position);
                            return true;
                        }
                    });
                    //displaying the popup
                    popup.show();

                }
            }
        });

    }

    /**
     * Marks the ticket read before opening its details, passing isMenu false and the admin history
     * role.
     */
    private void viewTicketDetail(int position) {
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        // set unread to read
        ticketReadService(viewTicketsPOJO, position);
        boolean isMenu = false;
        startActivity(new Intent(context, ViewTicketDetailsActivity.class).putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu", isMenu).putExtra("historyRole", "admin"));
    }

    /**
     * Acts only when the lower-cased read status equals the unread constant, so a ticket that is
     * already read sends no second request. The local object is changed and the list redrawn
     * first, so the row shows as read at once. The service then reports the change with the
     * internal ticket id, a blank user ticket id and the my-ticket read flag.
     */
    private void ticketReadService(ViewTicketsPOJO viewTicketsPOJO, int position) {
        //Update ticket status to read
        if (viewTicketsPOJO.getAgentReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)) {
            decreaseMyTicketCount();
            String ticketId = viewTicketsPOJO.getTicketId();
            viewTicketsPOJO.setAgentReadStatus(Constants.READ_STATUS);
            arrayList.set(position, viewTicketsPOJO);
            mAdapter.notifyDataSetChanged();
            context.startService(new Intent(context, TicketStatusService.class).putExtra("internalTicketId", ticketId).putExtra("userTicketId", " ").putExtra("ticketRead", Constants.MY_TICKET_READ));
        }
    }

    /**
     * Lowers the stored my-ticket count by one and leaves a stored zero unchanged.
     */
    private void decreaseMyTicketCount() {
        int count = SharedPreferencesData.getSharedPrefIntValue(context, "myTicketCount");
        if (count != 0) {
            SharedPreferencesData.saveSharedPreferenceInt(context, new String[]{"myTicketCount"}, new int[]{count - 1});
        }
    }

    /**
     * Viewing works offline, while edit and escalate need a connection and mark the ticket read
     * first. Escalate only prepares the token and orgId parameters; the request and its result are
     * handled in Synchronize.
     */
    private void showPopup(int id, int position) {
        mPosition = position;
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        if (id == R.id.action_view) {
            viewTicketDetail(position);
        } else {
            if (!MobileConnectivity.CheckInternet(context)) {
                Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
            } else {
                // set unread to read
                ticketReadService(viewTicketsPOJO, position);
                if (id == R.id.action_edit) {
                    startActivity(new Intent(context, EditMyTicketDetailsActivity.class).putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu", false).putExtra("role", "internal").putExtra("historyRole", "admin"));
                } else if (id == R.id.action_escalate) {
                    paramsKeys = new String[]{"token", "orgId"};
                    paramsValues = new String[]{token, orgId};
                    callService("escalate");
                }
            }

        }
    }

    /**
     * The type is stored in a field because Synchronize reads it there on both the background and
     * UI threads instead of taking execute arguments.
     */
    private void callService(String serviceType) {
        this.serviceType = serviceType;
        new Synchronize().execute();
    }

    /**
     * Runs one escalate or transfer request behind a progress dialog and turns the answer into a
     * toast or the assign screen.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // The endpoint is appended according to the service type; any other type posts to the
            // bare domain.
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] resultArr = null;
            try {
                if (serviceType.equals("escalate")) {
                    URL += Constants.GET_ESCALATE;
                } else if (serviceType.equals("transfer")) {
                    URL += Constants.GET_TRANSFER;
                }

                String results = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);

                // json parsing
                resultArr = CommonParse.pasreResponse(results);

            } catch (Exception e) {
                e.printStackTrace();
                String trace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + trace);
            }
            // Any failure, including parsing, leaves resultArr null, which onPostExecute reports
            // with the contact-admin toast.
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // result[0] carries the outcome. A 0 means contact admin, a 1 means success
                    // with the user list in result[1], and any other code means result[1] holds
                    // JSON with an errorMsg.
                    if (result[0].equals("0")) {
                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (result[0].equals("1")) {
                        if (serviceType.equals("escalate")) {
                            ArrayList<ViewTicketsPOJO> arrayListTemp = PopulateJSON.assignTicket(result[1]);
                            if (arrayListTemp.size() != 0) {
                                // mPosition from the last popup picks the ticket; an empty user
                                // list shows the no-users toast instead.
                                startActivity(new Intent(context, AssignActivity.class).putExtra("arrayList", arrayListTemp).putExtra("ticketData", arrayList.get(mPosition)).putExtra("option", "escalate").putExtra("role", "Admin"));
                            } else {
                                Toast.makeText(context, Constants.NO_USERS_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        } else if (serviceType.equals("transfer")) {
                            ArrayList<ViewTicketsPOJO> arrayListTemp = PopulateJSON.assignTicket(result[1]);
                            if (arrayListTemp.size() != 0) {
                                startActivity(new Intent(context, AssignActivity.class).putExtra("arrayList", arrayListTemp).putExtra("ticketData", arrayList.get(mPosition)).putExtra("option", "transfer").putExtra("role", "Admin"));
                            } else {
                                Toast.makeText(context, Constants.NO_USERS_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(result[1]);
                        Toast.makeText(context, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception here, such as an error body that does not parse, falls back to the
                // contact-admin toast and logs the trace.
                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String trace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + trace);
            }
        }
    }

}
