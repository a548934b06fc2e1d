/*
 * Shows tickets in two tabs, User and Internal, and lets the user fetch them again for a date
 * range. A shared static ticket list is split by each ticket's indicator into the static lists of
 * UserFragment and AdminFragment, which the pager shows. A floating sheet holds a from field and a
 * to field. Each field opens a DatePickerFragment whose pick comes back through populateSetDate.
 * Once both fields hold a range in order, the sheet closes and the Synchronize task posts token,
 * orgId and the two dates to the ticket service. A successful reply is parsed into the shared
 * list, split again and pushed to both fragments.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.CommonProgress;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.DateCallback;
import com.lanretec.tmadmin.verticle.common.Fab;
import com.lanretec.tmadmin.verticle.dashboard.PopulateJSON;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the click listener for both date fields and as the DateCallback that their pickers
 * report to.
 */
public class ViewTicketsTabsActivity extends AppCompatActivity implements View.OnClickListener, DateCallback {

    private static String LOG_TAG = "CardViewActivity";

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private EditText fromDateEditText, toDateEditText;

    /**
     * Parallel request arrays: the key at each index names the value at the same index.
     * callService builds both afresh on every request.
     */
    private String[] paramsKeys, paramsValues;

    /**
     * Ticket list shared statically. It is filled from the service reply, split by viewDataOnList,
     * and set to null when the screen is left.
     */
    public static ArrayList<ViewTicketsPOJO> arrayList;

    private String token, orgId, userId;

    private MaterialSheetFab materialSheetFab;

    private LinearLayout fabLayout;

    /**
     * When true, every onResume that has a connection fetches the tickets again.
     */
    public static boolean isDataChanged = false;

    /**
     * getFromDate and getToDate hold the picked dates as dd/MM/yyyy text for the request.
     * serviceType chooses the endpoint suffix in Synchronize.
     */
    private String getFromDate, getToDate, serviceType, URL;

    /**
     * Holds "from" or "to", the field that the next picked date fills. onClick sets it before the
     * picker opens.
     */
    private String selectTime;

    /**
     * Parsed forms of the picked dates, compared to check that the range is in order.
     */
    private Date validateFromDate, validateToDate;

    /**
     * Status bar color saved when the sheet opens and put back when it closes.
     */
    private int statusBarColor;

    private FloatingActionButton openTicketFab;

    String viewTicket = "{\"msg\":[{\"ticketId\":\"501\",\"ticketSummary\":\"this is a ticket summarty..!\",\"ticketDescription\":\"this is a ticket description.!\",\"date\":\"10/12/2016\",\"timeTicker\":\"10 mins\",\"department\":\"First\",\"ticketType\":\"x\",\"priority\":\"P1\",\"impact\":\"L1\",\"status\":\"open\",\"state\":\"WFI\",\"indicator\":\"U\"},{\"ticketId\":\"784\",\"ticketSummary\":\"this is a ticket summarty..!\",\"ticketDescription\":\"this is a ticket description.!\",\"date\":\"10/12/2016\",\"timeTicker\":\"10 mins\",\"department\":\"First\",\"ticketType\":\"y\",\"priority\":\"\",\"impact\":\"\",\"status\":\"close\",\"state\":\"\",\"indicator\":\"A\"},{\"ticketId\":\"123\",\"ticketSummary\":\"this is a ticket summarty..!\",\"ticketDescription\":\"this is a ticket description.!\",\"date\":\"10/12/2016\",\"timeTicker\":\"10 mins\",\"department\":\"First\",\"ticketType\":\"y\",\"priority\":\"\",\"impact\":\"\",\"status\":\"unassigned\",\"state\":\"\",\"indicator\":\"U\"}],\"status\":\"1\"}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tickets_tabs);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateEditText = (EditText) findViewById(R.id.teamToursFromDateEditText);
        toDateEditText = (EditText) findViewById(R.id.teamToursToDateEditText);
        // Keeps the from/to choice when the activity is recreated; onSaveInstanceState writes it.
        if (savedInstanceState != null) selectTime = savedInstanceState.getString("selectTime");

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Values read from shared preferences. token and orgId go into each request, and userId is
        // passed to PopulateJSON when a reply is parsed.
        token = SharedPreferencesData.getSharedPrefStringValue(this, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(this, "orgId");
        userId = SharedPreferencesData.getSharedPrefStringValue(this, "userId");

        openTicketFab = (FloatingActionButton) findViewById(R.id.openTicketFab);
        fabLayout = (LinearLayout) findViewById(R.id.fabLayout);

        openTicketFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a new ticket needs a connection; without one only a short toast is
                // shown.
                if (!MobileConnectivity.CheckInternet(ViewTicketsTabsActivity.this)) {

                    Toast.makeText(ViewTicketsTabsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();

                } else {
                    startActivity(new Intent(ViewTicketsTabsActivity.this, OpenTicketsTabsActivity.class));
                }
            }
        });

        // Splits whatever list is already shared into the two tabs while a progress indicator
        // shows. Any exception is caught, the progress is closed and the stack trace goes to
        // CheckSaveLog.
        try {
            CommonProgress.showProgess(this, Constants.LOADING);

            viewDataOnList(arrayList);

            CommonProgress.cancelProgress();


        } catch (Exception e) {
            e.printStackTrace();
            CommonProgress.cancelProgress();

            //save the log
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(this, stackTrace);
        }

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The tabs take their titles from getPageTitle of the adapter set just above.
        tabLayout.setupWithViewPager(mViewPager);


        // The date sheet is built only when a connection exists at creation. Otherwise
        // materialSheetFab stays null, which is why the back handlers check it.
        if (!MobileConnectivity.CheckInternet(this)) {
            Toast.makeText(this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
        } else {
            setupFab();
        }


        // Both date fields go to onClick, which tells them apart by view id.
        fromDateEditText.setOnClickListener(this);
        toDateEditText.setOnClickListener(this);
    }

    /**
     * Rebuilds both fragment lists from scratch on each call, so earlier tickets never remain.
     * Each indicator is lowercased and then compared with Constants.U and Constants.A; a ticket
     * that matches neither appears in no tab. Callers catch whatever this throws.
     */
    private void viewDataOnList(ArrayList<ViewTicketsPOJO> arrayList) {

        UserFragment.arrayList = new ArrayList<>();
        AdminFragment.arrayList = new ArrayList<>();

        for (ViewTicketsPOJO pack : arrayList) {
            if (pack.getIndicator().toLowerCase().equals(Constants.U)) {
                UserFragment.arrayList.add(pack);
            } else if (pack.getIndicator().toLowerCase().equals(Constants.A)) {
                AdminFragment.arrayList.add(pack);
            }
        }

        // FragmentPagerAdapter keeps the fragments it has already created, so this call alone does
        // not redraw their lists. Synchronize calls viewOnList on both fragments after this.
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the date-range sheet that opens from the Fab, using a fixed orange for the sheet and
     * the accent color for the button.
     */
    private void setupFab() {
        Fab fab = (Fab) findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = Color.rgb(255, 188, 76);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // Initialize material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            // Clearing both fields means a new range needs two fresh picks before any request is
            // sent. The other buttons are hidden while the sheet covers them.
            @Override
            public void onShowSheet() {
                // Save current status bar color
                statusBarColor = getStatusBarColor();

                //clear the datepickers on show
                fromDateEditText.setText("");
                toDateEditText.setText("");
                openTicketFab.setVisibility(View.INVISIBLE);
                fabLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSheetShown() {
            }

            @Override
            public void onSheetHidden() {
                // The buttons come back only when the sheet has finished hiding, not when hiding
                // starts.
                fabLayout.setVisibility(View.VISIBLE);
                openTicketFab.setVisibility(View.VISIBLE);

            }

            @Override
            public void onHideSheet() {

                // Set default status bar color
                setStatusBarColor(statusBarColor);
            }
        });

    }

    /**
     * A window status bar color exists only from Lollipop on. Older versions report 0, and
     * setStatusBarColor ignores the call there.
     */
    private int getStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getWindow().getStatusBarColor() : 0;
    }

    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // Pickers open only with a connection, since a finished range sends a request at once.
        if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
        } else {
            switch (v.getId()) {
                case R.id.teamToursFromDateEditText:
                    // Set before the picker is shown so that populateSetDate knows which field to
                    // fill.
                    selectTime = "from";
                    DatePickerFragment fromDatePickerFragment = new DatePickerFragment();
                    fromDatePickerFragment.setCallback(this);
                    // DatePickerFragment extends the framework DialogFragment, so it is shown
                    // through the framework fragment manager rather than the support one.
                    fromDatePickerFragment.show(getFragmentManager().beginTransaction(), "TAG");
                    break;
                case R.id.teamToursToDateEditText:
                    selectTime = "to";
                    DatePickerFragment toDatePickerFragment = new DatePickerFragment();
                    toDatePickerFragment.setCallback(this);
                    toDatePickerFragment.show(getFragmentManager().beginTransaction(), "TAG");
                    break;
            }
        }
    }

    /**
     * Date dialog that opens on today's date and passes the chosen date to a DateCallback.
     */
    public static class DatePickerFragment extends DialogFragment {

        DateCallback dateCallback;

        /**
         * Called before the dialog is shown. A dialog created without it falls back to its
         * activity in onCreateDialog.
         */
        public void setCallback(DateCallback callback) {
            this.dateCallback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A picker the system shows again after a rotation has no callback set; its activity is one.
            if (dateCallback == null) dateCallback = (DateCallback) getActivity();
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new
                    DatePickerDialog(getActivity(), R.style.CalendarDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // only react when the picker is still on screen
                            if (view.isShown()) {
                                dateCallback.populateSetDate(view, year, month, day);
                            }
                        }
                    }, year, month, day);
            datePickerDialog.show();
            return datePickerDialog;
        }

    }

    @Override
    public void populateSetDate(DatePicker view, int year, int month, int day) {
        // Today's year, 0-based month and day, compared with the pick below.
        Calendar c = Calendar.getInstance();
        int myear = c.get(Calendar.YEAR);
        int mmonth = c.get(Calendar.MONTH);
        int mday = c.get(Calendar.DAY_OF_MONTH);

        // The picker reports months counting from 0, so one is added for the dd/MM/yyyy text. For
        // example, day 7 with month index 2 gives "07" and "03". The checks against today, which
        // only move the closing picker, compare month - 1 with the 0-based current month.
        month = month + 1;
        if (year < myear) {
            view.updateDate(myear, mmonth, mday);
        }
        // Example: picking a month that comes before the current month in the same year makes
        // month - 1 smaller than mmonth, so the picker jumps to today. The text built below still
        // uses the picked values.
        if (month - 1 < mmonth && year == myear) {
            view.updateDate(myear, mmonth, mday);
        }
        if (day < mday && year == myear && month - 1 == mmonth) {
            view.updateDate(myear, mmonth, mday);
        }

        String sMonth, sDate;
        // Zero-padding keeps two digits so the text fits the dd/MM/yyyy pattern used for parsing.
        if (month < 10) {
            sMonth = "0" + String.valueOf(month);
        } else {
            sMonth = String.valueOf(month);
        }

        if (day < 10) {
            sDate = "0" + String.valueOf(day);
        } else {
            sDate = String.valueOf(day);
        }

        // Parses with the default locale, and the format's parsing is lenient by default.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        if (selectTime.equals("from")) {
            // getFromDate has no spaces and is the value the service receives. The field shows the
            // same parts with spaced slashes.
            getFromDate = sDate + "/" + sMonth + "/" + year;
            fromDateEditText.setText(sDate + " / " + sMonth + " / " + String.valueOf(year));

            try {
                validateFromDate = sdf.parse(getFromDate);
            } catch (ParseException e) {
                e.printStackTrace();

                //save the log
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(this, stackTrace);
            }

        } else {
            getToDate = sDate + "/" + sMonth + "/" + year;
            toDateEditText.setText(sDate + " / " + sMonth + " / " + String.valueOf(year));

            try {
                validateToDate = sdf.parse(getToDate);
            } catch (ParseException e) {
                e.printStackTrace();

                //save the log
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(this, stackTrace);
            }

        }

        // A request runs only when both fields hold text, which after the sheet opens means both
        // dates were picked. A from date equal to the to date counts as valid, so a single day can
        // be requested. Any exception in the comparison is logged, not thrown.
        if (!fromDateEditText.getText().toString().equals("")
                && !toDateEditText.getText().toString().equals("")) {
            try {
                if (validateFromDate.before(validateToDate) ||
                        validateFromDate.equals(validateToDate)) {
                    materialSheetFab.hideSheet();

                    callService("viewTickets");
                } else {
                    Toast.makeText(this, "To date should be greater than from date.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

                //save the log
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(this, stackTrace);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A picker left open is shown again after a rotation, and its date goes to this field.
        outState.putString("selectTime", selectTime);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching again here reuses the last picked range in getFromDate and getToDate.
        if (!MobileConnectivity.CheckInternet(this)) {
            Toast.makeText(this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
        } else if (isDataChanged) {
            callService("viewTickets");
        }

    }

    /**
     * Service call method for viewing tickets
     **/
    private void callService(String serviceType) {
        // Stores the service type and request parameters in fields that Synchronize reads on its
        // worker thread. The order of the values matches paramsKeys.
        this.serviceType = serviceType;
        paramsKeys = new String[]{"token", "orgId", "fromDate", "toDate"};
        paramsValues = new String[]{token, orgId, getFromDate, getToDate};

        new Synchronize().execute();
    }

    /**
     * Background Async task to fetch the tickets
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog that cannot be cancelled blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ViewTicketsTabsActivity.this);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String[] doInBackground(String... params) {
            // Only "viewTickets" adds an endpoint path to the base of HTTP plus DOMAIN.
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] resultArr = null;

            if (serviceType.equals("viewTickets")) {
                URL += Constants.VIEW_TICKET;
            }

            // A failed call or parse leaves resultArr null, which onPostExecute reports with the
            // contact-admin message.
            try {
                //get the status of service
                String result = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);

                //parase the result in status and msg
                resultArr = CommonParse.pasreResponse(result);

            } catch (Exception e) {
                e.printStackTrace();
                //save the log
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(ViewTicketsTabsActivity.this, stackTrace);
            }

            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            //gettitng the value of status and based on that the operation will perform
            try {
                if (s != null) {
                    // Element 0 is the status. "0" means a service error. "1" means success, with
                    // the ticket JSON in element 1. Any other value carries a JSON object in
                    // element 1, and its errorMsg is shown.
                    if (s[0].equals("0")) {
                        //when error got from service call
                        Toast.makeText(ViewTicketsTabsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (s[0].equals("1")) {

                        // Parses element 1 together with userId into a new shared list, replacing
                        // the old one, then splits it into the two tabs.
                        arrayList = PopulateJSON.viewTickets(s[1], userId);
                        viewDataOnList(arrayList);

                        // Tells both fragments to redraw from the lists just rebuilt.
                        UserFragment.viewOnList(ViewTicketsTabsActivity.this, true);
                        AdminFragment.viewOnList(ViewTicketsTabsActivity.this, true);

                    } else {
                        JSONObject jsonObject = new JSONObject(s[1]);
                        Toast.makeText(ViewTicketsTabsActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //if error in server side.
                    Toast.makeText(ViewTicketsTabsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Covers a missing element 1, JSON without errorMsg, or a failure while splitting
                // or redrawing.
                Toast.makeText(ViewTicketsTabsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                //save the log
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(ViewTicketsTabsActivity.this, stackTrace);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet. Only a later press leaves the screen, dropping the
        // shared list.
        if (materialSheetFab != null && materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            arrayList = null;
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow behaves the same as back.
            case android.R.id.home:
                if (materialSheetFab != null && materialSheetFab.isSheetVisible()) {
                    materialSheetFab.hideSheet();
                } else {
                    arrayList = null;
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives UserFragment and 1 gives AdminFragment. getCount limits positions
            // to these two, so the null value is never returned.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserFragment();
                    break;
                case 1:
                    fragment = new AdminFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles match getItem: "User" for UserFragment and "Internal" for AdminFragment.
            switch (position) {
                case 0:
                    return "User";
                case 1:
                    return "Internal";
            }
            return null;
        }
    }

}
