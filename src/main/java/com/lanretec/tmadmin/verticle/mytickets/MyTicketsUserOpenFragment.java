/*
 * Shows open tickets page by page and routes taps on them to the detail, edit, internal-ticket,
 * transfer and escalate flows. onCreateView copies the first 20 entries of the static arrayList
 * into swipeList, which the adapter renders. It also installs a load-more callback that appends
 * the next 20 entries after a two-second delay. onResume registers the tap handler, which opens
 * the ticket or shows a popup menu whose choice goes to showPopup. Transfer and escalate fetch a
 * candidate list on a background task and start AssignActivity with it. Opening or acting on a
 * ticket first marks it read locally and through TicketStatusService.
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
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivity;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyTicketsUserOpenFragment extends Fragment {

    /**
     * The view, adapter and list fields are static and shared with the static viewOnList, so they
     * hold whatever the most recent onCreateView of this class set.
     */
    static RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    static RecyclerView.Adapter mAdapter;
    static OnLoadMoreListener loadMoreListener;
    private static Context context;
    /**
     * Full ticket list that pages are copied from. It is read but never assigned in this class, so
     * it must be non-null before onCreateView runs. Row positions index it directly, which works
     * because swipeList holds its first entries in the same order.
     */
    static ArrayList<ViewTicketsPOJO> arrayList;
    static TextView showNoDataTextView;
    /**
     * The list the adapter renders: a growing prefix of arrayList, plus a trailing null while a
     * page is loading.
     */
    private static ArrayList<ViewTicketsPOJO> swipeList;
    private String URL;
    private String[] paramsKeys;
    private String[] paramsValues;
    private String serviceType;
    private String token;
    private String orgId;
    /**
     * Position chosen in the popup, kept so onPostExecute can send the same ticket to
     * AssignActivity after the background call.
     */
    private int mPosition;
    /**
     * Runs the delayed page load on the main thread.
     */
    protected Handler handler;

    public MyTicketsUserOpenFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_open, container, false);
        context = getActivity();
        showNoDataTextView = (TextView) view.findViewById(R.id.showNoDataTextView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragmentUserOpenRecyclerView);
        handler = new Handler();
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        token = SharedPreferencesData.getSharedPrefStringValue(context, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context,"orgId");
        // viewOnList builds the adapter. It must run after the layout manager is set, because the
        // adapter attaches its scroll listener only to a LinearLayoutManager, and before the
        // adapter is cast below.
        viewOnList();
        if(arrayList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
        }
        else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        ((MyTicketsUserOpenAdapter)mAdapter).setOnLoadMoreListener(loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry makes the adapter show a progress row at the end until the
                // delayed task removes it.
                swipeList.add(null);
                mAdapter.notifyItemInserted(swipeList.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            //Remove loading item
                            swipeList.remove(swipeList.size() - 1);
                            // After the removal the size equals the placeholder's former index.
                            // With 20 tickets the list held 21 entries, so index 20 is reported
                            // removed.
                            mAdapter.notifyItemRemoved(swipeList.size());

                            int lastIndex = swipeList.size();
                            // The next page is the 20 arrayList entries after those already shown,
                            // for example indexes 20 to 39.
                            int nextLimit = lastIndex + 20;
                            try{
                                // When arrayList runs out, get throws and the rest of the page is
                                // skipped, while entries copied before the throw stay shown.
                                // setLoaded is then not reached, so the adapter's loading flag
                                // stays true and no further load-more is raised.
                                for (int i = lastIndex; i < nextLimit; i++) {
                                    swipeList.add(arrayList.get(i));
                                    mAdapter.notifyItemInserted(swipeList.size() - 1);
                                }
                                ((MyTicketsUserOpenAdapter)mAdapter).setLoaded();
                            }catch (Exception e){
                                e.printStackTrace();
                                String stackTrace = Log.getStackTraceString(e);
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
     * Rebuilds the first page and a fresh adapter from arrayList. Being static it uses only the
     * static fields, so mRecyclerView, showNoDataTextView and context must already have been set
     * by onCreateView.
     */
    static void viewOnList() {
        int currentItem=0;
        swipeList = new ArrayList<>();
        try{
            // Copies at most 20 entries. With 7 tickets, get(7) throws, the exception is logged
            // and swipeList keeps those 7.
            while (currentItem<20){
                swipeList.add(arrayList.get(currentItem));
                currentItem++;
            }
        }catch (Exception e){
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context,""+stackTrace);
        }
        // A new adapter is created on each call; the old adapter's scroll listener goes and the
        // kept load-more listener is handed on.
        mRecyclerView.clearOnScrollListeners();
        // The adapter keeps swipeList itself, so entries the load-more callback appends to
        // swipeList appear once notified.
        mAdapter = new MyTicketsUserOpenAdapter(swipeList,mRecyclerView);
        ((MyTicketsUserOpenAdapter) mAdapter).setOnLoadMoreListener(loadMoreListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
        // An empty arrayList shows the no-data text. Otherwise the text is made INVISIBLE, which
        // keeps its layout space.
        if(arrayList.size()==0) {
            showNoDataTextView.setVisibility(View.VISIBLE);
            showNoDataTextView.setText("No Tickets");
        } else{
            showNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MyTicketsUserOpenAdapter)mAdapter).setOnItemClickListener(new MyTicketsUserOpenAdapter.MyClickListener() {
            @Override
            public void onItemClick(final int position, View v) {
                // Registered on every resume, and the listener field is static in the adapter, so
                // this replaces any listener from an earlier instance. Taps on the row root match
                // neither id and do nothing.
                if (v.getId() ==R.id.myCardView){
                    viewTicketDetail(position);
                }
                if (v.getId() ==R.id.fragmentMyTicketsOpenSettingsImageButton){
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_view_tickets, popup.getMenu());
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

    /**
     * position is an adapter index used directly on arrayList. The ticket is marked read before
     * the extras are added, so the detail screen receives the updated read status.
     */
    private void viewTicketDetail(int position) {
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        ticketReadService(viewTicketsPOJO,position);
        boolean isMenu = false;
        startActivity(new Intent(context, ViewTicketDetailsActivity.class)
                .putExtra("viewTicketsPOJO", viewTicketsPOJO)
                .putExtra("isMenu", isMenu)
                .putExtra("historyRole", "user"));
    }

    private void ticketReadService(ViewTicketsPOJO viewTicketsPOJO,int position) {
        // Does nothing for tickets already read, so the unread counter drops once per ticket. The
        // POJO is changed in place, and swipeList holds the same object, so the rebind triggered
        // by notifyDataSetChanged hides its new-message icon.
        if(viewTicketsPOJO.getAgentReadStatus().toLowerCase().equals(Constants.UN_READ_STATUS)){
            decreaseMyTicketCount();
            String ticketId = viewTicketsPOJO.getTicketId();
            viewTicketsPOJO.setAgentReadStatus(Constants.READ_STATUS);
            arrayList.set(position,viewTicketsPOJO);
            mAdapter.notifyDataSetChanged();
            // Tells TicketStatusService which ticket was read. Only the user ticket id is filled,
            // and the internal id extra carries a blank string.
            context.startService(new Intent(context, TicketStatusService.class)
                    .putExtra("internalTicketId"," ")
                    .putExtra("userTicketId",ticketId)
                    .putExtra("ticketRead",Constants.MY_TICKET_READ));
        }
    }

    private void decreaseMyTicketCount() {
        int myTicketCount = SharedPreferencesData.getSharedPrefIntValue(context,"myTicketCount");
        // A count of 0 is left as is, so the decrement cannot take it from 0 to -1.
        if(myTicketCount!=0) {
            SharedPreferencesData.saveSharedPreferenceInt(context, new String[]{"myTicketCount"}, new int[]{myTicketCount - 1});
        }
    }

    private void showPopup(int id, int position) {
        mPosition = position;
        ViewTicketsPOJO viewTicketsPOJO = arrayList.get(position);
        // Viewing needs no connectivity check. Every other menu action first requires a connection
        // and marks the ticket read.
        if(id==R.id.action_view) {
            viewTicketDetail(position);
        }
        else {
            if(!MobileConnectivity.CheckInternet(context)){
                Toast.makeText(context,Constants.CHECK_CONNECTION,Toast.LENGTH_LONG).show();
            }
            else {
                ticketReadService(viewTicketsPOJO, position);
                if (id == R.id.action_edit) {
                    startActivity(new Intent(context, EditMyTicketDetailsActivity.class)
                            .putExtra("viewTicketsPOJO", viewTicketsPOJO)
                            .putExtra("isMenu",false)
                            .putExtra("role","User")
                            .putExtra("historyRole", "user"));
                }
                else if (id == R.id.action_transfer) {
                    // The request parameters go into fields because Synchronize reads them from
                    // the fragment when it runs.
                    paramsKeys = new String[]{"token","orgId"};
                    paramsValues = new String[]{token,orgId};
                    callService("transfer");
                }
                else if (id == R.id.action_open_internal_ticket) {
                    startActivity(new Intent(context, EditTicketActivity.class)
                            .putExtra("action","openInternalTicket")
                            .putExtra("viewTicketsPOJO",viewTicketsPOJO)
                            .putExtra("historyRole", "user"));
                }
                else if (id == R.id.action_escalate) {
                    paramsKeys = new String[]{"token","orgId"};
                    paramsValues = new String[]{token,orgId};
                    callService("escalate");
                }
            }
        }
    }

    /**
     * Synchronize reads serviceType, paramsKeys and paramsValues from the fragment, so these must
     * be set before this call.
     */
    private void callService(String serviceType) {
        this.serviceType = serviceType;
        new Synchronize().execute();
    }

    /**
     * Posts to the escalate or transfer endpoint off the main thread and turns the reply into a
     * toast or an AssignActivity launch. A progress dialog covers the call.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context,Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Any serviceType other than escalate or transfer leaves the URL as the bare domain.
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] resultArr = null;
            try{
                if(serviceType.equals("escalate")) {
                    URL+=Constants.GET_ESCALATE;
                }
                else if(serviceType.equals("transfer")){
                    URL+=Constants.GET_TRANSFER;
                }
                String result = ServiceCall.initializeClient(URL,paramsKeys,paramsValues);
                resultArr = CommonParse.pasreResponse(result);
            }
            catch (Exception e){
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context,""+stackTrace);
            }
            // Null means the request or parsing threw; onPostExecute reports it with the
            // contact-admin toast.
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            CommonProgress.cancelProgress();
            try {
                if(s!=null) {
                    // s[0] is read as a status code. 0 shows the contact-admin toast, 1 carries
                    // the candidate list in s[1], and any other value carries JSON in s[1] whose
                    // errorMsg is shown.
                    if(s[0].equals("0")){
                        Toast.makeText(context,Constants.CONTACT_TO_ADMIN,Toast.LENGTH_SHORT).show();
                    }else if(s[0].equals("1")){
                        if(serviceType.equals("escalate")) {
                            // An empty candidate list shows the no-users toast instead of opening
                            // AssignActivity.
                            ArrayList<ViewTicketsPOJO> arrayListTemp= PopulateJSON.assignTicket(s[1]);
                            if(arrayListTemp.size()!=0) {
                                startActivity(new Intent(context, AssignActivity.class)
                                        .putExtra("arrayList", arrayListTemp)
                                        .putExtra("ticketData", arrayList.get(mPosition))
                                        .putExtra("option", "escalate")
                                        .putExtra("role","User"));
                            }
                            else {
                                Toast.makeText(context,Constants.NO_USERS_AVAILABLE,Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (serviceType.equals("transfer")){
                            // Matches the escalate branch apart from the option extra sent to
                            // AssignActivity.
                            ArrayList<ViewTicketsPOJO> arrayListTemp= PopulateJSON.assignTicket(s[1]);
                            if(arrayListTemp.size()!=0) {
                                startActivity(new Intent(context, AssignActivity.class)
                                        .putExtra("arrayList", arrayListTemp)
                                        .putExtra("ticketData", arrayList.get(mPosition))
                                        .putExtra("option", "transfer")
                                        .putExtra("role","User"));
                            }
                            else {
                                Toast.makeText(context,Constants.NO_USERS_AVAILABLE,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else {
                        JSONObject jsonObject =new JSONObject(s[1]);
                        Toast.makeText(context,jsonObject.getString("errorMsg"),Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(context,Constants.CONTACT_TO_ADMIN,Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                // Any exception here, such as a JSON parse failure or a missing errorMsg key, also
                // ends in the contact-admin toast.
                Toast.makeText(context,Constants.CONTACT_TO_ADMIN,Toast.LENGTH_SHORT).show();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context,""+stackTrace);
            }
        }
    }
}
