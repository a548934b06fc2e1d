/*
 * Runs a screen with a navigation drawer, a bottom tab bar and a one-page pager that shows a
 * ticket summary. Session values (token, orgId, userId, moduleAccess) are read from preferences in
 * onCreate and sent with each request, and setModuleAccess decides which ticket tabs and drawer
 * items appear. Tab, drawer and refresh actions go through bottomBarIds or
 * onNavigationItemSelected to ticketSummary, openTicket, viewTicket or myTicket. All but
 * openTicket fill the shared parameter arrays and start a Synchronize task, whose service type
 * picks both the endpoint and what happens to the reply. Badge counts live in preferences:
 * TicketCountAsync refreshes them from the server, and addBadge, also run on a BADGE_DATA
 * broadcast, draws them on the tabs.
 */
package com.lanretec.tmadmin.verticle.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.fcm.RegisterDeviceService;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.CommonProgress;
import com.lanretec.tmadmin.utils.KillTopActivity;
import com.lanretec.tmadmin.utils.MobileConnectivity;
import com.lanretec.tmadmin.utils.RequestUserPermission;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.ConfigurationService;
import com.lanretec.tmadmin.verticle.common.LoginActivity;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener itself, so every drawer click arrives in
 * onNavigationItemSelected; the bottom bar and refresh button use anonymous listeners set up in
 * onCreate.
 */
public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private String TAG = "Dashboard";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private NavigationView navigationView;
    /**
     * token, orgId and moduleAccess come from preferences in onCreate. formattedFromDate and
     * formattedToDate are written by viewTicket and myTicket and read later in
     * Synchronize.onPostExecute to pass the date range on. moduleAccess is a comma-separated
     * module list, and serviceType is copied by each Synchronize when it is created.
     */
    private String token, orgId, URL, serviceType, userId,
            formattedFromDate, formattedToDate, moduleAccess;
    private RequestUserPermission requestUserPermission;
    private IntentFilter intentFilter;
    private BottomBar bottomBar;
    private BottomBarTab viewTicketTab, myTicketsTab;
    /**
     * Last tab id passed to bottomBarIds; the reselect listener compares against it so that only
     * the tab that was actually opened reloads on a second tap.
     */
    private int selectedtab;
    /**
     * Each request method overwrites these shared arrays. Synchronize copies them when it is
     * created and TicketCountAsync uses its own, so only OrganisationSync reads them, in
     * doInBackground.
     */
    private String[] paramsKeys, paramsValues;
    private FloatingActionButton refreshFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle ties the toolbar's home button to the drawer; syncState draws the indicator
        // for the drawer's current open or closed state.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The user id is also kept in a field because Synchronize passes it to
        // PopulateJSON.viewTickets when it parses ticket lists.
        TextView userIdTV = (TextView) navigationView.getHeaderView(0).findViewById(R.id.userIdTextView);
        userId = SharedPreferencesData.getSharedPrefStringValue(this, "userId");
        userIdTV.setText("User Id : " + userId);

        // Each switch is created in code and installed as the action view of its drawer item, then
        // read back through getActionView, so the listeners below attach to the same instances the
        // drawer shows.
        navigationView.getMenu().findItem(R.id.nav_notifications).setActionView(new Switch(this));
        navigationView.getMenu().findItem(R.id.nav_saveLogs).setActionView(new Switch(this));
        final Switch notificationSwitch = (Switch) navigationView.getMenu().findItem(R.id.nav_notifications).getActionView();
        final Switch saveLogSwitch = (Switch) navigationView.getMenu().findItem(R.id.nav_saveLogs).getActionView();
        // The switches are checked before their listeners are attached, so no listener fires here.
        // They show the stored statuses, which are on until the user turns them off.
        notificationSwitch.setChecked(SharedPreferencesData.getSharedPrefBoolaenValue(this, "notificationStatus", true));
        saveLogSwitch.setChecked(SharedPreferencesData.getSharedPrefBoolaenValue(this, "saveLogStatus", true));


        // These reads must come before getOrganisations, which copies token and orgId into the
        // request parameters, and before setModuleAccess, which reads moduleAccess.
        token = SharedPreferencesData.getSharedPrefStringValue(this, "token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(this, "orgId");
        moduleAccess = SharedPreferencesData.getSharedPrefStringValue(this, "moduleAccess");
        intentFilter = new IntentFilter();
        intentFilter.addAction("BADGE_DATA");
        // The receiver stays registered for the life of the activity and is removed in onDestroy;
        // each BADGE_DATA broadcast redraws the tab badges from stored counts.
        registerReceiver(intentReceiver, intentFilter);
        getOrganisations();
        // Every creation of this screen stores both statuses as the switches set above show them.
        SharedPreferencesData.saveSharedPreferenceBoolean(this, new String[]{"notificationStatus"}, new boolean[]{notificationSwitch.isChecked()});
        SharedPreferencesData.saveSharedPreferenceBoolean(this, new String[]{"saveLogStatus"}, new boolean[]{saveLogSwitch.isChecked()});

        // Each toggle writes its new state straight to preferences, so the stored status follows
        // the switch without the screen being recreated.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedPreferencesData.saveSharedPreferenceBoolean(Dashboard.this, new String[]{"notificationStatus"}, new boolean[]{true});
                } else {
                    SharedPreferencesData.saveSharedPreferenceBoolean(Dashboard.this, new String[]{"notificationStatus"}, new boolean[]{false});
                }
            }
        });

        saveLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedPreferencesData.saveSharedPreferenceBoolean(Dashboard.this, new String[]{"saveLogStatus"}, new boolean[]{true});
                } else {
                    SharedPreferencesData.saveSharedPreferenceBoolean(Dashboard.this, new String[]{"saveLogStatus"}, new boolean[]{false});
                }
            }
        });
        // Permissions are requested up front; storage permission is checked again before every tab
        // or drawer action except the summary tab and logout.
        requestUserPermission = new RequestUserPermission(this);
        requestUserPermission.providePermission();

        refreshFab = (FloatingActionButton) findViewById(R.id.refreshFab);
        mViewPager = (ViewPager) findViewById(R.id.container);
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Must run after bottomBar and navigationView are assigned and before any addBadge call,
        // because it sets the two tab fields that addBadge draws badges on.
        setModuleAccess();
        // A second tap on the open tab refreshes the badge counts and reloads that tab's data. The
        // summary tab is excluded from reloading on reselection; the refresh button reloads it
        // instead.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();

                } else if (selectedtab == tabId && selectedtab != R.id.tab_summary) {
                    // isFirstInstalled chooses between fetching counts and drawing the stored
                    // ones: false starts TicketCountAsync, true only redraws. addBadge stores
                    // false each time it runs, so after any redraw the next event fetches again.
                    boolean value = SharedPreferencesData.getSharedPrefBoolaenValue(Dashboard.this, "isFirstInstalled");
                    Log.d("data", "data in the dashboard: " + value);
                    if (!value) {
                        new TicketCountAsync().execute();
                    } else {
                        addBadge();
                    }
                    bottomBarIds(tabId);
                }
            }
        });
        // Every tab selection, when a connection is available, refreshes the badges and then opens
        // the chosen tab's content through bottomBarIds; offline it only shows a toast and loads
        // nothing.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {

                if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
                } else {
                    boolean value = SharedPreferencesData.getSharedPrefBoolaenValue(Dashboard.this, "isFirstInstalled");
                    Log.d("data", "data in the dashboard: " + value);
                    if (!value) {
                        new TicketCountAsync().execute();
                    } else {
                        addBadge();
                    }
                    bottomBarIds(tabId);
                }
            }
        });

        // The refresh button reloads the summary whichever tab is selected, after the same badge
        // refresh the tab listeners do.
        refreshFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MobileConnectivity.CheckInternet(Dashboard.this)) {
                    Toast.makeText(Dashboard.this, Constants.CHECK_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    boolean value = SharedPreferencesData.getSharedPrefBoolaenValue(Dashboard.this, "isFirstInstalled");
                    Log.d("data", "data in the dashboard: " + value);
                    if (!value) {
                        new TicketCountAsync().execute();
                    } else {
                        addBadge();
                    }
                    ticketSummary();
                }
            }
        });

        // The registration service starts only while no deviceRegWithServer value is stored; once
        // that value is non-empty, later launches skip it.
        if(SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(), "deviceRegWithServer").equals(""))
            startService(new Intent(this, RegisterDeviceService.class));
    }


    /**
     * Tabs at positions 2 and 3 are the ticket pool and my-tickets tabs. An empty or "null"
     * moduleAccess leaves tabs and drawer items as laid out. Any other value first hides both,
     * then shows each one whose name appears in the list.
     */
    private void setModuleAccess() {
        viewTicketTab = bottomBar.getTabAtPosition(2);
        myTicketsTab = bottomBar.getTabAtPosition(3);
        if (!"".equals(moduleAccess) && !"null".equals(moduleAccess)) {
            viewTicketTab.setVisibility(View.GONE);
            myTicketsTab.setVisibility(View.GONE);
            Menu menu = navigationView.getMenu();
            MenuItem ticketPoolMenu = menu.findItem(R.id.nav_viewTickets);
            MenuItem myTicketsMenu = menu.findItem(R.id.nav_myTickets);

            ticketPoolMenu.setVisible(false);
            myTicketsMenu.setVisible(false);
            // Split pieces are compared exactly, with no trimming: "Ticket Pool,My Tickets" shows
            // both, while "Ticket Pool, My Tickets" leaves My Tickets hidden because that piece
            // starts with a space. Unknown names are ignored.
            String[] modules = moduleAccess.split(",");
            for (int i = 0; i < modules.length; i++) {
                boolean myTickets = modules[i].equals("My Tickets");
                boolean ticketPool = modules[i].equals("Ticket Pool");
                if (myTickets) {
                    myTicketsTab.setVisibility(View.VISIBLE);
                    myTicketsMenu.setVisible(true);
                } else if (ticketPool) {
                    ticketPoolMenu.setVisible(true);
                    viewTicketTab.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the shared parameter arrays that OrganisationSync reads, then starts it; the result is
     * stored in preferences and not shown.
     */
    private void getOrganisations() {
        paramsKeys = new String[]{"token", "orgId"};
        paramsValues = new String[]{token, orgId};

        new OrganisationSync().execute();
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the foreground, badges are redrawn from stored counts,
        // the summary tab is made the default and the configuration service is started again.
        super.onResume();
        addBadge();
        bottomBar.setDefaultTab(R.id.tab_summary);
        startService(new Intent(this, ConfigurationService.class));
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the catch prints that instead
     * of letting onDestroy fail.
     */
    private void unRegisterReceiver() {
        try {
            unregisterReceiver(intentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout only opens a confirmation dialog; the item is still passed on to the superclass
        // afterwards.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                logout();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Logout is checked first, so it works without a connection. Every other item needs a
        // connection and then storage permission; without permission the request is forced and
        // nothing opens. On every path the drawer is closed and true returned, marking the click
        // as handled.
        if (id == R.id.nav_logout) {
            logout();
        } else if (!MobileConnectivity.CheckInternet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), Constants.CHECK_CONNECTION, Toast.LENGTH_LONG).show();
        } else {
            boolean verified = requestUserPermission.verifyStoragePermissions();
            if (verified) {
                if (id == R.id.nav_openTicket) {
                    openTicket();
                } else if (id == R.id.nav_viewTickets) {
                    viewTicket();
                } else if (id == R.id.nav_myTickets) {
                    myTicket();
                } else if (id == R.id.nav_sendLogs) {
                    // The log folder is PARENT_DIR plus LOG_FOLDER under external storage.
                    // listFiles returns null when the path is missing or is not a directory, so
                    // both null and an empty folder show NO_LOGS_AVAILABLE. Otherwise the first
                    // entry is offered; listFiles guarantees no order, so with several files which
                    // one is sent is not fixed.
                    File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.PARENT_DIR + Constants.LOG_FOLDER);
                    File[] contents = path.listFiles();
                    if (contents == null || contents.length == 0) {
                        Toast.makeText(this, Constants.NO_LOGS_AVAILABLE, Toast.LENGTH_SHORT).show();
                    } else {
                        String logPath = contents[0].getAbsolutePath();
                        sendLog(logPath, contents[0]);
                    }
                    try {
                        int length = contents.length;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String stackTrace = Log.getStackTraceString(ex);
                        CheckSaveLog.checkToWriteFile(Dashboard.this, stackTrace);
                    }
                }
            } else {
                requestUserPermission.forceFullOpenPermission();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The tab id is recorded before any check, so selectedtab changes even when permission is
     * missing. The summary needs no storage permission but the other three tabs do, and an id that
     * matches none of them does nothing.
     */
    private void bottomBarIds(int tabId) {
        selectedtab = tabId;
        if (tabId == R.id.tab_summary) {
            ticketSummary();
        } else {
            boolean verified = requestUserPermission.verifyStoragePermissions();
            if (verified) {
                if (tabId == R.id.tab_open_ticket) {
                    openTicket();
                } else if (tabId == R.id.tab_view_tickets_admin_s) {
                    viewTicket();
                } else if (tabId == R.id.tab_my_tickets_admin) {
                    myTicket();
                }
            } else {
                requestUserPermission.forceFullOpenPermission();
            }
        }
    }

    /**
     * Overwrites the shared parameter arrays before callService. Synchronize copies them when it
     * is created, so a later request can reuse the fields without affecting this one.
     */
    private void ticketSummary() {
        paramsKeys = new String[]{"token", "orgId"};
        paramsValues = new String[]{token, orgId};
        callService("ticketSummary");
    }

    /**
     * Opens the ticket form only when configurations are stored; with an empty value the tap does
     * nothing and shows no message.
     */
    private void openTicket() {
        boolean hasConfigurations = !SharedPreferencesData.getSharedPrefStringValue(this, "configurations").equals("");
        if (hasConfigurations) {
            Intent intent = new Intent(this, OpenTicketsTabsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Works out a one-month range ending today, formatted dd/MM/yyyy, yet sends empty fromDate and
     * toDate to the service; the range reaches ViewTicketsTabsActivity only as intent extras,
     * added in Synchronize.onPostExecute.
     */
    private void viewTicket() {
        Date tDate = new Date();
        Date frmDate = new Date();
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day of the month: starting from the 31st of a month whose
        // previous month has 30 days, the from date falls on the 30th.
        calendar.add(Calendar.MONTH, -1);
        frmDate = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        formattedFromDate = df.format(frmDate);
        formattedToDate = df.format(tDate);

        paramsKeys = new String[]{"token", "orgId", "fromDate", "toDate"};
        paramsValues = new String[]{token, orgId, "", ""};
        callService("viewTicket");
    }

    /**
     * Same date handling as viewTicket, but the request goes to the my-tickets endpoint and the
     * result opens MyTicketsActivity.
     */
    private void myTicket() {
        Date tDate = new Date();
        Date frmDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        frmDate = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        formattedFromDate = df.format(frmDate);
        formattedToDate = df.format(tDate);
        paramsKeys = new String[]{"token", "orgId", "fromDate", "toDate"};
        paramsValues = new String[]{token, orgId, "", ""};
        callService("myTicket");
    }

    private void callService(String type) {
        // Synchronize reads serviceType twice: once to build the URL and again in onPostExecute to
        // route the result. Each task keeps its own copy, so a later call doesn't change them.
        serviceType = type;
        new Synchronize().execute();
    }

    /**
     * The parsed object goes into MyDashboardFragment's static field before the adapter is made,
     * so the fragment built for page 0 can read it. Each summary load creates a new adapter, which
     * replaces the pager's pages. The tab strip is wired but hidden, since there is one page.
     * Malformed JSON throws into Synchronize.onPostExecute, which shows CONTACT_TO_ADMIN.
     */
    private void populateJsonTicketSummary(String summaryJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(summaryJson);
        MyDashboardFragment.jsonObject = jsonObject;
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Only BADGE_DATA is handled, matching the filter built in onCreate; any exception, including
     * one from a null action, is caught and printed rather than thrown.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("BADGE_DATA")) {
                    addBadge();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * A positive stored count shows a badge, and zero or less removes it. For example,
     * ticketPoolCount 3 and myTicketCount 0 put a badge only on the ticket pool tab. Storing
     * isFirstInstalled as false makes the next tab or refresh event fetch fresh counts.
     */
    private void addBadge() {
        int ticketPoolCount = SharedPreferencesData.getSharedPrefIntValue(getApplicationContext(), "ticketPoolCount");
        int myTicketCount = SharedPreferencesData.getSharedPrefIntValue(getApplicationContext(), "myTicketCount");
        if (ticketPoolCount > 0) {
            viewTicketTab.setBadgeCount(ticketPoolCount);
        } else {
            viewTicketTab.removeBadge();
        }
        if (myTicketCount > 0) {
            myTicketsTab.setBadgeCount(myTicketCount);
        } else {
            myTicketsTab.removeBadge();
        }
        SharedPreferencesData.saveSharedPreferenceBoolean(this, new String[]{"isFirstInstalled"}, new boolean[]{false});
    }

    /**
     * Fetches ticket counts using its own local parameter arrays, so it neither reads nor changes
     * the shared ones. Only IOException is caught in the background. The parsed array's first
     * element is a status, and only "1" leads to stored counts; other statuses are dropped without
     * a message.
     */
    private class TicketCountAsync extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... strings) {
            String[] arr = null;
            String URL = Constants.HTTP + Constants.DOMAIN + Constants.TICKET_COUNT;
            String[] paramsKey = new String[]{"orgId", "token"};
            String[] paramsValues = new String[]{orgId, token};

            try {
                String response = ServiceCall.initializeClient(URL, paramsKey, paramsValues);
                arr = CommonParse.pasreResponse(response);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return arr;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            try {
                if (strings != null) {
                    // isFirstInstalled is set true before the numbers are parsed. If a count is
                    // not an integer, parseInt throws, the counts are not saved, addBadge is
                    // skipped and the flag stays true, so the next event only redraws the old
                    // counts.
                    if (strings[0].equals("1")) {
                        JSONObject res = new JSONObject(strings[1]);
                        JSONObject jsonObject = res.getJSONObject("ticketCount");
                        SharedPreferencesData.saveSharedPreferenceBoolean(Dashboard.this, new String[]{"isFirstInstalled"}, new boolean[]{true});
                        int ticketPool = 0;
                        // A missing or JSON-null count becomes 0, which addBadge shows as no
                        // badge; a numeric string such as "5" parses to 5.
                        if (!jsonObject.isNull("ticketPool")) {
                            ticketPool = Integer.parseInt(jsonObject.getString("ticketPool"));
                        }
                        int myTicket = 0;
                        if (!jsonObject.isNull("myTickets")) {
                            myTicket = Integer.parseInt(jsonObject.getString("myTickets"));
                        }
                        SharedPreferencesData.saveSharedPreferenceInt(getApplicationContext(), new String[]{"ticketPoolCount", "myTicketCount"}, new int[]{ticketPool, myTicket});
                        addBadge();
                    }
                }
            } catch (Exception ex) {
                String stackTrace = Log.getStackTraceString(ex);
                CheckSaveLog.checkToWriteFile(Dashboard.this, stackTrace);
            }
        }
    }

    /**
     * Shows a progress dialog, calls the endpoint chosen by serviceType and routes the reply. The
     * field initialisers run when the task is constructed on the main thread, which fixes the
     * service type and parameters for this request.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {
        private final String serviceType = Dashboard.this.serviceType;
        private final String[] paramsKeys = Dashboard.this.paramsKeys, paramsValues = Dashboard.this.paramsValues;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgess(Dashboard.this, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] array = null;
            // Only the three service types set by the callers add a path; any other value would
            // leave the URL as the bare domain.
            String URL = Constants.HTTP + Constants.DOMAIN;
            try {
                if (serviceType.equals("ticketSummary")) {
                    URL += Constants.TICKET_SUMMARY;
                } else if (serviceType.equals("viewTicket")) {
                    URL += Constants.VIEW_TICKET;
                } else if (serviceType.equals("myTicket")) {
                    URL += Constants.MY_TICKET;
                }

                String response = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);
                array = CommonParse.pasreResponse(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                String stackTrace = Log.getStackTraceString(ex);
                CheckSaveLog.checkToWriteFile(Dashboard.this, stackTrace);
            }
            return array;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            // The progress dialog is closed first, so it goes away on every outcome, including the
            // exception path below.
            CommonProgress.cancelProgress();
            try {
                if (strings != null) {
                    // Status "0" and a null result both show the contact-admin message, and "1"
                    // carries the payload in strings[1]. Any other status expects strings[1] to be
                    // JSON with an errorMsg to show; a missing key lands in the catch.
                    if (strings[0].equals("0")) {
                        Toast.makeText(Dashboard.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (strings[0].equals("1")) {
                        if (serviceType.equals("ticketSummary")) {
                            populateJsonTicketSummary(strings[1]);
                        } else if (serviceType.equals("viewTicket")) {
                            // The ticket list reaches the next activity through its static
                            // arrayList field, with isDataChanged reset, before the activity
                            // starts; the dates come from the outer fields set by viewTicket.
                            ArrayList<ViewTicketsPOJO> tickets = PopulateJSON.viewTickets(strings[1], userId);
                            ViewTicketsTabsActivity.isDataChanged = false;
                            ViewTicketsTabsActivity.arrayList = tickets;
                            Intent intent = new Intent(Dashboard.this, ViewTicketsTabsActivity.class);
                            intent.putExtra("formattedFromDate", formattedFromDate);
                            intent.putExtra("formattedToDate", formattedToDate);
                            startActivity(intent);
                        } else if (serviceType.equals("myTicket")) {
                            // Same hand-off as the branch above, to MyTicketsActivity, with the
                            // dates set by myTicket.
                            ArrayList<ViewTicketsPOJO> tickets = PopulateJSON.viewTickets(strings[1], userId);
                            MyTicketsActivity.isDataChanged = false;
                            MyTicketsActivity.arrayList = tickets;
                            Intent intent = new Intent(Dashboard.this, MyTicketsActivity.class);
                            intent.putExtra("formattedFromDate", formattedFromDate);
                            intent.putExtra("formattedToDate", formattedToDate);
                            startActivity(intent);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(strings[1]);
                        Toast.makeText(Dashboard.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Dashboard.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(Dashboard.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String stackTrace = Log.getStackTraceString(ex);
                CheckSaveLog.checkToWriteFile(Dashboard.this, stackTrace);
            }
        }
    }

    /**
     * Runs without a progress dialog. On status "1" the raw payload string is stored under
     * "organisations" and nothing is shown; errors bring up the same messages Synchronize uses.
     */
    private class OrganisationSync extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... strings) {
            String[] array = null;
            String URL = Constants.HTTP + Constants.DOMAIN + Constants.SERVICE_ORGANISATIONS;
            try {
                String response = ServiceCall.initializeClient(URL, paramsKeys, paramsValues);
                array = CommonParse.pasreResponse(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                String stackTrace = Log.getStackTraceString(ex);
                CheckSaveLog.checkToWriteFile(Dashboard.this, stackTrace);
            }
            return array;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            try {
                if (strings != null) {
                    if (strings[0].equals("0")) {
                        Toast.makeText(Dashboard.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                    } else if (strings[0].equals("1")) {
                        SharedPreferencesData.saveSharedPreference(Dashboard.this, "organisations", strings[1]);
                    } else {
                        JSONObject jsonObject = new JSONObject(strings[1]);
                        Toast.makeText(Dashboard.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Dashboard.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(Dashboard.this, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                String stackTrace = Log.getStackTraceString(ex);
                CheckSaveLog.checkToWriteFile(Dashboard.this, stackTrace);
            }
        }
    }

    /**
     * On confirmation, the FCM token is read before preferences are cleared and written back
     * afterwards, so it survives the clear. The login screen is then started through
     * KillTopActivity, and Cancel only closes the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(Constants.LOGOUT_MSG);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String fcmToken=SharedPreferencesData.getSharedPrefStringValue(Dashboard.this,"fcmToken");
                SharedPreferencesData.clearSharedPreference(Dashboard.this);
                SharedPreferencesData.saveSharedPreference(Dashboard.this, new String[]{"fcmToken"}, new String[]{fcmToken});
                KillTopActivity.start(Dashboard.this, LoginActivity.class);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Asks for confirmation before passing the file to sendLogMail; Cancel leaves the log unsent.
     */
    private void sendLog(final String logPath, final File attachment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(Constants.SEND_LOG);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendLogMail(logPath, attachment);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Builds a send intent with the log attached as a file Uri and a fixed subject, and lets the
     * user pick the app through a chooser.
     */
    public void sendLogMail(String logPath, File attachment) {
        Uri uri = Uri.fromFile(attachment);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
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
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyDashboardFragment();
                    break;
                case 1:
                    fragment = new AppDashboardFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "My Dashboard";
                    break;
                case 1:
                    title = "App Dashboard";
                    break;
            }
            return title;
        }
    }
}
