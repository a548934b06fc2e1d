/*
 * Shows an existing ticket that arrives in the launching Intent. The ticket's department, type,
 * priority and impact appear in disabled spinners, and the user can add a comment and file
 * attachments before submitting an update. onCreate fills the form from the ticket and from a
 * configurations JSON kept in shared preferences, and builds a map from each department to its
 * option lists, which feeds the type and impact spinners. Attachments come back through
 * onActivityResult, are stored in uploadFileMap under increasing integer keys and shown as
 * removable cards. Submitting validates the form, fills the shared key and value arrays and passes
 * them with the files to UploadFileAsyncTask. The history link reuses the same arrays with the
 * inner Synchronize task, whose response decides whether to finish, open the history screen or
 * show an error.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class EditTicketActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True while the attachment reveal panel is closed. revealAnimation flips it, setting it back
     * to true only when the closing animation ends. The touch, result and back handlers check it
     * so an open panel is closed first.
     */
    private boolean hidden = true;
    private EditText ticketSummaryET;
    private EditText ticketDescriptionET;
    private EditText orgNameET;
    private EditText branchET;
    private EditText contractET;
    private EditText commentsET;
    private TextView noCommentsTV;
    private TextView viewHistoryTV;
    private Button submitButton;
    private TextView userIdTV;
    private TextView userCommentTV;
    private TextView internalIdTV;
    private TextView internalCommentTV;
    private LinearLayout userLayout;
    private LinearLayout internalLayout;
    private FloatingActionButton openTicketFab;

    private RevealFrameLayout revealFrameLayoutt;
    private ImageButton txtIB, pdfIB, docIB, cameraIB, galleryIB;
    private CardView mRevealView;

    private String token;
    private String orgId;
    private String historyRole;
    /**
     * Parallel arrays: paramValues[i] is sent under paramKeys[i]. checkValidation and the history
     * click each replace both before use. callMultipartService overwrites index 13, the
     * fileUpLoadStatus slot, so the submit key order must keep that key at that position.
     */
    private String[] paramValues;
    private String[] paramKeys;
    /**
     * Picks the endpoint inside Synchronize, and onPostExecute branches on the same value. In this
     * class only the history click sets it, always to "history".
     */
    private String serviceType;

    private Spinner departmentSpinner;
    private Spinner ticketTypeSpinner;
    private Spinner prioritySpinner;
    private Spinner impactSpinner;
    private Spinner contractSpinner;

    private LinearLayout contractLayout;
    private LinearLayout historyLayout;
    private LinearLayout attachmentLayout;

    /**
     * Maps a department name to a three-entry list: ticket types at 0, priorities at 1 and impacts
     * at 2, each copied from the configurations JSON in onCreate.
     */
    private HashMap<String, List<String[]>> configMap;
    private ArrayAdapter<String> adapterDept,adapterContract;
    private ArrayAdapter<String> adapterType;
    private ArrayAdapter<String> adapterPriority;
    private ArrayAdapter<String> adapterImapact;
    /**
     * These start as one-slot arrays. onCreate replaces deptArr with the full department list and
     * writes the placeholder constants into slot 0 of the other three. The department listener
     * passes those three to showSpinner with flag false, so their contents are never added to an
     * adapter.
     */
    private String[] deptArr = new String[1];
    private String[] typeArr = new String[1];
    private String[] priorityArr = new String[1];
    private String[] impactArr = new String[1];

    private CardView priorityCV;
    private CardView impactCV;

    /**
     * Read from the Intent extra "action" near the end of onCreate. callMultipartService matches
     * it against three values to choose the endpoint suffix; any other value leaves the base URL
     * unchanged.
     */
    private String action = "";
    private ViewTicketsPOJO viewTicketsPOJO;
    /**
     * Stays false until the impact spinner reports its first selection. Until then the department
     * listener does nothing, so the values preselected in onCreate are not replaced by fresh
     * adapters.
     */
    private boolean isDataSet = false;
    /**
     * Path of a compressed image, or null for other files. setAttachmentLayout copies it into the
     * new UploadPOJO, so getFileDetail and customCompressImage must set it before calling that
     * method.
     */
    private String filePath;

    /**
     * Holds the extension of the most recently chosen file only ("webp" for compressed images).
     * One value is sent with the request however many files are attached.
     */
    private String fileExtension = "";
    /**
     * Target folder for a non-image attachment. getFileDetail sets it and customCompressImage
     * clears it. It is copied into each UploadPOJO and later used by callMultipartService as the
     * copy destination.
     */
    private File myDir;
    /**
     * "Y" when at least one file is attached at submit time, otherwise "N". callMultipartService
     * rewrites both this field and its slot in paramValues just before uploading.
     */
    private String fileUploadStatus ="N";

    // store each file data to HashMap
    private HashMap<Integer, UploadPOJO> uploadFileMap;
    // unique key for the next attached file, never reused after a cancel
    private int nextFileIndex = 0;

    /**
     * Wires every view, then fills the form from the ViewTicketsPOJO extra and the stored
     * configurations inside one try block. If anything there throws, such as a missing extra or a
     * department absent from configMap, the stack trace is logged and the rest of the block is
     * skipped. The listeners attached after the block are still set in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ticket);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ticketSummaryET = (EditText) findViewById(R.id.editTicketTicketSummaryEditText);
        ticketDescriptionET = (EditText) findViewById(R.id.editTicketTicketDescriptionEditText);
        commentsET = (EditText) findViewById(R.id.editTicketEnterCommentTextView);
        orgNameET = (EditText) findViewById(R.id.editTicketOrgNameEditText);
        branchET = (EditText) findViewById(R.id.editTicketBranchEditText);
        contractET = (EditText) findViewById(R.id.editTicketContractEditText);
        viewHistoryTV = (TextView) findViewById(R.id.editTicketViewHistoryTextView);
        userIdTV = (TextView) findViewById(R.id.customUserIdTextView);
        userCommentTV = (TextView) findViewById(R.id.customMessageUserTextView);
        internalIdTV = (TextView) findViewById(R.id.customAgentIdTextView);
        internalCommentTV = (TextView) findViewById(R.id.customMessageAdminTextView);
        noCommentsTV = (TextView) findViewById(R.id.noCommentsTextView);

        mRevealView = (CardView) findViewById(R.id.reveal_items);
        // Starts invisible so that the first revealAnimation call, made while hidden is true,
        // opens the panel.
        mRevealView.setVisibility(View.INVISIBLE);

        revealFrameLayoutt = (RevealFrameLayout) findViewById(R.id.revealFrameLayout);
        contractLayout = (LinearLayout) findViewById(R.id.contractLayout);
        txtIB = (ImageButton) findViewById(R.id.txtImageButton);
        pdfIB = (ImageButton) findViewById(R.id.pdfImageButton);
        docIB = (ImageButton) findViewById(R.id.docImageButton);
        cameraIB = (ImageButton) findViewById(R.id.cameraImageButton);
        galleryIB = (ImageButton) findViewById(R.id.galleryImageButton);

        txtIB.setOnClickListener(this);
        pdfIB.setOnClickListener(this);
        docIB.setOnClickListener(this);
        cameraIB.setOnClickListener(this);
        galleryIB.setOnClickListener(this);

        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        attachmentLayout = (LinearLayout) findViewById(R.id.attachmentViewLayout);

        departmentSpinner = (Spinner) findViewById(R.id.editTicketDepartmentSpinner);
        ticketTypeSpinner = (Spinner) findViewById(R.id.editTicketTicketTypeSpinner);
        prioritySpinner = (Spinner) findViewById(R.id.editTicketPrioritySpinner);
        impactSpinner = (Spinner) findViewById(R.id.editTicketImpactSpinner);
        contractSpinner = (Spinner) findViewById(R.id.editTicketContractSpinner);
        priorityCV = (CardView) findViewById(R.id.priorityCardView);
        impactCV = (CardView) findViewById(R.id.impactCardView);
        submitButton = (Button) findViewById(R.id.editSubmitButton);
        openTicketFab = (FloatingActionButton)findViewById(R.id.openTicketFab);

        // The floating button opens the new-ticket screen, but only when a connection is
        // available; otherwise it shows a toast.
        openTicketFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MobileConnectivity.CheckInternet(EditTicketActivity.this)) {
                    Toast.makeText(EditTicketActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(EditTicketActivity.this, OpenTicketsTabsActivity.class));
                }
            }
        });

        revealFrameLayoutt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the frame closes an open panel. Returning false lets the touch continue
                // to the views underneath, so the attachment buttons still receive clicks.
                if (!hidden) {
                    revealAnimation();
                }
                return false;
            }
        });

        // token and orgId are kept in fields because every request built in this class sends them
        // first. userId is used only to tell the signed-in user's own comments apart.
        token = SharedPreferencesData.getSharedPrefStringValue(this, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(this, "orgId");
        String userId = SharedPreferencesData.getSharedPrefStringValue(this, "userId");

        // The summary and description are shown but cannot be focused or edited.
        ticketSummaryET.setFocusable(false);
        ticketSummaryET.setClickable(false);

        ticketDescriptionET.setFocusable(false);
        ticketDescriptionET.setClickable(false);

        try {
            uploadFileMap = new HashMap<>();
            String configurations = SharedPreferencesData.getSharedPrefStringValue(this, "configurations");
            historyRole = getIntent().getStringExtra("historyRole");
            viewTicketsPOJO = (ViewTicketsPOJO) getIntent().getSerializableExtra("viewTicketsPOJO");
            // Only the "user" role keeps the contract row visible. A null historyRole throws here
            // and lands in the catch below.
            if (!historyRole.equals("user")) {
                contractLayout.setVisibility(View.GONE);
            }

            // Unassigned tickets hide the priority and impact cards entirely.
            if (viewTicketsPOJO.getState().equals(Constants.UNASSIGNED)){
                priorityCV.setVisibility(View.GONE);
                impactCV.setVisibility(View.GONE);
            }

            List<ViewTicketsPOJO> listComments = viewTicketsPOJO.getListComments();
            // An empty comment list shows the no-comments text; the loop below then adds nothing.
            if (listComments.size()==0){
                noCommentsTV.setText(Constants.NO_COMMENTS);
                noCommentsTV.setVisibility(View.VISIBLE);
            }

            for (ViewTicketsPOJO tempPOJO : listComments) {
                // A comment whose author equals the signed-in userId, ignoring case, uses the
                // custom_message_admin layout; all others use custom_message_user. Each inflated
                // row gets its name, text, date and state and is appended in list order.
                if (userId.toLowerCase().equals(tempPOJO.getNameOfComment().toLowerCase())){
                    View view = getLayoutInflater().inflate(R.layout.custom_message_admin, null);
                    TextView textView = (TextView) view.findViewById(R.id.customMessageAdminTextView);
                    TextView userIdTV = (TextView) view.findViewById(R.id.customAgentIdTextView);
                    TextView dateTV = (TextView) view.findViewById(R.id.customAdminDateModified);
                    TextView customAdminStateTV = (TextView) view.findViewById(R.id.customAdminState);
                    userIdTV.setText(tempPOJO.getNameOfComment());
                    textView.setText(tempPOJO.getComment());
                    dateTV.setText(tempPOJO.getCommentDate());
                    customAdminStateTV.setText(tempPOJO.getState());
                    historyLayout.addView(view);
                }else{
                    View view = getLayoutInflater().inflate(R.layout.custom_message_user, null);
                    TextView textView = (TextView) view.findViewById(R.id.customMessageUserTextView);
                    TextView userIdTV = (TextView) view.findViewById(R.id.customUserIdTextView);
                    TextView dateTV = (TextView) view.findViewById(R.id.customUserDateModified);
                    TextView customUserStateTV = (TextView) view.findViewById(R.id.customUserState);
                    userIdTV.setText(tempPOJO.getNameOfComment());
                    textView.setText(tempPOJO.getComment());
                    dateTV.setText(tempPOJO.getCommentDate());
                    customUserStateTV.setText(tempPOJO.getState());
                    historyLayout.addView(view);
                }
            }

            // Each of these adapters holds a placeholder at position 0 and the ticket's own value
            // at 1, and selecting 1 shows that value. showSpinner replaces the type adapter a
            // little later.
            adapterContract = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
            adapterContract.add("Select Contract");
            adapterContract.add(viewTicketsPOJO.getContractName());
            contractSpinner.setAdapter(adapterContract);
            contractSpinner.setSelection(1);

            adapterPriority = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
            adapterPriority.add("Select Priority");
            adapterPriority.add(viewTicketsPOJO.getPriorityName());
            prioritySpinner.setAdapter(adapterPriority);
            prioritySpinner.setSelection(1);

            adapterType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
            adapterType.add("Select Ticket Type");
            adapterType.add(viewTicketsPOJO.getTicketType());
            ticketTypeSpinner.setAdapter(adapterType);
            ticketTypeSpinner.setSelection(1);

            // All five spinners are disabled, so the submitted selections are the ones preset here
            // rather than user choices.
            contractSpinner.setEnabled(false);
            departmentSpinner.setEnabled(false);
            ticketTypeSpinner.setEnabled(false);
            impactSpinner.setEnabled(false);
            prioritySpinner.setEnabled(false);

            orgNameET.setText(viewTicketsPOJO.getB2bOrgName());
            branchET.setText(viewTicketsPOJO.getBranchName());
            contractET.setText(viewTicketsPOJO.getContractName());
            ticketSummaryET.setText(viewTicketsPOJO.getTicketSummary());
            ticketDescriptionET.setText(viewTicketsPOJO.getTicketDescription());
            // The title shows the ticket number instead of a static screen name.
            getSupportActionBar().setTitle("Ticket Number : " + viewTicketsPOJO.getTicketNumber());

            // Expects an object whose "configurations" array holds entries with departmentName,
            // ticketTypes, priority and impact. deptArr gets one extra slot for the placeholder:
            // with three departments it has length 4, and department i lands at index i + 1.
            JSONObject jsonObject = new JSONObject(configurations);
            JSONArray jsonArray = jsonObject.getJSONArray("configurations");
            configMap = new HashMap<>();
            deptArr = new String[jsonArray.length() + 1];
            deptArr[0] = Constants.SELECT_DEPT;

            for (int i = 0; i < jsonArray.length(); i++) {
                // jsonArray1 holds the three option arrays of one department. jsonObject is reused
                // for the current element.
                JSONArray[] jsonArray1 = new JSONArray[3];
                jsonObject = jsonArray.getJSONObject(i);
                String deptName = jsonObject.getString("departmentName");
                deptArr[i + 1] = deptName;
                jsonArray1[0] = jsonObject.getJSONArray("ticketTypes");
                jsonArray1[1] = jsonObject.getJSONArray("priority");
                jsonArray1[2] = jsonObject.getJSONArray("impact");

                // These locals shadow the fields of the same name, so the fields keep their
                // one-slot arrays while each department's lists go into configMap.
                String[] typeArr = new String[jsonArray1[0].length()];
                String[] priorityArr = new String[jsonArray1[1].length()];
                String[] impactArr = new String[jsonArray1[2].length()];
                for (int j = 0; j < jsonArray1[0].length(); j++) {
                    typeArr[j] = jsonArray1[0].getString(j);
                }
                for (int j = 0; j < jsonArray1[1].length(); j++) {
                    priorityArr[j] = jsonArray1[1].getString(j);
                }
                for (int j = 0; j < jsonArray1[2].length(); j++) {
                    impactArr[j] = jsonArray1[2].getString(j);
                }
                List<String[]> list = new ArrayList<String[]>();
                list.add(typeArr);
                list.add(priorityArr);
                list.add(impactArr);
                // If two entries share a department name, the later one replaces the earlier in
                // configMap, while deptArr keeps both names.
                configMap.put(deptName, list);
            }

            adapterDept = new ArrayAdapter<>(EditTicketActivity.this, android.R.layout.simple_spinner_dropdown_item, deptArr);
            departmentSpinner.setAdapter(adapterDept);

            // Places the placeholder constants in the one-slot field arrays that the department
            // listener uses for the placeholder choice.
            typeArr[0] = Constants.SELECT_TYPE;
            priorityArr[0] = Constants.SELECT_PRIORITY;
            impactArr[0] = Constants.SELECT_IMPACT;

            int count = 0;
            String key = viewTicketsPOJO.getDepartment();
            List<String[]> list = configMap.get(key);

            // Loads the ticket department's types and impacts. A department missing from configMap
            // makes list null, which throws here and skips the rest of the setup.
            showSpinner(list.get(0), list.get(1), list.get(2), true);

            // Finds the ticket's department position in deptArr. The outer loop only confirms the
            // key exists in configMap. Because deptArr starts with the placeholder, count already
            // equals the spinner position: for {placeholder, A, B} and department B the selection
            // becomes 2. The inner loop has no break, so if a name appears twice the last match
            // wins.
            for (String key1 : configMap.keySet()) {
                if (key1.equals(key)) {
                    for (String val : deptArr) {
                        if (val.equals(key)) {
                            departmentSpinner.setSelection(count);
                        }
                        count++;
                    }
                    break;
                }
            }
            count = 0;
            // The type adapter built by showSpinner starts with the placeholder, so a match at
            // array index j is spinner position j + 1. For example, a ticket type equal to the
            // first entry selects position 1. If nothing matches, the spinner keeps the
            // placeholder.
            for (String value : list.get(0)) {
                if (value.equals(viewTicketsPOJO.getTicketType())) {
                    ticketTypeSpinner.setSelection(count + 1);
                    break;
                }
                count++;
            }
            count = 0;
            // Impact uses the same offset rule against the impact list at index 2.
            for (String value : list.get(2)) {
                if (value.equals(viewTicketsPOJO.getImpact())) {
                    impactSpinner.setSelection(count + 1);
                    break;
                }
                count++;
            }

            // A missing "action" extra throws here and is logged. Only openInternalTicket hides
            // the contract row at this point.
            action = getIntent().getStringExtra("action");
            if (action.equals("openInternalTicket")){
                contractLayout = (LinearLayout) findViewById(R.id.contractLayout);
                contractLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Errors are written through CheckSaveLog rather than shown, so a failed setup leaves
            // a partly filled form.
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
        }

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Before isDataSet turns true, selections are ignored. After that, a real
                // department rebuilds the type and impact lists from configMap, and the
                // placeholder (position 0) leaves only placeholders.
                if (isDataSet){
                    if (position != 0) {
                        String key = adapterDept.getItem(position).toString();
                        List<String[]> list = configMap.get(key);
                        showSpinner(list.get(0), list.get(1), list.get(2), true);
                    } else {
                        showSpinner(typeArr, priorityArr, impactArr, false);
                    }
                }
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
                // The first impact callback marks the preset data as settled; from then on
                // department changes rebuild the dependent lists.
                isDataSet = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation. The keyboard is hidden after
                // checkValidation, whether or not validation passed.
                if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                } else {
                    checkValidation();
                    HideKeyboard.hideKeybord(v, EditTicketActivity.this);
                }
            }
        });

        viewHistoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MobileConnectivity.CheckInternet(EditTicketActivity.this)) {
                    Toast.makeText(EditTicketActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                } else {
                    // Overwrites the shared arrays with a three-entry request, replacing any
                    // arrays built by an earlier submit, before starting Synchronize.
                    serviceType = "history";
                    paramKeys = new String[]{"token", "orgId", "ticketId"};
                    paramValues = new String[]{token, orgId, viewTicketsPOJO.getTicketId()};
                    new Synchronize().execute();
                }
            }
        });
    }

    /**
     * Checks the four spinners in the order department, type, priority, impact against their
     * placeholder constants, then requires a non-blank comment. The first failing check shows its
     * toast and stops. On success it builds fourteen parallel keys and values from the selections
     * and the ticket's stored ids, then hands off to callMultipartService.
     */
    private void checkValidation() {
        String selectedDepartment = departmentSpinner.getSelectedItem().toString();
        if (!selectedDepartment.equals(Constants.SELECT_DEPT)) {
            String selectedType = ticketTypeSpinner.getSelectedItem().toString();
            if (!selectedType.equals(Constants.SELECT_TYPE)) {
                String selectedPriority = prioritySpinner.getSelectedItem().toString();
                if (!selectedPriority.equals(Constants.SELECT_PRIORITY)) {
                    String selectedImpact = impactSpinner.getSelectedItem().toString();
                    if (!selectedImpact.equals(Constants.SELECT_IMPACT)) {
                        String getComments = commentsET.getText().toString().trim();
                        if (!getComments.equals("")) {
                            String URL = Constants.HTTP + Constants.DOMAIN;
                            // Replaces a null extension with an empty string so the value array
                            // carries no null.
                            if (fileExtension == null) fileExtension = "";
                            String contractId = viewTicketsPOJO.getContractId();
                            String branchId = viewTicketsPOJO.getBranchId();

                            // The last key, fileUpLoadStatus, sits at index 13.
                            // callMultipartService writes that index directly, so new keys must be
                            // added before it or that index updated.
                            paramKeys = new String[]{"token", "orgId", "branchId", "contractId", "id",
                                    "deptName", "ticketType", "slaId", "priorityId", "priority", "impact",
                                    "comments", "fileExtension", "fileUpLoadStatus"};
                            paramValues = new String[]{token, orgId, branchId, contractId,
                                    viewTicketsPOJO.getTicketId(), selectedDepartment, selectedType,
                                    viewTicketsPOJO.getSlaId(),viewTicketsPOJO.getPriorityId(),selectedPriority,
                                    selectedImpact, getComments, fileExtension, fileUploadStatus};
                            callMultipartService(URL);
                        } else {
                            Toast.makeText(this, Constants.PLEASE_ENTER_COMMENTS, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, Constants.PLEASE_SELECT_IMPACT, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, Constants.PLEASE_SELECT_PRIORITY, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, Constants.PLEASE_SELECT_TYPE, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, Constants.PLEASE_SELECT_DEPT, Toast.LENGTH_SHORT).show();
        }
    }

    // send ticket data and all selected files to server
    private void callMultipartService(String URL) {

        // Appends the endpoint suffix chosen by action. openInternalTicket also hides the contract
        // row. Any other action leaves the base URL unchanged.
        if (action.equals("updateViewUserTicket")) {
            URL = URL + Constants.UPDATE_VIEW_USER_TICKET;
        } else if (action.equals("updateViewInternalTicket")) {
            URL = URL + Constants.UPDATE_VIEW_INTERNAL_TICKET;
        } else if (action.equals("openInternalTicket")){
            URL = URL + Constants.OPEN_INTERNAL_TICKET;
            contractLayout.setVisibility(View.GONE);
        }

        try {
            UploadPOJO uploadPOJO;
            // The attachment count decides between a multipart request with files and a plain one.
            int uploadFilesSize = uploadFileMap.size();
            // check file is selected or not
            if (uploadFilesSize != 0) {
                // Marks the request as carrying files in both the field and slot 13 of the values.
                fileUploadStatus = "Y";
                paramValues[13] = fileUploadStatus;
                // Both arrays are sized to the map. i follows HashMap iteration order, not the
                // order in which files were attached.
                String filePath[] = new String[uploadFilesSize];
                Uri uri[] = new Uri[uploadFilesSize];
                // get selected files details from hashmap
                int i = 0;
                for (UploadPOJO uploadData : uploadFileMap.values()) {
                    String fileName = uploadData.getFileName();
                    File fileDir = uploadData.getFileDir();
                    Uri fileUri = uploadData.getUri();
                    String compressedPath = uploadData.getFilePath();
                    // check whether file is a compressed image
                    if (compressedPath != null){
                        filePath[i] = compressedPath;
                        uri[i] = fileUri;
                    }else{
                        File file = FileUtil.checkFileExist(fileDir, fileName);
                        // copy file from storage to app directory
                        boolean copied = FileUtil.copyFileStream(file, fileUri, this);
                        if (copied) {
                            filePath[i] = file.getPath();
                            uri[i] = fileUri;
                        }
                    }
                    i++;
                }
                // UploadData packs the URL, files and parallel arrays into one UploadPOJO, which
                // UploadFileAsyncTask then sends.
                uploadPOJO = UploadData.setUploadDataArr(URL, filePath, uri, paramKeys, paramValues);
            } else {
                fileUploadStatus = "N";
                paramValues[13] = fileUploadStatus;
                uploadPOJO = UploadData.setUploadDataArr(URL, null, null, paramKeys, paramValues);
            }
            UploadFileAsyncTask uploadFileAsyncTask = new UploadFileAsyncTask(this, uploadPOJO);
            uploadFileAsyncTask.execute();
        } catch (Exception e) {
            // Any error while preparing the request shows the contact-admin toast and is logged,
            // and no upload starts.
            Toast.makeText(this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(this, stackTrace);
        }
    }

    /**
     * Runs one request off the main thread using the activity's serviceType, paramKeys and
     * paramValues, with the shared progress dialog shown from start to end. doInBackground returns
     * the parsed response array, or null if building the URL, the call or the parsing throws.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(EditTicketActivity.this, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] resultArr = null;
            try {
                // Maps serviceType to an endpoint suffix. For history, the role decides: "user"
                // and "admin" get their own endpoints, and any other role leaves the base URL.
                if (serviceType.equals("updateViewUserTicket")) {
                    URL = URL + Constants.UPDATE_VIEW_USER_TICKET;
                } else if (serviceType.equals("updateViewInternalTicket")) {
                    URL = URL + Constants.UPDATE_VIEW_INTERNAL_TICKET;
                } else if (serviceType.equals("updateMyUserTicket")) {
                    URL = URL + Constants.UPDATE_MY_USER_TICKET;
                } else if (serviceType.equals("updateMyInternalTicket")) {
                    URL = URL + Constants.UPDATE_MY_INTERNAL_TICKET;
                } else if (serviceType.equals("openInternalTicket")){
                    URL = URL + Constants.OPEN_INTERNAL_TICKET;
                } else if (serviceType.equals("history")) {
                    if (historyRole.equals("user")){
                    URL = URL + Constants.HISTORY_USER;
                }else if (historyRole.equals("admin")){
                    URL = URL + Constants.HISTORY;
                }
                }
                // ServiceCall sends the keys and values, and CommonParse splits the response.
                // onPostExecute reads index 0 as the status and index 1 as the payload.
                String result = ServiceCall.initializeClient(URL, paramKeys, paramValues);
                resultArr = CommonParse.pasreResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
            }
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed before any branch, including the error paths.
            CommonProgress.cancelProgress();
            try {
                if (s != null) {
                    // A status of "0" and a null result both show the contact-admin toast. "1" is
                    // success. Any other status treats s[1] as JSON and shows its errorMsg field.
                    if (s[0].equals("0")) {
                        Toast.makeText(EditTicketActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (s[0].equals("1")) {
                        // Raises the static isDataChanged flags on both ticket list screens before
                        // acting on the service type.
                        ViewTicketsTabsActivity.isDataChanged = true;
                        MyTicketsActivity.isDataChanged = true;
                        if (serviceType.equals("updateViewUserTicket") || serviceType.equals("updateViewInternalTicket")) {
                            finish();
                            Toast.makeText(EditTicketActivity.this, Constants.SUCCESSFULLY_UPDATED, Toast.LENGTH_SHORT).show();
                        } else if (serviceType.equals("openInternalTicket")) {
                            finish();
                            Toast.makeText(EditTicketActivity.this, Constants.SUCCESSFULLY_SUBMITTED, Toast.LENGTH_SHORT).show();
                        } else if (serviceType.equals("history")) {
                            // The history payload in s[1] is parsed into a list. A non-empty list
                            // is passed in the Intent to the history screen; an empty one shows
                            // the no-comments toast instead.
                            ArrayList<ViewTicketsPOJO> arrayList = PopulateJSON.populateHistoryJson(s[1]);
                            if (arrayList.size() > 0) {
                                startActivity(new Intent(EditTicketActivity.this, ViewHisotryActivity.class).putExtra("arrayList", arrayList));
                            } else {
                                Toast.makeText(EditTicketActivity.this, Constants.NO_COMMENTS, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(s[1]);
                        Toast.makeText(EditTicketActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditTicketActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(EditTicketActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
            }
        }
    }

    /**
     * Builds fresh type, priority and impact adapters, each starting with its placeholder
     * constant. With flag true the given arrays are appended after the placeholder; with flag
     * false only the placeholders remain. Only the type and impact spinners receive the new
     * adapters here, so positions in them are array index + 1. prioritySpinner keeps the adapter
     * set in onCreate.
     */
    private void showSpinner(String[] typeList, String[] priorityList, String[] impactLIst, boolean flag) {
        adapterType = new ArrayAdapter<String>(EditTicketActivity.this, android.R.layout.simple_spinner_dropdown_item);
        adapterPriority = new ArrayAdapter<String>(EditTicketActivity.this, android.R.layout.simple_spinner_dropdown_item);
        adapterImapact = new ArrayAdapter<String>(EditTicketActivity.this, android.R.layout.simple_spinner_dropdown_item);

        adapterType.add(Constants.SELECT_TYPE);
        adapterPriority.add(Constants.SELECT_PRIORITY);
        adapterImapact.add(Constants.SELECT_IMPACT);
        if (flag) {

            for (String val : typeList) {
                adapterType.add(val);
            }
            for (String val : priorityList) {
                adapterPriority.add(val);
            }
            for (String val : impactLIst) {
                adapterImapact.add(val);
            }
        }

        ticketTypeSpinner.setAdapter(adapterType);
        impactSpinner.setAdapter(adapterImapact);
    }

    /**
     * Each attachment button opens a picker through ChooseFileFromStorage, and the result returns
     * to onActivityResult. Errors while launching are logged, not shown.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.galleryImageButton: {
                    ChooseFileFromStorage.browseGallery(EditTicketActivity.this);
                    break;
                }
                case R.id.cameraImageButton: {
                    ChooseFileFromStorage.openCamera(EditTicketActivity.this);
                    break;
                }
                case R.id.pdfImageButton: {
                    ChooseFileFromStorage.browseFile(EditTicketActivity.this);
                    break;
                }
                case R.id.txtImageButton: {
                    ChooseFileFromStorage.browseTxt(EditTicketActivity.this);
                    break;
                }
                case R.id.docImageButton: {
                    ChooseFileFromStorage.browseDoc(EditTicketActivity.this);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(EditTicketActivity.this, "" + stackTrace);
        }
    }

    /**
     * Closes an open panel first, then ignores any result other than RESULT_OK. Storage, text and
     * document picks go straight to getFileDetail with a document folder and an icon. Gallery and
     * camera images are first turned into a File by FileUtil.from and then compressed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (!hidden) {
            revealAnimation();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                // selected file from storage
                Uri uri = result.getData();
                getFileDetail(uri,Constants.PARENT_DIR + Constants.DOC_FOLDER,R.drawable.attach_document2);
            } else if (requestCode == 2) {
                // selected text file
                Uri uri = result.getData();
                getFileDetail(uri,Constants.PARENT_DIR + Constants.DOC_FOLDER,R.drawable.attach_text);
            } else if (requestCode == 3) {
                // selected document file
                Uri uri = result.getData();
                getFileDetail(uri,Constants.PARENT_DIR + Constants.DOC_FOLDER,R.drawable.attach_document2);
            } else if (requestCode == 4) {
                // for gallery image
                Uri uri = result.getData();

                try {
                    File actualImage = FileUtil.from(this, uri);
                    customCompressImage(actualImage, uri, R.drawable.attach_gallery2);
                } catch (IOException e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
                }

            } else if (requestCode == 5) {
                // for camera image
                boolean isImage = (boolean) ((ObjectWrapperForBinder) result.getExtras().getBinder("isImage")).getData();
                if (isImage) {
                    Uri uri = (Uri) ((ObjectWrapperForBinder) result.getExtras().getBinder("imageUri")).getData();
                    try {
                        File actualImage = FileUtil.from(this, uri);
                        customCompressImage(actualImage, uri, R.drawable.attach_camera);
                    } catch (IOException e) {
                        e.printStackTrace();
                        String stackTrace = Log.getStackTraceString(e);
                        CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
                    }
                }
            }
        }
    }

    /**
     * Records a non-image attachment. It stores the extension, creates the target folder in myDir
     * and clears filePath, so the UploadPOJO built by setAttachmentLayout marks the file for
     * copying at submit. A file whose name is already attached is rejected with a toast and uses
     * no index.
     */
    private void getFileDetail(Uri uri, String filepah, int imageResource){
        fileExtension = FileUtil.getFileExtension(EditTicketActivity.this, uri);
        String filename = FileUtil.getFileName(EditTicketActivity.this, uri);
        myDir = FileUtil.createDir(filepah);
        filePath = null;
        if (!fileIsAlreadySelected(uploadFileMap, filename)) {
            // Post-increment: the first file gets key 0 and the next gets 1. Keys of cancelled
            // files are not reused, so a new card never shares an id with a remaining one.
            int index = nextFileIndex++;
            setAttachmentLayout(EditTicketActivity.this, index, uri, filename, imageResource);
        } else {
            Toast.makeText(EditTicketActivity.this, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
        }
    }

    // check file exist or not in hashmap
    private boolean fileIsAlreadySelected(HashMap<Integer, UploadPOJO> uploadFileMap, String filename) {
        // Matches on the file name alone, using exact equality. Two different files with the same
        // name count as a duplicate, and an empty map returns false.
        boolean isExists = false;
        for (Map.Entry<Integer, UploadPOJO> entry : uploadFileMap.entrySet()) {
            UploadPOJO uploadData = entry.getValue();
            if (uploadData.getFileName().equals(filename)) {
                isExists = true;
                break;
            }
        }
        return isExists;
    }

    // set attachment layout for upload files
    private void setAttachmentLayout(Context context, final int index, Uri uri, String filename, int image_id) {
        // The index becomes both the wrapper's view id and the cancel button's id. The cancel
        // listener reads it back from the button to find the map entry.
        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(relativeLayoutParams);
        linearLayout.setId(index);
        View view = LayoutInflater.from(context).inflate(R.layout.upload_cardview, null);
        TextView fileNameTV = (TextView) view.findViewById(R.id.editTicketFileNameTextView);
        final ImageView uploadIV = (ImageView) view.findViewById(R.id.editTicketUploadImageView);
        final ImageButton cancelIB = (ImageButton) view.findViewById(R.id.editTicketCancelUploadImageButton);
        cancelIB.setId(index);
        fileNameTV.setText(filename);
        uploadIV.setImageResource(image_id);
        cancelIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = cancelIB.getId();
                cancelFile(index);
            }
        });
        linearLayout.addView(view);
        attachmentLayout.addView(linearLayout);

        // set data to POJO for storing in hashmap
        UploadPOJO uploadPOJO = new UploadPOJO();
        // Reads the myDir and filePath fields as the caller left them. The wrapper view is stored
        // so cancelFile can remove exactly this card.
        uploadPOJO.setUri(uri);
        uploadPOJO.setFileName(filename);
        uploadPOJO.setUploadView(linearLayout);
        uploadPOJO.setFileDir(myDir);
        uploadPOJO.setFilePath(filePath);
        uploadFileMap.put(index, uploadPOJO);
    }

    // compress image to reduce file size and get compressed path
    public void customCompressImage(File actualImage, Uri uri, int imgId) {
        // A null image does nothing. Compressor scales the image to at most 640 by 480 at quality
        // 100 in WebP format into the public Pictures folder. On success myDir is cleared and
        // filePath is set, so the attachment is sent as the compressed file without a copy.
        if (actualImage != null) {
            try {
                File compressedImage = new Compressor.Builder(this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToFile(actualImage);

                if (compressedImage.getPath() != null) {
                    myDir = null;
                    // get compressed file
                    filePath = compressedImage.getPath();
                    // The duplicate check uses the name from the original Uri, not the compressed
                    // file's name. The extension becomes "webp" even when the image is then
                    // rejected as a duplicate.
                    String filename = FileUtil.getFileName(EditTicketActivity.this, uri);
                    fileExtension = "webp";
                    if (!fileIsAlreadySelected(uploadFileMap, filename)) {
                        int index = nextFileIndex++;
                        setAttachmentLayout(EditTicketActivity.this, index, uri, filename, imgId);
                    } else {
                        Toast.makeText(EditTicketActivity.this, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the upload menu whose clip item toggles the attachment panel.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen and still falls through to the superclass. The clip item
        // returns true after toggling the panel.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_clip) {
            revealAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // animation for opening and closing the upload file layout
    private void revealAnimation() {
        // Toggles the panel with a circular reveal centred at x = getLeft() + getRight(), y =
        // getTop(), with the larger of width and height as the radius. A panel with left 0, right
        // 600, top 100 and size 600 by 400 uses centre (600, 100) and radius 600. Below Lollipop
        // the support animator runs for 800 ms and closing plays its reverse. On both paths,
        // opening sets hidden to false at once, while closing sets it to true only when the
        // animation ends.
        try {
            int cx = mRevealView.getLeft() + mRevealView.getRight();
            int cy = mRevealView.getTop();
            int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SupportAnimator animator =
                        ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(800);
                SupportAnimator animator_reverse = animator.reverse();
                if (hidden) {
                    mRevealView.setVisibility(View.VISIBLE);
                    animator.start();
                    hidden = false;
                } else {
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
                if (hidden) {
                    Animator anim =
                            android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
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
            CheckSaveLog.checkToWriteFile(EditTicketActivity.this, stackTrace);
        }
    }

    /**
     * Asks for confirmation before removing a card. OK removes the card from attachmentLayout and
     * its entry from uploadFileMap; Cancel leaves both unchanged.
     */
    private void cancelFile(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(Constants.CANCEL_FILE);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View view = uploadFileMap.get(index).getUploadView();
                attachmentLayout.removeView(view);
                uploadFileMap.remove(index);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Back first closes an open attachment panel; it finishes the screen only when the panel is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if (!hidden) {
            revealAnimation();
        } else {
            finish();
        }
    }
}
