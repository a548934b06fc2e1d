/*
 * Robolectric tests for the Ticket Pool screen: its User and Internal tabs, the user sub-tabs,
 * which tickets each list shows and which carry the unread mark, and the date range sheet opened
 * by the fab. Rows are read through static mRecyclerView and showNoDataTextView fields on the
 * fragment classes, so each assert sees whatever those fields hold at that moment. shown and mark
 * idle the main looper first, so pending layout and data work finishes before the rows are read.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.TicketStatusService;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import helpdesk.HelpDeskServer;

import static android.os.Looper.getMainLooper;
import static com.lanretec.tmadmin.TestSupport.started;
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
        ViewTicketsTabsActivity pool = openPool();

        assertEquals(Arrays.asList("User", "Internal"), titles((TabLayout) pool.findViewById(R.id.tabs)));
        TabLayout userTabs = (TabLayout) pool.findViewById(R.id.userTabs);
        assertEquals(Arrays.asList("Un Assigned", "Assigned", "Closed"), titles(userTabs));
        // Un Assigned lists TK-105 before TK-101, and only row 1 (TK-101) shows the unread mark.
        assertEquals(Arrays.asList("TK-105", "TK-101"), shown(UserUnAssignedFragment.mRecyclerView));
        assertEquals(View.VISIBLE, mark(UserUnAssignedFragment.mRecyclerView, 1));
        assertEquals(Arrays.asList("TK-102", "TK-103"), shown(UserOpenFragment.mRecyclerView));
        assertEquals(View.GONE, mark(UserOpenFragment.mRecyclerView, 0));
        // The Closed sub-tab is selected and the looper idled before its list is read.
        userTabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("TK-104"), shown(UserClosedFragment.mRecyclerView));

        // The Internal tab's lists are checked through the Admin fragments; TK-201 there is
        // unread.
        assertEquals(Arrays.asList("TK-201"), shown(AdminUnAssignedFragment.mRecyclerView));
        assertEquals(View.VISIBLE, mark(AdminUnAssignedFragment.mRecyclerView, 0));
        assertEquals("TK-203", shown(AdminOpenFragment.mRecyclerView).get(0));
    }

    @Test
    public void dateRangeFetchesThatRangeIntoEveryTab() throws Exception {
        ViewTicketsTabsActivity pool = openPool();
        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, pool.findViewById(R.id.fab_sheet).getVisibility());

        // Only TK-104 was raised twelve days ago.
        TestSupport.pickRange(pool, daysAgo(12), daysAgo(11));
        // The fetch is asynchronous, so the test waits for the no-data text. With the range
        // holding only TK-104, the Un Assigned list is hidden and the internal Open tab is empty
        // too.
        TestSupport.waitUntil(() -> UserUnAssignedFragment.showNoDataTextView.getVisibility() == View.VISIBLE);
        assertEquals("No Tickets", UserUnAssignedFragment.showNoDataTextView.getText().toString());
        assertEquals(View.GONE, UserUnAssignedFragment.mRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, AdminOpenFragment.showNoDataTextView.getVisibility());
        ((TabLayout) pool.findViewById(R.id.userTabs)).getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("TK-104"), shown(UserClosedFragment.mRecyclerView));
        // After a valid range is accepted, the sheet closes.
        assertTrue(pool.findViewById(R.id.fab_sheet).getVisibility() != View.VISIBLE);
    }

    @Test
    public void refreshFillsATabThatWasEmpty() throws Exception {
        ViewTicketsTabsActivity pool = openPool();
        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        // A range 400 to 399 days back matches no ticket, which empties the Un Assigned list
        // first.
        TestSupport.pickRange(pool, daysAgo(400), daysAgo(399));
        TestSupport.waitUntil(() -> UserUnAssignedFragment.mRecyclerView.getVisibility() == View.GONE);

        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        // A range ending today brings TK-105 and TK-101 back. The no-data text then becomes
        // INVISIBLE, not GONE.
        TestSupport.pickRange(pool, daysAgo(2), daysAgo(0));
        TestSupport.waitUntil(() -> UserUnAssignedFragment.mRecyclerView.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("TK-105", "TK-101"), shown(UserUnAssignedFragment.mRecyclerView));
        assertEquals(View.INVISIBLE, UserUnAssignedFragment.showNoDataTextView.getVisibility());
    }

    @Test
    public void fromDateAfterToDateIsRefused() throws Exception {
        ViewTicketsTabsActivity pool = openPool();
        pool.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();

        // The from date is today and the to date is yesterday, so the range is refused. The sheet
        // stays open and the lists keep their previous tickets.
        TestSupport.pickRange(pool, daysAgo(0), daysAgo(1));
        assertEquals("To date should be greater than from date.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pool.findViewById(R.id.fab_sheet).getVisibility());
        assertEquals(Arrays.asList("TK-105", "TK-101"), shown(UserUnAssignedFragment.mRecyclerView));
    }

    @Test
    public void aTurnedScreenShowsItsTabsAndTakesTheDateOfThePickerLeftOpen() throws Exception {
        // The controller is kept, not just the activity, so the screen can be recreated later.
        ActivityController<ViewTicketsTabsActivity> pool = TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        pool.get().findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        pool.get().findViewById(R.id.teamToursFromDateEditText).performClick();
        TestSupport.settle();

        // recreate rebuilds the activity as a configuration change would. The two row lookups show
        // that both the User and Internal tabs are filled again.
        pool.recreate();
        TestSupport.settle();
        TestSupport.row(pool.get(), "TK-101");
        TestSupport.row(pool.get(), "TK-201");

        // The latest dialog is the picker that was left open before the recreate. Its chosen day
        // must land in the new activity's field, written as day / month / year with spaces around
        // the slashes.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("05 / 03 / 2024", TestSupport.text(pool.get(), R.id.teamToursFromDateEditText));
    }

    @Test
    public void tappingAnUnreadTicketMarksItReadThenOpensItsDetails() throws Exception {
        ViewTicketsTabsActivity pool = openPool();
        // The Dashboard stored the pool count (101, 105 and 201 are unread) when the tab was pressed.
        TestSupport.waitUntil(() -> SharedPreferencesData.getSharedPrefIntValue(pool, "ticketPoolCount") == 3);

        // Child 1 of the Un Assigned list is TK-101.
        UserUnAssignedFragment.mRecyclerView.getChildAt(1).findViewById(R.id.cardview).performClick();
        shadowOf(getMainLooper()).idle();
        // The tap lowers the stored count from 3 to 2 and hides the row's mark before the server
        // is told anything.
        assertEquals(2, SharedPreferencesData.getSharedPrefIntValue(pool, "ticketPoolCount"));
        assertEquals(View.GONE, mark(UserUnAssignedFragment.mRecyclerView, 1));

        // The server sees TK-101 as read only after the started TicketStatusService is run. TK-105
        // stays unread.
        TestSupport.runStarted(TicketStatusService.class);
        assertEquals("read", server.ticket("101").getString("adminReadStatus"));
        assertEquals("unread", server.ticket("105").getString("adminReadStatus"));

        Intent details = started(pool, ViewTicketDetailsActivity.class);
        // The details intent carries the tapped ticket's ViewTicketsPOJO under viewTicketsPOJO.
        assertEquals("TK-101", ((ViewTicketsPOJO) details.getSerializableExtra("viewTicketsPOJO")).getTicketNumber());
    }

    /** Opens the Ticket Pool from agent1's Dashboard. */
    private static ViewTicketsTabsActivity openPool() throws Exception {
        return TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class).get();
    }

    private static Calendar daysAgo(int days) {
        // This is the current moment moved back by the given number of days, so daysAgo(0) is now.
        // Calendar.add carries the change across month and year ends; for example, twelve days
        // before the 5th lands in the previous month.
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
            // Only children that are laid out are counted, in screen order. A child without the
            // ticket id view is skipped.
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.customViewTickets1TicketIdTextView);
            if (number != null) {
                numbers.add(number.getText().toString());
            }
        }
        return numbers;
    }

    private static int mark(RecyclerView list, int row) {
        shadowOf(getMainLooper()).idle();
        // row is a child index among the views that are laid out, not an adapter position. The
        // method returns the visibility of that row's unread mark.
        return list.getChildAt(row).findViewById(R.id.fragmentOpenNewMessageImageButtonn).getVisibility();
    }
}
