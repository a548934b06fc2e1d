/*
 * Lets the user assign, self-assign, escalate or transfer one ticket, which arrives as a
 * serialized ViewTicketsPOJO in the launching intent, and posts the choice to a server endpoint.
 * onCreate shows the ticket text and starts a background request for the selectable states. It
 * then builds the department, type, priority and impact spinners from a configuration JSON saved
 * in shared preferences, preselecting the ticket's current values. On submit, checkValidation
 * reads the spinners and fills the shared paramsKeys and paramsValues arrays, a confirmation
 * dialog calls callService, and the Synchronize task posts those arrays. On success it flags two
 * other activities' data as changed and finishes.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.CommonProgress;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.dashboard.ContractPOJO;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignActivity extends AppCompatActivity {

    private String URL;
    private FloatingActionButton openTicketFab;
    private String orgId;
    private Spinner departmentSpinner;
    private Spinner ticketTypeSpinner;
    private Spinner prioritySpinner;
    private Spinner impactSpinner;
    private ArrayAdapter<String> adapterDept;
    private ArrayAdapter<String> adapterType;
    private ArrayAdapter<String> adapterPriority;
    private ArrayAdapter<String> adapterImpact;
    private Button assignBTN;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String token;
    private TextView summaryTV;
    private TextView descriptionTV;
    private TextView orgNameTV;
    private String ticketId;
    private String serviceType;
    private String selectedDepartment;
    private String selectedType;
    private String selectedPriority;
    private String selectedImpact;
    private ViewTicketsPOJO viewTicketsPOJO;
    /**
     * Maps each department name to a three-element list: ticket types at index 0, priorities at
     * index 1 and impacts at index 2. Filled by populateConfigJSON and read by the department
     * listener.
     */
    private HashMap<String, List<String[]>> configMap;
    /**
     * These one-slot arrays get their placeholder text in populateConfigJSON. They are passed to
     * showSpinner only when the department placeholder is chosen, and with false, so their
     * contents are not added.
     */
    private String[] deptArr = new String[1];
    private String[] typeArr = new String[1];
    private String[] priorityArr = new String[1];
    private String[] impactArr = new String[1];
    /**
     * Parallel arrays, matched by index, that checkValidation fills just before a confirmation
     * dialog is shown. Synchronize and PrioritiesAsync post whatever they hold when they run.
     */
    private String[] paramsKeys;
    private String[] paramsValues;

    private ArrayList<ViewTicketsPOJO> arrayList;
    private String assignOption;
    private TextView contractTV;
    /**
     * Stays false until the impact spinner reports its first selection. Until then the department
     * listener does nothing.
     */
    private boolean isDataSet = false;
    private ArrayList<ContractPOJO> priorityList = new ArrayList<>();
    private String role;

    private CardView cardView;
    private Spinner stateSpinner;
    private ArrayAdapter<String> stateAdapter;
    /**
     * Numeric state id to display name, filled by stateCall. The state spinner listener searches
     * it by name to recover the id.
     */
    private HashMap<Integer,String> stateHM;
    /**
     * Same length as the JSON states array. Slots for skipped states stay null.
     */
    private String[] stateCode;
    /**
     * Sent as the stateId parameter. It starts as the ticket's own state id and changes with the
     * state spinner.
     */
    private String statesId;
    /**
     * Name of the chosen state. An empty string means no state is chosen, and checkValidation then
     * refuses to submit.
     */
    private String state="";
    private String[] paramKeysForState;
    private String[] paramValuesForState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        summaryTV = (TextView) findViewById(R.id.assignTicketSummaryTextView);

        descriptionTV = (TextView) findViewById(R.id.assignTicketDescriptionTextView);

        orgNameTV = (TextView) findViewById(R.id.assignTicketOrgNameTextView);

        contractTV = (TextView) findViewById(R.id.assignTicketContractTextView);

        departmentSpinner = (Spinner) findViewById(R.id.assignTicketDepartmentSpinner);

        ticketTypeSpinner = (Spinner) findViewById(R.id.assignTicketTypeSpinner);

        prioritySpinner = (Spinner) findViewById(R.id.assignTicketPrioritySpinner);

        impactSpinner = (Spinner) findViewById(R.id.assignTicketImpactSpinner);

        stateSpinner = (Spinner)findViewById(R.id.ticketDetailsStateDropDown);

        cardView = (CardView)findViewById(R.id.stateCV);

        // The option extra selects the flow: "assign", "escalate", "transfer", or anything else
        // for self-assign.
        String option=getIntent().getStringExtra("option");

        // Escalate and transfer keep the ticket's current state, so the state picker card is
        // hidden for them.
        if(option.equalsIgnoreCase("escalate")||option.equalsIgnoreCase("transfer")){

            cardView.setVisibility(View.GONE);

        }

        stateHM = new HashMap<>();

        assignBTN = (Button) findViewById(R.id.assignSubmitButton);

        mRecyclerView = (RecyclerView) findViewById(R.id.assignRecyclerView);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        openTicketFab = (FloatingActionButton) findViewById(R.id.openTicketFab);

        openTicketFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!MobileConnectivity.CheckInternet(AssignActivity.this)) {
                    Toast.makeText(AssignActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    Intent assignActivityIntent = new Intent(AssignActivity.this, OpenTicketsTabsActivity.class);
                    startActivity(assignActivityIntent);
                }

            }
        });

        // Both values go into every request this screen sends.
        token = SharedPreferencesData.getSharedPrefStringValue(this, "token");

        orgId = SharedPreferencesData.getSharedPrefStringValue(this, "orgId");

        try{
            viewTicketsPOJO = (ViewTicketsPOJO) getIntent().getExtras().getSerializable("ticketData");

            getSupportActionBar().setTitle("Ticket Number : " + viewTicketsPOJO.getTicketNumber());

            assignOption = getIntent().getStringExtra("option");

            role = getIntent().getStringExtra("role");

            // Organization and contract lines are shown only when the caller passes the role
            // "User".
            if (role.equals("User")) {
                orgNameTV.setVisibility(View.VISIBLE);
                contractTV.setVisibility(View.VISIBLE);

                orgNameTV.setText(spannableText("Organization : ", viewTicketsPOJO.getB2bOrgName()), TextView.BufferType.SPANNABLE);

                contractTV.setText(spannableText("Contract : ", viewTicketsPOJO.getContractName()), TextView.BufferType.SPANNABLE);
            }

            // The three hand-over flows receive a candidate list in the intent for the recycler
            // view. Any other option is self-assign: the list is hidden and the submit button is
            // shown instead.
            if (assignOption.equals("assign") || assignOption.equals("escalate") || assignOption.equals("transfer")) {

                arrayList = (ArrayList<ViewTicketsPOJO>) getIntent().getExtras().getSerializable("arrayList");

            } else {

                arrayList = new ArrayList<>();

                mRecyclerView.setVisibility(View.GONE);

                assignBTN.setVisibility(View.VISIBLE);

                getSupportActionBar().setTitle("Ticket Number : " + viewTicketsPOJO.getTicketNumber());

            }

            // Posted as the "id" parameter of the submission.
            ticketId = viewTicketsPOJO.getTicketId();

            summaryTV.setText(spannableText(Constants.SUMMARY, viewTicketsPOJO.getTicketSummary()), TextView.BufferType.SPANNABLE);

            descriptionTV.setText(spannableText(Constants.DESCRIPTION, viewTicketsPOJO.getTicketDescription()), TextView.BufferType.SPANNABLE);

        }
        catch (Exception e){

            // Failures here are printed and also handed to CheckSaveLog with the full stack trace.
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(this, ""+stackTrace);

        }

        // These defaults come from the ticket itself. They are what checkValidation tests when the
        // state card is hidden; on a shown card the "Please Select" entry clears them until the
        // user picks a state.
        statesId = viewTicketsPOJO.getStateId();
        state = viewTicketsPOJO.getState();
        // The states request runs in the background, and its onPostExecute is posted to the main
        // thread. Because of that it cannot run before onCreate returns, so the state adapter
        // created just below exists by the time setValuesForState fills it.
        getStates(token, orgId);

        // The adapter shows the candidate list, which is empty for self-assign.
        mAdapter = new AssignAdapter(arrayList, AssignActivity.this);

        mRecyclerView.setAdapter(mAdapter);

        stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        stateSpinner.setAdapter(stateAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                String selectedItem = (String) parent.getItemAtPosition(pos);
                // The placeholder clears both values, so a later submit is rejected with "Please
                // select the state".
                if (selectedItem.equalsIgnoreCase("Please Select")) {
                    statesId="";
                    state = "";
                }
                else {

                    // Reverse lookup by display name. On a match the key becomes statesId and the
                    // loop stops. Each non-matching key resets to the ticket's own state, so an
                    // unmatched name leaves the ticket's values in place. Example: with stateHM
                    // {3:"Open", 5:"Closed"}, picking "Closed" yields statesId "5" and state
                    // "Closed".
                    for (int key : stateHM.keySet()) {

                        if (stateHM.get(key).equals(parent.getItemAtPosition(pos))) {
                            statesId=Integer.toString(key);
                            state = stateHM.get(key);
                            break;
                        }else {
                            statesId = viewTicketsPOJO.getStateId();
                            state = viewTicketsPOJO.getState();
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The guard stops the first department selection events, including the one
                // populateConfigJSON makes itself, from rebuilding the type, priority and impact
                // lists before the impact spinner has reported.
                if (isDataSet) {

                    // Position 0 is the department placeholder. Any other position looks up that
                    // department's three lists by name.
                    if (position != 0) {

                        String department = adapterDept.getItem(position).toString();

                        List<String[]> fieldsArrList = configMap.get(department);

                        showSpinner(fieldsArrList.get(0), fieldsArrList.get(1), fieldsArrList.get(2), true);

                    } else {
                        // With false, showSpinner leaves only the three placeholders in the
                        // dependent spinners.
                        showSpinner(typeArr, priorityArr, impactArr, false);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The type and priority choices are read only at submit time, in checkValidation.
        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ticketTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        impactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Once the impact spinner has reported a selection, department changes rebuild the
                // dependent spinners.
                isDataSet = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This starts the priority spinner with the placeholder and the ticket's current priority
        // name selected at index 1. populateConfigJSON replaces this adapter through
        // initializeAdapter once it gets past parsing the configuration; if parsing fails first,
        // this two-entry list stays.
        adapterPriority = new ArrayAdapter<>(AssignActivity.this, android.R.layout.simple_list_item_1);

        adapterPriority.add("Select Priority");

        prioritySpinner.setAdapter(adapterPriority);

        adapterPriority.add(viewTicketsPOJO.getPriorityName());

        adapterPriority.notifyDataSetChanged();

        prioritySpinner.setSelection(1);

        prioritySpinner.setEnabled(true);

        // The button appears only in the self-assign flow and submits an empty user name.
        assignBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfAssignDialog("");
            }
        });

        // The configuration JSON is read from shared preferences. A parse failure is logged, and
        // the spinners keep whatever they held.
        String configuration = SharedPreferencesData.getSharedPrefStringValue(AssignActivity.this, "configurations");

        try {
            populateConfigJSON(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(this, ""+stackTrace);
        }

    }

    /**
     * Uses its own parameter arrays, so the states request does not overwrite the submission
     * parameters held in paramsKeys and paramsValues. When offline, only a toast is shown, and
     * statesId and state keep the ticket's defaults.
     */
    private void getStates(String token, String orgId) {



        try {
            if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
            } else {
                paramKeysForState = new String[]{"token","orgId","stateId"};
                // The ticket's current state id is sent with the request.
                paramValuesForState = new String[]{token,orgId,viewTicketsPOJO.getStateId()};
                new stateCall().execute();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Fetches the states for the state spinner and fills stateHM and stateCode from the reply.
     */
    private class stateCall extends AsyncTask<String, Void, String[]> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user. It blocks the screen until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(AssignActivity.this);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... txt) {
            String responseStr[] = null;
            try {

                String URL = Constants.HTTP + Constants.DOMAIN + Constants.STATE_BY_ID;

                String response = ServiceCall.initializeClient(URL, paramKeysForState, paramValuesForState);
                // As used here, index 0 of the parsed result is a status string and index 1 is the
                // JSON body.
                responseStr = CommonParse.pasreResponse(response);


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when the call or parsing throws. onPostExecute then shows the
            // contact-admin toast.
            return responseStr;
        }

        @Override
        protected void onPostExecute(String[] result) {
            progressDialog.dismiss();
            progressDialog = null;
            try {
                if (result != null) {
                    String status = result[0];
                    if (status.equals("1")) {
                        Log.d("spinner", "state spinner "+result[0]);
                        String responseObject = result[1];
                        try {
                            JSONObject jObj = new JSONObject(responseObject);
                            JSONArray jarr = jObj.getJSONArray("states");
                            // Example: with four states where index 1 is the unassigned one,
                            // stateCode ends as [a, null, c, d].
                            stateCode = new String[jarr.length()];
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject objForDetails = jarr.getJSONObject(i);
                                String stateId = objForDetails.getString("stateId");
                                // The display name is read from the "stateMatrixIds" key.
                                String stateName = objForDetails.getString("stateMatrixIds");
                                if (!stateName.equalsIgnoreCase(Constants.UNASSIGNED)) {
                                    // A non-numeric stateId throws here. The inner catch shows the
                                    // exception text, and setValuesForState is not reached, so the
                                    // spinner stays empty.
                                    stateHM.put(Integer.parseInt(stateId), stateName);
                                    stateCode[i] = stateName;
                                }
                            }
                            setValuesForState(stateCode);
                        } catch (JSONException e) {
                            Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }
                        catch (Exception e){
                            Toast.makeText(AssignActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fills the state spinner from the names gathered by stateCall.
     */
    public void setValuesForState(String[] stateCode) {

        // The adapter is cleared first, so a repeated load replaces the list rather than appending
        // to it. The ticket's current state is left out, so only other states can be picked. The
        // placeholder comes first, so the spinner's own first selection changes no state.
        stateAdapter.clear();
        stateAdapter.add("Please Select");
        for (String stateTxt : stateCode) {
            // entries skipped as "unassigned" are left null
            if (stateTxt != null && !stateTxt.equalsIgnoreCase(viewTicketsPOJO.getState())) {
                stateAdapter.add(stateTxt);
            }
        }
    }

    /**
     * Builds a two-part label. The label text is drawn in RGB 0,121,107 and the value in gray.
     * Both strings must be non-null because their lengths are read to size the spans.
     */
    private SpannableStringBuilder spannableText(String label, String value) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString labelSpan = new SpannableString(label);

        labelSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 121, 107)), 0, label.length(), 0);

        builder.append(labelSpan);

        SpannableString valueSpan = new SpannableString(value);

        valueSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, value.length(), 0);

        builder.append(valueSpan);

        return builder;
    }

    /**
     * Checks are nested: each field is read only after the one before it passed, in the order
     * department, type, priority, impact, state. A field still showing its placeholder text gets a
     * toast naming it. Only a full pass fills paramsKeys and paramsValues and returns true.
     */
    private boolean checkValidation(String userName) {

        selectedDepartment = departmentSpinner.getSelectedItem().toString();

        if (!selectedDepartment.equals(Constants.SELECT_DEPT)) {

            selectedType = ticketTypeSpinner.getSelectedItem().toString();

            if (!selectedType.equals(Constants.SELECT_TYPE)) {

                selectedPriority = prioritySpinner.getSelectedItem().toString();

                if (!selectedPriority.equals(Constants.SELECT_PRIORITY)) {

                    selectedImpact = impactSpinner.getSelectedItem().toString();

                    if (!selectedImpact.equals(Constants.SELECT_IMPACT)) {
                        //state
                        if(!state.isEmpty()) {
                            // Rejects the unassigned state. Stateful lists never offer it, but the
                            // ticket's own default can hold it, for example on escalating an
                            // unassigned ticket.
                            if (!state.equalsIgnoreCase(Constants.UNASSIGNED)) {
                                // Ten keys matched by position to ten values. userName is empty
                                // for self-assign.
                                paramsKeys = new String[]{"token", "orgId", "assignUserName", "id", "role", "deptName", "ticketType", "priority", "impact", "stateId"};
                                paramsValues = new String[]{token, orgId, userName, ticketId, role, selectedDepartment, selectedType, selectedPriority, selectedImpact, statesId};
                                return true;
                            } else {
                                Toast.makeText(this, "State should not be unassigned while assignng the Ticket", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The department, type, priority and empty-state failures reset
                            // AssignAdapter.selectedPosition to -1. The refresh after the chain
                            // redraws the list for every failure.
                            AssignAdapter.selectedPosition = -1;
                            Toast.makeText(this, "Please select the state", Toast.LENGTH_SHORT).show();
                        }


                    } else {

                        Toast.makeText(this, Constants.PLEASE_SELECT_IMPACT, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    AssignAdapter.selectedPosition = -1;

                    Toast.makeText(this, Constants.PLEASE_SELECT_PRIORITY, Toast.LENGTH_SHORT).show();
                }

            } else {

                AssignAdapter.selectedPosition = -1;

                Toast.makeText(this, Constants.PLEASE_SELECT_TYPE, Toast.LENGTH_SHORT).show();
            }

        } else {

            AssignAdapter.selectedPosition = -1;

            Toast.makeText(this, Constants.PLEASE_SELECT_DEPT, Toast.LENGTH_SHORT).show();
        }

        mAdapter.notifyDataSetChanged();

        return false;
    }

    /**
     * Public entry point for assign, escalate and transfer. It validates first, then asks for
     * confirmation naming the chosen user.
     */
    public void assignDialog(final String userName) {

        if (checkValidation(userName)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(Constants.ASSIGN_MSG + userName + " ?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (!MobileConnectivity.CheckInternet(getApplicationContext())) {

                        Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                    } else {

                        // The endpoint follows assignOption. An option other than these three
                        // sends nothing.
                        if (assignOption.equals("assign")) {

                            callService("assignTicket");

                        } else if (assignOption.equals("escalate")) {

                            callService("escalateTicket");

                        } else if (assignOption.equals("transfer")) {

                            callService("transfer");

                        }
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Cancel clears the adapter's selected row and redraws the list.
                    AssignAdapter.selectedPosition = -1;

                    mAdapter.notifyDataSetChanged();
                }
            });
            // The dialog can only be closed with Ok or Cancel.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Same validation and confirmation as assignDialog, but it always calls the selfAssign
     * service. The empty user name is what gets posted.
     */
    private void selfAssignDialog(String userName) {

        if (checkValidation(userName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(Constants.SELF_ASSIGN_MSG);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (!MobileConnectivity.CheckInternet(AssignActivity.this)) {

                        Toast.makeText(AssignActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                    } else callService("selfAssign");

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AssignAdapter.selectedPosition = -1;

                    mAdapter.notifyDataSetChanged();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * The service name is kept in a field because Synchronize reads it both to build the URL and
     * to pick the success message.
     */
    private void callService(String field) {

        this.serviceType = field;

        new Synchronize().execute();
    }

    /**
     * Posts the submission built by checkValidation and reports the outcome.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            CommonProgress.showProgess(AssignActivity.this, Constants.LOADING);

        }

        @Override
        protected String[] doInBackground(String... params) {

            String responseStr[] = null;

            String URL = Constants.HTTP + Constants.DOMAIN;

            // Escalation and transfer both post to Constants.TRANSFER. Only their success messages
            // differ.
            if (serviceType.equals("assignTicket")) {

                URL += Constants.ASSIGN_TICKET;

            } else if (serviceType.equals("selfAssign")) {

                URL += Constants.SELF_ASSIGN;

            } else if (serviceType.equals("escalateTicket")) {

                URL += Constants.TRANSFER;

            } else if (serviceType.equals("transfer")) {

                URL += Constants.TRANSFER;

            }

            try {

                // paramsKeys and paramsValues hold the values from the checkValidation call that
                // opened the dialog.
                String response = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);

                responseStr = CommonParse.pasreResponse(response);

            } catch (IOException e) {
                // Only IOException, which ClientProtocolException extends, is caught here. It is
                // logged, and null is returned, which gives the contact-admin toast.
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(AssignActivity.this, ""+stackTrace);
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);

            CommonProgress.cancelProgress();

            try {

                if (result != null) {

                    String status = result[0];

                    // Status "0" means a generic failure and "1" means success. Any other status
                    // carries a JSON body with an errorMsg field.
                    if (status.equals("0")) {

                        Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();

                    } else if (status.equals("1")) {

                        // These static flags on ViewTicketsTabsActivity and MyTicketsActivity mark
                        // their data as changed before this screen finishes.
                        ViewTicketsTabsActivity.isDataChanged = true;
                        MyTicketsActivity.isDataChanged = true;
                        AssignAdapter.selectedPosition = -1;

                        if (serviceType.equals("assignTicket")) {

                            Toast.makeText(AssignActivity.this, Constants.SUCCESSFULLY_ASSIGNED, Toast.LENGTH_SHORT).show();

                            finish();

                        } else if (serviceType.equals("selfAssign")) {

                            Toast.makeText(AssignActivity.this, Constants.SUCCESSFULLY_ASSIGNED, Toast.LENGTH_SHORT).show();

                            finish();

                        } else if (serviceType.equals("escalateTicket")) {

                            Toast.makeText(AssignActivity.this, Constants.SUCCESSFULLY_ESCALATED, Toast.LENGTH_SHORT).show();

                            finish();

                        } else if (serviceType.equals("transfer")) {

                            Toast.makeText(AssignActivity.this, Constants.SUCCESSFULLY_TRANSFERRED, Toast.LENGTH_SHORT).show();

                            finish();
                        }

                    } else {

                        // A body without errorMsg throws JSONException, which the catch below
                        // turns into the contact-admin toast.
                        JSONObject response = new JSONObject(result[1]);

                        Toast.makeText(AssignActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();

                    }
                } else {

                    Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

                Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();

                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(AssignActivity.this, ""+stackTrace);

            }
        }
    }

    /**
     * Example input:
     * {"configurations":[{"departmentName":"IT","ticketTypes":["Bug","Task"],"priority":["P1","P2"],"impact":["Low","High"]}]}.
     * It gives deptArr [SELECT_DEPT, "IT"] and maps "IT" to [[Bug, Task], [P1, P2], [Low, High]].
     * The ticket's department, type, priority and impact are then preselected when they appear in
     * this data.
     */
    private void populateConfigJSON(String configuration) throws JSONException {

        JSONObject configurationObj = new JSONObject(configuration);

        JSONArray configArr = configurationObj.getJSONArray("configurations");

        configMap = new HashMap<>();

        // One extra slot holds the department placeholder at index 0, so department i lands at
        // index i+1.
        deptArr = new String[configArr.length() + 1];

        deptArr[0] = Constants.SELECT_DEPT;

        for (int i = 0; i < configArr.length(); i++) {

            JSONArray[] mainArr = new JSONArray[3];

            JSONObject obj = configArr.getJSONObject(i);

            String departmentName = obj.getString("departmentName");

            deptArr[i + 1] = departmentName;

            mainArr[0] = obj.getJSONArray("ticketTypes");

            mainArr[1] = obj.getJSONArray("priority");

            mainArr[2] = obj.getJSONArray("impact");

            // These locals shadow the fields of the same names. They hold one department's values,
            // without placeholders.
            String[] typeArr = new String[mainArr[0].length()];

            String[] priorityArr = new String[mainArr[1].length()];

            String[] impactArr = new String[mainArr[2].length()];


            for (int j = 0; j < mainArr[0].length(); j++) {

                typeArr[j] = mainArr[0].getString(j);

            }

            for (int k = 0; k < mainArr[1].length(); k++) {

                priorityArr[k] = mainArr[1].getString(k);

            }

            for (int l = 0; l < mainArr[2].length(); l++) {

                impactArr[l] = mainArr[2].getString(l);

            }


            List<String[]> mainList = new ArrayList<>();

            mainList.add(typeArr);

            mainList.add(priorityArr);

            mainList.add(impactArr);


            // A repeated department name replaces the earlier map entry, but both names stay in
            // deptArr.
            configMap.put(departmentName, mainList);

        }

        adapterDept = new ArrayAdapter<>(AssignActivity.this, android.R.layout.simple_spinner_dropdown_item, deptArr);

        departmentSpinner.setAdapter(adapterDept);


        // This writes the placeholder into the field arrays, not into the per-department locals
        // above.
        typeArr[0] = Constants.SELECT_TYPE;

        priorityArr[0] = Constants.SELECT_PRIORITY;

        impactArr[0] = Constants.SELECT_IMPACT;

        String department = viewTicketsPOJO.getDepartment();

        // Null when the ticket's department is not in the configuration. Then only placeholders
        // are offered.
        List<String[]> listing = configMap.get(department);

        try {

            if (listing != null) {

                showSpinner(listing.get(0), listing.get(1), listing.get(2), true);

                // deptArr already counts the placeholder, so its index is used as is. The inner
                // loop does not stop, so the last equal entry wins.
                for (String key : configMap.keySet()) {

                    if (key.equals(department)) {
                        int m = 0;
                        for (String val : deptArr) {
                            if (val.equals(department)) {
                                departmentSpinner.setSelection(m);
                            }
                            m++;
                        }
                        break;
                    }


                }
                // Spinner positions are one higher than list indexes because of the placeholder.
                // Example: the ticket type "Task" at index 1 is selected at position 2. No
                // selection is made when nothing matches.
                int p = 0;
                for (String ty : listing.get(0)) {
                    if (ty.equals(viewTicketsPOJO.getTicketType())) {
                        ticketTypeSpinner.setSelection(p + 1);
                        break;
                    }
                    p++;
                }

                p = 0;
                for (String pr : listing.get(1)) {
                    if (pr.equals(viewTicketsPOJO.getPriority())) {
                        prioritySpinner.setSelection(p + 1);
                        break;
                    }
                    p++;
                }

                p = 0;
                for (String im : listing.get(2)) {
                    if (im.equals(viewTicketsPOJO.getImpact())) {
                        impactSpinner.setSelection(p + 1);
                        break;
                    }
                    p++;
                }
            } else {
                initializeAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(this, ""+stackTrace);
        }

    }

    /**
     * Replaces all three adapters with fresh ones holding only their placeholder and attaches
     * them, dropping any earlier lists.
     */
    private void initializeAdapter() {

        adapterType = new ArrayAdapter<>(AssignActivity.this, android.R.layout.simple_spinner_dropdown_item);

        adapterPriority = new ArrayAdapter<>(AssignActivity.this, android.R.layout.simple_spinner_dropdown_item);

        adapterImpact = new ArrayAdapter<>(AssignActivity.this, android.R.layout.simple_spinner_dropdown_item);

        adapterType.add(Constants.SELECT_TYPE);

        adapterPriority.add(Constants.SELECT_PRIORITY);

        adapterImpact.add(Constants.SELECT_IMPACT);

        ticketTypeSpinner.setAdapter(adapterType);

        prioritySpinner.setAdapter(adapterPriority);

        impactSpinner.setAdapter(adapterImpact);

    }

    /**
     * Always starts from placeholder-only adapters. When isDataInserted is true, the given values
     * follow in order, so value i sits at position i+1.
     */
    private void showSpinner(String[] type, String[] priority, String[] impact, boolean isDataInserted) {

        initializeAdapter();

        if (isDataInserted) {

            for (String typeVal : type) {

                adapterType.add(typeVal);
            }

            for (String priorityVal : priority) {

                adapterPriority.add(priorityVal);
            }

            for (String impactVal : impact) {

                adapterImpact.add(impactVal);
            }

        }

        ticketTypeSpinner.setAdapter(adapterType);

        prioritySpinner.setAdapter(adapterPriority);

        impactSpinner.setAdapter(adapterImpact);


    }

    /**
     * Posts paramsKeys and paramsValues to the SERVICE_PRIORITIES endpoint. On status "1" the body
     * goes to populateContract, and other statuses are reported as in Synchronize.
     */
    private class PrioritiesAsync extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CommonProgress.showProgess(AssignActivity.this, "Loading priorities...");
        }

        @Override
        protected String[] doInBackground(String... params) {
            String responseStr[] = null;

            String URL = Constants.HTTP + Constants.DOMAIN + Constants.SERVICE_PRIORITIES;

            try {
                String response = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);

                responseStr = CommonParse.pasreResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(AssignActivity.this, ""+stackTrace);
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            CommonProgress.cancelProgress();

            try {
                if (result != null) {

                    String status = result[0];

                    if (status.equals("0")) {

                        Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (status.equals("1")) {

                        populateContract(result[1]);
                    } else {
                        JSONObject response = new JSONObject(result[1]);

                        Toast.makeText(AssignActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                Toast.makeText(AssignActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();

                e.printStackTrace();

                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(AssignActivity.this, ""+stackTrace);
            }

        }
    }

    /**
     * Finds the contract whose contractId equals the ticket's and appends its priorities to the
     * current priority adapter. Its "priority" value holds comma-separated entries of four
     * pipe-separated fields, of which the second, third and fourth are kept as name, id and SLA
     * id. Example: "1|High|7|12,2|Low|8|13" adds "High" and "Low".
     */
    private void populateContract(String jsonString) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);

        if(!jsonObject.isNull("contracts")) {

            JSONArray contractArr = jsonObject.getJSONArray("contracts");

            for (int i = 0; i < contractArr.length(); i++) {
                JSONObject contractObj = contractArr.getJSONObject(i);


                // Contracts missing either key are skipped.
                if(!contractObj.isNull("contractId") && !contractObj.isNull("priority")) {
                    String contractId = contractObj.getString("contractId");
                    if (viewTicketsPOJO.getContractId().equals(contractId)) {
                        ContractPOJO contractPOJO = new ContractPOJO();
                        // The list is rebuilt for the matching contract only. The break below
                        // stops after that first match.
                        priorityList = new ArrayList<>();
                        String priorityArr[] = contractObj.getString("priority").split(",");
                        for (int j = 0; j < priorityArr.length; j++) {
                            // An entry with fewer than four fields throws here. It is caught and
                            // that entry is skipped.
                            try {
                                String str = priorityArr[j];
                                ContractPOJO contractPOJOObj = new ContractPOJO();
                                String priority = str.split("\\|")[0];
                                String priorityName = str.split("\\|")[1];
                                String priorityId = str.split("\\|")[2];
                                String slsId = str.split("\\|")[3];
                                contractPOJOObj.setPriorityName(priorityName);
                                contractPOJOObj.setPriorityId(priorityId);
                                contractPOJOObj.setSlaId(slsId);

                                priorityList.add(contractPOJOObj);

                                adapterPriority.add(priorityName);

                                adapterPriority.notifyDataSetChanged();

                                // Outside the assign flow, the entry whose id equals the ticket's
                                // priority id is selected. The +1 allows for the adapter's
                                // placeholder.
                                if (!assignOption.equals("assign")) {

                                    if (viewTicketsPOJO.getPriorityId().equals(priorityId)) {
                                        prioritySpinner.setSelection(j + 1);
                                    }
                                }
                            }
                            catch (Exception e){

                                String stackTrace = Log.getStackTraceString(e);

                            }
                        }

                        break;
                    }
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back closes this screen without any prompt.
        finish();
    }


}
