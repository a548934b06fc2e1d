/*
 * Login screen that works in two steps. The user types a username and taps the organisation button
 * to fetch that user's organisation codes. A single code is selected automatically, while several
 * are offered in a popup menu. The user then enters a password and logs in with the username, the
 * password hashed by HashingSha1 and the chosen code as headers. On status "1" it stores token,
 * userId, orgId and moduleAccess and opens Dashboard. Editing the username clears the organisation
 * and password and hides the later sections, so the steps must be repeated in order.
 */
package com.lanretec.tmadmin.verticle.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.HashingSha1;
import com.lanretec.tmadmin.utils.Keyboard;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.RequestUserPermission;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.utils.ToastMessage;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    private EditText userNameET, passwordET, organisationET;
    private Button login, getOrganisation;
    private TextInputLayout userNameInputLayout, passwordInputLayout;
    private ImageButton organisationIB, dropDownIB;
    private TextView organizationTV;
    private Context mContext;


    /**
     * Last username and password read from the fields; LoginTask overwrites them with its own
     * params on its worker thread.
     */
    private String getUserName, getPassword;
    private LinearLayout organizationLL, passwordLL, loginButtonLL;

    private RequestUserPermission requestUserPermission;

    /**
     * Built by GetOrganisationTask only when the server returns several organisation codes; set
     * back to null whenever the username changes.
     */
    private PopupMenu popupMenu;
    private EditText userName, password;
    private Spinner organisationSP;
    private ArrayAdapter<String> organisationAdapter;
    /**
     * selectedOrgId is the organisation code sent as "orgCode" at login, and "" means none is
     * chosen. It is set from the single returned code or the popup choice, and cleared on a
     * username edit or when several codes arrive.
     */
    private String spinnerSelectedOrgId, selectedOrgId;


    /**
     * Wires the views, listens to username edits and button clicks, and asks for storage
     * permission if RequestUserPermission reports it is not granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = LoginActivity.this;

        /* To find view by id. */
        userNameET = (EditText) findViewById(R.id.loginUsernameEditText);
        passwordET = (EditText) findViewById(R.id.loginPasswordEditText);
        organisationET = (EditText) findViewById(R.id.organisationEditText);
        login = (Button) findViewById(R.id.loginButton);
        organisationIB = (ImageButton) findViewById(R.id.organisationImageButton);
        dropDownIB = (ImageButton) findViewById(R.id.organisationDropDownImageButton);

        /* layouts for organisation, password and login button. */
        organizationLL = (LinearLayout) findViewById(R.id.organizationLayout);
        passwordLL = (LinearLayout) findViewById(R.id.passwordLayout);
        loginButtonLL = (LinearLayout) findViewById(R.id.loginButtonLayout);

        /* add TextChangedListener to userName EditText. */
        userNameET.addTextChangedListener(this);

        /* add clickListener to ImageButton, dropDownImageButton, organisationEditText and login Button */
        organisationIB.setOnClickListener(this);
        dropDownIB.setOnClickListener(this);
        organisationET.setOnClickListener(this);
        login.setOnClickListener(this);

        requestUserPermission = new RequestUserPermission(this);
        if (!requestUserPermission.verifyStoragePermissions()) {
            requestUserPermission.providePermission();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every change to the username, so an organisation fetched for one username is
        // never sent with another. Example: after fetching codes for "alice", typing "alicex"
        // empties selectedOrgId and the password and hides the organisation, password and login
        // rows.
        userNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        organisationET.setText("");
        passwordET.setText("");
        selectedOrgId = "";
        popupMenu = null;

        organizationLL.setVisibility(View.GONE);
        passwordLL.setVisibility(View.GONE);
        loginButtonLL.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * With no connection a toast is shown instead of starting the task; any exception while
     * starting it is only printed.
     */
    private void getOrganisationFromServiceCall() {

        try {
            if (!MobileConnectivity.CheckInternet(getApplicationContext()))
                ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
            else {
                GetOrganisationTask organisationTask = new GetOrganisationTask();
                organisationTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // The organisation image button needs a non-empty username before it fetches; the
        // drop-down button and the organisation field both open the popup of codes.
        switch (v.getId()) {

            case R.id.organisationImageButton:
                getUserName = userNameET.getText().toString();
                if (getUserName.equals("")) {
                    ToastMessage.show(mContext, "Please enter username.");
                } else {
                    Keyboard.hide(mContext, v);
                    getOrganisationFromServiceCall();
                }
                break;

            case R.id.organisationDropDownImageButton:
            case R.id.organisationEditText:
                showOrganisations(organisationET);
                break;

            case R.id.loginButton:
                Keyboard.hide(LoginActivity.this, v);
                login();
                break;
        }
    }

    /**
     * Relies on popupMenu having been built by GetOrganisationTask for a multi-code user. Choosing
     * an item uses its title as selectedOrgId and reveals the password and login rows.
     */
    private void showOrganisations(View v) {
        Keyboard.hide(mContext, v);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedOrgId = item.getTitle().toString();
                organisationET.setText(selectedOrgId);
                passwordLL.setVisibility(View.VISIBLE);
                loginButtonLL.setVisibility(View.VISIBLE);
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Checks run in order: connectivity, username, selected organisation, password. The first that
     * fails is shown as a toast, and LoginTask runs only when all pass, receiving the username and
     * password as params.
     */
    private void login() {
        try {
            if (!MobileConnectivity.CheckInternet(mContext))
                ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
            else {
                getUserName = userNameET.getText().toString();
                getPassword = passwordET.getText().toString();
                if (getUserName.equals("")) {
                    ToastMessage.show(mContext, "Please enter user name.");
                } else if (selectedOrgId.equals("")) {
                    ToastMessage.show(mContext, "Please select organisation.");
                } else if (getPassword.equals("")) {
                    ToastMessage.show(mContext, "Please enter password.");
                } else {
                    new LoginTask().execute(getUserName, getPassword);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back does not finish this activity; it opens the launcher's home screen instead, leaving the
     * login screen in its task.
     */
    @Override
    public void onBackPressed() {

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    /**
     * Runs the login request off the UI thread behind a progress dialog the user cannot dismiss.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(Constants.LOADING);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            getUserName = params[0];
            getPassword = params[1];

            String resultData = null;
            try {
                HashingSha1 hashing = new HashingSha1();
                // Only the value from HashingSha1 goes in the "password" header; the typed
                // password itself is not sent.
                String hashCode = hashing.getCypherText(getPassword);
                String URL = Constants.HTTP + Constants.DOMAIN + Constants.LOGIN;
                Log.d("", "userName : " + getUserName + " spinnerSelectedOrgId:" + spinnerSelectedOrgId);
                // Any exception leaves resultData null, which onPostExecute reports as
                // CONTACT_TO_ADMIN.
                resultData = ServiceCall.initializeClient(URL, new String[]{"userName", "password", "orgCode"}, new String[]{getUserName, hashCode, selectedOrgId});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String resultData) {

            progressDialog.dismiss();
            try {
                // Status "1" means array[1] is a JSON string holding token, orgId and
                // moduleAccess. Any other status expects an "errorMsg" field there. A null array,
                // or any parse error or missing field, shows CONTACT_TO_ADMIN.
                String[] array = CommonParse.pasreResponse(resultData);
                if (array != null) {
                    String status = array[0];
                    String message = array[1];
                    if (status.equals("1")) {
                        JSONObject jsonObject = new JSONObject(message);
                        String token = jsonObject.getString("token");
                        String getOrgId = jsonObject.getString("orgId");
                        String moduleAccess = jsonObject.getString("moduleAccess");
                        try {


                            // userId is stored as the typed username, while orgId comes from the
                            // server response rather than from selectedOrgId.
                            SharedPreferencesData.saveSharedPreference(LoginActivity.this,
                                    new String[]{"token", "userId", "orgId", "moduleAccess"},
                                    new String[]{token, getUserName, getOrgId, moduleAccess});
                            Intent intentDashboard = new Intent(LoginActivity.this, Dashboard.class);
                            startActivity(intentDashboard);
                            // Finishing removes the login screen from the back stack once
                            // Dashboard is started.
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(message);
                        Toast.makeText(LoginActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the organisation codes for getUserName and sets up the organisation, password and
     * login rows from the reply.
     */
    private class GetOrganisationTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(Constants.LOADING);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultData = null;

            try {
                // The username goes in the query string because this route sends no headers, so it
                // is URL-encoded; for example "a b" becomes "a+b".
                String URL = Constants.HTTP + Constants.DOMAIN + Constants.GET_ORGANISATION + "?userName=" + URLEncoder.encode(getUserName, "UTF-8");
                resultData = ServiceCall.initializeClient(URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultData;

        }

        @Override
        protected void onPostExecute(String resultData) {

            progressDialog.dismiss();
            super.onPostExecute(resultData);
            try {

                String[] array = CommonParse.pasreResponse(resultData);
                if (array != null) {
                    String status = array[0];
                    // The raw reply is also parsed as JSON to detect the error object that
                    // ServiceCall builds for non-200 codes; its message is shown instead of
                    // continuing.
                    JSONObject jsonObject = new JSONObject(resultData);

                    if (jsonObject.optString(ServiceCall.STATUS).equals(ServiceCall.ERROR_STATUS)) {
                        Toast.makeText(mContext, jsonObject.getString(Constants.MSG), Toast.LENGTH_SHORT).show();
                    } else {

                        // On status "1", orgCode holds either one code or a comma-separated list.
                        // Example: "ORG1,ORG2" fills the popup with two items, shows the
                        // organisation row and keeps the password row hidden until a choice is
                        // made. "ORG1" is taken directly, hiding the organisation row and showing
                        // the password and login rows.
                        if (status.equals("1")) {
                            String orgCode = jsonObject.getString("orgCode");

                            if (orgCode.contains(",")) {
                                selectedOrgId = "";
                                organisationET.setText("--Select--");
                                // A null key listener stops typing in the field, so it is filled
                                // only from the popup or the reply.
                                organisationET.setKeyListener(null);
                                organisationET.requestFocus();

                                organizationLL.setVisibility(View.VISIBLE);
                                passwordLL.setVisibility(View.GONE);
                                passwordET.setText("");

                                loginButtonLL.setVisibility(View.GONE);

                                popupMenu = new PopupMenu(mContext, organisationET);
                                Menu menu = popupMenu.getMenu();
                                String[] orgCodeValues = orgCode.split(",");
                                for (int i = 0; i < orgCodeValues.length; i++) {
                                    menu.add(orgCodeValues[i]);
                                }

                            } else {

                                selectedOrgId = orgCode;
                                organisationET.setText(selectedOrgId);
                                organisationET.setKeyListener(null);
                                organisationET.requestFocus();

                                organizationLL.setVisibility(View.GONE);
                                passwordLL.setVisibility(View.VISIBLE);
                                passwordET.setText("");

                                loginButtonLL.setVisibility(View.VISIBLE);
                            }
                            Log.d("data", "user orgCode : " + orgCode);
                        } else {
                            // Other statuses show the "faliure" field; if it is absent, the
                            // JSONException leads to the CONTACT_TO_ADMIN toast below.
                            Toast.makeText(mContext, jsonObject.getString("faliure"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } catch (Exception e) {
                // Reached on any parse error, missing field or other exception while handling the
                // reply.
                Toast.makeText(mContext, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
