/*
 * Shows tickets in two tabs, user and internal, by splitting the static ticket list on each
 * ticket's indicator into static lists held by the two fragment classes. A floating action button
 * opens the new-ticket screen, and a material sheet FAB holds from and to date fields. Picking a
 * date goes through DatePickerFragment back into populateSetDate; once both dates are set and in
 * order, the sheet hides and callService starts the Synchronize task. Synchronize posts the stored
 * token, organization id and dates off the main thread, then rebuilds both lists and redraws both
 * fragments. The selectTime field tells the date callback which field to fill, and it survives
 * rotation.
 */
package com.lanretec.tmadmin.verticle.mytickets;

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
import android.widget.TextView;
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
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MyTicketsActivity extends AppCompatActivity implements View.OnClickListener, DateCallback {

    private static String LOG_TAG = "CardViewActivity";

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Full ticket list, shared through a static field; viewDataOnList splits it, and Synchronize
     * replaces it after each load whose status is "1".
     */
    public static ArrayList<ViewTicketsPOJO> arrayList;
    /**
     * Read in onResume: while true, every resume reloads tickets with the last chosen dates.
     */
    public static boolean isDataChanged = false;
    private LinearLayout fabLayout;
    private TabLayout tabLayout;

    /**
     * getFromDate and getToDate hold dd/MM/yyyy strings sent as fromDate and toDate; they stay
     * null until the matching field is picked.
     */
    private String token, orgId, userId, getFromDate, getToDate, serviceType;
    /**
     * Parallel arrays: the key at each index names the value at the same index. callService
     * replaces both before each task starts.
     */
    private String[] paramsKeys, paramsValues;

    private TextView fromDate, toDate;
    private EditText fromDateEditText, toDateEditText;
    /**
     * Either "from" or "to"; populateSetDate fills the from field for "from" and the to field for
     * any other value.
     */
    private String selectTime;
    /**
     * Saved when the sheet opens and restored when it starts to hide.
     */
    private int statusBarColor;
    private FloatingActionButton openTicketFab;
    private String URL;
    private MaterialSheetFab materialSheetFab;
    /**
     * Parsed forms of the picked dates, compared in populateSetDate before a load.
     */
    private Date validateFromDate, validateToDate;
    private String formattedFromDate, formattedToDate;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_view_tickets_tabs);

        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);

        //set Home Button
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        fromDateEditText = (EditText) findViewById (R.id.teamToursFromDateEditText);
        toDateEditText = (EditText) findViewById (R.id.teamToursToDateEditText);
        // Restores which field the picker fills, so a picker shown again after rotation writes
        // into the right field.
        if (savedInstanceState != null) selectTime = savedInstanceState.getString ("selectTime");

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter (getSupportFragmentManager ());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById (R.id.container);

        tabLayout = (TabLayout) findViewById (R.id.tabs);

        // token and orgId go into every request; userId is passed to PopulateJSON.viewTickets when
        // a response is parsed.
        token = SharedPreferencesData.getSharedPrefStringValue (MyTicketsActivity.this, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue (MyTicketsActivity.this, "orgId");
        userId = SharedPreferencesData.getSharedPrefStringValue (MyTicketsActivity.this, "userId");

        openTicketFab = (FloatingActionButton) findViewById (R.id.openTicketFab);
        fabLayout = (LinearLayout) findViewById (R.id.fabLayout);

        //On Click FAB open Add Ticket Activity
        openTicketFab.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Without a connection only a toast is shown and the new-ticket screen does not
                // open.
                if (!MobileConnectivity.CheckInternet (MyTicketsActivity.this))
                    Toast.makeText (MyTicketsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT)
                            .show ();
                else
                    startActivity (new Intent (MyTicketsActivity.this, OpenTicketsTabsActivity.class));
            }
        });

        // Splits whatever list is already held. On any exception the trace is written through
        // CheckSaveLog, and the progress dialog is cancelled on both paths.
        try {
            CommonProgress.showProgess (MyTicketsActivity.this, Constants.LOADING);
            viewDataOnList (arrayList);
            CommonProgress.cancelProgress ();
        } catch (Exception e) {
            e.printStackTrace ();
            CommonProgress.cancelProgress ();
            String stackTrace = Log.getStackTraceString (e);
            CheckSaveLog.checkToWriteFile (MyTicketsActivity.this,stackTrace + "");
        }

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter (mSectionsPagerAdapter);
        // Builds one tab per pager page, with titles taken from getPageTitle.
        tabLayout.setupWithViewPager (mViewPager);

        // The sheet FAB is only built when online; otherwise materialSheetFab stays null, which is
        // why the back handlers check it for null.
        if (!MobileConnectivity.CheckInternet (MyTicketsActivity.this))
            Toast.makeText (MyTicketsActivity.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT)
                    .show ();
        else
             setupFab ();

        // Both date fields send their clicks to onClick, which opens the picker.
        fromDateEditText.setOnClickListener (this);
        toDateEditText.setOnClickListener (this);
    }

    /**
     * Gives both fragments fresh empty lists, then sorts each ticket by its lower-cased indicator:
     * a match with Constants.U goes to the user tab, a match with Constants.A goes to the internal
     * tab, and any other value is dropped. Because the indicator is lower-cased first, a constant
     * matches only if it is itself lower case.
     */
    private void viewDataOnList (ArrayList<ViewTicketsPOJO> arrayList) {
        MyTicketsUserFragment.arrayList = new ArrayList<> ();
        MyTicketsAdminFragment.arrayList = new ArrayList<> ();
        for (ViewTicketsPOJO pack : arrayList) {
            //User Tickets
            if (pack.getIndicator ().toLowerCase ().equals (Constants.U)) {
                MyTicketsUserFragment.arrayList.add (pack);
            }
            //Admin Tickets
            else if (pack.getIndicator ().toLowerCase ().equals (Constants.A)) {
                MyTicketsAdminFragment.arrayList.add (pack);
            }
        }
        // Tells the pager its pages' data changed after both lists are rebuilt.
        mSectionsPagerAdapter.notifyDataSetChanged ();
    }

    /**
     * Wraps the fab, sheet and overlay views in a MaterialSheetFab. The listener hides the other
     * FAB and its layout while the sheet is open and brings them back once it is hidden.
     */
    private void setupFab () {
        Fab fab = (Fab) findViewById (R.id.fab);

        View sheetView = findViewById (R.id.fab_sheet);
        View overlay = findViewById (R.id.overlay);
        // Sheet background is a fixed RGB value; the FAB color comes from the accent color
        // resource.
        int sheetColor = Color.rgb (255, 188, 76);
        int fabColor = getResources ().getColor (R.color.colorAccent);

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<> (fab, sheetView, overlay, sheetColor, fabColor);

        // Set material sheet event listener
        materialSheetFab.setEventListener (new MaterialSheetFabEventListener () {
            @Override
            public void onShowSheet () {
                // Save current status bar color
                statusBarColor = getStatusBarColor ();

                //Set values to default
                fromDateEditText.setText ("");
                toDateEditText.setText ("");

                fabLayout.setVisibility (View.INVISIBLE);
                openTicketFab.setVisibility (View.INVISIBLE);
            }

            @Override
            public void onSheetShown () {

            }

            @Override
            public void onHideSheet () {
                // Set back the original status bar color
                setStatusBarColor (statusBarColor);
            }

            @Override
            public void onSheetHidden () {

                // Shown again only after the hide has finished, not when it starts.
                fabLayout.setVisibility (View.VISIBLE);
                openTicketFab.setVisibility (View.VISIBLE);
            }
        });
    }

    /**
     * Returns 0 below Lollipop, because Window.getStatusBarColor exists only from that API level.
     * setStatusBarColor does nothing on those versions, so the 0 is never applied.
     */
    private int getStatusBarColor () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getWindow ().getStatusBarColor () : 0;
    }

    private void setStatusBarColor (int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow ().setStatusBarColor (color);
        }
    }

    /**
     * Two fixed pages: position 0 is the user fragment titled "User", and position 1 is the admin
     * fragment titled "Internal". Any other position yields null, but getCount keeps positions to
     * 0 and 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter (FragmentManager fm) {
            super (fm);
        }

        @Override
        public Fragment getItem (int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when the manager holds no fragment
                    // for that position. New fragments read the static lists filled by
                    // viewDataOnList.
                    fragment = new MyTicketsUserFragment ();
                    break;
                case 1:
                    fragment = new MyTicketsAdminFragment ();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount () {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle (int position) {

            String title = null;

            switch (position) {
                case 0:
                    title = "User";
                    break;
                case 1:
                    title = "Internal";
                    break;
            }
            return title;
        }
    }

    /**
     * Without a connection a long toast is shown and no picker opens. Otherwise selectTime is set
     * before the picker shows, so the callback knows which field to fill. The platform fragment
     * manager is used because DatePickerFragment extends android.app.DialogFragment.
     */
    @Override
    public void onClick (View v) {
        if (!MobileConnectivity.CheckInternet (getApplicationContext ())) {
            Toast.makeText (getApplicationContext (), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show ();
        } else {
            switch (v.getId ()) {
                case R.id.teamToursFromDateEditText:
                    selectTime = "from";

                    DialogFragment newFragment = new DatePickerFragment ();
                    ((DatePickerFragment) newFragment).setCallback (this);
                    newFragment.show (getFragmentManager ().beginTransaction (), "TAG");
                    break;
                case R.id.teamToursToDateEditText:
                    selectTime = "to";

                    DialogFragment toNewFragment = new DatePickerFragment ();
                    ((DatePickerFragment) toNewFragment).setCallback (this);
                    toNewFragment.show (getFragmentManager ().beginTransaction (), "TAG");
                    break;
            }
        }
    }

    /**
     * Public and static, so the system can recreate the fragment after rotation without an outer
     * activity instance.
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Receives the chosen date; onCreateDialog falls back to the host activity when it is
         * unset.
         */
        DateCallback dateCallback;

        public void setCallback (DateCallback dateCallback) {
            this.dateCallback = dateCallback;
        }

        /**
         * setCallback is called before show, because the date listener calls dateCallback without
         * a null check. A picker the system shows again after a rotation takes its activity.
         */
        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState) {
            if (dateCallback == null) dateCallback = (DateCallback) getActivity ();
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance ();

            // Create a new instance of DatePickerDialog and return it

            DatePickerDialog datePickerDialog = new DatePickerDialog (this.getActivity (),
                    R.style.CalendarDialogTheme,
                    new DatePickerDialog.OnDateSetListener () {
                        @Override
                        public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // A date set while the picker view is not shown on screen is not
                            // passed on.
                            if (view.isShown ())
                                dateCallback.populateSetDate (view,
                                        year,
                                        monthOfYear,
                                        dayOfMonth);

                        }
                    },
                    c.get (Calendar.YEAR),
                    c.get (Calendar.MONTH),
                    c.get (Calendar.DAY_OF_MONTH));
            datePickerDialog.show ();

            return datePickerDialog;
        }
    }

    /**
     * DatePicker months are zero-based like Calendar, so newMonth adds one. Day and month are
     * padded to two digits: day 5 of month index 2 gives dateStr "05" and monthStr "03".
     */
    @Override
    public void populateSetDate (DatePicker view, int year, int month, int day) {
        Calendar myCalendar = Calendar.getInstance ();
        int currentYear = myCalendar.get (Calendar.YEAR);
        int currentMonth = myCalendar.get (Calendar.MONTH);
        int currentDay = myCalendar.get (Calendar.DAY_OF_MONTH);

        int newMonth = month + 1;

        // The three checks move the picker widget to today when the picked year, month or day is
        // earlier than today's. The strings below are built from the arguments as received.
        if (year < currentYear)
            view.updateDate (currentYear, currentMonth, currentDay);
        if (month < currentMonth && year == currentYear)
            view.updateDate (currentYear, currentMonth, currentDay);
        if (day < currentDay && year == currentYear && month == currentMonth)
            view.updateDate (currentYear, currentMonth, currentDay);

        String monthStr;
        if (newMonth < 10)
            monthStr = "0" + String.valueOf (newMonth);
        else
            monthStr = String.valueOf (newMonth);

        String dateStr;
        if (day < 10)
            dateStr = "0" + String.valueOf (day);
        else
            dateStr = String.valueOf (day);

        // The pattern matches the unspaced strings built below; the " / " spacing is only for the
        // text shown in the fields.
        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
        if (selectTime.equals ("from")) {
            getFromDate = dateStr + "/" + monthStr + "/" + year;
            fromDateEditText.setText (dateStr + " / " + monthStr + " / " + String.valueOf (year));
            try {
                // A parse failure is logged, and the previously parsed date is kept.
                validateFromDate = formatter.parse (getFromDate);
            } catch (ParseException e) {
                e.printStackTrace ();
                String stackTrace = Log.getStackTraceString (e);
                CheckSaveLog.checkToWriteFile (MyTicketsActivity.this,stackTrace + "");
            }
        } else {
            getToDate = dateStr + "/" + monthStr + "/" + year;
            toDateEditText.setText (dateStr + " / " + monthStr + " / " + String.valueOf (year));
            try {
                validateToDate = formatter.parse (getToDate);
            } catch (ParseException e) {
                e.printStackTrace ();
                String stackTrace = Log.getStackTraceString (e);
                CheckSaveLog.checkToWriteFile (MyTicketsActivity.this,stackTrace + "");
            }
        }

        //Validate date and load tickets
        if (!fromDateEditText.getText ().toString ().equals ("") && !toDateEditText.getText ().toString ().equals ("")) {
            // Runs only when both fields show text. A from date on or before the to date hides the
            // sheet and loads tickets; otherwise a toast asks for a later to date. Any exception,
            // such as a parsed date still being null, is logged.
            try {
                // Including equals lets a single-day range load.
                if (validateFromDate.before (validateToDate) || validateFromDate.equals (validateToDate)) {
                    materialSheetFab.hideSheet ();
                    callService ("myTickets");
                } else {
                    Toast.makeText (MyTicketsActivity.this, "To date should be greater than from date.", Toast.LENGTH_SHORT)
                            .show ();
                }
            } catch (Exception e) {
                e.printStackTrace ();
                String stackTrace = Log.getStackTraceString (e);
                CheckSaveLog.checkToWriteFile (MyTicketsActivity.this,stackTrace + "");
            }
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState (outState);
        // A picker left open is shown again after a rotation, and its date goes to this field.
        outState.putString ("selectTime", selectTime);
    }
	
	/**
	 * Reloads with whatever dates were last chosen whenever isDataChanged is set.
	 */
	@Override
    protected void onResume() {
        super.onResume();

        //Reload tickets when data has changed
        if (isDataChanged)
            callService ("myTickets");
    }
    /**
     * Records the method name for doInBackground to choose the URL, builds fresh key and value
     * arrays, then starts a new Synchronize task.
     */
    private void callService (String methodName) {
        serviceType = methodName;

        //Service params
        paramsKeys = new String[]{"token", "orgId", "fromDate", "toDate"};
        paramsValues = new String[]{token, orgId, getFromDate, getToDate};

        new Synchronize ().execute ();
    }


    /**
     * Ignores its String parameters and reads the activity's serviceType and parameter arrays. The
     * result is a status at index 0 and a payload at index 1.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute () {
            super.onPreExecute ();

            // The dialog cannot be cancelled or touched away, so it blocks the screen until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog (MyTicketsActivity.this);
            progressDialog.setMessage ("Loading");
            progressDialog.setCancelable (false);
            progressDialog.setCanceledOnTouchOutside (false);
            progressDialog.show ();
        }

        @Override
        protected String[] doInBackground (String... params) {
            // This local URL hides the field of the same name. MY_TICKET is appended only for
            // "myTickets"; any other serviceType posts to the bare domain.
            String URL = Constants.HTTP + Constants.DOMAIN;
            String[] resultArr = null;

            if (serviceType.equals ("myTickets"))
                URL += Constants.MY_TICKET;

            String result;
            try {
                result = ServiceCall.initializeClient (URL, paramsKeys, paramsValues);
                // On any exception the trace is logged and resultArr stays null, which
                // onPostExecute treats as a failure.
                resultArr = CommonParse.pasreResponse (result);
            } catch (Exception e) {
                e.printStackTrace ();
                String stackTrace = Log.getStackTraceString (e);
                CheckSaveLog.checkToWriteFile (MyTicketsActivity.this,stackTrace + "");
            }
            return resultArr;
        }

        @Override
        protected void onPostExecute (String[] s) {
            super.onPostExecute (s);

            // Dismissed before the result is examined, so the dialog closes on every path.
            progressDialog.dismiss ();

            try {
                // Status "0" shows the contact-admin message. Status "1" parses s[1] with userId,
                // re-splits the list and redraws both tabs. Any other status reads errorMsg from
                // s[1] as JSON. A null result, or any exception such as a missing errorMsg, falls
                // back to the contact-admin toast.
                if (s != null) {
                    if (s[0].equals ("0")) {
                        Toast.makeText (MyTicketsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT)
                                .show ();
                    } else if (s[0].equals ("1")) {
                        MyTicketsActivity.arrayList = PopulateJSON.viewTickets (s[1], userId);
                        viewDataOnList (MyTicketsActivity.arrayList);
                        MyTicketsUserFragment.viewOnList (MyTicketsActivity.this, true);
                        MyTicketsAdminFragment.viewOnList (MyTicketsActivity.this, true);
                    }
                    //Error message from server
                    else {
                        JSONObject jsonObject = new JSONObject (s[1]);
                        Toast.makeText (MyTicketsActivity.this, jsonObject.getString ("errorMsg"), Toast.LENGTH_SHORT)
                                .show ();
                    }
                } else {
                    Toast.makeText (MyTicketsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT)
                            .show ();
                }
            } catch (Exception e) {
                Toast.makeText (MyTicketsActivity.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT)
                        .show ();
                String stackTrace = Log.getStackTraceString (e);
                CheckSaveLog.checkToWriteFile (MyTicketsActivity.this,stackTrace + "");
            }


        }
    }

    /**
     * The first back press closes an open sheet, and the next one finishes the activity.
     * super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed () {

        // Close the Sheet First
        if (materialSheetFab != null && materialSheetFab.isSheetVisible ()) {
            materialSheetFab.hideSheet ();
        } else {
            finish ();
        }
    }

    /**
     * The toolbar home button behaves like back, and the superclass handler still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        if (item.getItemId () == android.R.id.home) {
            // Close the Sheet First
            if (materialSheetFab != null && materialSheetFab.isSheetVisible ()) {
                materialSheetFab.hideSheet ();
            } else {
                finish ();
            }

        }

        return super.onOptionsItemSelected (item);

    }
}
