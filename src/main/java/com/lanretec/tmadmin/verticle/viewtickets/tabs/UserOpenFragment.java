/*
 * Shows the user's open tickets from the static arrayList in a RecyclerView through
 * UserOpenAdapter, with a "No Tickets" message when that list is empty. viewOnList copies
 * arrayList into swipeList and installs an adapter over the copy. onCreateView adds a load-more
 * handler that appends a progress row and, two seconds later, replaces it with the next 20 entries
 * from arrayList. onResume sets the row click handler: a card tap opens the ticket details, and
 * the settings button opens a menu whose actions mark the ticket read, open an edit screen, or
 * fetch users with the Synchronize task before opening the escalation screen. The list, adapter,
 * view and context sit in static fields, so arrayList must be filled before the view is created.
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

public class UserOpenFragment extends Fragment {

    private LinearLayoutManager mLayoutManager;
    private String getDeptAndtypes="{\"msg\":{\"configurations\":[{\"departmentName\":\"First\",\"ticketTypes\":[\"x\",\"y\",\"z\"],\"priority\":[\"P1\",\"P2\",\"p3\"],\"impact\":[\"L1\",\"L2\",\"L3\"]},{\"departmentName\":\"Second\",\"ticketTypes\":[\"a\",\"b\"],\"priority\":[\"P1\",\"p2\"],\"impact\":[\"L1\",\"L2\"]}]},\"status\":\"1\"}";
    private String assginTicket="{\"msg\":[{\"userId\":\"A10A2\",\"assignedTickets\":\"2\",\"priority\":\"P1\",\"impact\":\"L1\"},{\"userId\":\"PA01A\",\"assignedTickets\":\"0\",\"priority\":\"\",\"impact\":\"\"}],\"status\":\"1\"}";
    private String getAssginTicket="{\"msg\":[{\"userId\":\"A10A2\",\"assignedTickets\":\"2\",\"priority\":\"P1\",\"impact\":\"L1\"},{\"userId\":\"PA01A\",\"assignedTickets\":\"0\",\"priority\":\"\",\"impact\":\"\"}],\"status\":\"1\"}";
    private String selfAssign="{\"msg\":{\"errorMsg\":\"success\"},\"status\":\"1\"}";
    private String getEscalate="{\"msg\":[\"L1\",\"L2\",\"L3\"],\"status\":\"1\"}";
    private String URL;
    /**
     * Source list for this tab. It must be non-null before onCreateView, since viewOnList and the
     * emptiness checks read it directly, and click positions index into it.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;
    private int mPosition;
    static RecyclerView.Adapter mAdapter;
    static RecyclerView mRecyclerView;
    protected Handler handler;
    private String orgId,token;
    private static Context context;
    /**
     * The list the adapter shows; it starts as an in-order copy of arrayList's references and
     * grows during load-more.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    static TextView showNoDataTextView;
    private String[] paramsKeys,paramsValues;
    private String serviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_open, container, false);
        // Stored statically so the static viewOnList and the nested callbacks can use it for
        // logging and UI calls.
        context=getActivity();
        showNoDataTextView=(TextView)view.findViewById(R.id.showNoDataTextView);
        mRecyclerView=(RecyclerView)view.findViewById(R.id.fragmentUserOpenRecyclerView);
        handler=new Handler();
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // viewOnList needs mRecyclerView and showNoDataTextView and attaches its scroll listener
        // through the layout manager, so it must run after the three lines above.
        viewOnList();
        // Read from shared preferences; these become the request parameters for escalate.
        token=SharedPreferencesData.getSharedPrefStringValue(context,"token");
        orgId=SharedPreferencesData.getSharedPrefStringValue(context,"orgId");
       if(arrayList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        ((UserOpenAdapter)mAdapter).setOnLoadMoreListener(new OnLoadMoreListener() {
            // Runs on the main thread from the adapter's scroll listener, at most once until
            // setLoaded is called.
            @Override
            public void onLoadMore() {
                // The null entry makes the adapter show a progress row at the end.
                swipeList.add(null);
                mAdapter.notifyItemInserted(swipeList.size()-1);
                // The new rows are added after a two-second delay on the main thread, so the list
                // is changed only on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Removing the placeholder first makes size() equal to the index it
                            // held, which is why notifyItemRemoved has no -1, and makes start
                            // below the count of real entries.
                            swipeList.remove(swipeList.size()-1);
                            mAdapter.notifyItemRemoved(swipeList.size());

                            // Example: with 40 entries shown, entries 40 to 59 of arrayList are
                            // copied, each reported as inserted at the new last index.
                            int start=swipeList.size();
                            int end=start+20;
                            // If get throws partway, the entries copied so far stay and setLoaded
                            // below is skipped, so the adapter's trigger stays off after that.
                            try{
                                for(int i=start;i<end;i++){
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }

                                ((UserOpenAdapter)mAdapter).setLoaded();
                            }catch (Exception e){
                                e.printStackTrace();
                                String stackTrace = Log.getStackTraceString(e);
                                // The stack trace goes to CheckSaveLog; nothing is shown to the
                                // user.
                                CheckSaveLog.checkToWriteFile(context,""+stackTrace);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            String stackTrace = Log.getStackTraceString(e);
                            CheckSaveLog.checkToWriteFile(context,""+stackTrace);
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
     * Static and repeatable. Each call rebuilds swipeList and makes a new adapter with no
     * load-more listener. The click listener is a static field, so it carries over.
     */
    static void viewOnList() {
        swipeList = new ArrayList<ViewTicketsPOJO>();
        try{
            for (int i = 0; i < arrayList.size(); i++) {
                swipeList.add(arrayList.get(i));

            }
        }catch (Exception e){
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context,""+stackTrace);
        }

        // The constructor adds another scroll listener to mRecyclerView, so a layout manager must
        // already be set on it.
        mAdapter = new UserOpenAdapter(swipeList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);

        // INVISIBLE, not GONE, keeps the text view's space in the layout when tickets exist.
        if(arrayList.size()==0){
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        } else {
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        ((UserOpenAdapter) mAdapter).setOnItemClickListener(new UserOpenAdapter.MyClickListener() {
            // Runs for the row, the card and the settings button; a tap on the row outside those
            // two matches neither branch and does nothing.
            @Override
            public void onItemClick(final int position, View v) {
                if (v.getId() == R.id.cardview) {
                    viewTicketDetail(position);
                }
                if (v.getId() == R.id.fragmentOpenSettingsImageButton) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_assign_tickets, popup.getMenu());
                    // Four of the menu's actions are hidden on this tab.
                    popup.getMenu().findItem(R.id.action_link_internal_ticket).setVisible(false);
                    popup.getMenu().findItem(R.id.action_open_internal_ticket).setVisible(false);
                    popup.getMenu().findItem(R.id.action_transfer).setVisible(false);
                    popup.getMenu().findItem(R.id.action_escalate).setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // The position is captured when the button is tapped and passed on to
                            // showPopup.
                            showPopup(id,position);
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });
    }

    private void viewTicketDetail(int position){
        // position indexes arrayList while the rows show swipeList; they match while swipeList is
        // an in-order copy.
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        // Marks the ticket read before the details screen opens.
        ticketReadService(viewTicketsPOJO,position);

        boolean isMenu = false;
        startActivity(new Intent(context, ViewTicketDetailsActivity.class).putExtra("viewTicketsPOJO", viewTicketsPOJO).putExtra("isMenu",isMenu)
                .putExtra("historyRole","user"));
    }

    /**
     * Acts only on an unread ticket, so viewing it again neither lowers the count nor calls the
     * service again.
     */
    private void ticketReadService(ViewTicketsPOJO viewTicketsPOJO,int position){
        if(viewTicketsPOJO.getAdminReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)){

            decreaseTicketPoolCount();

            String ticketId=viewTicketsPOJO.getTicketId();
            // swipeList holds the same object, so the change reaches the adapter's row, and
            // notifyDataSetChanged rebinds it to hide the new-message icon.
            viewTicketsPOJO.setAdminReadStatus(Constants.READ_STATUS);
            arrayList.set(position,viewTicketsPOJO);
            mAdapter.notifyDataSetChanged();
            // The service gets the user ticket id, a blank internal ticket id and the pool-read
            // flag.
            context.startService(new Intent(context, TicketStatusService.class).putExtra("internalTicketId", " ")
                    .putExtra("userTicketId",ticketId).putExtra("ticketRead",Constants.TICKET_POOL_READ));
        }
    }

    private void decreaseTicketPoolCount(){
        int ticketPoolCount=SharedPreferencesData.getSharedPrefIntValue(context,"ticketPoolCount");
        // The count is lowered only from a non-zero value, so this step never takes it below zero.
        if(ticketPoolCount!=0){
            SharedPreferencesData.saveSharedPreferenceInt(context,new String[]{"ticketPoolCount"},
                    new int[]{ticketPoolCount-1});
        }
    }

    private void showPopup(int id,int position) {
        // Kept in a field because the edit branch and onPostExecute, which runs later, read the
        // ticket at this position.
        mPosition=position;
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);

        // Viewing works offline; every other action first needs a connection.
        if(id == R.id.action_view){
            viewTicketDetail(position);
        }else if(!MobileConnectivity.CheckInternet(context)){
            Toast.makeText(context,Constants.CHECK_CONNECTION,Toast.LENGTH_LONG).show();
        }else {
            // Any other action marks the ticket read first; actions without a case below do
            // nothing more.
            ticketReadService(viewTicketsPOJO,position);

            switch (id) {
                case R.id.action_edit:
                    startActivity(new Intent(context, EditTicketActivity.class).putExtra("action", "updateViewUserTicket").putExtra("viewTicketsPOJO", arrayList.get(mPosition))
                            .putExtra("historyRole","user"));
                    break;
                case R.id.action_open_internal_ticket:
                    startActivity(new Intent(context, EditTicketActivity.class).putExtra("action", "openInternalTicket").putExtra("viewTicketsPOJO", viewTicketsPOJO));
                    break;
                case R.id.action_escalate:
                    // The parameter arrays are fields, so the background task reads whatever was
                    // set here last.
                    paramsKeys=new String[]{"token","orgId"};
                    paramsValues=new String[]{token,orgId};
                    callService("escalate");
                    break;
            }
        }


    }

    /**
     * The type goes in a field that the background task reads, since execute is called with no
     * arguments.
     */
    private void callService(String serviceType){
        this.serviceType=serviceType;
        new Synchronize().execute();
    }
    private class Synchronize extends AsyncTask<String, Void , String[]>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator stays up until onPostExecute cancels it.
            CommonProgress.showProgess(context,Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // This local URL hides the field of the same name.
            String URL=Constants.HTTP + Constants.DOMAIN;
            String[] resultArr=null;
            try {
                // Only escalate appends a path; any other type is sent to the bare domain.
                if(serviceType.equals("escalate")) {

                        URL += Constants.GET_ASSIGN_TICKET;
                }

                String result=ServiceCall.initializeClient(URL,paramsKeys,paramsValues);
                // onPostExecute reads index 0 as the status and index 1 as the payload.
                resultArr= CommonParse.pasreResponse(result);

            }catch (Exception e){
                e.printStackTrace();
                String stackTrace= Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context,stackTrace);
            }
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            // Cancelled before any branch, so the indicator closes on every outcome.
            CommonProgress.cancelProgress();
            try {
                if(s!=null) {
                    // Status "0" and a null result show the contact-admin message. "1" is success,
                    // and any other status means s[1] is a JSON object carrying errorMsg.
                    if(s[0].equals("0")){
                        Toast.makeText(context,Constants.CONTACT_TO_ADMIN,Toast.LENGTH_SHORT).show();
                    }else if(s[0].equals("1")){
                        if(serviceType.equals("escalate")){
                            ArrayList<ViewTicketsPOJO> arrayListTemp=PopulateJSON.assignTicket(s[1]);
                            // An empty user list shows a message instead of opening the escalation
                            // screen.
                            if(arrayListTemp.size()!=0) {
                                startActivity(new Intent(context, AssignActivity.class).putExtra("arrayList", arrayListTemp)
                                        .putExtra("ticketData", arrayList.get(mPosition)).putExtra("option", "escalate").putExtra("role", "User"));
                            }else {
                                Toast.makeText(context,Constants.NO_USERS_AVAILABLE,Toast.LENGTH_SHORT).show();
                            }

                        }
                    }else {
                        JSONObject jsonObject=new JSONObject(s[1]);
                        Toast.makeText(context,jsonObject.getString("errorMsg"),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context,Constants.CONTACT_TO_ADMIN,Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // Any exception here, including a bad error payload, falls back to the
                // contact-admin message and is written to the log file.
                Toast.makeText(context,Constants.CONTACT_TO_ADMIN,Toast.LENGTH_SHORT).show();
                String stackTrace= Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context,stackTrace);
            }
        }
    }


}
