/*
 * Builds and submits an internal support ticket from a form whose choices come from a department
 * configuration JSON held in shared preferences. Choosing a department refills the type, priority
 * and impact spinners from that configuration. The attach button opens a reveal panel of pickers,
 * and each picker's result returns to onActivityResult by request code, which records the file in
 * uploadFileMap and adds a removable row to attachmentLayout. Submit checks connectivity,
 * validates the fields in a fixed order and builds parallel key and value arrays.
 * callMultipartService then gathers file paths and starts an UploadFileAsyncTask. The hidden flag
 * tracks the reveal panel, which touches, back presses and picker results close.
 */
package com.lanretec.tmadmin.verticle.openticket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.lanretec.tmadmin.utils.CameraCustom;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.Compressor;
import com.lanretec.tmadmin.utils.FileUtil;
import com.lanretec.tmadmin.utils.HideKeyboard;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.ObjectWrapperForBinder;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.utils.Validation;
import com.lanretec.tmadmin.verticle.common.UploadData;
import com.lanretec.tmadmin.verticle.common.UploadFileAsyncTask;
import com.lanretec.tmadmin.verticle.common.UploadPOJO;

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
import org.json.JSONException;
import org.json.JSONObject;

public class InternalOpenTicketFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private CardView cardView;
    private CheckBox behalfCheckbox;
    private EditText ticketSummaryET, ticketDescriptionET, nameET, emailET, phoneNoET;
    private Button submitButton;
    private Spinner departmentSpinner, ticketTypeSpinner, prioritySpinner, impactSpinner;
    /**
     * Starts as a one-slot placeholder; onCreateView replaces it with one slot per configured
     * department plus a leading prompt at index 0.
     */
    private String[] deptArr = new String[1];
    /**
     * Maps a department name to three arrays in the fixed order ticket types, priorities, impacts,
     * which the department listener reads back by position 0, 1 and 2. A repeated department name
     * keeps only the last entry in the map, while deptArr lists it twice.
     */
    private HashMap<String, List<String[]>> configMap;
    private ArrayAdapter<String> adapterDept;
    private File myDir;
    private CardView mRevealView;
    private RevealFrameLayout revealFrameLayout;
    private LinearLayout attachmentLayout;
    private String token, orgId;
    /**
     * Parallel arrays whose positions must match: key i is sent with value i. Index 12 is
     * fileUploadStatus, which callMultipartService overwrites before sending.
     */
    private String[] paramKeys, paramValues;
    /**
     * Keyed by an index taken from nextFileIndex; the same number is set as the id of the row's
     * cancel button, so cancelFile can find the entry again.
     */
    private HashMap<Integer, UploadPOJO> uploadFileMap;
    // unique key for the next attached file, never reused after a cancel
    private int nextFileIndex = 0;
    /**
     * Handoff to setAttachmentLayout: non-null only for compressed images, where it holds the
     * ready file's path. getFileDetail sets it to null, which makes callMultipartService copy the
     * content at submit time.
     */
    private String filePath;
    /**
     * These one-slot arrays only carry the prompt strings; showSpinner, called with false, adds
     * its own prompts and never reads them.
     */
    private final String[] typeArr = new String[1];
    private final String[] priorityArr = new String[1];
    private final String[] impactArr = new String[1];
    private ImageButton pdfIB, txtIB, docIB, cameraIB, galleryIB;
    /**
     * True while the reveal panel is invisible. Opening clears it at once, but closing sets it
     * again only when the closing animation ends.
     */
    private boolean hidden = true;
    private ArrayAdapter<String> adapterType, adapterPriority, adapterImpact;
    private String action = "";
    /**
     * One value for the whole ticket, so it holds the extension of the attachment picked most
     * recently, even when several files are attached.
     */
    private String fileExtension = "";
    /**
     * Sent as parameter 12 of the request: "Y" when at least one attachment is present, otherwise
     * "N".
     */
    private String fileUploadStatus = "N";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the form, wires every listener and fills the spinners from the saved configuration.
     * The host activity must be an OpenTicketsTabsActivity because of the cast near the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_open_internal_ticket, container, false);
        context = getActivity();

        ticketSummaryET = (EditText) view.findViewById(R.id.openTicketTicketSummaryEditText);
        ticketDescriptionET = (EditText) view.findViewById(R.id.openTicketTicketDescriptionEditText);
        mRevealView = (CardView) view.findViewById(R.id.reveal_items_open_ticket);
        mRevealView.setVisibility(View.INVISIBLE);
        revealFrameLayout = (RevealFrameLayout) view.findViewById(R.id.revealFrameLayoutOpenTicket);
        nameET = (EditText) view.findViewById(R.id.openTicketNameEditText);
        emailET = (EditText) view.findViewById(R.id.openTicketTicketEmailIdEditText);
        phoneNoET = (EditText) view.findViewById(R.id.openTicketPhoneNoEditText);
        departmentSpinner = (Spinner) view.findViewById(R.id.openTicketDepartmentSpinner);
        ticketTypeSpinner = (Spinner) view.findViewById(R.id.openTicketTicketTypeSpinner);
        prioritySpinner = (Spinner) view.findViewById(R.id.openTicketPrioritySpinner);
        impactSpinner = (Spinner) view.findViewById(R.id.openTicketImpactSpinner);
        cardView = (CardView) view.findViewById(R.id.openTicketBehalfCardView);
        behalfCheckbox = (CheckBox) view.findViewById(R.id.openTicketBehalfCheckbox);
        behalfCheckbox.setVisibility(View.VISIBLE);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        txtIB = (ImageButton) view.findViewById(R.id.txtOpenTicketImageButton);
        pdfIB = (ImageButton) view.findViewById(R.id.pdfOpenTicketImageButton);
        docIB = (ImageButton) view.findViewById(R.id.docOpenTicketImageButton);
        cameraIB = (ImageButton) view.findViewById(R.id.cameraOpenTicketImageButton);
        galleryIB = (ImageButton) view.findViewById(R.id.galleryOpenTicketImageButton);
        attachmentLayout = (LinearLayout) view.findViewById(R.id.attachmentViewLayout);

        txtIB.setOnClickListener(this);
        pdfIB.setOnClickListener(this);
        docIB.setOnClickListener(this);
        cameraIB.setOnClickListener(this);
        galleryIB.setOnClickListener(this);

        // Read once when the view is created; they become the first two request parameters.
        token = SharedPreferencesData.getSharedPrefStringValue(context, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context, "orgId");

        // Any exception here, such as configuration JSON that will not parse, is only written to
        // the log file, and the spinners that were not yet given adapters stay unfilled.
        try {
            uploadFileMap = new HashMap<>();
            String configurations = SharedPreferencesData.getSharedPrefStringValue(context, "configurations");
            JSONObject jsonObject = new JSONObject(configurations);
            JSONArray jsonArray = jsonObject.getJSONArray("configurations");
            configMap = new HashMap<String, List<String[]>>();
            // One extra slot holds the prompt, so spinner position i matches configuration entry
            // i-1. With three departments the array has four entries, and picking position 2
            // selects the second department.
            deptArr = new String[jsonArray.length() + 1];
            deptArr[0] = getString(R.string.select_dept);
            JSONArray[] jsonArray1;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray1 = new JSONArray[3];
                jsonObject = jsonArray.getJSONObject(i);
                String deptName = jsonObject.getString("departmentName");
                deptArr[i + 1] = deptName;
                jsonArray1[0] = jsonObject.getJSONArray("ticketTypes");
                jsonArray1[1] = jsonObject.getJSONArray("priority");
                jsonArray1[2] = jsonObject.getJSONArray("impact");
                // These locals hide the fields of the same name; they hold one department's values
                // before being stored in configMap.
                String[] typeArr = new String[jsonArray1[0].length()];
                String[] priorityArr = new String[jsonArray1[1].length()];
                String[] impactArr = new String[jsonArray1[2].length()];
                int j;
                for (j = 0; j < jsonArray1[0].length(); j++) {
                    typeArr[j] = jsonArray1[0].getString(j);
                }
                for (j = 0; j < jsonArray1[1].length(); j++) {
                    priorityArr[j] = jsonArray1[1].getString(j);
                }
                for (j = 0; j < jsonArray1[2].length(); j++) {
                    impactArr[j] = jsonArray1[2].getString(j);
                }
                // The order of these adds fixes the positions that the department listener reads
                // back.
                List<String[]> list = new ArrayList<>();
                list.add(typeArr);
                list.add(priorityArr);
                list.add(impactArr);
                configMap.put(deptName, list);
            }

            adapterDept = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
                    deptArr);
            departmentSpinner.setAdapter(adapterDept);

            //////////empty spinners//////////////
            typeArr[0] = Constants.SELECT_TYPE;
            priorityArr[0] = Constants.SELECT_PRIORITY;
            impactArr[0] = Constants.SELECT_IMPACT;
            showSpinner(typeArr, priorityArr, impactArr, false);
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
        }

        /////////setting onItemSelectedListener to departmentSpinner///////////
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt, so it has no configuration entry. Choosing it resets
                // the three dependent spinners to prompts only.
                if (i != 0) {
                    // The displayed department name is the configMap key, so names must match
                    // exactly.
                    String key = adapterDept.getItem(i).toString();
                    List<String[]> list = configMap.get(key);
                    String[] typeArr = list.get(0);
                    String[] priorityArr = list.get(1);
                    String[] impactArr = list.get(2);
                    showSpinner(typeArr, priorityArr, impactArr, true);
                } else {
                    // Here the names refer to the placeholder fields, because the locals above
                    // exist only inside the if branch.
                    showSpinner(typeArr, priorityArr, impactArr, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A touch anywhere in the frame closes an open panel. Returning false lets the touch
        // continue on to the views beneath.
        revealFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!hidden) {
                    revealAnimation();
                }
                return false;
            }
        });

        behalfCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The card holding the behalf name, email and phone fields is shown only while the
                // box is checked.
                if (b) {
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.GONE);
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fabAttachButton);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revealAnimation();
            }
        });

        mRevealView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!hidden) {
                    revealAnimation();
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and upload run only when a connection is present; otherwise a toast
                // is shown and nothing is sent.
                if (!MobileConnectivity.CheckInternet(context)) {
                    Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                } else {
                    checkValidation();
                    HideKeyboard.hideKeybord(view, context);
                }
            }
        });

        OpenTicketsTabsActivity activity = (OpenTicketsTabsActivity) getActivity();
        // Returning true tells the activity the back press closed the panel and was consumed.
        // Returning false lets normal back handling proceed.
        activity.setOnBackClickListener(new OpenTicketsTabsActivity.InternalOnBackClickListener() {
            @Override
            public boolean onBackClick() {
                boolean value = false;
                if (!hidden) {
                    revealAnimation();
                    value = true;
                }
                return value;
            }
        });

        return view;
    }

    /**
     * Checks, in order, summary, description, department, type, priority and impact, and then the
     * behalf fields when that box is checked. The first failing check shows its toast and nothing
     * is sent. When every check passes it fills paramValues and calls callMultipartService.
     */
    private void checkValidation() {
        String ticketSummary = ticketSummaryET.getText().toString().trim();
        if (!ticketSummary.equals("")) {
            String ticketDesc = ticketDescriptionET.getText().toString().trim();
            if (!ticketDesc.equals("")) {
                try {
                    // The description is sent as a JSON string, so "Printer down" becomes
                    // {"description":"Printer down"}. If building it fails, the plain text is kept
                    // and the error is logged.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("description", ticketDesc);
                    ticketDesc = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
                }
                String selectedDepartment = departmentSpinner.getSelectedItem().toString();
                // Each spinner is checked by comparing its selected text with the matching prompt
                // constant.
                if (!selectedDepartment.equals(Constants.SELECT_DEPT)) {
                    String selectedType = ticketTypeSpinner.getSelectedItem().toString();
                    if (!selectedType.equals(Constants.SELECT_TYPE)) {
                        String selectedPriority = prioritySpinner.getSelectedItem().toString();
                        if (!selectedPriority.equals(Constants.SELECT_PRIORITY)) {
                            String selectedImpact = impactSpinner.getSelectedItem().toString();
                            if (!selectedImpact.equals(Constants.SELECT_IMPACT)) {
                                String name = nameET.getText().toString();
                                String emailId = emailET.getText().toString();
                                String phoneNumber = phoneNoET.getText().toString();
                                String URL = Constants.HTTP + Constants.DOMAIN + Constants.OPEN_TICKET_iNTERNAL;
                                // FileUtil.getFileExtension can leave this null, for example when
                                // nothing has been attached yet, and an empty string is sent
                                // instead.
                                if(fileExtension == null){
                                    fileExtension = "";
                                }
                                paramKeys = new String[]{
                                        "token", "orgId", "ticketSummary",
                                        "ticketDescription", "deptName", "ticketType",
                                        "priority", "impact", "behalfStatus", "behalfOfName",
                                        "behalfOfEmailId", "behalfOfPhoneNumber", "fileUploadStatus",
                                        "fileExtension"
                                };

                                // On behalf of someone else, the name and email must be non-empty,
                                // the email must pass Validation.email and the phone must pass
                                // Validation.validatePhoneNumber. Each check reports "inValid" on
                                // failure.
                                if (behalfCheckbox.isChecked()) {
                                    if (!name.equals("")) {
                                        if (!emailId.equals("")) {
                                            if (!Validation.email(emailId).equals("inValid")) {
                                                if (!Validation.validatePhoneNumber(phoneNumber).equals("inValid")) {
                                                    paramValues = new String[]{
                                                            token, orgId, ticketSummary, ticketDesc, selectedDepartment, selectedType,
                                                            selectedPriority, selectedImpact, "Y", name, emailId, phoneNumber, fileUploadStatus,
                                                            fileExtension
                                                    };
                                                    callMultipartService(URL);
                                                } else {
                                                    Toast.makeText(context, Constants.INVALID_NUMBER, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, Constants.INVALID_EMAIL_ID, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, Constants.PLEASE_ENTER_EMAIL, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, Constants.PLEASE_ENTER_NAME, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Without the behalf box, behalfStatus is "N", but whatever is
                                    // in the name, email and phone fields is still sent unchecked.
                                    paramValues = new String[]{
                                            token, orgId, ticketSummary, ticketDesc, selectedDepartment, selectedType,
                                            selectedPriority, selectedImpact, "N", name, emailId, phoneNumber, fileUploadStatus,
                                            fileExtension
                                    };
                                    callMultipartService(URL);
                                }
                            } else {
                                Toast.makeText(context, Constants.PLEASE_SELECT_IMPACT, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, Constants.PLEASE_SELECT_PRIORITY, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, Constants.PLEASE_SELECT_TYPE, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, Constants.PLEASE_SELECT_DEPT, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, Constants.TICKET_DESCRIPTION_EMPTY, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, Constants.TICKET_SUMMARY_EMPTY, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes an open panel first, whatever the result. Request codes match the ChooseFile
     * launchers: 6 any file, 2 text, 3 document, 4 gallery and 5 camera. Any other code, or a
     * result that is not RESULT_OK, attaches nothing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent result) {
        if (!hidden) {
            revealAnimation();
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            if (requestCode == 6) {
                // Document results are recorded by URI only; their bytes are copied into the
                // document folder later, in callMultipartService.
                uri = result.getData();
                getFileDetail(uri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_document2);
            } else if (requestCode == 2) {
                uri = result.getData();
                getFileDetail(uri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_text);
            } else if (requestCode == 3) {
                uri = result.getData();
                getFileDetail(uri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_document2);
            } else if (requestCode == 4) {
                uri = result.getData();
                // Gallery images are first turned into a local File through FileUtil.from so they
                // can be compressed.
                try {
                    File actualImage = FileUtil.from(context, uri);
                    customCompressImage(actualImage, uri, R.drawable.attach_gallery2);
                } catch (IOException e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(context, stackTrace);
                }
            } else if (requestCode == 5) {
                // The camera activity returns its values wrapped in binder extras. When isImage is
                // false, nothing is attached.
                boolean isImage = (Boolean) ((ObjectWrapperForBinder) result.getExtras().getBinder("isImage")).getData();
                if (isImage) {
                    Uri imageUri = (Uri) ((ObjectWrapperForBinder) result.getExtras().getBinder("imageUri")).getData();
                    try {
                        File actualImage = FileUtil.from(context, imageUri);
                        customCompressImage(actualImage, imageUri, R.drawable.attach_camera);
                    } catch (IOException e) {
                        e.printStackTrace();
                        String stackTrace = Log.getStackTraceString(e);
                        CheckSaveLog.checkToWriteFile(context, stackTrace);
                    }
                }
            }
        }
    }

    /**
     * Prepares an uncompressed attachment: it records the extension and display name, creates the
     * target folder in myDir, and sets filePath to null so the file is copied only at submit time.
     * Both fields must be set before setAttachmentLayout reads them.
     */
    private void getFileDetail(Uri uri, String filePath, int imageResource) {
        fileExtension = FileUtil.getFileExtension(context, uri);
        String filename = FileUtil.getFileName(context, uri);
        myDir = FileUtil.createDir(filePath);
        this.filePath = null;
        if (!fileIsAlreadySelected(uploadFileMap, filename)) {
            // Post-increment gives keys 0, 1, 2 and so on. After the entry with key 1 is
            // cancelled, the next file still gets 3, so keys are never reused.
            int index = nextFileIndex++;
            setAttachmentLayout(context, index, uri, filename, imageResource);
        } else {
            Toast.makeText(context, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A linear scan that compares display names only, so two different files with the same name
     * count as a duplicate.
     */
    private boolean fileIsAlreadySelected(HashMap<Integer, UploadPOJO> uploadFileMap, String filename) {
        boolean value = false;
        for (Map.Entry<Integer, UploadPOJO> map : uploadFileMap.entrySet()) {
            UploadPOJO uploadPOJO = map.getValue();
            if (uploadPOJO.getFileName().equals(filename)) {
                value = true;
                break;
            }
        }
        return value;
    }

    /**
     * Sends each of the five attachment buttons to its picker; the PDF button opens the any-file
     * picker. If a picker cannot be started, the error is logged and a toast is shown.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.txtOpenTicketImageButton:
                    new ChooseFile().browseTxt();
                    break;
                case R.id.docOpenTicketImageButton:
                    new ChooseFile().browseDoc();
                    break;
                case R.id.pdfOpenTicketImageButton:
                    new ChooseFile().browseFile();
                    break;
                case R.id.galleryOpenTicketImageButton:
                    new ChooseFile().browseGallery();
                    break;
                case R.id.cameraOpenTicketImageButton:
                    new ChooseFile().openCamera(context);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
            Toast.makeText(context, Constants.COULD_NOT_ACCESS_FILES, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a row for the file and records its state. The index is used as the id of both the
     * wrapper and the cancel button, so the cancel listener can read the map key back from the
     * button. The current myDir and filePath fields are stored in the entry, so callers must set
     * them first.
     */
    private void setAttachmentLayout(Context context, int resourceId, Uri uri, String fileName, int imageResource) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setId(resourceId);
        // Inflating with a null parent means the card's own root layout params are not applied;
        // the wrapper above supplies width and height instead.
        View uploadView = LayoutInflater.from(context).inflate(R.layout.upload_cardview, null);
        TextView fileNameTV = (TextView) uploadView.findViewById(R.id.editTicketFileNameTextView);
        ImageView uploadIV = (ImageView) uploadView.findViewById(R.id.editTicketUploadImageView);
        final ImageButton cancelIB = (ImageButton) uploadView.findViewById(R.id.editTicketCancelUploadImageButton);
        cancelIB.setId(resourceId);
        fileNameTV.setText(fileName);
        uploadIV.setImageResource(imageResource);
        cancelIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = cancelIB.getId();
                cancelFile(index);
            }
        });
        linearLayout.addView(uploadView);
        attachmentLayout.addView(linearLayout);

        UploadPOJO uploadPOJO = new UploadPOJO();
        uploadPOJO.setUri(uri);
        uploadPOJO.setFileName(fileName);
        uploadPOJO.setUploadView(linearLayout);
        uploadPOJO.setFileDir(myDir);
        uploadPOJO.setFilePath(filePath);

        uploadFileMap.put(resourceId, uploadPOJO);
    }

    /**
     * Each launcher starts a picker with its own request code. Below KitKat it uses
     * ACTION_GET_CONTENT inside a chooser; from KitKat on it uses ACTION_OPEN_DOCUMENT limited to
     * openable content.
     */
    private class ChooseFile {
        public void browseFile() {
            try {
                Intent intent = new Intent();
                intent.setType("*/*");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(intent,
                            "Select a File to Upload"), 6);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 6);
                }
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(context, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses request code 1, which onActivityResult has no branch for.
         */
        public void browsePDF() {
            Intent intent = new Intent();
            intent.setType("application/pdf");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent,
                        "Select PDF"), 1);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }
        }

        public void browseTxt() {
            Intent intent = new Intent();
            intent.setType("text/plain");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent,
                        "Select TXT"), 2);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 2);
            }
        }

        public void browseDoc() {
            Intent intent = new Intent();
            intent.setType("application/msword");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent,
                        "Select DOC"), 3);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3);
            }
        }

        /**
         * Always uses ACTION_GET_CONTENT, whatever the platform version, and returns under code 4.
         */
        public void browseGallery() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 4);
        }

        /**
         * Starts the app's own camera screen; its result arrives under code 5 with binder-wrapped
         * extras.
         */
        public void openCamera(Context context) {
            Intent intent = new Intent(context, CameraCustom.class);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Sets index 12 of paramValues to "Y" or "N", so checkValidation must fill paramValues before
     * calling this. For each attachment it uses the compressed file's path directly, or copies the
     * content into its folder. It then packs everything through UploadData and starts the upload.
     * Any exception is only logged, and no upload starts.
     */
    private void callMultipartService(String URL) {
        try {
            UploadPOJO uploadPOJO;
            int uploadFilesSize = uploadFileMap.size();
            if (uploadFilesSize != 0) {
                fileUploadStatus = "Y";
                paramValues[12] = fileUploadStatus;
                String[] fileNameArr = new String[uploadFilesSize];
                Uri[] uriArr = new Uri[uploadFilesSize];
                // map keys can have gaps after a cancelled attachment
                List<UploadPOJO> uploads = new ArrayList<>(uploadFileMap.values());
                // Files are sent in the iteration order of the HashMap, which need not match the
                // order they were attached.
                for (int i = 0; i < uploadFilesSize; i++) {
                    String fileName = uploads.get(i).getFileName();
                    File fileDir = uploads.get(i).getFileDir();
                    Uri uri = uploads.get(i).getUri();
                    String filePath = uploads.get(i).getFilePath();
                    if (filePath != null) {
                        fileNameArr[i] = filePath;
                        uriArr[i] = uri;
                    } else {
                        // When a copy fails, this slot's name and URI stay null while the upload
                        // still goes ahead.
                        File saveFile = FileUtil.checkFileExist(fileDir, fileName);
                        boolean flag = FileUtil.copyFileStream(saveFile, uri, context);
                        if (flag) {
                            fileNameArr[i] = saveFile.getPath();
                            uriArr[i] = uri;
                        }
                    }
                }
                uploadPOJO = UploadData.setUploadDataArr(URL, fileNameArr, uriArr, paramKeys, paramValues);
            } else {
                fileUploadStatus = "N";
                paramValues[12] = fileUploadStatus;
                uploadPOJO = UploadData.setUploadDataArr(URL, null, null, paramKeys, paramValues);
            }
            // The request itself runs in the AsyncTask, away from this method.
            UploadFileAsyncTask uploadFileAsyncTask = new UploadFileAsyncTask(context, uploadPOJO);
            uploadFileAsyncTask.execute();
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, stackTrace);
        }
    }

    /**
     * Shrinks a picked or captured image to WebP, at most 640 by 480 and quality 100, in the
     * public Pictures folder. It then attaches the result with filePath set to the compressed file
     * and myDir cleared, so no copy is needed at submit time. A null input does nothing, and any
     * failure is logged.
     */
    public void customCompressImage(File actualImage, Uri uri, int imageResource) {
        if (actualImage != null) {
            try {
                File compressedImage = new Compressor.Builder(context)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToFile(actualImage);

                if (compressedImage.getPath() != null) {
                    myDir = null;
                    filePath = compressedImage.getPath();
                    // The duplicate check uses the original image's display name, so the
                    // compressed file is already written even when it is then refused.
                    String filename = FileUtil.getFileName(context, uri);
                    // The extension is forced to "webp" because the compressed file replaces the
                    // original format.
                    fileExtension = "webp";
                    if (!fileIsAlreadySelected(uploadFileMap, filename)) {
                        int index = nextFileIndex++;
                        setAttachmentLayout(context, index, uri, filename, imageResource);
                    } else {
                        Toast.makeText(context, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, stackTrace);
            }
        }
    }

    /**
     * New adapters are built each time, so every refill returns the three spinners to their prompt
     * at position 0. With isDataAvailable false, the arrays are ignored and only the prompts are
     * shown.
     */
    private void showSpinner(String[] typeArr, String[] priorityArr, String[] impactArr, boolean isDataAvailable) {
        adapterType = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
        adapterPriority = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
        adapterImpact = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
        adapterType.add(Constants.SELECT_TYPE);
        adapterPriority.add(Constants.SELECT_PRIORITY);
        adapterImpact.add(Constants.SELECT_IMPACT);
        if (isDataAvailable) {
            for (String string : typeArr) {
                adapterType.add(string);
            }
            for (String string : priorityArr) {
                adapterPriority.add(string);
            }
            for (String string : impactArr) {
                adapterImpact.add(string);
            }
        }
        ticketTypeSpinner.setAdapter(adapterType);
        prioritySpinner.setAdapter(adapterPriority);
        impactSpinner.setAdapter(adapterImpact);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the whole host activity, not just this fragment.
        if (item.getItemId() == android.R.id.home) {
            ((Activity) context).finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the attachment panel with a circular reveal that starts from (left plus right,
     * bottom) and has a radius equal to the larger of width and height. Before Lollipop it uses
     * the codetail library animator and its reverse; from Lollipop on it uses the platform
     * animator. Exceptions are logged only.
     */
    private void revealAnimation() {
        try {
            int cx = (mRevealView.getLeft() + mRevealView.getRight());
            int cy = mRevealView.getBottom();
            int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(800);
                // The reverse animator is created on every call but started only when the panel is
                // open.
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
                            // The panel is hidden, and the flag updated, only after the closing
                            // animation finishes.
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
                Animator anim;
                if (hidden) {
                    anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                    mRevealView.setVisibility(View.VISIBLE);
                    anim.start();
                    hidden = false;
                } else {
                    // Closing runs the same circle from full radius down to 0.
                    anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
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
            CheckSaveLog.checkToWriteFile(context, stackTrace);
        }
    }

    /**
     * Asks before removing an attachment. OK removes both the row and the map entry under that
     * key; Cancel keeps everything. The removed key is never handed out again.
     */
    private void cancelFile(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(Constants.CANCEL_FILE);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                View view = uploadFileMap.get(index).getUploadView();
                attachmentLayout.removeView(view);
                uploadFileMap.remove(index);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Resets the text fields and moves every spinner back to its prompt; attachments in
     * uploadFileMap are left as they are.
     */
    private void clearScreen() {
        ticketDescriptionET.setText("");
        ticketSummaryET.setText("");
        departmentSpinner.setSelection(0);
        ticketTypeSpinner.setSelection(0);
        prioritySpinner.setSelection(0);
        impactSpinner.setSelection(0);
        nameET.setText("");
        emailET.setText("");
        phoneNoET.setText("");
    }

}
