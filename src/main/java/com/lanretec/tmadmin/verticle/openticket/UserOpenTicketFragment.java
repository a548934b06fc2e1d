/*
 * Builds a form for opening a support ticket on behalf of a user in another organisation, loads
 * the form's choices in a cascade, and posts them with any attached files as one multipart
 * request. Choosing an organisation starts a branch request. The chosen branch, or the
 * organisation itself when it has no branches, drives a contract request that also returns the
 * users, and a chosen contract drives a priority request. Department, type and impact choices come
 * from a configurations JSON kept in shared preferences. Picked files are kept in uploadFileMap,
 * and checkValidation gathers every value into paramKeys/paramValues before callMultipartService
 * sends it.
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
import android.os.AsyncTask;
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
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.CommonProgress;
import com.lanretec.tmadmin.utils.Compressor;
import com.lanretec.tmadmin.utils.FileUtil;
import com.lanretec.tmadmin.utils.HideKeyboard;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.ObjectWrapperForBinder;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.utils.Validation;
import com.lanretec.tmadmin.verticle.common.UploadData;
import com.lanretec.tmadmin.verticle.common.UploadFileAsyncTask;
import com.lanretec.tmadmin.verticle.common.UploadPOJO;
import com.lanretec.tmadmin.verticle.dashboard.BranchPOJO;
import com.lanretec.tmadmin.verticle.dashboard.ContractPOJO;
import com.lanretec.tmadmin.verticle.dashboard.OrganisationPOJO;
import com.lanretec.tmadmin.verticle.dashboard.PopulateJSON;
import com.lanretec.tmadmin.verticle.dashboard.UserPOJO;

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

/**
 * Every spinner with a parallel list keeps a placeholder at position 0, so a selected position p
 * maps to index p - 1 of that list. The pairs are organisationList, branchList, contractList,
 * priorityList with slaList, and userList.
 */
public class UserOpenTicketFragment extends Fragment implements View.OnClickListener {

    private EditText ticketSummaryET, ticketDescriptionET, phoneNoET;
    private Spinner departmentSpinner, ticketTypeSpinner, prioritySpinner, impactSpinner;
    private Spinner orgNameSpinner, branchSpinner, nameSpinner, emailSpinner, contractSpinner;
    private LinearLayout branchLayout, contractLayout;
    private ImageButton txtIB, pdfIB, docIB, cameraIB, galleryIB;
    private LinearLayout attachmentLayout;
    private ArrayAdapter<String> adapterDept, adapterType, adapterImpact;
    private ArrayAdapter<String> adapterContract, adapterPriority, adapterUserName, adapterEmail;
    private ArrayAdapter<String> branchAdapter;
    /**
     * Maps a department name to a three-element list holding its ticket types, priorities and
     * impacts, in that order, as read from the configurations JSON. When a department name
     * repeats, only its last entry is kept.
     */
    private HashMap<String, List<String[]>> configMap;
    private String token;
    private String orgId, b2bOrgId;

    /**
     * Replaced in onCreateView by an array one longer than the department count, with the
     * select-department placeholder at index 0.
     */
    private String[] deptArr = new String[1];
    /**
     * typeArr and impactArr stay one element long. Their only element is set to a placeholder, and
     * they are passed to showSpinner with isDataAvailable false, so their contents are never
     * listed.
     */
    private String[] typeArr = new String[1];
    private String[] impactArr = new String[1];

    /**
     * Shared request parameters that pair up by index. branch(), contract(), setPriority() and
     * checkValidation() each overwrite both arrays, and the async tasks and callMultipartService
     * read them when they run, so each request sends whichever pair was set last.
     */
    private String[] paramKeys, paramValues;
    private Context context;
    private CardView mRevealView;
    private RevealFrameLayout revealFrameLayout;
    /**
     * True while the attachment panel is invisible. It is set false when a reveal starts and set
     * true only when a hide animation ends.
     */
    private boolean hidden = true;
    private TextView behalfTV;
    private CardView cardView;
    /**
     * Holds the extension of the most recent attachment only ("webp" for camera and gallery
     * images). That single value is sent with the ticket however many files are attached.
     */
    private String fileExtension = "";
    private Button submitButton;

    /**
     * Set to "Y" or "N" by callMultipartService, depending on whether uploadFileMap is empty, and
     * written into paramValues[17].
     */
    private String fileUploadStatus = "N";
    private ArrayList<OrganisationPOJO> organisationList = new ArrayList<>();
    private ArrayList<ContractPOJO> contractList = new ArrayList<>();
    private List<ContractPOJO> priorityList = new ArrayList<>();
    private List<String> slaList = new ArrayList<>();
    private List<UserPOJO> userList = new ArrayList<>();
    private ArrayList<BranchPOJO> branchList = new ArrayList<>();
    /**
     * myDir and filePath hand values to setAttachmentLayout. getFileDetail sets myDir to a created
     * folder and filePath to null, while customCompressImage sets myDir to null and filePath to
     * the compressed image. Both must be set just before setAttachmentLayout copies them into the
     * new UploadPOJO.
     */
    private File myDir;
    private String filePath;
    /**
     * Pending attachments, keyed by an int chosen in getFileDetail or customCompressImage. The
     * same int is the view id of the attachment row and of its cancel button, which is how
     * cancelFile finds the entry to remove.
     */
    private HashMap<Integer, UploadPOJO> uploadFileMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_open_ticket, container, false);
        context = getActivity();

        ticketSummaryET = (EditText) view.findViewById(R.id.openTicketTicketSummaryEditText);
        ticketDescriptionET = (EditText) view.findViewById(R.id.openTicketTicketDescriptionEditText);
        phoneNoET = (EditText) view.findViewById(R.id.openTicketPhoneNoEditText);

        revealFrameLayout = (RevealFrameLayout) view.findViewById(R.id.revealFrameLayoutOpenTicket);
        branchLayout = (LinearLayout) view.findViewById(R.id.branchLayout);
        contractLayout = (LinearLayout) view.findViewById(R.id.contractLayout);
        contractLayout.setVisibility(View.VISIBLE);

        behalfTV = (TextView) view.findViewById(R.id.openTicketBehalfTextView);
        behalfTV.setVisibility(View.VISIBLE);

        nameSpinner = (Spinner) view.findViewById(R.id.openTicketNameSpinner);
        emailSpinner = (Spinner) view.findViewById(R.id.openTicketTicketEmailIdSpinner);
        departmentSpinner = (Spinner) view.findViewById(R.id.openTicketDepartmentSpinner);
        ticketTypeSpinner = (Spinner) view.findViewById(R.id.openTicketTicketTypeSpinner);
        prioritySpinner = (Spinner) view.findViewById(R.id.openTicketPrioritySpinner);
        impactSpinner = (Spinner) view.findViewById(R.id.openTicketImpactSpinner);
        branchSpinner = (Spinner) view.findViewById(R.id.openTicketBranchSpinner);
        contractSpinner = (Spinner) view.findViewById(R.id.openTicketContractSpinner);
        orgNameSpinner = (Spinner) view.findViewById(R.id.openTicketOrgNameSpinner);

        mRevealView = (CardView) view.findViewById(R.id.reveal_items_open_ticket);
        mRevealView.setVisibility(View.INVISIBLE);

        cardView = (CardView) view.findViewById(R.id.openTicketBehalfCardView);
        cardView.setVisibility(View.VISIBLE);

        submitButton = (Button) view.findViewById(R.id.submitButton);
        txtIB = (ImageButton) view.findViewById(R.id.txtOpenTicketImageButton);
        pdfIB = (ImageButton) view.findViewById(R.id.pdfOpenTicketImageButton);
        docIB = (ImageButton) view.findViewById(R.id.docOpenTicketImageButton);
        cameraIB = (ImageButton) view.findViewById(R.id.cameraOpenTicketImageButton);
        galleryIB = (ImageButton) view.findViewById(R.id.galleryOpenTicketImageButton);

        txtIB.setOnClickListener(this);
        pdfIB.setOnClickListener(this);
        docIB.setOnClickListener(this);
        cameraIB.setOnClickListener(this);
        galleryIB.setOnClickListener(this);
        attachmentLayout = (LinearLayout) view.findViewById(R.id.attachmentViewLayout);

        // The token and the logged-in organisation's id are sent with every request. The customer
        // organisation chosen in the spinner is tracked separately in b2bOrgId.
        token = SharedPreferencesData.getSharedPrefStringValue(context, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(context, "orgId");
        // Must run after orgNameSpinner and the contract, name and email spinners are bound,
        // because it sets adapters on all four.
        setOrganisation();

        // Starts with only the placeholder. setBranch replaces this adapter once BranchAsync
        // returns branches.
        branchAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        branchAdapter.add("Select");
        branchSpinner.setAdapter(branchAdapter);
        try {
            uploadFileMap = new HashMap<>();
            String configurations = SharedPreferencesData.getSharedPrefStringValue(context, "configurations");

            // The stored JSON is read as {"configurations":[{departmentName, ticketTypes[],
            // priority[], impact[]}, ...]}. Invalid JSON or a missing key throws, is logged, and
            // skips the setAdapter calls below, so the department spinner gets no adapter from
            // this block.
            JSONObject jsonObject = new JSONObject(configurations);
            JSONArray jsonArray = jsonObject.getJSONArray("configurations");

            configMap = new HashMap<>();
            // Example: two departments give a deptArr of length 3, [SELECT_DEPT, first, second],
            // so department position p > 0 reads deptArr[p].
            deptArr = new String[jsonArray.length() + 1];
            deptArr[0] = Constants.SELECT_DEPT;

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONArray[] innerArr = new JSONArray[3];
                jsonObject = jsonArray.getJSONObject(i);

                String deptName = jsonObject.getString("departmentName");
                deptArr[i + 1] = deptName;
                innerArr[0] = jsonObject.getJSONArray("ticketTypes");
                innerArr[1] = jsonObject.getJSONArray("priority");
                innerArr[2] = jsonObject.getJSONArray("impact");

                // These locals shadow the typeArr and impactArr fields inside the loop. The fields
                // are touched only after the loop ends.
                String[] typeArr = new String[innerArr[0].length()];
                String[] priorityArr = new String[innerArr[1].length()];
                String[] impactArr = new String[innerArr[2].length()];

                for (int j = 0; j < innerArr[0].length(); j++)
                    typeArr[j] = innerArr[0].getString(j);

                for (int j = 0; j < innerArr[1].length(); j++)
                    priorityArr[j] = innerArr[1].getString(j);

                for (int j = 0; j < innerArr[2].length(); j++)
                    impactArr[j] = innerArr[2].getString(j);

                List<String[]> list = new ArrayList<String[]>();
                list.add(typeArr);
                list.add(priorityArr);
                list.add(impactArr);
                configMap.put(deptName, list);
            }

            adapterDept = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, deptArr);
            departmentSpinner.setAdapter(adapterDept);
            // These lines refer to the one-element fields again. With isDataAvailable false,
            // showSpinner adds only the placeholders, so type and impact stay empty until a
            // department is chosen.
            typeArr[0] = Constants.SELECT_TYPE;
            impactArr[0] = Constants.SELECT_IMPACT;
            showSpinner(typeArr, impactArr, false);
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
        }



        orgNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                                 {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                         // Any real organisation stores its id in b2bOrgId,
                                                         // which branch() and contract() send. The
                                                         // placeholder clears the branch, contract and
                                                         // priority lists and rebuilds the branch spinner
                                                         // with only "Select". setBranch also makes the
                                                         // branch row visible again.
                                                         if (position > 0) {
                                                             b2bOrgId = organisationList.get(position - 1).getOrgId();
                                                             branch();
                                                         } else {
                                                             branchList.clear();
                                                             contractList.clear();
                                                             priorityList.clear();
                                                             slaList.clear();
                                                             setBranch();
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> parent) {
                                                     }
                                                 }

        );
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                                {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        // A real branch asks for its contracts with
                                                        // requestFrom "contractByBranch". The placeholder
                                                        // clears contracts and priorities and resets the
                                                        // contract spinner to "Select", while the username
                                                        // and email spinners keep their entries.
                                                        if (position > 0) {
                                                            String branchId = branchList.get(position - 1).getId();
                                                            contract(branchId, "contractByBranch");
                                                        } else {
                                                            contractList.clear();
                                                            priorityList.clear();
                                                            slaList.clear();
                                                            setContractSpinner();
                                                        }
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {
                                                    }
                                                }

        );
        contractSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                                  {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                          // A real contract loads its priorities. The
                                                          // placeholder empties priorityList and slaList
                                                          // together, so both stay index-aligned with the
                                                          // priority spinner.
                                                          if (position > 0) {
                                                              String contractId = contractList.get(position - 1).getContractId();
                                                              Log.d("contract : ", "contract spinner : " + contractId);
                                                              setPriority(contractId);
                                                          } else {
                                                              priorityList.clear();
                                                              slaList.clear();
                                                              setPrioritySpinner();
                                                          }
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> parent) {
                                                      }
                                                  }

        );
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                                    {
                                                        @Override
                                                        public void onItemSelected(
                                                                AdapterView<?> parent, View view, int position,
                                                                long id) {
                                                            // Looks up the chosen name in configMap and shows
                                                            // its types (list index 0) and impacts (index 2).
                                                            // The priorities at index 1 are not shown here,
                                                            // because the priority spinner is filled per
                                                            // contract. Position 0 resets both spinners to their
                                                            // placeholders.
                                                            if (position != 0) {
                                                                String key = adapterDept.getItem(position).toString();
                                                                List<String[]> list = configMap.get(key);
                                                                showSpinner(list.get(0), list.get(2), true);
                                                            } else {
                                                                showSpinner(typeArr, impactArr, false);
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> parent) {
                                                        }

                                                    }

        );
        nameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                              {
                                                  @Override
                                                  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                      // The name and email spinners are both built from
                                                      // userList in the same order, so mirroring the
                                                      // position in both listeners keeps each name paired
                                                      // with its own email.
                                                      emailSpinner.setSelection(position);
                                                  }

                                                  @Override
                                                  public void onNothingSelected(AdapterView<?> parent) {
                                                  }
                                              }

        );
        emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                               {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                       nameSpinner.setSelection(position);
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> parent) {
                                                   }
                                               }

        );
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fabAttachButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revealAnimation();
            }
        });

        // Touching the panel or the frame closes an open attachment panel. Returning false leaves
        // the touch unconsumed, so the view still handles it normally.
        mRevealView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hidden) {
                    revealAnimation();
                }
                return false;
            }
        });

        revealFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hidden) {
                    revealAnimation();
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user sees no validation
                // toasts. The keyboard is hidden after checkValidation whether or not an upload
                // started.
                if (!MobileConnectivity.CheckInternet(context))
                    Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                else {
                    checkValidation();
                    HideKeyboard.hideKeybord(v, context);
                }
            }
        });



        // The host must be an OpenTicketsTabsActivity, or the cast throws. The back handler
        // returns true only when it closed the attachment panel, so a back press with the panel
        // open closes the panel instead of leaving the screen.
        assert ((OpenTicketsTabsActivity) getActivity()) != null;
        ((OpenTicketsTabsActivity) getActivity()).setOnBackClickListener(new OpenTicketsTabsActivity.UserOnBackClickListener() {
            @Override
            public boolean onBackClick() {
                boolean isOpenAttach = false;
                if (!hidden) {
                    revealAnimation();
                    isOpenAttach = true;
                }
                return isOpenAttach;
            }
        });

        return view;
    }


    /**
     * Sets the three branch-request parameters and starts BranchAsync. When offline, it only shows
     * a toast, and the branch spinner keeps its previous contents.
     */
    private void branch() {

        if (MobileConnectivity.CheckInternet(context)) {
            paramKeys = new String[]{"token", "orgId", "b2bOrgId"};
            paramValues = new String[]{token, orgId, b2bOrgId};
            new BranchAsync().execute();
        } else
            Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
    }

    /**
     * branchId is empty when called for an organisation without branches. requestFrom is
     * "contractByBranch" when called from the branch spinner and "contractByOrg" when called from
     * BranchAsync after no branches come back.
     */
    private void contract(String branchId, String requestFrom) {
        if (MobileConnectivity.CheckInternet(context)) {
            paramKeys = new String[]{"token", "orgId", "b2bOrgId", "branchId"};
            paramValues = new String[]{token, orgId, b2bOrgId, branchId};
            new ContractAsync().execute(requestFrom);
        } else
            Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();

    }

    /**
     * Fills the organisation spinner from the stored organisations JSON, after a "Select"
     * placeholder. If parsing throws, organisationList keeps its previous contents (empty at
     * first), so only the placeholder shows. It also resets the contract, username and email
     * spinners to their placeholders.
     */
    private void setOrganisation() {
        String organisations = SharedPreferencesData.getSharedPrefStringValue(context, "organisations");
        try {
            organisationList = PopulateJSON.populateOrganisation(organisations);
        } catch (JSONException e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapter.add("Select");
        orgNameSpinner.setAdapter(adapter);
        for (int i = 0; i < organisationList.size(); i++) {
            OrganisationPOJO organisationPOJO = organisationList.get(i);
            adapter.add(organisationPOJO.getOrgName());
            adapter.notifyDataSetChanged();
        }
        setContractSpinner();
        setUserNameSpinner();
        setEmailSpinner();
    }

    /**
     * Builds a new adapter from branchList on every call instead of updating the old one. It also
     * makes the branch row visible, undoing the GONE that BranchAsync sets when an organisation
     * has no branches.
     */
    private void setBranch() {
        branchAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        branchAdapter.add("Select");

        for (BranchPOJO branchPOJO : branchList) {
            branchAdapter.add(branchPOJO.getName());
        }
        branchLayout.setVisibility(View.VISIBLE);
        branchSpinner.setAdapter(branchAdapter);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. The order is
     * organisation, branch (only while its row is visible), contract, summary, description,
     * department, type, priority, impact, username, then email and phone. Only when all checks
     * pass does it build the 19 parameters and call callMultipartService.
     */
    private void checkValidation() {
        // Recomputed from the spinner here instead of read from the field, so it always matches
        // the organisation currently shown.
        String b2bOrgId;
        int position = orgNameSpinner.getSelectedItemPosition();
        if (position > 0) {
            b2bOrgId = organisationList.get(position - 1).getOrgId();
        } else {
            Toast.makeText(context, "Please select organisation.", Toast.LENGTH_SHORT).show();
            return;
        }
        String branchId = "";
        // A hidden branch row means BranchAsync found no branches for this organisation, so
        // branchId stays empty.
        if ((branchLayout.getVisibility() == View.VISIBLE) && (branchSpinner.getSelectedItemPosition() == 0)) {
            Toast.makeText(context, "Please select branch", Toast.LENGTH_SHORT).show();
            return;
        } else if (branchLayout.getVisibility() == View.VISIBLE) {
            branchId = branchList.get(branchSpinner.getSelectedItemPosition() - 1).getId();
        }

        String contractId = "";

        position = contractSpinner.getSelectedItemPosition();
        if (position > 0)
            contractId = contractList.get(position - 1).getContractId();
        else {
            Toast.makeText(context, "Please select contract.", Toast.LENGTH_SHORT).show();
            return;
        }

        String ticketSummary = ticketSummaryET.getText().toString().trim();
        if (ticketSummary.equals("")) {
            Toast.makeText(context, Constants.TICKET_SUMMARY_EMPTY, Toast.LENGTH_SHORT).show();
            return;
        }

        String ticketDescription = ticketDescriptionET.getText().toString().trim();
        if (ticketDescription.equals("")) {
            Toast.makeText(context, Constants.TICKET_DESCRIPTION_EMPTY, Toast.LENGTH_SHORT).show();
            return;
        }

        // The description is sent as a JSON object string; for example, the text abc becomes
        // {"description":"abc"}. If encoding throws, the plain trimmed text is sent instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("description", ticketDescription);
            ticketDescription = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
        }

        // Department, type and impact are checked against their placeholder text, because these
        // values are sent as the selected text itself.
        String departmentName = departmentSpinner.getSelectedItem().toString();
        if (departmentName.equals(Constants.SELECT_DEPT)) {
            Toast.makeText(context, Constants.PLEASE_SELECT_DEPT, Toast.LENGTH_SHORT).show();
            return;
        }

        String ticketType = ticketTypeSpinner.getSelectedItem().toString();
        if (ticketType.equals(Constants.SELECT_TYPE)) {
            Toast.makeText(context, Constants.PLEASE_SELECT_TYPE, Toast.LENGTH_SHORT).show();
            return;
        }

        String slaId = "";
        String priorityId = "";

        // PriorityAsync fills slaList and priorityList together, so position - 1 gives the SLA and
        // priority of the same entry. For example, position 2 reads index 1 of both lists.
        position = prioritySpinner.getSelectedItemPosition();
        if (position > 0) {
            slaId = slaList.get(position - 1);
            priorityId = priorityList.get(position - 1).getPriorityId();
        } else {
            Toast.makeText(context, Constants.PLEASE_SELECT_PRIORITY, Toast.LENGTH_SHORT).show();
            return;
        }

        String impact = impactSpinner.getSelectedItem().toString();
        if (impact.equals(Constants.SELECT_IMPACT)) {
            Toast.makeText(context, Constants.PLEASE_SELECT_IMPACT, Toast.LENGTH_SHORT).show();
            return;
        }

        String userId = "";
        String userName = "";
        String emailId = "";
        String phoneNumber = "";

        // Only the name spinner's position is checked against the placeholder here. The user data
        // is taken from the email spinner's position, which the mirror listeners keep equal to it.
        position = nameSpinner.getSelectedItemPosition();
        if (position <= 0) {
            Toast.makeText(context, "Please select username", Toast.LENGTH_SHORT).show();
            return;
        }
        position = emailSpinner.getSelectedItemPosition();
        if (position > 0) {
            UserPOJO userPOJO = userList.get(position - 1);
            userId = userPOJO.getUserId();
            userName = userPOJO.getUserName();
            emailId = userPOJO.getEmailId();
            phoneNumber = phoneNoET.getText().toString();
            // Any result from validatePhoneNumber other than "inValid" passes, and the raw text is
            // sent untrimmed.
            if (Validation.validatePhoneNumber(phoneNumber).equals("inValid")) {
                Toast.makeText(context, Constants.INVALID_NUMBER, Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            Toast.makeText(context, "Please select email", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Constants.HTTP + Constants.DOMAIN + Constants.OPEN_TICKET_USER;
        // A null fileExtension becomes empty, so its slot in the parameter array is never null.
        if (fileExtension == null)
            fileExtension = "";
        // Index 17 of this array is fileUploadStatus, which callMultipartService overwrites by
        // position. Reordering these keys or values requires changing that index too. behalfStatus
        // is always "Y" from this form.
        paramKeys = new String[]{"token", "orgId", "b2bOrgId", "branchId", "contractId", "ticketSummary", "ticketDescription", "deptName", "ticketType", "slaId", "priority", "impact", "behalfStatus", "b2bUserId", "behalfOfName", "behalfOfEmailId", "behalfOfPhoneNumber", "fileUploadStatus", "fileExtension"};
        // Replaces each newline character in the encoded description string with CR LF before it
        // is sent.
        ticketDescription = ticketDescription.replaceAll("\\n", "\r\n");
        paramValues = new String[]{token, orgId, b2bOrgId, branchId, contractId, ticketSummary, ticketDescription, departmentName, ticketType, slaId, priorityId, impact, "Y", userId, userName, emailId, phoneNumber, fileUploadStatus, fileExtension};
        callMultipartService(url);
    }

    /**
     * Toggles the attachment panel with a circular reveal centred at x = left + right and y =
     * bottom of the panel, using its larger side as the radius. For example, a 300x200 panel at
     * left 0 uses x = 300 and radius 300. Any exception is only logged.
     */
    public void revealAnimation() {
        try {
            int cx = mRevealView.getLeft() + mRevealView.getRight();
            int cy = mRevealView.getBottom();
            int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());

            // Below Lollipop, the codetail library animates over 800 ms and hides the panel by
            // running the reversed animator. From Lollipop up, the platform animator is used,
            // growing from 0 to the radius to show and shrinking from the radius to 0 to hide.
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
                            // hidden becomes true only when the hide animation ends, so a toggle
                            // during hiding starts another hide rather than a reveal.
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
            } else if (hidden) {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                mRevealView.setVisibility(View.VISIBLE);
                anim.start();
                hidden = false;
            } else {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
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

        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, stackTrace);
        }

    }

    /**
     * Requires paramValues to be the 19-element array built by checkValidation, because it writes
     * fileUploadStatus into index 17. With attachments, it builds parallel path and Uri arrays
     * with one slot per map entry, then hands everything to UploadFileAsyncTask.
     */
    private void callMultipartService(String url) {
        UploadPOJO uploadPOJO = null;
        String fileName= null;
        try {
            int uploadFilesSize = uploadFileMap.size();
            if (uploadFilesSize != 0) {
                fileUploadStatus = "Y";
                paramValues[17] = fileUploadStatus;
                String[] fileNameArr = new String[uploadFilesSize];
                Uri[] uriArr = new Uri[uploadFilesSize];
                // keys may have gaps after files were cancelled, so walk the values
                int i = 0;
                for (UploadPOJO upload : uploadFileMap.values()) {
                    fileName = upload.getFileName();
                    File fileDir = upload.getFileDir();
                    Uri uri = upload.getUri();
                    String filePath = upload.getFilePath();
                    // Compressed images already exist on disk at filePath. Other documents are
                    // first copied from their content Uri into a file under their folder, and a
                    // failed copy leaves that slot null in both arrays.
                    if (filePath != null) {
                        fileNameArr[i] = filePath;
                        uriArr[i] = uri;
                    } else {
                        File saveFile = FileUtil.checkFileExist(fileDir, fileName);
                        boolean isCopy = FileUtil.copyFileStream(saveFile, uri, context);
                        if (isCopy) {
                            fileNameArr[i] = saveFile.getPath();
                            uriArr[i] = uri;
                        }
                    }
                    i++;
                }
                uploadPOJO = UploadData.setUploadDataArr(url, fileNameArr, uriArr, paramKeys, paramValues);
            } else {
                fileUploadStatus = "N";
                paramValues[17] = fileUploadStatus;
                uploadPOJO = UploadData.setUploadDataArr(url, null, null, paramKeys, paramValues);
            }

            // The upload runs asynchronously, and nothing here clears uploadFileMap or the form
            // afterwards.
            UploadFileAsyncTask uploadFileAsyncTask = new UploadFileAsyncTask(context, uploadPOJO);
            uploadFileAsyncTask.execute();
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(context, stackTrace);
            // fileName holds the display name of the last attachment reached before the
            // failure, or null when there were none.
            Toast.makeText(context, "File not found : " + fileName, Toast.LENGTH_LONG).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {

        // Closes the attachment panel first, then ignores any result other than RESULT_OK. The
        // request codes match ChooseFile: 6 for any file (also used by the PDF button), 2 for
        // text, 3 for Word documents, 4 for a gallery image and 5 for the camera.
        if (!hidden) {
            revealAnimation();
        }
        if (resultcode == Activity.RESULT_OK) {
            Uri uri;
            // Documents go through getFileDetail with a folder under PARENT_DIR + DOC_FOLDER and
            // an icon for their attachment row.
            if (requestcode == 6) {
                uri = data.getData();
                getFileDetail(uri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_document2);
            } else if (requestcode == 2) {
                uri = data.getData();
                getFileDetail(uri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_text);
            } else if (requestcode == 3) {
                uri = data.getData();
                getFileDetail(uri, Constants.PARENT_DIR + Constants.DOC_FOLDER, R.drawable.attach_document2);
            } else if (requestcode == 4) {
                // Gallery images are turned into a File and compressed before being listed. An
                // IOException here is logged, and the image is not listed.
                uri = data.getData();
                try {
                    File actualImage = FileUtil.from(context, uri);
                    customCompressImage(actualImage, uri, R.drawable.attach_gallery2);
                } catch (IOException e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(context, stackTrace);
                }

            } else if (requestcode == 5) {

                // The camera activity returns its values through binders wrapped in
                // ObjectWrapperForBinder: a boolean "isImage" and, only when it is true, the image
                // Uri.
                boolean isImage = (boolean) ((ObjectWrapperForBinder) data.getExtras().getBinder("isImage")).getData();
                if (isImage) {
                    uri = (Uri) ((ObjectWrapperForBinder) data.getExtras().getBinder("imageUri")).getData();
                    try {
                        File actualImage = FileUtil.from(context, uri);
                        customCompressImage(actualImage, uri, R.drawable.attach_camera);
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
     * Scales the image to at most 640x480 and writes it as WEBP at quality 100 into the public
     * Pictures folder. It then lists the image under the picked Uri's display name. A null
     * actualImage is skipped without a message, and failures are logged.
     */
    public void customCompressImage(File actualImage, Uri uri, int imageResource) {
        if (actualImage != null) {
            try {
                File compressedImage = new Compressor.Builder(context)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToFile(actualImage);
                if (compressedImage.getPath() != null) {
                    // Sets the fields that setAttachmentLayout reads: no folder, and the
                    // compressed file as the path to upload.
                    myDir = null;
                    filePath = compressedImage.getPath();
                    String filename = FileUtil.getFileName(context, uri);
                    fileExtension = "webp";
                    if (!fileIsAlreadySelected(uploadFileMap, filename)) {
                        // Starts at the map size and steps past taken keys. For example, keys {0,
                        // 2} after cancelling 1 give size 2, and since 2 is taken, 3 is used. Keys
                        // {0, 1} after cancelling 2 reuse 2.
                        int index = uploadFileMap.size();
                        while (uploadFileMap.containsKey(index))
                            index++;
                        setAttachmentLayout(context, index, uri, filename, imageResource);
                    } else
                        Toast.makeText(context, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, stackTrace);
            }
        }
    }

    /**
     * Records the extension, display name and a created folder for a picked document. It clears
     * filePath so callMultipartService copies from the Uri later, and it lists the file unless a
     * file with the same display name is already attached.
     */
    private void getFileDetail(Uri uri, String filePath, int imageresource) {
        fileExtension = FileUtil.getFileExtension(context, uri);
        String filename = FileUtil.getFileName(context, uri);
        myDir = FileUtil.createDir(filePath);
        this.filePath = null;
        if (!fileIsAlreadySelected(uploadFileMap, filename)) {
            int index = uploadFileMap.size();
            while (uploadFileMap.containsKey(index))
                index++;
            setAttachmentLayout(context, index, uri, filename, imageresource);
        } else
            Toast.makeText(context, Constants.FILE_ALREADY_SELECTED, Toast.LENGTH_SHORT).show();
    }

    /**
     * Duplicates are judged by display name only, so two different files with the same name count
     * as one. An empty map returns false.
     */
    private boolean fileIsAlreadySelected(HashMap<Integer, UploadPOJO> uploadFileMap, String filename) {
        for (Map.Entry<Integer, UploadPOJO> map : uploadFileMap.entrySet()) {
            UploadPOJO uploadPOJO = map.getValue();
            if (uploadPOJO.getFileName().equals(filename))
                return true;

        }
        return false;
    }

    /**
     * Fetches the contracts and users for whatever paramKeys/paramValues hold when it runs. A
     * failed request or parse returns null, which onPostExecute shows as the contact-admin toast.
     */
    private class ContractAsync extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context, "Loading contracts...");
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String URL = Constants.HTTP + Constants.DOMAIN;
            URL = URL + Constants.SERVICE_BRANCH_CONTRACT;
            String[] resultArr = null;
            try {
                String response = ServiceCall.initializeClient(URL, paramKeys, paramValues);
                resultArr = CommonParse.pasreResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
            }
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                // A result[0] of "0" shows the contact-admin toast, and "1" is success with the
                // payload in result[1]. Any other code is read as a JSON object carrying errorMsg.
                // A parse failure there is caught and shown as contact-admin.
                if (result != null) {
                    if (result[0].equals("0"))
                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    else if (result[0].equals("1"))
                        populateContract(result[1]);
                    else {
                        JSONObject jsonObject = new JSONObject(result[1]);
                        Toast.makeText(context, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
            }
        }
    }

    /**
     * Each of these resets creates a fresh adapter holding only its placeholder, so old entries
     * disappear even though the matching list fields are cleared elsewhere.
     */
    private void setContractSpinner() {
        adapterContract = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapterContract.add("Select");
        contractSpinner.setAdapter(adapterContract);
    }

    private void setPrioritySpinner() {
        adapterPriority = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapterPriority.add(Constants.SELECT_PRIORITY);
        prioritySpinner.setAdapter(adapterPriority);
    }

    private void setUserNameSpinner() {
        adapterUserName = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapterUserName.add("*Select Username");
        nameSpinner.setAdapter(adapterUserName);
    }

    private void setEmailSpinner() {
        adapterEmail = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapterEmail.add("*Select Email");
        emailSpinner.setAdapter(adapterEmail);
    }

    /**
     * Clears contracts and users and resets their three spinners before refilling, so adapter
     * position p > 0 always matches list index p - 1. A null "contracts" or "users" key leaves
     * that part empty.
     */
    private void populateContract(String result) throws JSONException {
        contractList.clear();
        userList.clear();
        setContractSpinner();
        setUserNameSpinner();
        setEmailSpinner();
        JSONObject responseObject = new JSONObject(result);
        if (!responseObject.isNull("contracts")) {
            JSONArray jsonArray = responseObject.getJSONArray("contracts");
            for (int i = 0; i < jsonArray.length(); i++) {
                ContractPOJO contractPOJO;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String contractName;

                // Contracts without a contractId get neither a list entry nor a spinner row, which
                // keeps contractList and adapterContract aligned.
                if (!jsonObject.isNull("contractId")) {
                    contractPOJO = new ContractPOJO();
                    contractName = "";
                    for (int k = 0; k < jsonArray.length(); k++) {
                        contractName = jsonObject.getString("contractName");
                        contractPOJO.setContractName(contractName);
                        contractPOJO.setContractId(jsonObject.getString("contractId"));
                    }
                    contractList.add(contractPOJO);

                    adapterContract.add(contractName);
                    adapterContract.notifyDataSetChanged();
                }
            }
        }
        if (!responseObject.isNull("users")) {
            JSONArray jsonArray = responseObject.getJSONArray("users");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A user is added only when id, name and email are all present, and it is added to
                // userList and both spinners together, so the three stay aligned by position.
                if (!jsonObject.isNull("b2bUserId") && !jsonObject.isNull("name") && !jsonObject.isNull("email")) {
                    String userName = jsonObject.getString("name");
                    String email = jsonObject.getString("email");
                    UserPOJO userPOJO = new UserPOJO();
                    userPOJO.setUserId(jsonObject.getString("b2bUserId"));
                    userPOJO.setUserName(userName);
                    userPOJO.setEmailId(email);
                    userList.add(userPOJO);
                    adapterUserName.add(userName);
                    adapterUserName.notifyDataSetChanged();
                    adapterEmail.add(email);
                    adapterEmail.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the branches of the chosen organisation. Exceptions in doInBackground are only printed
     * here and yield a null result.
     */
    private class BranchAsync extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String URL = Constants.HTTP + Constants.DOMAIN + Constants.SERVICE_BRANCH;
            String[] resultData = null;
            try {
                String response = ServiceCall.initializeClient(URL, paramKeys, paramValues);
                resultData = CommonParse.pasreResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // Any status other than "0" is treated as success. With no branches, contracts
                    // are requested for the whole organisation and the branch row is hidden, which
                    // also drops the branch check from checkValidation.
                    if (result[0].equals("0"))
                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    else {
                        branchList = PopulateJSON.populateBranch(result[1]);
                        if (branchList.size() == 0) {
                            contract("", "contractByOrg");
                            branchLayout.setVisibility(View.GONE);
                        } else
                            setBranch();
                    }
                } else
                    Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
            }
        }
    }

    /**
     * Sends only the token and contract id. When offline, it shows a toast, and the priority
     * spinner keeps its previous entries.
     */
    private void setPriority(String contractId) {
        if (MobileConnectivity.CheckInternet(context)) {
            paramKeys = new String[]{"token", "contractId"};
            paramValues = new String[]{token, contractId};
            new PriorityAsync().execute();
        } else
            Toast.makeText(context, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
    }

    private class PriorityAsync extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(context, "Loading priorities...");
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String URL = Constants.HTTP + Constants.DOMAIN + Constants.SELECT_PRIORITIES;
            String[] resultArr = null;
            try {
                String response = ServiceCall.initializeClient(URL, paramKeys, paramValues);
                resultArr = CommonParse.pasreResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
            }
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                // A null result shows nothing here, and a status other than "0" or "1" shows the
                // contact-admin toast.
                if (result != null) {
                    if (result[0].equals("0"))
                        Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    else {
                        if (result[0].equals("1")) {
                            JSONArray jsonArray = new JSONArray(result[1]);
                            // Rebuilds priorityList and slaList together from the entries that
                            // have a priorityId, then builds a new adapter with the placeholder
                            // first. For example, two entries give the items [SELECT_PRIORITY,
                            // first, second].
                            priorityList.clear();
                            slaList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                if (!jsonObject.isNull("priorityId")) {
                                    ContractPOJO contractPOJO = new ContractPOJO();
                                    String priorityName = jsonObject.getString("priorityName");
                                    contractPOJO.setPriorityName(priorityName);
                                    contractPOJO.setPriorityId(jsonObject.getString("priorityId"));
                                    contractPOJO.setSlaId(jsonObject.getString("slaId"));
                                    slaList.add(jsonObject.getString("slaId"));
                                    priorityList.add(contractPOJO);
                                }
                            }

                            adapterPriority = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
                            adapterPriority.add(Constants.SELECT_PRIORITY);
                            prioritySpinner.setAdapter(adapterPriority);
                            for (ContractPOJO contractPOJO : priorityList) {
                                adapterPriority.add(contractPOJO.getPriorityName());
                                adapterPriority.notifyDataSetChanged();
                            }

                        } else
                            Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(context, "" + stackTrace);
            }
        }
    }

    /**
     * Always starts each adapter with its placeholder. With isDataAvailable true, the given arrays
     * follow, so type position p maps to types[p - 1]. With false, the arrays are not read.
     */
    private void showSpinner(String[] types, String[] impact, boolean isDataAvailable) {
        adapterType = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        adapterImpact = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);

        adapterType.add(Constants.SELECT_TYPE);
        adapterImpact.add(Constants.SELECT_IMPACT);

        if (isDataAvailable) {
            for (String type : types)
                adapterType.add(type);

            for (String imptacts : impact)
                adapterImpact.add(imptacts);
        }

        ticketTypeSpinner.setAdapter(adapterType);
        impactSpinner.setAdapter(adapterImpact);
    }

    /**
     * Each attachment button creates a ChooseFile helper that launches a picker, and the result
     * returns through onActivityResult. The PDF button uses browseFile, which accepts any type
     * under request code 6. Any exception is logged and shown as a could-not-access toast.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.galleryOpenTicketImageButton:
                    ChooseFile galleryChooser = new ChooseFile();
                    galleryChooser.browseGallery();
                    break;
                case R.id.cameraOpenTicketImageButton:
                    ChooseFile cameraChooser = new ChooseFile();
                    cameraChooser.openCamera(context);
                    break;
                case R.id.pdfOpenTicketImageButton:
                    ChooseFile fileChooser = new ChooseFile();
                    fileChooser.browseFile();
                    break;
                case R.id.txtOpenTicketImageButton:
                    ChooseFile txtChooser = new ChooseFile();
                    txtChooser.browseTxt();
                    break;
                case R.id.docOpenTicketImageButton:
                    ChooseFile docChooser = new ChooseFile();
                    docChooser.browseDoc();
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
     * An inner class, so its startActivityForResult calls are the fragment's and their results
     * reach this fragment's onActivityResult. Before KitKat, the pickers use ACTION_GET_CONTENT
     * through a chooser; from KitKat up, they use ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE.
     */
    private class ChooseFile {
        public void browseFile() {
            try {
                Intent intent = new Intent();
                intent.setType("*/*");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 6);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 6);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }
        }

        public void browsePDF() {
            Intent intent = new Intent();
            intent.setType("application/pdf");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select PDF"), 1);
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
                startActivityForResult(Intent.createChooser(intent, "Select TXT"), 2);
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
                startActivityForResult(Intent.createChooser(intent, "Select DOC"), 3);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3);
            }
        }

        /**
         * Uses ACTION_GET_CONTENT on every version, and its result arrives as request code 4.
         */
        public void browseGallery() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 4);
        }

        /**
         * Starts the in-app CameraCustom activity, whose result arrives as request code 5.
         */
        public void openCamera(Context context) {
            Intent intent = new Intent(context, CameraCustom.class);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Adds one row per attachment and records it in uploadFileMap under index. The row and its
     * cancel button both take index as their view id, and the click handler reads the button's id
     * back, so cancelFile receives the map key. myDir and filePath are read from the fields at
     * this moment.
     */
    private void setAttachmentLayout(Context context, final int index, Uri uri, String filename, int imageResource) {
        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(index);
        LayoutInflater inflater = LayoutInflater.from(context);
        View uploadView = inflater.inflate(R.layout.upload_cardview, null);
        TextView fileNameTV = (TextView) uploadView.findViewById(R.id.editTicketFileNameTextView);
        ImageView uploadIV = (ImageView) uploadView.findViewById(R.id.editTicketUploadImageView);
        final ImageButton cancelIB = (ImageButton) uploadView.findViewById(R.id.editTicketCancelUploadImageButton);
        cancelIB.setId(index);
        fileNameTV.setText(filename);
        uploadIV.setImageResource(imageResource);
        cancelIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = cancelIB.getId();
                cancelFile(index);
            }
        });
        linearLayout.addView(uploadView);
        attachmentLayout.addView(linearLayout);
        UploadPOJO uploadPOJO = new UploadPOJO();
        uploadPOJO.setUri(uri);
        uploadPOJO.setFileName(filename);
        uploadPOJO.setUploadView(linearLayout);
        uploadPOJO.setFileDir(myDir);
        uploadPOJO.setFilePath(filePath);
        uploadFileMap.put(index, uploadPOJO);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button finishes the host activity, and the item is still passed to the
        // superclass.
        int id = item.getItemId();
        if (id == android.R.id.home)
            ((Activity) context).finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation. OK removes the row from attachmentLayout and the entry from
     * uploadFileMap, which frees its key for reuse by the index search, while Cancel does nothing.
     */
    private void cancelFile(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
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
     * Moves each spinner back to position 0 and empties the text fields. Attachments in
     * uploadFileMap and their rows are left as they are.
     */
    private void clearScreen() {
        ticketDescriptionET.setText("");
        ticketSummaryET.setText("");
        departmentSpinner.setSelection(0);
        ticketTypeSpinner.setSelection(0);
        prioritySpinner.setSelection(0);
        impactSpinner.setSelection(0);
        orgNameSpinner.setSelection(0);
        contractSpinner.setSelection(0);
        nameSpinner.setSelection(0);
        emailSpinner.setSelection(0);
        phoneNoET.setText("");
    }

}
