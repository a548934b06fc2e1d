package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.ConfigurationService;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpdesk.HelpDeskServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssignActivityTest {

    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void assignFromAnUnAssignedCardAssignsTheTicketAndTheListsReload() throws Exception {
        ActivityController<ViewTicketsTabsActivity> pool = open("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        menu(pool.get(), "TK-101", R.id.fragmentOpenSettingsImageButton, "Assign");
        AssignActivity assign = assignScreen(pool.get());

        assertEquals("Summary : Till printer offline", text(assign, R.id.assignTicketSummaryTextView));
        assertEquals("Organization : Acme Retail", text(assign, R.id.assignTicketOrgNameTextView));
        assertEquals(Arrays.asList("IT", "Incident", "P1", "High"), Arrays.asList(selected(assign, R.id.assignTicketDepartmentSpinner),
                selected(assign, R.id.assignTicketTypeSpinner), selected(assign, R.id.assignTicketPrioritySpinner),
                selected(assign, R.id.assignTicketImpactSpinner)));
        assertEquals(Arrays.asList("assigned", "inprogress", "wfi", "wfc", "closed"), items(assign, R.id.ticketDetailsStateDropDown));

        tapUser(assign, "agent2");
        confirm("Do you want to assign ticket to agent2 ?");
        TestSupport.waitUntil(() -> "Successfully assigned.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, assign.isFinishing());
        JSONObject t = server.ticket("101");
        assertEquals(Arrays.asList("agent2", "assigned"), Arrays.asList(t.getString("userAssigned"), t.getString("state")));

        pool.pause().resume();
        TestSupport.waitUntil(() -> text(row(pool.get(), "TK-101"), R.id.customViewTickets3OpenTimeTickerTextView).equals("agent2"));
        assertEquals("assigned", text(row(pool.get(), "TK-101"), R.id.customViewTickets5OpenPriorityTextView));
    }

    @Test
    public void selfAssignUsesTheSubmitButton() throws Exception {
        ActivityController<ViewTicketsTabsActivity> pool = open("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        menu(pool.get(), "TK-201", R.id.fragmentOpenSettingsImageButton, "Self assign");
        AssignActivity assign = assignScreen(pool.get());
        assertEquals(View.GONE, assign.findViewById(R.id.assignRecyclerView).getVisibility());

        assign.findViewById(R.id.assignSubmitButton).performClick();
        confirm("Do you want to assign it to you?");
        TestSupport.waitUntil(() -> "Successfully assigned.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("agent1", server.ticket("201").getString("userAssigned"));
    }

    @Test
    public void escalateFromAMyTicketsCardHandsTheTicketOn() throws Exception {
        ActivityController<MyTicketsActivity> mine = open("agent1", "agent123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        menu(mine.get(), "TK-1022", R.id.fragmentMyTicketsOpenSettingsImageButton, "Escalate");
        AssignActivity assign = assignScreen(mine.get());
        assertEquals(View.GONE, assign.findViewById(R.id.stateCV).getVisibility());

        tapUser(assign, "lead1");
        confirm("Do you want to assign ticket to lead1 ?");
        TestSupport.waitUntil(() -> "Successfully escalated.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t = server.ticket("1022");
        assertEquals(Arrays.asList("lead1", "inprogress"), Arrays.asList(t.getString("userAssigned"), t.getString("state")));
    }

    @Test
    public void transferFromAMyTicketsUserCardHandsTheTicketOn() throws Exception {
        ActivityController<MyTicketsActivity> mine = open("agent1", "agent123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        menu(mine.get(), "TK-102", R.id.fragmentMyTicketsOpenSettingsImageButton, "Transfer");
        AssignActivity assign = assignScreen(mine.get());

        tapUser(assign, "agent2");
        confirm("Do you want to assign ticket to agent2 ?");
        TestSupport.waitUntil(() -> "Successfully transferred.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("agent2", server.ticket("102").getString("userAssigned"));
    }

    @Test
    public void emptyEscalateListSaysUsersNotAvailable() throws Exception {
        ActivityController<MyTicketsActivity> mine = open("solo", "solo123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        menu(mine.get(), "TK-403", R.id.fragmentMyTicketsOpenSettingsImageButton, "Escalate");
        TestSupport.waitUntil(() -> "Users not available.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void placeholderLeftSelectedRefusesTheAssignment() throws Exception {
        ActivityController<ViewTicketsTabsActivity> pool = open("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        menu(pool.get(), "TK-101", R.id.fragmentOpenSettingsImageButton, "Assign");
        AssignActivity assign = assignScreen(pool.get());

        // Another department clears the type, priority and impact back to their placeholders.
        ((Spinner) assign.findViewById(R.id.assignTicketDepartmentSpinner)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("*Select Ticket Type", selected(assign, R.id.assignTicketTypeSpinner));

        tapUser(assign, "agent2");
        assertEquals("Please select ticket type.", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AssignAdapter.selectedPosition);
        assertEquals(false, ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("", server.ticket("101").getString("userAssigned"));
    }

    /**
     * Logs in, runs the ConfigurationService the Dashboard starts on resume (it stores the pref
     * "configurations" AssignActivity reads), presses the Dashboard's tab and opens the list it starts.
     */
    private static <T extends Activity> ActivityController<T> open(String user, String password, int tab, Class<T> type) throws Exception {
        final Dashboard dashboard = TestSupport.openDashboard(user, password);
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ConfigurationService.class.getName())) {
                Robolectric.buildIntentService(ConfigurationService.class, i).create().handleIntent();
            }
        }
        TestSupport.waitUntil(() -> !SharedPreferencesData.getSharedPrefStringValue(app, "configurations").isEmpty()
                && ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        dashboard.findViewById(tab).performClick();
        ActivityController<T> list = Robolectric.buildActivity(type, started(dashboard, type)).setup();
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /** Opens the card's menu and picks the item, as the user would. */
    private static void menu(Activity list, String ticketNumber, int menuButton, String item) {
        row(list, ticketNumber).findViewById(menuButton).performClick();
        shadowOf(getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i), R.id.title).equals(item)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Starts the AssignActivity the list started and waits for its states. */
    private static AssignActivity assignScreen(Activity list) throws Exception {
        AssignActivity assign = TestSupport.start(AssignActivity.class, started(list, AssignActivity.class));
        TestSupport.waitUntil(() -> ((Spinner) assign.findViewById(R.id.ticketDetailsStateDropDown)).getCount() > 0);
        return assign;
    }

    private static void tapUser(AssignActivity assign, String user) {
        row(assign, user).findViewById(R.id.assignUserCardView).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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

    private static View row(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        return row;
    }

    /** The list row showing exactly this text. */
    private static View row(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString();
    }

    private static List<String> items(Activity activity, int spinner) {
        Spinner s = (Spinner) activity.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            items.add(s.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
