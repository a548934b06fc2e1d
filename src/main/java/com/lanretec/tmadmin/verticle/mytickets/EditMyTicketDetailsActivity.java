/*
 * Shows one ticket passed in through the launching intent, together with its comment thread, and
 * lets the user pick a new state, write a comment and attach files before submitting everything as
 * one multipart upload. onCreate reads the session values from shared preferences and the intent
 * extras, then draws the comment thread. It also starts the asynchronous state lookup (stateCall)
 * and builds configMap from the cached department configuration, which fills the type, priority
 * and impact spinners. Files picked through ChooseFileFromStorage come back in onActivityResult,
 * are recorded in uploadFileMap and can be dropped again through cancelFile. The submit button
 * runs checkValidation and then callMultipartService, while the history link reuses the shared
 * paramKeys and paramValues fields with the Synchronize task.
 */
package com.lanretec.tmadmin.verticle.mytickets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.ChooseFileFromStorage;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.CommonProgress;
import com.lanretec.tmadmin.utils.Compressor;
import com.lanretec.tmadmin.utils.FileUtil;
import com.lanretec.tmadmin.utils.HideKeyboard;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.ObjectWrapperForBinder;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.UploadData;
import com.lanretec.tmadmin.verticle.common.UploadFileAsyncTask;
import com.lanretec.tmadmin.verticle.common.UploadPOJO;
import com.lanretec.tmadmin.verticle.dashboard.PopulateJSON;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewHisotryActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields that several listeners and two AsyncTask subclasses read and
 * write on the UI thread. Whichever request is built last overwrites paramKeys and paramValues, so
 * every request has to set both fields right before it runs.
 */
public class EditMyTicketDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private String token;
    private String orgId;
    private TextView ticketSummaryTV;
    private TextView ticketDescriptionTV;
    private TextView orgNameTV;
    private TextView contractTV;
    private TextView internalIdTV;
    private TextView internalCommentTV;
    private EditText commentsET;
    private Spinner departmentSpinner;
    private Spinner ticketTypeSpinner;
    private Spinner prioritySpinner;
    private Spinner impactSpinner;
    private ArrayAdapter<String> adapterDept;
    private ArrayAdapter<String> adapterType;
    private ArrayAdapter<String> adapterPriority;
    private ArrayAdapter<String> adapterImpact;
    private TextView viewHistoryTV;
    private CardView mRevealView;
    /**
     * True while the attachment reveal card is invisible. revealAnimation sets it to false as soon
     * as the card opens, but sets it back to true only when the closing animation ends. The back
     * button, touches on the reveal frame and onActivityResult all close the card first whenever
     * this is false.
     */
    private boolean hidden = true;
    /**
     * Name and id of the state sent as "state" and "stateId" on submit. They start from the ticket
     * in the intent, are replaced when the state spinner picks a name found in stateHM, and are
     * cleared to "" when "Please Select" is picked.
     */
    private String state = "";
    private String statesId;
    private LinearLayout historyLayout;
    private TextView userIdTV;
    private TextView userCommentTV;
    private LinearLayout userLayout;
    private LinearLayout internalLayout;
    private LinearLayout attachmentLayout;
    private Button submitButton;
    private FloatingActionButton openTicketFab;
    private Spinner stateSpinner;
    private ArrayAdapter<String> stateAdapter;
    /**
     * Maps each numeric state id from the state lookup to its display name. The state spinner
     * listener searches it by value to turn the chosen name back into an id.
     */
    private HashMap<Integer, String> stateHM;
    /**
     * Names from the state lookup, in response order, which setValuesForState copies into the
     * state spinner.
     */
    private String[] stateCode;
    /**
     * Request parameters for stateCall, kept apart from paramKeys and paramValues so the state
     * lookup can't overwrite an edit or history request.
     */
    private String[] paramKeysForState, paramValuesForState;
    /**
     * Shared by the history request and the submission. In the submission array, index 13 holds
     * the file upload flag, which callMultipartService overwrites in place.
     */
    private String[] paramKeys;
    private String[] paramValues;
    /**
     * Chooses both the endpoint in Synchronize.doInBackground and the success branch in
     * onPostExecute. Values other than "editUser", "editInternal" and "history" post to the bare
     * domain URL.
     */
    private String serviceType;
    /**
     * Department name mapped to a three-element list in a fixed order: ticket type names, priority
     * names, impact names. showSpinner reads them back as get(0), get(1) and get(2).
     */
    private HashMap<String, List<String[]>> configMap;
    /**
     * The department and priority spinner listeners do nothing unless this is true, so
     * programmatic selections made while loading don't reset the dependent spinners.
     */
    private boolean isDataSet = false;
    private RevealFrameLayout revealFrameLayoutt;
    private ImageButton txtIB, pdfIB, docIB, cameraIB, galleryIB;
    /**
     * One-element arrays holding only the prompt text. populateConfigJSON fills slot 0, the
     * department listener uses the type, priority and impact arrays to reset those spinners, and
     * deptArr is replaced by the full department list.
     */
    private String[] deptArr = new String[1];
    private String[] typeArr = new String[1];
    private String[] priorityArr = new String[1];
    private String[] impactArr = new String[1];
    private TextView noCommentsTV;
    /**
     * Extension of the most recently attached file, or "webp" after an image is compressed. It is
     * sent as a single "fileExtension" value even when several files are attached.
     */
    private String fileExtension = "";
    private ViewTicketsPOJO viewTicketsPOJO;
    private String historyRole;
    /**
     * Keyed by the index taken from nextFileIndex. The same number becomes the view id of the
     * attachment row and of its cancel button, which is how a cancel click finds its entry again.
     */
    private HashMap<Integer, UploadPOJO> uploadFileMap;
    // unique key for the next attached file, never reused after a cancel
    private int nextFileIndex = 0;
    /**
     * Set just before setAttachmentLayout is called, which copies it into the new UploadPOJO.
     * Documents get a folder here, and the file is copied into it at submit time. Compressed
     * images set this to null.
     */
    private File myDir;
    /**
     * Path of an already-written compressed image, or null for documents. callMultipartService
     * uploads a non-null path directly and copies the content URI only when this is null.
     */
    private String filePath;
    private boolean isMenu;
    /**
     * "Y" when at least one attachment is sent and "N" otherwise, written into paramValues[13]
     * just before the upload.
     */
    private String fileUploadStatus = "N";
    /**
     * "User" shows the organisation and contract lines and selects the user edit endpoint; any
     * other value selects the internal edit endpoint.
     */
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ticketSummaryTV = (TextView) findViewById(R.id.myTicketSummaryTextView);
        ticketDescriptionTV = (TextView) findViewById(R.id.myTicketDescriptionTextView);
        orgNameTV = (TextView) findViewById(R.id.myTicketOrgNameTextView);
        contractTV = (TextView) findViewById(R.id.myTicketContractTextView);
        commentsET = (EditText) findViewById(R.id.myEnterCommentTextView);
        departmentSpinner = (Spinner) findViewById(R.id.myDepartmentSpinner);
        ticketTypeSpinner = (Spinner) findViewById(R.id.myTicketTypeSpinner);
        prioritySpinner = (Spinner) findViewById(R.id.myPrioritySpinner);
        impactSpinner = (Spinner) findViewById(R.id.myImpactSpinner);
        stateSpinner = (Spinner) findViewById(R.id.ticketDetailsStateDropDown);
        viewHistoryTV = (TextView) findViewById(R.id.editMyTicketViewHistoryTextView);
        userIdTV = (TextView) findViewById(R.id.customUserIdTextView);
        userCommentTV = (TextView) findViewById(R.id.customMessageUserTextView);
        internalIdTV = (TextView) findViewById(R.id.customAgentIdTextView);
        internalCommentTV = (TextView) findViewById(R.id.customMessageAdminTextView);
        noCommentsTV = (TextView) findViewById(R.id.noCommentsTextView);
        mRevealView = (CardView) findViewById(R.id.reveal_items);
        // Hidden at start so the view matches hidden = true; the first revealAnimation call then
        // opens it.
        mRevealView.setVisibility(View.INVISIBLE);
        stateHM = new HashMap<Integer, String>();
        revealFrameLayoutt = (RevealFrameLayout) findViewById(R.id.revealFrameLayout);
        txtIB = (ImageButton) findViewById(R.id.txtImageButton);
        pdfIB = (ImageButton) findViewById(R.id.pdfImageButton);
        docIB = (ImageButton) findViewById(R.id.docImageButton);
        cameraIB = (ImageButton) findViewById(R.id.cameraImageButton);
        galleryIB = (ImageButton) findViewById(R.id.galleryImageButton);
        // The five attachment buttons share the activity's onClick, which dispatches on the view
        // id.
        txtIB.setOnClickListener(this);
        pdfIB.setOnClickListener(this);
        docIB.setOnClickListener(this);
        cameraIB.setOnClickListener(this);
        galleryIB.setOnClickListener(this);
        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        attachmentLayout = (LinearLayout) findViewById(R.id.attachmentViewLayout);
        submitButton = (Button) findViewById(R.id.myTicketSubmitButton);
        openTicketFab = (FloatingActionButton) findViewById(R.id.openTicketFab);
        // The new-ticket button opens OpenTicketsTabsActivity only when MobileConnectivity reports
        // a connection; otherwise it shows a short toast.
        openTicketFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MobileConnectivity.CheckInternet(EditMyTicketDetailsActivity.this)) {
                    Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    Intent openTicketIntent = new Intent(EditMyTicketDetailsActivity.this, OpenTicketsTabsActivity.class);
                    startActivity(openTicketIntent);
                }
            }
        });
        // Session values saved by an earlier login. token and orgId go into every request, and
        // userId decides which bubble layout each comment uses.
        token = SharedPreferencesData.getSharedPrefStringValue(this, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(this, "orgId");
        String userId = SharedPreferencesData.getSharedPrefStringValue(this, "userId");
        // Any exception in this block, such as a null role or a ticket missing from the intent, is
        // written out through CheckSaveLog and skips the remaining setup in the block. The code
        // after the catch still runs.
        try {
            uploadFileMap = new HashMap<>();
            Intent intent = getIntent();
            viewTicketsPOJO = (ViewTicketsPOJO) intent.getSerializableExtra("viewTicketsPOJO");
            historyRole = intent.getStringExtra("historyRole");
            isMenu = intent.getBooleanExtra("isMenu", false);

            role = intent.getStringExtra("role");
            // role is dereferenced without a null check, so an intent without a "role" extra ends
            // up in the catch below.
            if (role.equals("User")) {
                orgNameTV.setVisibility(View.VISIBLE);
                contractTV.setVisibility(View.VISIBLE);
                orgNameTV.setText(spannableText("Organisation : ", viewTicketsPOJO.getB2bOrgName()), TextView.BufferType.SPANNABLE);
                contractTV.setText(spannableText("Contract : ", viewTicketsPOJO.getContractName()), TextView.BufferType.SPANNABLE);
            }

            if (viewTicketsPOJO.getState().toLowerCase().equals(Constants.WFI)) {
            } else if (viewTicketsPOJO.getState().toLowerCase().equals(Constants.WFC)) {
            } else {
            }
            List<ViewTicketsPOJO> listComments = viewTicketsPOJO.getListComments();

            statesId = viewTicketsPOJO.getStateId();
            state = viewTicketsPOJO.getState();

            // An empty comment list shows the NO_COMMENTS text instead of an empty history area.
            if (listComments.size() == 0) {
                noCommentsTV.setText(Constants.NO_COMMENTS);
                noCommentsTV.setVisibility(View.VISIBLE);
            }

            // Comments are split by author using a case-insensitive comparison with the logged-in
            // userId. For example, with userId "Agent7", a comment by "agent7" gets the
            // custom_message_admin layout, while a comment by "cust01" gets custom_message_user.
            // Bubbles are added in list order.
            for (ViewTicketsPOJO tempPOJO : listComments) {
                if (!userId.toLowerCase().equals(tempPOJO.getNameOfComment().toLowerCase())) {
                    View view = getLayoutInflater().inflate(R.layout.custom_message_user, null);
                    TextView textView = (TextView) view.findViewById(R.id.customMessageUserTextView);
                    TextView userIdTV = (TextView) view.findViewById(R.id.customUserIdTextView);
                    TextView customUserStateTV = (TextView) view.findViewById(R.id.customUserState);
                    TextView dateTV = (TextView) view.findViewById(R.id.customUserDateModified);
                    userIdTV.setText(tempPOJO.getNameOfComment());
                    textView.setText(tempPOJO.getComment());
                    customUserStateTV.setText(tempPOJO.getState());
                    dateTV.setText(tempPOJO.getCommentDate());
                    historyLayout.addView(view);
                } else {
                    View view = getLayoutInflater().inflate(R.layout.custom_message_admin, null);
                    TextView textView = (TextView) view.findViewById(R.id.customMessageAdminTextView);
                    TextView userIdTV = (TextView) view.findViewById(R.id.customAgentIdTextView);
                    TextView customAdminStateTV = (TextView) view.findViewById(R.id.customAdminState);
                    TextView dateTV = (TextView) view.findViewById(R.id.customAdminDateModified);
                    userIdTV.setText(tempPOJO.getNameOfComment());
                    textView.setText(tempPOJO.getComment());
                    dateTV.setText(tempPOJO.getCommentDate());
                    customAdminStateTV.setText(tempPOJO.getState());
                    historyLayout.addView(view);
                }
            }
            // spannableText colours the label and the value differently in a single TextView, so
            // BufferType.SPANNABLE keeps the spans.
            ticketSummaryTV.setText(spannableText(Constants.SUMMARY, viewTicketsPOJO.getTicketSummary()), TextView.BufferType.SPANNABLE);
            ticketDescriptionTV.setText(spannableText(Constants.DESCRIPTION, viewTicketsPOJO.getTicketDescription()), TextView.BufferType.SPANNABLE);

            // Any touch on the frame while the card is open starts the closing animation.
            // Returning false leaves the event unconsumed, so the touched view still handles it.
            revealFrameLayoutt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!hidden) {
                        revealAnimation();
                    }
                    return false;
                }
            });

            // Fills the shared paramKeys and paramValues with token, orgId and ticketId, and sets
            // serviceType to "history" before the Synchronize task reads them in the background.
            viewHistoryTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MobileConnectivity.CheckInternet(EditMyTicketDetailsActivity.this)) {
                        Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                    } else {
                        serviceType = "history";
                        paramKeys = new String[]{"token", "orgId", "ticketId"};
                        paramValues = new String[]{token, orgId, viewTicketsPOJO.getTicketId()};
                        new Synchronize().execute();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
        }

        // Starts empty; stateCall fills it later through setValuesForState once the state lookup
        // returns.
        stateAdapter = new ArrayAdapter<String>(EditMyTicketDetailsActivity.this, android.R.layout.simple_list_item_1);
        stateSpinner.setAdapter(stateAdapter);
        // Runs before the spinner listeners below are attached, but the adapter is filled only
        // later in stateCall.onPostExecute, on the UI thread. By then the listener is in place to
        // react to the new first item.
        getStates(token, orgId);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "Please Select" is only tested here and never added by this class. It clears
                // both state fields, so the submission then sends empty state values.
                if (((String) adapterView.getItemAtPosition(i)).equalsIgnoreCase("Please Select")) {
                    statesId = "";
                    state = "";
                } else {
                    // Linear search by value. For example, with stateHM {2:"Open", 5:"Closed"},
                    // picking "Closed" sets statesId to "5" and state to "Closed". If two ids
                    // share a name, the one iterated last wins. A name that isn't found leaves the
                    // previous values unchanged.
                    for (int key : stateHM.keySet()) {
                        //Compare the String in the HashMap

                        if (stateHM.get(key).equals(adapterView.getItemAtPosition(i))) {
                            //Print the key with the value
                            System.out.println("state in the edit : " + key);
                            statesId = Integer.toString(key);

                            Log.d("stae in ", "key state : " + key + " value state : " + stateHM.get(key));
                            state = stateHM.get(key);
                        }
                    }
                }

                Object selectedItem = adapterView.getItemAtPosition(i);
                System.out.println(selectedItem.toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (isDataSet) {
                    // Position 0 is the SELECT_DEPT prompt, which resets the three dependent
                    // spinners to their prompts only. Any other position loads that department's
                    // arrays from configMap. A department missing from configMap would make conf
                    // null here.
                    if (position != 0) {
                        String deptName = adapterDept.getItem(position).toString();
                        List<String[]> conf = configMap.get(deptName);
                        showSpinner(conf.get(0), conf.get(1), conf.get(2), true);
                    } else {
                        showSpinner(typeArr, priorityArr, impactArr, false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ticketTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (isDataSet) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        impactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Checks connectivity before validating, so nothing is built or uploaded while offline.
        // The keyboard is hidden after checkValidation has read the comment text.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                } else {
                    checkValidation();
                    HideKeyboard.hideKeybord(v, EditMyTicketDetailsActivity.this);
                }
            }
        });

        // Shows the ticket's current priority name as a single entry. populateConfigJSON, which
        // runs next, replaces this adapter with the configured lists.
        adapterPriority = new ArrayAdapter<String>(EditMyTicketDetailsActivity.this, android.R.layout.simple_list_item_1);
        adapterPriority.add(viewTicketsPOJO.getPriorityName());
        prioritySpinner.setAdapter(adapterPriority);
        prioritySpinner.setSelection(0);
        // All four classification spinners are disabled, so their values come only from the ticket
        // and the configuration. In this class the user can change only the state, the comment and
        // the attachments.
        departmentSpinner.setEnabled(false);
        ticketTypeSpinner.setEnabled(false);
        impactSpinner.setEnabled(false);
        prioritySpinner.setEnabled(false);

        // The configuration JSON cached in shared preferences. A JSONException during parsing is
        // logged, and the spinners keep whatever adapters they already have.
        String configuration = SharedPreferencesData.getSharedPrefStringValue(EditMyTicketDetailsActivity.this, "configurations");
        try {
            populateConfigJSON(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
        }
    }

    /**
     * Posts the ticket's current stateId together with token and orgId, so the lookup returns the
     * list of states offered for this ticket. When offline, it shows a toast and leaves the state
     * spinner empty.
     */
    private void getStates(String token, String orgId) {
        try {
            if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();

            } else {
                paramKeysForState = new String[]{"token", "orgId", "stateId"};
                paramValuesForState = new String[]{token, orgId, viewTicketsPOJO.getStateId()};
                new stateCall().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(EditMyTicketDetailsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * State lookup task. It blocks the screen with a non-cancelable dialog, posts in the
     * background and fills stateHM and the state spinner on the UI thread.
     */
    private class stateCall extends AsyncTask<String, Void, String[]> {
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(false) and setCanceledOnTouchOutside(false) keep the dialog up until
            // onPostExecute dismisses it, so the user can't interact before the states arrive.
            progressDialog = new ProgressDialog(EditMyTicketDetailsActivity.this);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            String result = null;
            String[] resultArr = null;


            try {

                String URL = Constants.HTTP + Constants.DOMAIN + Constants.STATE_BY_ID;

                // Runs off the UI thread. Any exception is only printed, and resultArr stays null,
                // which onPostExecute reports as a CONTACT_TO_ADMIN toast.
                result = ServiceCall.initializeClient(URL, paramKeysForState, paramValuesForState);

                // As used below, element 0 is a status code, with "1" meaning success, and element
                // 1 is the JSON body.
                resultArr = CommonParse.pasreResponse(result);

            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();

            }
            return resultArr;

        }

        @Override
        protected void onPostExecute(String[] resultData) {
            progressDialog.dismiss();
            progressDialog = null;
            try {
                if (resultData != null) {
                    // Only the status "1" is handled as success; any other code and a null result
                    // both end in the same CONTACT_TO_ADMIN toast.
                    if (resultData[0].equals("1")) {
                        //success
                        Log.d("spinner", "state spinner " + resultData[0]);

                        String strObject = resultData[1];
                        try {
                            JSONObject jsonObject = new JSONObject(strObject);
                            JSONArray jsonArrVal = jsonObject.getJSONArray("states");

                            // Expects a body such as
                            // {"states":[{"stateId":"5","stateMatrixIds":"Closed"}]}. That entry
                            // yields stateHM {5:"Closed"} and stateCode ["Closed"].
                            stateCode = new String[jsonArrVal.length()];
                            for (int i = 0; i < jsonArrVal.length(); i++) {
                                JSONObject objForDetails = jsonArrVal.getJSONObject(i);

                                String stateId = objForDetails.getString("stateId");
                                String stateName = objForDetails.getString("stateMatrixIds");

                                // A non-numeric stateId throws NumberFormatException, which the
                                // catch-all below shows as a toast of the exception text. In that
                                // case the spinner is not filled at all.
                                stateHM.put(Integer.parseInt(stateId), stateName);
                                stateCode[i] = stateName;
                            }
                            setValuesForState(stateCode);
                        } catch (JSONException e) {
                            Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            Toast.makeText(EditMyTicketDetailsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }

                    } else {
                        //error
                        Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Rebuilds the state list with the ticket's current state first, so the spinner opens on it.
     * Entries that match the current state, ignoring case, are skipped to avoid listing it twice.
     * For example, current state "Open" and names ["open","Closed"] give ["Open","Closed"].
     */
    public void setValuesForState(String[] stateNameArr) {
        stateAdapter.clear();
        stateAdapter.add(viewTicketsPOJO.getState());
        for (String item : stateNameArr) {
            if (!item.equalsIgnoreCase(viewTicketsPOJO.getState())) {
                stateAdapter.add(item);
            }

        }
        // Setting the adapter again makes the spinner report its first item. The selection
        // listener then maps the current state name back through stateHM.
        stateSpinner.setAdapter(stateAdapter);
    }

    /**
     * Builds "label value" text with the label in the fixed RGB colour (0,121,107) and the value
     * in gray. Each span covers exactly its own part, from 0 to that part's length.
     */
    private SpannableStringBuilder spannableText(String text, String textValue) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 121, 107)), 0, text.length(), 0);
        str.append(spannableString);

        spannableString = new SpannableString(textValue);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, textValue.length(), 0);
        str.append(spannableString);

        return str;
    }

    /**
     * Checks the spinners in a fixed order (department, type, priority, impact) and then the
     * comment; only the first failing check shows its toast. Each spinner fails while it still
     * shows its prompt constant, which is what initializeAdapter puts at index 0.
     */
    private void checkValidation() {
        String departmentName = departmentSpinner.getSelectedItem().toString();
        if (!departmentName.equals(Constants.SELECT_DEPT)) {
            String ticketTypeName = ticketTypeSpinner.getSelectedItem().toString();
            if (!ticketTypeName.equals(Constants.SELECT_TYPE)) {
                String priorityName = prioritySpinner.getSelectedItem().toString();
                if (!priorityName.equals(Constants.SELECT_PRIORITY)) {
                    String impactName = impactSpinner.getSelectedItem().toString();
                    if (!impactName.equals(Constants.SELECT_IMPACT)) {
                        String getComments = commentsET.getText().toString().trim();
                        // The comment is trimmed first, so input made only of spaces counts as
                        // empty and is rejected.
                        if (!getComments.equals("")) {
                            String URL = Constants.HTTP + Constants.DOMAIN;
                            // Guards against a null extension, so a null value is never sent.
                            if (fileExtension == null) {
                                fileExtension = "";
                            }
                            // Keys and values must stay in the same order, position for position.
                            // Index 13 ("fileUpLoadStatus") is overwritten by callMultipartService
                            // once it knows whether any file is attached. The endpoint path is not
                            // part of URL yet; callMultipartService appends it.
                            paramKeys = new String[]{"token", "orgId", "id", "deptName", "ticketType", "slaId", "priorityId", "priority", "impact", "state", "stateId", "comments", "fileExtension", "fileUpLoadStatus"};
                            paramValues = new String[]{token, orgId, viewTicketsPOJO.getTicketId(), departmentName, ticketTypeName, viewTicketsPOJO.getSlaId(), viewTicketsPOJO.getPriorityId(), priorityName, impactName, state, statesId, getComments, fileExtension, fileUploadStatus};
                            callMultipartService(URL);
                        } else {
                            Toast.makeText(EditMyTicketDetailsActivity.this, Constants.PLEASE_ENTER_COMMENTS, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(EditMyTicketDetailsActivity.this, Constants.PLEASE_SELECT_IMPACT, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditMyTicketDetailsActivity.this, Constants.PLEASE_SELECT_PRIORITY, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(EditMyTicketDetailsActivity.this, Constants.PLEASE_SELECT_TYPE, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EditMyTicketDetailsActivity.this, Constants.PLEASE_SELECT_DEPT, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the edit endpoint from role, turns the attachment map into parallel path and URI
     * arrays, and hands everything to UploadFileAsyncTask. That task's result handling is defined
     * elsewhere.
     */
    private void callMultipartService(String URL) {
        if (role.equals("User")) {//mytickets-edit-user
            URL = URL + Constants.MY_TICKET_EDIT_USER;
        } else {//mytickets-edit-internal
            URL = URL + Constants.MY_TICKET_EDIT_INTERNAL;
        }
        try {
            UploadPOJO uploadPOJO;
            int uploadFilesSize = uploadFileMap.size();
            // paramValues[13] is updated in both branches because checkValidation built the array
            // with the previous fileUploadStatus value.
            if (uploadFilesSize != 0) {//check if the file is selected or not
                fileUploadStatus = "Y";
                paramValues[13] = fileUploadStatus;

                String[] fileNameArr = new String[uploadFilesSize];
                Uri[] uriArr = new Uri[uploadFilesSize];

                int i = 0;
                // Iterates a HashMap, so the files go out in the map's iteration order rather than
                // the order they were attached.
                for (UploadPOJO uploadData : uploadFileMap.values()) {
                    String fileName = uploadData.getFileName();
                    File fileDir = uploadData.getFileDir();
                    Uri uri = uploadData.getUri();
                    String filePath = uploadData.getFilePath();

                    // Compressed images already exist on disk and are sent by path. Documents have
                    // a null path and are first copied from their content URI into the folder
                    // recorded in their UploadPOJO.
                    if (filePath != null) {
                        fileNameArr[i] = filePath;
                        uriArr[i] = uri;
                    } else {
                        File saveFile = FileUtil.checkFileExist(fileDir, fileName);
                        boolean isFile = FileUtil.copyFileStream(saveFile, uri, EditMyTicketDetailsActivity.this);
                        // If the copy fails, slot i in both arrays stays null. i still advances,
                        // so the two arrays stay aligned. With two documents where the second copy
                        // fails, fileNameArr ends up as [path, null].
                        if (isFile) {
                            fileNameArr[i] = saveFile.getPath();
                            uriArr[i] = uri;
                        }
                    }
                    i++;
                }
                // The arrays are always uploadFilesSize long, one slot per map entry.
                uploadPOJO = UploadData.setUploadDataArr(URL, fileNameArr, uriArr, paramKeys, paramValues);

            } else {//if the file is not selected.
                fileUploadStatus = "N";
                paramValues[13] = fileUploadStatus;

                uploadPOJO = UploadData.setUploadDataArr(URL, null, null, paramKeys, paramValues);
            }
            // Failures while preparing the request are only logged, with no message to the user.
            UploadFileAsyncTask uploadFileAsyncTask = new UploadFileAsyncTask(EditMyTicketDetailsActivity.this, uploadPOJO);
            uploadFileAsyncTask.execute();
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.galleryImageButton:
                    ChooseFileFromStorage.browseGallery(this);
                    break;
                case R.id.cameraImageButton:
                    ChooseFileFromStorage.openCamera(this);
                    break;
                case R.id.pdfImageButton:
                    ChooseFileFromStorage.browseFile(this);
                    break;
                case R.id.txtImageButton:
                    ChooseFileFromStorage.browseTxt(this);
                    break;
                case R.id.docImageButton:
                    ChooseFileFromStorage.browseDoc(this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Hide the RevealCardView
        if (!hidden) {
            revealAnimation();
        }
        // Any result other than RESULT_OK, such as a cancelled picker, changes nothing. The card
        // is still closed first.
        if (resultCode == RESULT_OK) {
            // Request codes 6, 2 and 3 are documents. They are recorded with an icon for the type
            // and copied at submit time into the document folder under PARENT_DIR.
            if (requestCode == 6) {
                Uri selectedFileUri = data.getData();
                getFileDetail(selectedFileUri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_document2);
            } else if (requestCode == 2) {//txt
                Uri selectedFileUri = data.getData();
                getFileDetail(selectedFileUri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_text);
            } else if (requestCode == 3) {
                Uri selectedFileUri = data.getData();
                getFileDetail(selectedFileUri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_document2);
            } else if (requestCode == 4) {//gallery
                // Codes 4 (gallery) and 5 (camera) are images. They are turned into a File and
                // compressed before being attached, so they skip the copy step at submit.
                Uri selectedFileUri = data.getData();
                try {
                    //convert it into file
                    File file = FileUtil.from(this, selectedFileUri);
                    //compress the image and display the attachment details
                    customCompressImage(file, selectedFileUri, R.drawable.attach_gallery2);
                } catch (IOException e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, stackTrace);
                }
            } else if (requestCode == 5) {//camera
                // The camera result carries two binder-wrapped extras: a Boolean "isImage" and the
                // captured "imageUri". When isImage is false, nothing is attached.
                boolean isImage = (Boolean) ((ObjectWrapperForBinder) data.getExtras()
                        .getBinder("isImage"))
                        .getData();
                if (isImage) {
                    Uri uri = (Uri) ((ObjectWrapperForBinder) data.getExtras()
                            .getBinder("imageUri"))
                            .getData();
                    try {
                        //convert it into file
                        File file = FileUtil.from(this, uri);
                        //compress the image and display the attachment details
                        customCompressImage(file, uri, R.drawable.attach_camera);
                    } catch (IOException e) {
                        e.printStackTrace();
                        String stackTrace = Log.getStackTraceString(e);
                        CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, stackTrace);
                    }
                }
            }
        }
    }

    /**
     * @param selectedFileUri get the uri of the file in order to get the file name etc.
     * @param filePath        set the file path whose location is saved to memory
     */
    private void getFileDetail(Uri selectedFileUri, String filePath, int picRid) {
        // The extension is updated even when the file turns out to be a duplicate and isn't
        // attached.
        fileExtension = FileUtil.getFileExtension(EditMyTicketDetailsActivity.this, selectedFileUri);
        String filename = FileUtil.getFileName(EditMyTicketDetailsActivity.this, selectedFileUri);
        //create a dir to store the file
        myDir = FileUtil.createDir(filePath);
        // Clearing filePath marks this attachment for copying at submit time, because
        // setAttachmentLayout reads this field, and the one myDir just set, into the new
        // UploadPOJO.
        this.filePath = null;
        // Duplicates are detected by display name only, so two different files with the same name
        // can't both be attached.
        boolean fileAlreadySelected = fileIsAlreadySelected(uploadFileMap, filename);
        if (!fileAlreadySelected) {
            // Post-increment gives keys 0, 1, 2 and so on. If file 1 is cancelled, the next file
            // still gets 3, so keys and view ids never clash with a row that is still shown.
            int index = nextFileIndex++;
            //set the cancellable attach layout for upload.
            setAttachmentLayout(EditMyTicketDetailsActivity.this, index, selectedFileUri, filename, picRid);
        } else {
            Toast.makeText(EditMyTicketDetailsActivity.this, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * function to check if the file is already selected or not.
     *
     * @param uploadFileMap contains all the uri based on the selected files
     * @param filename      filename of the new file that is selected.
     * @return true if file is already selected else false
     */
    private boolean fileIsAlreadySelected(HashMap<Integer, UploadPOJO> uploadFileMap, String filename) {
        // Stops at the first entry whose name matches exactly; case is significant, so "a.pdf" and
        // "A.pdf" count as different files.
        for (Map.Entry<Integer, UploadPOJO> entry : uploadFileMap.entrySet()) {
            UploadPOJO uploadPOJO = entry.getValue();
            String tempFileName = uploadPOJO.getFileName();
            if (tempFileName.equals(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * layout for cancellable attachment layout.
     */
    private void setAttachmentLayout(Context context, int resourceId, Uri selectedFileUri, String filename, int picRid) {
        //create a linear layout.
        LinearLayout attachLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        attachLayout.setLayoutParams(layoutParams);
        // The row wrapper takes the map key as its view id. cancelFile removes this wrapper, not
        // the inflated card inside it.
        attachLayout.setId(resourceId);

        View view = LayoutInflater.from(context).inflate(R.layout.upload_cardview, null);
        TextView fileNameTV = (TextView) view.findViewById(R.id.editTicketFileNameTextView);
        ImageView uploadIV = (ImageView) view.findViewById(R.id.editTicketUploadImageView);
        final ImageButton cancelIB = (ImageButton) view.findViewById(R.id.editTicketCancelUploadImageButton);
        // The cancel button stores the same key as its id; the listener reads it back rather than
        // capturing the parameter.
        cancelIB.setId(resourceId);

        fileNameTV.setText(filename);
        uploadIV.setImageResource(picRid);
        cancelIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = cancelIB.getId();
                cancelFile(index);

            }
        });

        attachLayout.addView(view);
        attachmentLayout.addView(attachLayout);

        // Reads the fields myDir and filePath, not parameters, so callers must set them before
        // this call, as getFileDetail and customCompressImage do.
        UploadPOJO uploadPOJO = new UploadPOJO();
        uploadPOJO.setUri(selectedFileUri);
        uploadPOJO.setFileName(filename);
        uploadPOJO.setUploadView(attachLayout);
        uploadPOJO.setFileDir(myDir);
        uploadPOJO.setFilePath(filePath);

        // Only here does an attachment enter the map, and only after its row is on screen;
        // cancelFile removes both together.
        uploadFileMap.put(resourceId, uploadPOJO);
    }

    /**
     * compress any image using compress utility class with a quality of
     * 100, converts it to webp of at most 640*480 and sets the attachment details.
     *
     * @param actualImage     image taken from gallery/camera
     * @param selectedFileUri image's uri.
     * @param picRid          resource ID of the attachment icon
     */
    public void customCompressImage(File actualImage, Uri selectedFileUri, int picRid) {
        // A null file, which can come from a failed conversion, is ignored without any message.
        if (actualImage != null) {
            try {
                // Scales the image down to fit within 640 by 480 and writes it as WEBP at quality
                // 100 into the public Pictures directory. The resulting path is what gets
                // uploaded.
                File compressedFile = new Compressor.Builder(this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToFile(actualImage);
                if (compressedFile.getPath() != null) {
                    // myDir is null and filePath is set, which tells callMultipartService to
                    // upload the compressed file as-is without copying.
                    myDir = null;
                    filePath = compressedFile.getPath();
                    // The name comes from the original URI, not the compressed file. The duplicate
                    // check and the row label therefore show the picked image's name.
                    String filename = FileUtil.getFileName(EditMyTicketDetailsActivity.this, selectedFileUri);
                    // The extension is forced to "webp" to match the compressed output, whatever
                    // the source format was.
                    fileExtension = "webp";
                    boolean fileAlreadySelected = fileIsAlreadySelected(uploadFileMap, filename);
                    if (!fileAlreadySelected) {
                        int index = nextFileIndex++;
                        //set the cancellable attach layout for upload.
                        setAttachmentLayout(EditMyTicketDetailsActivity.this, index, selectedFileUri, filename, picRid);
                    } else {
                        Toast.makeText(this, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, stackTrace);
            }
        }
    }

    private void populateConfigJSON(String configuration) throws JSONException {
        // Expects
        // {"configurations":[{"departmentName":...,"ticketTypes":[...],"priority":[...],"impact":[...]}]}.
        // A missing key throws JSONException, which onCreate catches and logs.
        JSONObject jsonObject = new JSONObject(configuration);
        JSONArray configurations = jsonObject.getJSONArray("configurations");
        configMap = new HashMap<String, List<String[]>>();

        // One extra slot keeps the prompt at index 0. With departments "IT" and "HR", deptArr
        // becomes [SELECT_DEPT, "IT", "HR"], so spinner position equals department index + 1.
        deptArr = new String[configurations.length() + 1];
        deptArr[0] = Constants.SELECT_DEPT;

        for (int i = 0; i < configurations.length(); i++) {
            JSONArray[] jsonArr = new JSONArray[3];
            jsonObject = configurations.getJSONObject(i);
            String deptName = jsonObject.getString("departmentName");
            // Duplicate department names appear twice in deptArr, but configMap keeps only the
            // later entry's lists.
            deptArr[i + 1] = deptName;

            jsonArr[0] = jsonObject.getJSONArray("ticketTypes");
            jsonArr[1] = jsonObject.getJSONArray("priority");
            jsonArr[2] = jsonObject.getJSONArray("impact");

            String[] ticketTypeNames = new String[jsonArr[0].length()];
            String[] priorityNames = new String[jsonArr[1].length()];
            String[] impactNames = new String[jsonArr[2].length()];

            for (int j = 0; j < jsonArr[0].length(); j++) {
                String thisName = jsonArr[0].getString(j);
                ticketTypeNames[j] = thisName;
            }
            for (int j = 0; j < jsonArr[1].length(); j++) {
                String priorityName = jsonArr[1].getString(j);
                priorityNames[j] = priorityName;
            }
            for (int j = 0; j < jsonArr[2].length(); j++) {
                String impactName = jsonArr[2].getString(j);
                impactNames[j] = impactName;
            }

            // The list order (types, priorities, impacts) must match the conf.get(0..2) calls in
            // showSpinner and in the selection code below.
            List<String[]> conf = new ArrayList<String[]>();
            conf.add(ticketTypeNames);
            conf.add(priorityNames);
            conf.add(impactNames);
            configMap.put(deptName, conf);
        }

        // Replaces the one-element deptArr with the full list, so the department spinner now
        // offers every configured department.
        adapterDept = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, deptArr);
        departmentSpinner.setAdapter(adapterDept);
        // Fills the one-element prompt arrays that the department listener uses to reset the other
        // spinners.
        typeArr[0] = Constants.SELECT_TYPE;
        priorityArr[0] = Constants.SELECT_PRIORITY;
        impactArr[0] = Constants.SELECT_IMPACT;

        // The ticket's own department selects which lists fill the spinners. The code below then
        // preselects the ticket's current values.
        String department = viewTicketsPOJO.getDepartment();
        List<String[]> conf = configMap.get(department);
        try {
            if (conf != null) {
                // showSpinner puts a prompt at index 0 of each adapter, which is why the matches
                // below are selected at i + 1.
                showSpinner(conf.get(0), conf.get(1), conf.get(2), true);
                int i = 0;
                // The outer loop only confirms that the department is a configMap key. The inner
                // loop counts positions in deptArr; with deptArr [prompt, "IT", "HR"], department
                // "HR" selects position 2.
                for (String dept : configMap.keySet()) {
                    if (dept.equals(department)) {
                        for (String item : deptArr) {
                            if (item.equals(department)) {
                                departmentSpinner.setSelection(i);
                            }
                            i++;
                        }
                        break;
                    }
                }
                // For example, types ["Bug","Task"] and ticket type "Task" select position 2. No
                // match leaves the prompt selected, which checkValidation then rejects.
                i = 0;
                for (String item : conf.get(0)) {
                    if (item.equals(viewTicketsPOJO.getTicketType())) {
                        ticketTypeSpinner.setSelection(i + 1);
                        break;
                    }
                    i++;
                }
                i = 0;
                // Compared with getPriority(), while onCreate displayed getPriorityName(). The
                // preselection works only when this value matches a configured priority name.
                for (String item : conf.get(1)) {
                    if (item.equals(viewTicketsPOJO.getPriority())) {
                        prioritySpinner.setSelection(i + 1);
                        break;
                    }
                    i++;
                }
                i = 0;
                for (String item : conf.get(2)) {
                    if (item.equals(viewTicketsPOJO.getImpact())) {
                        impactSpinner.setSelection(i + 1);
                        break;
                    }
                    i++;
                }

            } else {
                // The ticket's department isn't configured, so all three spinners hold only their
                // prompts. This also replaces the priority adapter that onCreate filled with the
                // priority name.
                initializeAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
        }
    }

    private void initializeAdapter() {
        // Creates fresh adapters each time, each holding only its prompt, so entries from an
        // earlier department are never left behind.
        adapterType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        adapterPriority = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        adapterImpact = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

        adapterType.add(Constants.SELECT_TYPE);
        adapterPriority.add(Constants.SELECT_PRIORITY);
        adapterImpact.add(Constants.SELECT_IMPACT);

        ticketTypeSpinner.setAdapter(adapterType);
        prioritySpinner.setAdapter(adapterPriority);
        impactSpinner.setAdapter(adapterImpact);
    }

    private void showSpinner(String[] typeArr, String[] priorityArr, String[] impactArr, boolean show) {
        // Starts from prompt-only adapters. Configured names are then appended after index 0.
        initializeAdapter();

        // When show is false, the arrays passed in are ignored, and the spinners end up with only
        // their prompts.
        if (show) {
            for (String ticketTypeName : typeArr) {
                adapterType.add(ticketTypeName);
            }

            for (String priorityName : priorityArr) {
                adapterPriority.add(priorityName);
            }

            for (String impactName : impactArr) {
                adapterImpact.add(impactName);
            }
        }
        // Setting the adapters again makes the spinners show their first entry, the prompt, until
        // a selection is made.
        ticketTypeSpinner.setAdapter(adapterType);
        prioritySpinner.setAdapter(adapterPriority);
        impactSpinner.setAdapter(adapterImpact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);

        // Returning true shows the inflated upload menu, whose clip item opens or closes the
        // reveal card.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up closes the screen but doesn't return, so the item still reaches
            // super.onOptionsItemSelected.
            finish();
        }

        // The clip item toggles the reveal card; revealAnimation decides the direction from
        // hidden.
        if (id == R.id.action_clip) {
            revealAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void revealAnimation() {
        try {
            // The centre x is the sum of the card's left and right edges and the centre y is its
            // top edge. The radius is the larger of width and height. For a card at left 0, right
            // 600, width 600 and height 300, this gives cx 600 and radius 600.
            int cx = mRevealView.getLeft() + mRevealView.getRight();
            int cy = mRevealView.getTop();
            int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
            // Below API 21, the circular reveal comes from the codetail library with an 800 ms
            // accelerate-decelerate animation. From API 21, the platform animator is used with its
            // default timing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //Using Codetail Library for Circular Reveal Animation below API 21
                SupportAnimator animator =
                        ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(800);

                // The reverse animator runs the same circle backwards and is used for closing.
                SupportAnimator animator_reverse = animator.reverse();
                // When opening, the card is made visible before the animation starts, otherwise
                // the growing circle would have nothing to draw. hidden flips to false at once.
                if (hidden) {
                    mRevealView.setVisibility(View.VISIBLE);
                    animator.start();
                    hidden = false;
                } else {
                    // When closing, hidden becomes true only in onAnimationEnd. Until then,
                    // another call sees hidden as false and starts a second closing animation.
                    animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            mRevealView.setVisibility(View.INVISIBLE);
                            hidden = true;
                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }
                    });
                    animator_reverse.start();
                }

            } else {
                // This is the same open/close logic as above, using the platform circular reveal.
                // Opening runs from radius 0 to radius, and closing runs from radius back to 0.
                if (hidden) {
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                    mRevealView.setVisibility(View.VISIBLE);
                    anim.start();
                    hidden = false;
                } else {
                    Animator anim =
                            android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mRevealView.setVisibility(View.INVISIBLE);
                            hidden = true;

                        }
                    });
                    anim.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, stackTrace);
        }
    }

    private void cancelFile(final int index) {
        //Using appCompat alert dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        // Asks for confirmation before removing an attachment; Cancel leaves both the row and the
        // map entry in place.
        builder.setMessage(Constants.CANCEL_FILE);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //remove the specific layout and drop the file from the upload map.
                UploadPOJO uploadPOJO = uploadFileMap.get(index);
                // index is the map key that setAttachmentLayout stored as the cancel button id, so
                // it finds the matching UploadPOJO and its wrapper view.
                View view = uploadPOJO.getUploadView();
                attachmentLayout.removeView(view);
                // After removal, the file isn't sent. Its key is not handed out again, because
                // nextFileIndex only grows.
                uploadFileMap.remove(index);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reveal card and only finishes the activity when the card is
        // already hidden.
        if (!hidden) {
            revealAnimation();
        } else {
            finish();
        }
    }

    /**
     * Runs the history request, and the edit requests when serviceType names one, using the shared
     * paramKeys and paramValues fields set just before execute().
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared CommonProgress dialog is shown here and cancelled at the start of
            // onPostExecute, so it is closed on every result path.
            CommonProgress.showProgess(EditMyTicketDetailsActivity.this, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] parsedMessage = null;
            try {
                // Maps serviceType to an endpoint suffix. Any other value posts to the bare domain
                // URL.
                if (serviceType.equals("editUser")) {
                    URL = URL + Constants.MY_TICKET_EDIT_USER;
                } else if (serviceType.equals("editInternal")) {
                    URL = URL + Constants.MY_TICKET_EDIT_INTERNAL;
                } else if (serviceType.equals("history")) {
                    // historyRole "user" and "admin" pick different history endpoints. Any other
                    // value, including a missing extra, leaves the bare domain URL. A null
                    // historyRole throws, which the catch below logs, returning null.
                    if (historyRole.equals("user")) {
                        URL = URL + Constants.HISTORY_USER;
                    } else if (historyRole.equals("admin")) {
                        URL = URL + Constants.HISTORY;
                    }
                }
                String response = ServiceCall.initializeClient(URL, paramKeys, paramValues);
                parsedMessage = CommonParse.pasreResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
            }
            return parsedMessage;
        }

        @Override
        protected void onPostExecute(String[] parsedMessage) {
            super.onPostExecute(parsedMessage);
            CommonProgress.cancelProgress();
            try {
                if (parsedMessage != null) {
                    // Status "0" is an error, "1" is success, and any other status is a failure
                    // whose body carries an "errorMsg" shown to the user.
                    if (parsedMessage[0].equals("0")) {//error
                        Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (parsedMessage[0].equals("1")) {//success
                        // Success sets the static isDataChanged flags on ViewTicketsTabsActivity
                        // and MyTicketsActivity. This happens for the history request as well as
                        // for edits.
                        ViewTicketsTabsActivity.isDataChanged = true;
                        MyTicketsActivity.isDataChanged = true;

                        // After an edit, the screen closes. The toast uses this activity as
                        // context and is shown right after finish() is called.
                        if (serviceType.equals("editUser") || serviceType.equals("editInternal")) {
                            finish();
                            Toast.makeText(EditMyTicketDetailsActivity.this, Constants.SUCCESSFULLY_UPDATED, Toast.LENGTH_SHORT).show();
                        } else if (serviceType.equals("history")) {
                            // The history list is passed as the "arrayList" extra to
                            // ViewHisotryActivity. An empty list shows NO_COMMENTS instead of
                            // opening a blank screen.
                            ArrayList<ViewTicketsPOJO> viewTicketsList = PopulateJSON.populateHistoryJson(parsedMessage[1]);
                            if (viewTicketsList.size() > 0) {
                                startActivity(new Intent(EditMyTicketDetailsActivity.this, ViewHisotryActivity.class).putExtra("arrayList", viewTicketsList));
                            } else {
                                Toast.makeText(EditMyTicketDetailsActivity.this, Constants.NO_COMMENTS, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {//failure
                        // A failure body that isn't valid JSON, or that lacks "errorMsg", ends in
                        // the catch below, which shows CONTACT_TO_ADMIN.
                        JSONObject jsonObject = new JSONObject(parsedMessage[1]);
                        String errorMsg = jsonObject.getString("errorMsg");
                        Toast.makeText(EditMyTicketDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any error while handling the result, including parsing the history JSON, is
                // shown as CONTACT_TO_ADMIN and logged through CheckSaveLog.
                Toast.makeText(EditMyTicketDetailsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(EditMyTicketDetailsActivity.this, "" + stackTrace);
            }
        }
    }
}
