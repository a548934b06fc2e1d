package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.TicketStatusService;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import helpdesk.HelpDeskServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewTicketsTabsActivityTest {

    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void poolSplitsTicketsByKindStateAndStatusAndMarksUnreadOnes() throws Exception {
        ViewTicketsTabsActivity pool = openPool("agent1", "agent123");

        assertEquals(Arrays.asList("User", "Internal"), titles((TabLayout) pool.findViewById(R.id.tabs)));
        TabLayout userTabs = (TabLayout) pool.findViewById(R.id.userTabs);
        assertEquals(Arrays.asList("Un Assigned", "Assigned", "Closed"), titles(userTabs));
        assertEquals(Arrays.asList("TK-105", "TK-101"), shown(UserUnAssignedFragment.mRecyclerView));
        assertEquals(View.VISIBLE, mark(UserUnAssignedFragment.mRecyclerView, 1));
        assertEquals(Arrays.asList("TK-102", "TK-103"), shown(UserOpenFragment.mRecyclerView));
        assertEquals(View.GONE, mark(UserOpenFragment.mRecyclerView, 0));
        userTabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("TK-104"), shown(UserClosedFragment.mRecyclerView));

        assertEquals(Arrays.asList("TK-201"), shown(AdminUnAssignedFragment.mRecyclerView));
        assertEquals(View.VISIBLE, mark(AdminUnAssignedFragment.mRecyclerView, 0));
        assertEquals("TK-203", shown(AdminOpenFragment.mRecyclerView).get(0));
    }

    @Test
    public void dateRangeFetchesThatRangeIntoEveryTab() throws Exception {
        ViewTicketsTabsActivity pool = openPool("agent1", "agent123");
        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, pool.findViewById(R.id.fab_sheet).getVisibility());

        // Only TK-104 was raised twelve days ago.
        pickRange(pool, daysAgo(12), daysAgo(11));
        TestSupport.waitUntil(() -> UserUnAssignedFragment.showNoDataTextView.getVisibility() == View.VISIBLE);
        assertEquals("No Tickets", UserUnAssignedFragment.showNoDataTextView.getText().toString());
        assertEquals(View.GONE, UserUnAssignedFragment.mRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, AdminOpenFragment.showNoDataTextView.getVisibility());
        ((TabLayout) pool.findViewById(R.id.userTabs)).getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("TK-104"), shown(UserClosedFragment.mRecyclerView));
        assertTrue(pool.findViewById(R.id.fab_sheet).getVisibility() != View.VISIBLE);
    }

    @Test
    public void refreshFillsATabThatWasEmpty() throws Exception {
        ViewTicketsTabsActivity pool = openPool("agent1", "agent123");
        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        pickRange(pool, daysAgo(400), daysAgo(399));
        TestSupport.waitUntil(() -> UserUnAssignedFragment.mRecyclerView.getVisibility() == View.GONE);

        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        pickRange(pool, daysAgo(2), daysAgo(0));
        TestSupport.waitUntil(() -> UserUnAssignedFragment.mRecyclerView.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("TK-105", "TK-101"), shown(UserUnAssignedFragment.mRecyclerView));
        assertEquals(View.INVISIBLE, UserUnAssignedFragment.showNoDataTextView.getVisibility());
    }

    @Test
    public void fromDateAfterToDateIsRefused() throws Exception {
        ViewTicketsTabsActivity pool = openPool("agent1", "agent123");
        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();

        pickRange(pool, daysAgo(0), daysAgo(1));
        assertEquals("To date should be greater than from date.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pool.findViewById(R.id.fab_sheet).getVisibility());
        assertEquals(Arrays.asList("TK-105", "TK-101"), shown(UserUnAssignedFragment.mRecyclerView));
    }

    @Test
    public void tappingAnUnreadTicketMarksItReadThenOpensItsDetails() throws Exception {
        ViewTicketsTabsActivity pool = openPool("agent1", "agent123");
        // The Dashboard stored the pool count (101, 105 and 201 are unread) when the tab was pressed.
        TestSupport.waitUntil(() -> SharedPreferencesData.getSharedPrefIntValue(pool, "ticketPoolCount") == 3);

        UserUnAssignedFragment.mRecyclerView.getChildAt(1).findViewById(R.id.cardview).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, SharedPreferencesData.getSharedPrefIntValue(pool, "ticketPoolCount"));
        assertEquals(View.GONE, mark(UserUnAssignedFragment.mRecyclerView, 1));

        Robolectric.buildIntentService(TicketStatusService.class, service(TicketStatusService.class)).create().handleIntent();
        assertEquals("read", server.ticket("101").getString("adminReadStatus"));
        assertEquals("unread", server.ticket("105").getString("adminReadStatus"));

        Intent details = started(pool, ViewTicketDetailsActivity.class);
        assertEquals("TK-101", ((ViewTicketsPOJO) details.getSerializableExtra("viewTicketsPOJO")).getTicketNumber());
    }

    /** Logs in, waits for the Dashboard's summary, presses its Ticket Pool tab and opens the screen it starts. */
    private static ViewTicketsTabsActivity openPool(String user, String password) throws Exception {
        final Dashboard dashboard = TestSupport.openDashboard(user, password);
        TestSupport.waitUntil(() -> ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        dashboard.findViewById(R.id.tab_view_tickets_admin_s).performClick();
        ViewTicketsTabsActivity pool = TestSupport.start(ViewTicketsTabsActivity.class, started(dashboard, ViewTicketsTabsActivity.class));
        shadowOf(getMainLooper()).idle();
        return pool;
    }

    private static Intent started(Activity activity, Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        TestSupport.waitUntil(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Intent service(Class<?> type) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Picks the two dates in the sheet's pickers, as the user would. */
    private static void pickRange(ViewTicketsTabsActivity pool, Calendar from, Calendar to) {
        pick(pool, R.id.teamToursFromDateEditText, from);
        pick(pool, R.id.teamToursToDateEditText, to);
    }

    private static void pick(ViewTicketsTabsActivity pool, int field, Calendar day) {
        pool.findViewById(field).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Ticket numbers of the rows the list shows. */
    private static List<String> shown(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.customViewTickets1TicketIdTextView);
            if (number != null) {
                numbers.add(number.getText().toString());
            }
        }
        return numbers;
    }

    private static int mark(RecyclerView list, int row) {
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(row).findViewById(R.id.fragmentOpenNewMessageImageButtonn).getVisibility();
    }
}
