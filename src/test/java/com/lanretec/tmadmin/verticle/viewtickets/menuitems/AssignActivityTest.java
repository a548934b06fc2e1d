/*
 * Robolectric tests for AssignActivity as opened from two lists: the view-tickets pool (Assign and
 * Self assign) and My Tickets (Escalate and Transfer). Each test logs in, opens the tab, and uses
 * menu() to tap a row's settings button and pick an item from the popup. assignScreen() then
 * starts the AssignActivity that the list launched and waits until its state spinner is filled.
 * The tests pick a state, tap a user card, answer the confirmation and check the toast and the
 * ticket stored on the server. Other tests check that a missing state, a placeholder ticket type
 * or an empty user list stop the assignment.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import static com.lanretec.tmadmin.TestSupport.confirm;
import static com.lanretec.tmadmin.TestSupport.row;
import static com.lanretec.tmadmin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssignActivityTest {

    /**
     * Fresh per test; ticket fields such as userAssigned and state are read back from it.
     */
    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void assignFromAnUnAssignedCardAssignsTheTicketAndTheListsReload() throws Exception {
        // Opens the view-tickets pool tab, where unassigned tickets offer Assign.
        ActivityController<ViewTicketsTabsActivity> pool = TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        menu(pool.get(), "TK-101", R.id.fragmentOpenSettingsImageButton, "Assign");
        AssignActivity assign = assignScreen(pool.get());

        assertEquals("Summary : Till printer offline", text(assign, R.id.assignTicketSummaryTextView));
        assertEquals("Organization : Acme Retail", text(assign, R.id.assignTicketOrgNameTextView));
        // The department, type, priority and impact spinners start on the ticket's own values.
        assertEquals(Arrays.asList("IT", "Incident", "P1", "High"), Arrays.asList(selected(assign, R.id.assignTicketDepartmentSpinner),
                selected(assign, R.id.assignTicketTypeSpinner), selected(assign, R.id.assignTicketPrioritySpinner),
                selected(assign, R.id.assignTicketImpactSpinner)));
        // The state list starts with a placeholder, so no state is chosen until the user picks
        // one.
        assertEquals(Arrays.asList("Please Select", "assigned", "inprogress", "wfi", "wfc", "closed"), items(assign, R.id.ticketDetailsStateDropDown));

        // No state is sent until the user picks one.
        tapUser(assign, "agent2");
        assertEquals("Please select the state", ShadowToast.getTextOfLatestToast());
        // The refusal comes as a toast and no confirmation dialog opens.
        assertEquals(false, ShadowDialog.getLatestDialog() instanceof AlertDialog);
        pickState(assign, "assigned");
        tapUser(assign, "agent2");
        confirm("Do you want to assign ticket to agent2 ?");
        // The success toast is shown and the screen finishes.
        TestSupport.waitUntil(() -> "Successfully assigned.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, assign.isFinishing());
        JSONObject t = server.ticket("101");
        assertEquals(Arrays.asList("agent2", "assigned"), Arrays.asList(t.getString("userAssigned"), t.getString("state")));

        // Pausing and resuming reloads the pool; the row's assignee and state views, read by these
        // ids, then show agent2 and assigned.
        pool.pause().resume();
        TestSupport.waitUntil(() -> text(row(pool.get(), "TK-101"), R.id.customViewTickets3OpenTimeTickerTextView).equals("agent2"));
        assertEquals("assigned", text(row(pool.get(), "TK-101"), R.id.customViewTickets5OpenPriorityTextView));
    }

    @Test
    public void selfAssignUsesTheSubmitButton() throws Exception {
        ActivityController<ViewTicketsTabsActivity> pool = TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        menu(pool.get(), "TK-201", R.id.fragmentOpenSettingsImageButton, "Self assign");
        AssignActivity assign = assignScreen(pool.get());
        // Self assign hides the user list, so the submit button triggers the assignment instead.
        assertEquals(View.GONE, assign.findViewById(R.id.assignRecyclerView).getVisibility());

        pickState(assign, "inprogress");
        assign.findViewById(R.id.assignSubmitButton).performClick();
        confirm("Do you want to assign it to you?");
        TestSupport.waitUntil(() -> "Successfully assigned.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t = server.ticket("201");
        // The ticket goes to the logged-in agent1 with the chosen state.
        assertEquals(Arrays.asList("agent1", "inprogress"), Arrays.asList(t.getString("userAssigned"), t.getString("state")));
    }

    @Test
    public void escalateFromAMyTicketsCardHandsTheTicketOn() throws Exception {
        ActivityController<MyTicketsActivity> mine = TestSupport.openTab("agent1", "agent123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        menu(mine.get(), "TK-1022", R.id.fragmentMyTicketsOpenSettingsImageButton, "Escalate");
        AssignActivity assign = assignScreen(mine.get());
        // Escalate hides the state card, and the ticket keeps its inprogress state.
        assertEquals(View.GONE, assign.findViewById(R.id.stateCV).getVisibility());

        tapUser(assign, "lead1");
        confirm("Do you want to assign ticket to lead1 ?");
        TestSupport.waitUntil(() -> "Successfully escalated.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t = server.ticket("1022");
        // The ticket passes to lead1 with its state unchanged.
        assertEquals(Arrays.asList("lead1", "inprogress"), Arrays.asList(t.getString("userAssigned"), t.getString("state")));
    }

    @Test
    public void transferFromAMyTicketsUserCardHandsTheTicketOn() throws Exception {
        ActivityController<MyTicketsActivity> mine = TestSupport.openTab("agent1", "agent123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        menu(mine.get(), "TK-102", R.id.fragmentMyTicketsOpenSettingsImageButton, "Transfer");
        AssignActivity assign = assignScreen(mine.get());

        tapUser(assign, "agent2");
        confirm("Do you want to assign ticket to agent2 ?");
        TestSupport.waitUntil(() -> "Successfully transferred.".equals(ShadowToast.getTextOfLatestToast()));
        // Transfer changes only the assignee that is checked here.
        assertEquals("agent2", server.ticket("102").getString("userAssigned"));
    }

    @Test
    public void emptyEscalateListSaysUsersNotAvailable() throws Exception {
        // This user has no one to escalate to, so the server returns an empty user list.
        ActivityController<MyTicketsActivity> mine = TestSupport.openTab("solo", "solo123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        menu(mine.get(), "TK-403", R.id.fragmentMyTicketsOpenSettingsImageButton, "Escalate");
        // Only a toast follows; the test does not open an assign screen.
        TestSupport.waitUntil(() -> "Users not available.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void placeholderLeftSelectedRefusesTheAssignment() throws Exception {
        ActivityController<ViewTicketsTabsActivity> pool = TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s, ViewTicketsTabsActivity.class);
        menu(pool.get(), "TK-101", R.id.fragmentOpenSettingsImageButton, "Assign");
        AssignActivity assign = assignScreen(pool.get());

        // Another department clears the type, priority and impact back to their placeholders.
        ((Spinner) assign.findViewById(R.id.assignTicketDepartmentSpinner)).setSelection(2);
        // Idling the main looper runs the spinner's selection listener, which resets the dependent
        // spinners.
        shadowOf(getMainLooper()).idle();
        assertEquals("*Select Ticket Type", selected(assign, R.id.assignTicketTypeSpinner));

        tapUser(assign, "agent2");
        assertEquals("Please select ticket type.", ShadowToast.getTextOfLatestToast());
        // The adapter keeps the selected card in a static field; -1 shows the tap was not kept.
        assertEquals(-1, AssignAdapter.selectedPosition);
        assertEquals(false, ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The server's ticket still has an empty assignee, so nothing was sent.
        assertEquals("", server.ticket("101").getString("userAssigned"));
    }

    /** Opens the card's menu and picks the item, as the user would. */
    private static void menu(Activity list, String ticketNumber, int menuButton, String item) {
        // The menu button sits inside the row found by its ticket number.
        row(list, ticketNumber).findViewById(menuButton).performClick();
        shadowOf(getMainLooper()).idle();
        // The popup's content view is a ListView; its items are matched by the text of their title
        // view.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only children that are laid out are searched, and the test fails if no title matches.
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
        // TestSupport.started finds the intent that the list started for AssignActivity, and start
        // launches it.
        AssignActivity assign = TestSupport.start(AssignActivity.class, TestSupport.started(list, AssignActivity.class));
        // The states come from the server, so a filled spinner means the screen has loaded.
        TestSupport.waitUntil(() -> ((Spinner) assign.findViewById(R.id.ticketDetailsStateDropDown)).getCount() > 0);
        return assign;
    }

    private static void tapUser(AssignActivity assign, String user) {
        // The tap goes to the card view inside the row, which holds the click handler.
        row(assign, user).findViewById(R.id.assignUserCardView).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void pickState(AssignActivity assign, String state) {
        Spinner states = (Spinner) assign.findViewById(R.id.ticketDetailsStateDropDown);
        // The state is chosen by its text, located through the spinner's item list.
        states.setSelection(items(assign, R.id.ticketDetailsStateDropDown).indexOf(state));
        shadowOf(getMainLooper()).idle();
    }

    private static String selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString();
    }

    private static List<String> items(Activity activity, int spinner) {
        // Gathers the text of every item so a whole spinner can be compared with one list.
        Spinner s = (Spinner) activity.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            items.add(s.getItemAtPosition(i).toString());
        }
        return items;
    }
}
