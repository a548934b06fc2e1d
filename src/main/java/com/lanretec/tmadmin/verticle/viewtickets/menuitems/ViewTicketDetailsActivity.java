/*
 * Displays one ticket's details and its inline comments, and on request fetches the full comment
 * history from the server and opens ViewHisotryActivity with it. onCreate reads the ticket and a
 * historyRole from the intent, fills the text fields, and renders each comment as a user or admin
 * bubble depending on whether its author matches the stored userId. Tapping the history text
 * stores the request parameters in fields and starts the Synchronize task. That task picks the
 * endpoint from historyRole, calls the service, parses the reply, and routes on the status in the
 * first array slot. The floating button opens OpenTicketsTabsActivity when a connection is
 * available.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.lanretec.tmadmin.verticle.dashboard.PopulateJSON;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewTicketDetailsActivity extends AppCompatActivity {

    private EditText orgNameET, branchET, contractET, ticketIdET, ticketSummaryET, ticketDescriptionET, dateET, timerTickerET;
    private EditText departmentET, ticketTypeET, priorityET, impactET, statusET, stateET, raisedByET, resolutionTimeET, assignedToET;
    private TextView viewHistoryTV, userIdTV, userCommentTV, internalIdTV, internalCommentTV, noCommentsTV;

    private LinearLayout orgLayout, branchLayout, contractLayout;
    private LinearLayout historyLayout, userLayout, internalLayout;


    private FloatingActionButton openTicketFab;

    private ViewTicketsPOJO viewTicketsPOJO;

    /**
     * Rebuilt on each Synchronize run from Constants.HTTP, Constants.DOMAIN and a role-specific
     * path.
     */
    private String URL;
    /**
     * Parallel arrays sent with the history request: the value at each index belongs to the key at
     * the same index. Both are set in the click handler just before the task starts, and
     * Synchronize reads them from here.
     */
    private String[] paramsKeys;
    private String[] paramsValues;

    /**
     * Read once in onCreate and reused for every history request.
     */
    private String token, orgId;
    /**
     * Drives both the visible rows and the endpoint. "user" shows the organisation rows and uses
     * HISTORY_USER, "admin" hides them and uses HISTORY, and any other value hides them and leaves
     * URL as the bare domain.
     */
    private String historyRole;
    private String serviceType;

    private boolean isMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ticket_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orgNameET = (EditText) findViewById(R.id.ticketDetailsOrgNameEditText);
        branchET = (EditText) findViewById(R.id.ticketDetailsBranchEditText);
        contractET = (EditText) findViewById(R.id.ticketDetailsContractEditText);
        ticketIdET = (EditText) findViewById(R.id.ticketDetailsTicketIdEditText);
        ticketSummaryET = (EditText) findViewById(R.id.ticketDetailsTicketSummaryEditText);
        ticketDescriptionET = (EditText) findViewById(R.id.ticketDetailsDescriptionEditText);
        dateET = (EditText) findViewById(R.id.ticketDetailsDateEditText);
        timerTickerET = (EditText) findViewById(R.id.ticketDetailsTimeTickerEditText);

        departmentET = (EditText) findViewById(R.id.ticketDetailsDepartmentEditText);
        ticketTypeET = (EditText) findViewById(R.id.ticketDetailsTickeTypeEditText);
        priorityET = (EditText) findViewById(R.id.ticketDetailsPriorityEditText);
        impactET = (EditText) findViewById(R.id.ticketDetailsImpactEditText);
        statusET = (EditText) findViewById(R.id.ticketDetailsStatusEditText);
        stateET = (EditText) findViewById(R.id.ticketDetailsStateEditText);
        raisedByET = (EditText) findViewById(R.id.ticketDetailsRaisedByEditText);
        resolutionTimeET = (EditText) findViewById(R.id.ticketDetailsResolutionTimeEditText);
        assignedToET = (EditText) findViewById(R.id.ticketDetailsAssignedToEditText);

        viewHistoryTV = (TextView) findViewById(R.id.viewTicketDetailsViewHistoryTextView);

        // These lookups search the activity layout; the comment loop below declares locals with
        // the same names found inside each inflated bubble, and those shadow these fields.
        userIdTV = (TextView) findViewById(R.id.customUserIdTextView);
        userCommentTV = (TextView) findViewById(R.id.customMessageUserTextView);
        internalIdTV = (TextView) findViewById(R.id.customAgentIdTextView);
        internalCommentTV = (TextView) findViewById(R.id.customMessageAdminTextView);
        noCommentsTV = (TextView) findViewById(R.id.noCommentsTextView);

        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        orgLayout = (LinearLayout) findViewById(R.id.ticketDetailsOrgNameLayout);
        branchLayout = (LinearLayout) findViewById(R.id.ticketDetailsBranchLayout);
        contractLayout = (LinearLayout) findViewById(R.id.ticketDetailsContractLayout);

        openTicketFab = (FloatingActionButton) findViewById(R.id.openTicketFab);

        openTicketFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before leaving; offline, only a short toast appears.
                if (!MobileConnectivity.CheckInternet(ViewTicketDetailsActivity.this)) {
                    Toast.makeText(ViewTicketDetailsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(ViewTicketDetailsActivity.this, OpenTicketsTabsActivity.class));
                }
            }
        });

        token = SharedPreferencesData.getSharedPrefStringValue(this, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(this, "orgId");
        String userId = SharedPreferencesData.getSharedPrefStringValue(this, "userId");

        // Any exception in this block stops filling the screen at that point; fields set earlier
        // keep their text, and the trace is logged.
        try {
            viewTicketsPOJO = (ViewTicketsPOJO) getIntent().getSerializableExtra("viewTicketsPOJO");
            isMenu = getIntent().getBooleanExtra("isMenu", false);
            historyRole = getIntent().getStringExtra("historyRole");

            // Organisation, branch and contract rows stay visible only for the "user" role.
            if (!historyRole.equals("user")) {
                orgLayout.setVisibility(View.GONE);
                branchLayout.setVisibility(View.GONE);
                contractLayout.setVisibility(View.GONE);
            }

            orgNameET.setText(viewTicketsPOJO.getB2bOrgName());
            branchET.setText(viewTicketsPOJO.getBranchName());
            contractET.setText(viewTicketsPOJO.getContractName());
            ticketIdET.setText(viewTicketsPOJO.getTicketNumber());
            ticketSummaryET.setText(viewTicketsPOJO.getTicketSummary());
            ticketDescriptionET.setText(viewTicketsPOJO.getTicketDescription());
            timerTickerET.setText(viewTicketsPOJO.getTimeTicker());
            dateET.setText(viewTicketsPOJO.getDate());

            raisedByET.setText(viewTicketsPOJO.getRaisedBy());
            resolutionTimeET.setText(viewTicketsPOJO.getResolutionTime());
            // Parsed as HTML, so markup in the assigned-to value is shown formatted rather than as
            // raw tags.
            assignedToET.setText(Html.fromHtml(viewTicketsPOJO.getAssignedTo()));
            departmentET.setText(viewTicketsPOJO.getDepartment());
            ticketTypeET.setText(viewTicketsPOJO.getTicketType());
            priorityET.setText(viewTicketsPOJO.getPriority());
            impactET.setText(viewTicketsPOJO.getImpact());
            statusET.setText(viewTicketsPOJO.getStatus());
            stateET.setText(viewTicketsPOJO.getState());

            List<ViewTicketsPOJO> listComments = viewTicketsPOJO.getListComments();

            // An empty list shows the placeholder, and the loop below adds nothing.
            if (listComments.size() == 0) {
                noCommentsTV.setText(Constants.NO_COMMENTS);
                noCommentsTV.setVisibility(View.VISIBLE);
            }

            // Unlike the history screen, comments here appear in list order and without a date.
            for (ViewTicketsPOJO tempPOJO : listComments) {
                // Authors who do not match the stored userId, ignoring case, get the user bubble;
                // the current user's own comments get the admin bubble.
                if (!userId.toLowerCase().equals(tempPOJO.getNameOfComment().toLowerCase())) {

                    View view = getLayoutInflater().inflate(R.layout.custom_message_user, null);

                    TextView textView = (TextView) view.findViewById(R.id.customMessageUserTextView);
                    TextView userIdTV = (TextView) view.findViewById(R.id.customUserIdTextView);
                    TextView customUserStateTV = (TextView) view.findViewById(R.id.customUserState);

                    userIdTV.setText(tempPOJO.getNameOfComment());
                    textView.setText(tempPOJO.getComment());
                    customUserStateTV.setText(tempPOJO.getState());

                    historyLayout.addView(view);

                } else {
                    View view = getLayoutInflater().inflate(R.layout.custom_message_admin, null);

                    TextView textView = (TextView) view.findViewById(R.id.customMessageAdminTextView);
                    TextView userIdTV = (TextView) view.findViewById(R.id.customAgentIdTextView);
                    TextView customAdminStateTV = (TextView) view.findViewById(R.id.customAdminState);

                    userIdTV.setText(tempPOJO.getNameOfComment());
                    textView.setText(tempPOJO.getComment());
                    customAdminStateTV.setText(tempPOJO.getState());

                    historyLayout.addView(view);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            String trace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(ViewTicketDetailsActivity.this, trace);
        }

        viewHistoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps only show a toast, and no request is built.
                if (!MobileConnectivity.CheckInternet(ViewTicketDetailsActivity.this)) {
                    Toast.makeText(ViewTicketDetailsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                } else {

                    // Paired by index with the values below: token, orgId and the ticket's id from
                    // getTicketId, not the displayed ticket number.
                    paramsKeys = new String[]{"token", "orgId", "ticketId"};

                    paramsValues = new String[]{token, orgId, viewTicketsPOJO.getTicketId()};

                    // A new task instance on every tap, because an AsyncTask instance can be
                    // executed only once.
                    new Synchronize().execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just closes this screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; back only finishes this activity.
        finish();
    }

    /**
     * Runs the history request off the main thread. A progress dialog is shown from onPreExecute
     * until onPostExecute handles the result. The varargs are ignored, and the request data comes
     * from the outer fields.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(ViewTicketDetailsActivity.this, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Rebuilt from scratch each run so the role suffix is never appended twice across
            // repeated taps.
            URL = Constants.HTTP + Constants.DOMAIN;

            if (historyRole.equals("user")) {
                URL += Constants.HISTORY_USER;
            } else if (historyRole.equals("admin")) {
                URL += Constants.HISTORY;
            }

            // Stays null if the call or the parse throws, and onPostExecute treats that as a
            // failure.
            String[] parseService = null;

            try {
                String response = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);
                parseService = CommonParse.pasreResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                String trace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(ViewTicketDetailsActivity.this, trace);
            }

            return parseService;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Dismissed before any branching, so every outcome below clears the dialog.
            CommonProgress.cancelProgress();
            JSONObject jsonObject;

            try {
                if (result != null) {
                    // Slot 0 is a status. "0" shows the contact-admin toast, "1" means slot 1
                    // holds the history payload, and any other value means slot 1 is a JSON object
                    // carrying errorMsg.
                    if (result[0].equals("0")) {
                        Toast.makeText(ViewTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (result[0].equals("1")) {
                        ArrayList<ViewTicketsPOJO> arrayList = PopulateJSON.populateHistoryJson(result[1]);

                        // A non-empty list goes to the history screen as a Serializable extra
                        // under the same "arrayList" key it reads; an empty list only shows the
                        // no-comments toast.
                        if (arrayList.size() > 0) {
                            startActivity(new Intent(ViewTicketDetailsActivity.this, ViewHisotryActivity.class).putExtra("arrayList", arrayList));
                        } else {
                            Toast.makeText(ViewTicketDetailsActivity.this, Constants.NO_COMMENTS, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Non-success, non-"0" replies are expected to carry a JSON body; its
                        // errorMsg text is shown directly to the user.
                        jsonObject = new JSONObject(result[1]);

                        Toast.makeText(ViewTicketDetailsActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null result, from a failed call or parse, gets the same generic message as
                    // status "0".
                    Toast.makeText(ViewTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // JSON errors, a missing errorMsg or a result array shorter than two slots end up
                // here and are reported with the generic message, and the trace is logged.
                Toast.makeText(ViewTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String trace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(ViewTicketDetailsActivity.this, trace);
            }
        }
    }
}
