/*
 * Robolectric tests for the Dashboard, run against a HelpDeskServer started before each test.
 * Expected numbers are mostly computed from server.tickets() with small predicates (open, mine,
 * unread) limited to orgId "17", rather than written in. The tests cover the summary charts, the
 * badges and their refresh, module access, stored organisations and configurations, device
 * registration, tab and drawer navigation, the drawer switches, sending logs and logout. Services
 * the activity starts are only recorded, so runStartedServices executes them in the order they
 * were queued.
 */
package com.lanretec.tmadmin.verticle.dashboard;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.fcm.RegisterDeviceService;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.ConfigurationService;
import com.lanretec.tmadmin.verticle.common.LoginActivity;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;
import com.roughike.bottombar.BottomBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import helpdesk.HelpDeskServer;

import static com.lanretec.tmadmin.TestSupport.badge;
import static com.lanretec.tmadmin.TestSupport.confirm;
import static com.lanretec.tmadmin.TestSupport.nextStarted;
import static com.lanretec.tmadmin.TestSupport.started;
import static com.lanretec.tmadmin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private HelpDeskServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ticketSummaryFillsTheChartsOnStartAndFromTheSummaryTab() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        // The charts are added only when the summary response arrives, so the test waits for the
        // first chart view.
        waitUntil(() -> dashboard.findViewById(R.id.myTicketSummaryPieChart) != null);

        // Tickets whose status is not "open" count as closed; the pie holds open then closed, and
        // the centre text is their sum, so 3 open and 2 closed reads "Total Tickets - 5".
        long myOpen = count(t -> mine(t, "agent1") && open(t)), myClosed = count(t -> mine(t, "agent1") && !open(t));
        PieChart myTickets = dashboard.findViewById(R.id.myTicketSummaryPieChart);
        assertEquals(floats(myOpen, myClosed), values(myTickets));
        assertEquals("Total Tickets - " + (myOpen + myClosed), myTickets.getCenterText().toString());

        // "assigned" and "inprogress" share one slice, followed by "wfi" and then "wfc".
        long assigned = count(t -> open(t) && t.optString("state").matches("assigned|inprogress"));
        long wfi = count(t -> open(t) && t.optString("state").equals("wfi"));
        long wfc = count(t -> open(t) && t.optString("state").equals("wfc"));
        PieChart byState = dashboard.findViewById(R.id.openTicketSummaryByStatePieChart);
        assertEquals(floats(assigned, wfi, wfc), values(byState));
        assertEquals("Open Tickets - " + (assigned + wfi + wfc), byState.getCenterText().toString());

        // Slices are in P1, P2, P3 order, and the age chart's stacks use the same order.
        long[] byPriority = {openWithPriority("P1"), openWithPriority("P2"), openWithPriority("P3")};
        assertEquals(floats(byPriority), values(dashboard.findViewById(R.id.openTicketSummaryByPriorityPieChart)));
        // Each open ticket falls in one age block, so the stacks add up to the counts by priority.
        long[] byAge = new long[3];
        BarChart age = dashboard.findViewById(R.id.openTicketSummaryByAgeBarChart);
        // Each BarEntry is one age block with three stacked y-values, and index i is the priority,
        // so summing down the blocks gives a count for each priority.
        for (BarEntry block : age.getData().getDataSets().get(0).getEntries()) {
            for (int i = 0; i < 3; i++) {
                byAge[i] += (long) block.getYVals()[i];
            }
        }
        assertEquals(floats(byPriority), floats(byAge));
        // The average-resolution chart keeps the fixed P1-P3 data: bar i holds its value.
        List<IBarDataSet> avg = ((BarChart) dashboard.findViewById(R.id.avgResolutionTimeBarChart)).getData().getDataSets();
        // Points are "x:y" built from float toString, so bar 0 with value 4 reads "0.0:4.0".
        assertEquals(Arrays.asList("0.0:4.0", "1.0:8.0", "2.0:16.0"), points(avg.get(0)));
        assertEquals(Arrays.asList("0.0:3.0", "1.0:9.0", "2.0:16.0"), points(avg.get(1)));

        // Another tab, then Summary again, fetches the summary again into new pages.
        ViewPager pager = dashboard.findViewById(R.id.container);
        PagerAdapter shown = pager.getAdapter();
        tab(dashboard, 1).performClick();
        tab(dashboard, 0).performClick();
        // Reloading the summary installs a new adapter, so comparing identity with the old one
        // detects the second fetch.
        waitUntil(() -> pager.getAdapter() != shown);
    }

    @Test
    public void ticketCountsShowAsBadgesAndRefreshFetchesCountsAndSummaryAgain() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        // The pool badge counts the organisation's open tickets unread by admin; the my-tickets
        // badge counts agent1's open tickets unread by the agent.
        long pool = count(t -> open(t) && unread(t, "adminReadStatus"));
        long mine = count(t -> open(t) && mine(t, "agent1") && unread(t, "agentReadStatus"));
        waitUntil(() -> badge(dashboard, 2).getVisibility() == View.VISIBLE && badge(dashboard, 3).getVisibility() == View.VISIBLE);
        assertEquals("" + pool, badge(dashboard, 2).getText().toString());
        assertEquals("" + mine, badge(dashboard, 3).getText().toString());

        waitUntil(() -> ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        PagerAdapter shown = ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter();
        // Zeroing the stored counts first means the wait below can only pass once the refresh has
        // written the server's counts again.
        SharedPreferencesData.saveSharedPreferenceInt(app, new String[]{"ticketPoolCount", "myTicketCount"}, new int[]{0, 0});
        dashboard.findViewById(R.id.refreshFab).performClick();
        // The new-adapter condition shows that the same refresh also fetched the summary again.
        waitUntil(() -> SharedPreferencesData.getSharedPrefIntValue(app, "ticketPoolCount") == pool
                && SharedPreferencesData.getSharedPrefIntValue(app, "myTicketCount") == mine
                && ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != shown);

        // a refresh right after a Ticket Pool tap leaves that tap its own answer
        tab(dashboard, 2).performClick();
        dashboard.findViewById(R.id.refreshFab).performClick();
        // The pool tab's fetch must still open ViewTicketsTabsActivity even though a refresh was
        // clicked straight after it.
        started(dashboard, ViewTicketsTabsActivity.class);
    }

    @Test
    public void badgeBroadcastRedrawsStoredCountsAndAZeroCountRemovesTheBadge() throws Exception {
        Dashboard dashboard = openDashboardAsLead();
        long pool = count(t -> open(t) && unread(t, "adminReadStatus"));
        waitUntil(() -> badge(dashboard, 2).getVisibility() == View.VISIBLE);
        assertEquals("" + pool, badge(dashboard, 2).getText().toString());
        assertEquals(View.GONE, badge(dashboard, 3).getVisibility()); // lead1 has no tickets of his own

        // A push stores new counts and broadcasts BADGE_DATA.
        SharedPreferencesData.saveSharedPreferenceInt(app, new String[]{"ticketPoolCount", "myTicketCount"}, new int[]{0, 4});
        // Only the broadcast is sent; the Dashboard redraws from the stored counts, so 4 shows on
        // badge 3 and the 0 hides badge 2.
        app.sendBroadcast(new Intent("BADGE_DATA"));
        waitUntil(() -> badge(dashboard, 3).getVisibility() == View.VISIBLE);
        assertEquals("4", badge(dashboard, 3).getText().toString());
        assertEquals(View.GONE, badge(dashboard, 2).getVisibility());

        // The server's count of 0 removes the badge again.
        dashboard.findViewById(R.id.refreshFab).performClick();
        // The refresh brings back the server's counts: lead1's own count of 0 hides badge 3, and
        // the non-zero pool count shows badge 2 again.
        waitUntil(() -> badge(dashboard, 3).getVisibility() == View.GONE && badge(dashboard, 2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void moduleAccessHidesTheTicketTabsAndDrawerItemsItDoesNotName() throws Exception {
        // agent2's module access names only the ticket pool, so the My Tickets tab and drawer item
        // are hidden.
        Dashboard poolOnly = TestSupport.openDashboard("agent2", "agent234");
        Menu menu = menu(poolOnly);
        assertEquals(View.VISIBLE, tab(poolOnly, 2).getVisibility());
        assertEquals(View.GONE, tab(poolOnly, 3).getVisibility());
        assertTrue(menu.findItem(R.id.nav_viewTickets).isVisible());
        assertFalse(menu.findItem(R.id.nav_myTickets).isVisible());

        // An empty module-access value shows every tab and item rather than none.
        Dashboard all = openDashboardAsLead(); // moduleAccess ""
        assertEquals(View.VISIBLE, tab(all, 2).getVisibility());
        assertEquals(View.VISIBLE, tab(all, 3).getVisibility());
        assertTrue(menu(all).findItem(R.id.nav_viewTickets).isVisible());
        assertTrue(menu(all).findItem(R.id.nav_myTickets).isVisible());
    }

    @Test
    public void organisationsConfigurationsAndDeviceRegistrationAreStored() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        // Organisations are stored as a JSON array string, which is parsed back here; the fetch is
        // asynchronous, hence the wait.
        waitUntil(() -> !pref("organisations").isEmpty());
        JSONArray organisations = new JSONArray(pref("organisations"));
        assertEquals("Acme Retail", organisations.getJSONObject(0).getString("b2bOrgName"));
        assertEquals("Globex", organisations.getJSONObject(1).getString("b2bOrgName"));

        // RegisterDeviceService must be queued before ConfigurationService; the helper fails if
        // the order differs.
        runStartedServices(RegisterDeviceService.class, ConfigurationService.class);
        assertEquals("deviceRegWithServer", pref("deviceRegWithServer"));
        waitUntil(() -> !pref("configurations").isEmpty());
        JSONObject first = new JSONObject(pref("configurations")).getJSONArray("configurations").getJSONObject(0);
        assertEquals("IT", first.getString("departmentName"));

        // Once registered, the Dashboard no longer registers the device; configurations load on every resume.
        TestSupport.start(Dashboard.class, dashboard.getIntent());
        // Only ConfigurationService is queued on the new start, and the null that follows shows
        // registration was skipped.
        assertEquals(ConfigurationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bottomTabsAndDrawerOpenTheTicketScreensWithTheFetchedLists() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        runStartedServices(RegisterDeviceService.class, ConfigurationService.class);
        waitUntil(() -> !pref("configurations").isEmpty());

        tab(dashboard, 1).performClick();
        started(dashboard, OpenTicketsTabsActivity.class);
        tab(dashboard, 2).performClick();
        started(dashboard, ViewTicketsTabsActivity.class);
        // Lists are compared as sorted id sets, so their order does not matter; the pool screen
        // gets all of the organisation's tickets and My Tickets only agent1's.
        assertEquals(ids(t -> true), ids(ViewTicketsTabsActivity.arrayList));
        tab(dashboard, 3).performClick();
        started(dashboard, MyTicketsActivity.class);
        assertEquals(ids(t -> mine(t, "agent1")), ids(MyTicketsActivity.arrayList));

        Menu menu = menu(dashboard);
        // Calling onNavigationItemSelected directly takes the same path as tapping the drawer
        // item.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_openTicket));
        started(dashboard, OpenTicketsTabsActivity.class);
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_viewTickets));
        started(dashboard, ViewTicketsTabsActivity.class);
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_myTickets));
        started(dashboard, MyTicketsActivity.class);
    }

    @Test
    public void drawerSwitchesStoreTheirSettingsAndLogSavingOffWritesNoLog() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        Menu menu = menu(dashboard);
        Switch notifications = (Switch) menu.findItem(R.id.nav_notifications).getActionView();
        notifications.setChecked(false);
        // Each switch change is written to preferences at once, so reading straight after
        // setChecked sees it.
        assertFalse(SharedPreferencesData.getSharedPrefBoolaenValue(app, "notificationStatus"));
        notifications.setChecked(true);
        assertTrue(SharedPreferencesData.getSharedPrefBoolaenValue(app, "notificationStatus"));

        ((Switch) menu.findItem(R.id.nav_saveLogs).getActionView()).setChecked(false);
        assertFalse(SharedPreferencesData.getSharedPrefBoolaenValue(app, "saveLogStatus"));
        // a new Dashboard keeps the choice
        Menu again = menu(TestSupport.start(Dashboard.class, new Intent(app, Dashboard.class)));
        assertFalse(((Switch) again.findItem(R.id.nav_saveLogs).getActionView()).isChecked());
        assertFalse(SharedPreferencesData.getSharedPrefBoolaenValue(app, "saveLogStatus"));
        assertTrue(((Switch) again.findItem(R.id.nav_notifications).getActionView()).isChecked());
        // "Send logs" with no log folder fails on its own, and that failure is not saved now.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_sendLogs));
        // The second call shows that the first failure left no log behind while saving was off.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_sendLogs));
        assertEquals("No logs available.", ShadowToast.getTextOfLatestToast());
        assertFalse(logFolder().exists());
    }

    @Test
    public void sendLogsOffersTheSavedCrashLogByMailAfterConfirming() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        waitUntil(() -> ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        Menu menu = menu(dashboard);
        // With no log folder "Send logs" says so; its own failure is then saved as a crash log.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_sendLogs));
        assertEquals("No logs available.", ShadowToast.getTextOfLatestToast());
        // The crash log is the file CrashLogs inside the log folder, read back as UTF-8.
        File log = new File(logFolder(), "CrashLogs");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("NullPointerException"));

        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_sendLogs));
        // With a log present, the first tap only asks for confirmation; nothing starts until it is
        // confirmed.
        assertNull(nextStarted(dashboard));
        confirm("Do you want to send the saved log?");
        Intent chooser = nextStarted(dashboard);
        // The chooser wraps the send intent in EXTRA_INTENT, and the attachment is the crash log's
        // file Uri.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void logoutAfterConfirmingClearsAllButThePushTokenAndShowsLogin() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        waitUntil(() -> ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        // A push token is seeded so that the test can check that logout keeps it.
        SharedPreferencesData.saveSharedPreference(app, new String[]{"fcmToken"}, new String[]{"push-1"});

        dashboard.onNavigationItemSelected(menu(dashboard).findItem(R.id.nav_logout));
        // Before confirming, the login data is still in place.
        assertFalse(pref("token").isEmpty());
        confirm("Do you really want to logout?");
        assertEquals("", pref("token"));
        assertEquals("", pref("orgId"));
        assertEquals("", pref("userId"));
        // Keeping fcmToken lets a later login register this device without waiting for a new
        // token.
        assertEquals("push-1", pref("fcmToken"));
        started(dashboard, LoginActivity.class);
    }

    /** Logs in as lead1 (ACME and BETA) through LoginActivity, picking ACME from the list, and opens the Dashboard. */
    private static Dashboard openDashboardAsLead() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsernameEditText)).setText("lead1");
        login.findViewById(R.id.organisationImageButton).performClick();
        EditText organisation = login.findViewById(R.id.organisationEditText);
        // The placeholder text appears once the organisation list has loaded, so the popup opened
        // next has its items.
        waitUntil(() -> organisation.getText().toString().equals("--Select--"));
        organisation.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 is organisation "17", the one count() and ids() filter on, so expected numbers
        // match lead1's Dashboard.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("lead123");
        login.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Starts Dashboard with the exact Intent LoginActivity produced, so it receives whatever
        // the login passed on.
        return TestSupport.start(Dashboard.class, shadowOf(login).getNextStartedActivity());
    }

    /** Runs the services the app started, in that order, as the system would. */
    @SafeVarargs
    private final void runStartedServices(Class<? extends IntentService>... expected) {
        for (Class<? extends IntentService> type : expected) {
            // Each call takes the next recorded service start, so the loop checks both the order
            // and the type.
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(type.getName(), intent.getComponent().getClassName());
            // create followed by handleIntent runs the service's work synchronously on the test
            // thread.
            Robolectric.buildIntentService(type, intent).create().handleIntent();
        }
    }

    /** ACME's tickets on the stand-in (the seed users here all log in to ACME). */
    private long count(Predicate<JSONObject> condition) {
        // optString gives "" for a missing field, so a ticket without orgId is dropped rather than
        // throwing.
        return server.tickets().stream().filter(t -> t.optString("orgId").equals("17")).filter(condition).count();
    }

    private TreeSet<String> ids(Predicate<JSONObject> condition) {
        // A TreeSet makes the comparison ignore list order and duplicate ids.
        TreeSet<String> ids = new TreeSet<>();
        server.tickets().stream().filter(t -> t.optString("orgId").equals("17")).filter(condition)
                .forEach(t -> ids.add(t.optString("id")));
        return ids;
    }

    private static TreeSet<String> ids(List<ViewTicketsPOJO> tickets) {
        TreeSet<String> ids = new TreeSet<>();
        for (ViewTicketsPOJO ticket : tickets) {
            // Ticket ids on the screen side come from getTicketId, matched against the server's
            // "id" field.
            ids.add(ticket.getTicketId());
        }
        return ids;
    }

    private long openWithPriority(String priority) {
        return count(t -> open(t) && t.optString("priorityName").equals(priority));
    }

    private static boolean open(JSONObject ticket) {
        // Only the exact status "open" counts; every other value is treated as closed.
        return ticket.optString("status").equals("open");
    }

    private static boolean mine(JSONObject ticket, String user) {
        return ticket.optString("userAssigned").equals(user);
    }

    private static boolean unread(JSONObject ticket, String key) {
        // The comparison ignores case, so "Unread" and "UNREAD" both count.
        return ticket.optString(key).equalsIgnoreCase("unread");
    }

    /**
     * Counts become Floats because chart values are floats, and List.equals compares them one by
     * one in order.
     */
    private static List<Float> floats(long... counts) {
        List<Float> list = new ArrayList<>();
        for (long count : counts) {
            list.add((float) count);
        }
        return list;
    }

    private static List<Float> values(PieChart chart) {
        List<Float> list = new ArrayList<>();
        for (PieEntry entry : chart.getData().getDataSet().getEntries()) {
            list.add(entry.getValue());
        }
        return list;
    }

    private static List<String> points(IBarDataSet dataSet) {
        List<String> list = new ArrayList<>();
        for (BarEntry entry : dataSet.getEntries()) {
            list.add(entry.getX() + ":" + entry.getY());
        }
        return list;
    }

    private static View tab(Dashboard dashboard, int position) {
        // Tab positions: 0 is the summary, 1 opens OpenTicketsTabsActivity, 2 the ticket pool, 3
        // My Tickets.
        return ((BottomBar) dashboard.findViewById(R.id.bottomBar)).getTabAtPosition(position);
    }

    private static Menu menu(Dashboard dashboard) {
        return ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
    }

    private String pref(String key) {
        return SharedPreferencesData.getSharedPrefStringValue(app, key);
    }

    private static File logFolder() {
        // External-storage path where these tests look for the app's log folder and its CrashLogs
        // file.
        return new File(Environment.getExternalStorageDirectory(), "TMS/TmsAgent/Logs");
    }
}
