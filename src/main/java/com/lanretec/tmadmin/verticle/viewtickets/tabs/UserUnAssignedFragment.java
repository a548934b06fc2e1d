/*
 * Shows the tickets in the static arrayList as cards and handles actions on them; arrayList must
 * be filled before the view is created. viewOnList copies arrayList into swipeList, builds the
 * adapter over swipeList and switches between the list and the empty-state text. The load-more
 * handler adds a spinner row, waits two seconds and then appends further arrayList entries. A card
 * tap opens the ticket details; the settings popup offers view, edit, assign or self-assign.
 * Opening an unread ticket marks it read. Assign first fetches candidate users through the
 * background Synchronize task.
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

public class UserUnAssignedFragment extends Fragment {

    /**
     * Static so that the static viewOnList can rebuild them; each new view replaces both.
     */
    static RecyclerView.Adapter mAdapter;
    static RecyclerView mRecyclerView;

    private int mPosition;
    private LinearLayoutManager mLayoutManager;
    private String token, orgId;

    /**
     * Rows handed to the adapter: a prefix of arrayList plus, while a load is pending, one null
     * entry at the end for the spinner.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    /**
     * Click positions from the adapter index this list directly. They match the rows because
     * swipeList is filled from it in the same order.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;
    /**
     * Runs the delayed load-more step on the main thread.
     */
    protected Handler handler;
    private static Context context;
    static TextView showNoDataTextView;

    //JSONS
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

        // Kept statically so that viewOnList and the background task can use it.
        context = getActivity();
        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentUserOpenRecyclerView);

        handler = new Handler();
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Must run before the adapter cast below, since it creates mAdapter. It also needs
        // mRecyclerView and showNoDataTextView, which are set above.
        viewOnList();

        token = SharedPreferencesData.getSharedPrefStringValue(context, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context, "orgId");

        if (arrayList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((UserUnAssignedAdapter) mAdapter).setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A null entry makes the adapter draw the spinner row at the end of the list.
                swipeList.add(null);
                mAdapter.notifyItemInserted(swipeList.size() - 1);
                //Load more data for reyclerview
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //Remove loading item
                            swipeList.remove(swipeList.size() - 1);
                            // After the removal, the spinner's old index equals the new size.
                            mAdapter.notifyItemRemoved(swipeList.size());

                            // With 40 rows shown, startIndex is 40 and endIndex is 60, which asks
                            // for arrayList positions 40 to 59. An index past the end of arrayList
                            // throws; the exception is logged, and setLoaded is then not reached.
                            int startIndex = swipeList.size();
                            int endIndex = startIndex + 20;

                            try {
                                for (int i = startIndex; i < endIndex; i++) {
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }
                                ((UserUnAssignedAdapter) mAdapter).setLoaded();
                            } catch (Exception e) {
                                e.printStackTrace();
                                String stackTrace = Log.getStackTraceString(e);
                                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            String stackTrace = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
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
     * Rebuilds swipeList from arrayList and sets a new adapter, which drops any click listener
     * that the old adapter had. The no-tickets text is shown only when arrayList is empty.
     */
    static void viewOnList(){

        swipeList = new ArrayList<>();
        try {
            for(int i=0;i<arrayList.size();i++){
                swipeList.add(arrayList.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
        }
        mAdapter = new UserUnAssignedAdapter(swipeList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
        if (arrayList.size()==0){
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        }else{
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UserUnAssignedAdapter) mAdapter).setOnItemClickListener(new UserUnAssignedAdapter.MyClickListener() {
            @Override
            public void onItemClick(final int position, View v) {
                // The two checks are separate, but a click comes from one view; a click from a
                // view with neither id does nothing.
                if (v.getId() == R.id.cardview){
                    viewTicketDetail(position);
                }
                if (v.getId() == R.id.fragmentOpenSettingsImageButton){
                    // inflate menu
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.menu_unassigned_tickets, popup.getMenu());
                    // The edit entry is hidden from this popup, although showPopup still handles
                    // its id.
                    popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();
                            // position is captured from the click, so the menu acts on the row
                            // that was clicked even if the popup stays open.
                            showPopup(id,position);
                            return true;
                        }
                    });

                    popup.show();
                }
            }
        });
    }

    private void viewTicketDetail(int position) {
        // Read from arrayList rather than swipeList, so position must be a valid arrayList index.
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);

        ticketReadService(viewTicketsPOJO, position);

        // These extras open the details screen without its menu and in the user history role.
        boolean isMenu = false;
        startActivity(new Intent(context, ViewTicketDetailsActivity.class)
                .putExtra("viewTicketsPOJO", viewTicketsPOJO)
                .putExtra("isMenu", isMenu)
                .putExtra("historyRole", "user"));
    }

    /**
     * Does nothing for a ticket that is already read. For an unread ticket, it lowers the pool
     * count, marks the object read, refreshes the whole list and asks TicketStatusService to
     * record the read with a blank internal id.
     */
    private void ticketReadService(ViewTicketsPOJO viewTicketsPOJO, int position) {
        if (viewTicketsPOJO.getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)){
            decreaseTicketPoolCount();
            String ticketId = viewTicketsPOJO.getTicketId();
            viewTicketsPOJO.setAdminReadStatus(Constants.READ_STATUS);
            // Stores the same object back into arrayList, which was already changed in place by
            // the setter above.
            arrayList.set(position,viewTicketsPOJO);
            mAdapter.notifyDataSetChanged();
            context.startService(new Intent(context, TicketStatusService.class)
                    .putExtra("internalTicketId", " ")
                    .putExtra("userTicketId", ticketId)
                    .putExtra("ticketRead", Constants.TICKET_POOL_READ));
        }
    }

    private void decreaseTicketPoolCount() {

        // Writes the stored count back one lower. A stored count of 0 is left as it is, so the
        // count never goes below zero.
        int ticketPoolCount = SharedPreferencesData.getSharedPrefIntValue(context, "ticketPoolCount");
        if (ticketPoolCount!=0){
            SharedPreferencesData.saveSharedPreferenceInt(context, new String[]{"ticketPoolCount"}, new int[]{ticketPoolCount-1});
        }
    }

    private void showPopup(int id, int position) {
        // Saved because the assign result arrives later, in Synchronize.onPostExecute, which reads
        // arrayList.get(mPosition).
        mPosition = position;
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        if (id == R.id.action_view) {
            viewTicketDetail(position);
        } else {
            // Every choice except view needs the network. Without it, only a toast is shown, and
            // the ticket stays unread.
            if (!MobileConnectivity.CheckInternet(context)){
                Toast.makeText(context, Constants.CHECK_CONNECTION,Toast.LENGTH_LONG).show();
            }else {
                ticketReadService(viewTicketsPOJO, position);
                if (id == R.id.action_edit) {
                    startActivity(new Intent(context, EditTicketActivity.class)
                            .putExtra("action", "updateViewUserTicket")
                            .putExtra("viewTicketsPOJO", arrayList.get(mPosition)));
                } else if (id == R.id.action_assign) {
                    // Stored in fields that Synchronize reads later on its background thread.
                    paramsKeys = new String[]{"token", "orgId",};
                    paramsValues = new String[]{token, orgId};
                    callService("assign");
                } else if (id == R.id.action_self_assign) {
                    startActivity(new Intent(context, AssignActivity.class)
                            .putExtra("ticketData", arrayList.get(mPosition))
                            .putExtra("option", "selfAssign")
                            .putExtra("role", "User"));
                }
            }
        }
    }

    private void callService(String serviceType){
        // Set before execute, so the task knows which endpoint to call and how to handle the
        // reply.
        this.serviceType = serviceType;
        new Synchronize().execute();
    }

    private String serviceType;
    private String[] paramsKeys,paramsValues;
    private String URL;

    /**
     * Calls the service on a background thread and shows a progress dialog until the reply comes
     * back. The parsed reply holds a status in index 0 and a payload in index 1.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context,Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String result;
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] resultArr = null;

            try {
                // Only the assign type adds a path. Any other type calls the bare domain URL.
                if (serviceType.equals("assign")){
                    URL = URL + Constants.GET_ASSIGN_TICKET;
                }
                result = ServiceCall.initializeClient(URL,paramsKeys,paramsValues);

                resultArr = CommonParse.pasreResponse(result);

            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context,stackTrace);
            }

            // Stays null when the call or the parse throws, and onPostExecute treats null like
            // status 0.
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            CommonProgress.cancelProgress();

            try {
                if (s != null){
                    // Status 0 and a null result both show the contact-admin toast. Status 1
                    // carries the payload. Any other status carries a JSON object whose errorMsg
                    // is shown.
                    if (s[0].equals("0")){
                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN , Toast.LENGTH_SHORT).show();
                    }else if (s[0].equals("1")){
                        if (serviceType.equals("assign")){
                            // An empty user list shows the no-users toast instead of opening
                            // AssignActivity.
                            ArrayList<ViewTicketsPOJO> arrayListTemp = PopulateJSON.assignTicket(s[1]);
                            if (arrayListTemp.size()!=0){
                                startActivity(new Intent(context, AssignActivity.class)
                                        .putExtra("arrayList", arrayListTemp)
                                        .putExtra("ticketData",arrayList.get(mPosition))
                                        .putExtra("option","assign")
                                        .putExtra("role", "User"));
                            }else{
                                Toast.makeText(context, Constants.NO_USERS_AVAILABLE , Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        JSONObject jsonObject = new JSONObject(s[1]);
                        Toast.makeText(context, jsonObject.getString("errorMsg") , Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, Constants.CONTACT_TO_ADMIN , Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A failure while handling the reply, such as a payload without errorMsg, falls
                // back to the contact-admin toast and writes the stack trace to the log file.
                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context,stackTrace);
            }
        }
    }

}
