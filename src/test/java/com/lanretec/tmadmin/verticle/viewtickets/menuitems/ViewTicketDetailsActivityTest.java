/*
 * Robolectric tests for the ticket details screen, which is reached by tapping a ticket's card in
 * the Ticket Pool through openDetails. They check every field of user ticket TK-102 against fixed
 * texts and the server's creation date, the two latest comments, the full history screen, and the
 * no-comments state and open-ticket button of internal ticket TK-201.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.verticle.openticket.OpenTicketsTabsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpdesk.HelpDeskServer;

import static com.lanretec.tmadmin.TestSupport.row;
import static com.lanretec.tmadmin.TestSupport.started;
import static com.lanretec.tmadmin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewTicketDetailsActivityTest {

    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void showsEveryFieldOfTheTicketAndItsLatestComments() throws Exception {
        ViewTicketDetailsActivity details = openDetails("TK-102");
        // dateCreated is read from the server rather than written as a literal, because that is
        // where the creation date is held.
        JSONObject t = server.ticket("102");

        // expected and fields are parallel arrays of 16: expected[i] is the text of fields[i].
        // Reordering one array without the other breaks the loop's pairing, and a shorter expected
        // array throws an index error.
        String[] expected = {"Acme Retail", "North", "Support-North", "TK-102", "Card reader errors",
                "Card payments fail at the north branch.", t.getString("dateCreated"), "IT", "Incident", "P2",
                "Medium", "open", "inprogress", "Raj Patel", "N/A", "agent1"};
        int[] fields = {R.id.ticketDetailsOrgNameEditText, R.id.ticketDetailsBranchEditText,
                R.id.ticketDetailsContractEditText, R.id.ticketDetailsTicketIdEditText,
                R.id.ticketDetailsTicketSummaryEditText, R.id.ticketDetailsDescriptionEditText,
                R.id.ticketDetailsDateEditText, R.id.ticketDetailsDepartmentEditText,
                R.id.ticketDetailsTickeTypeEditText, R.id.ticketDetailsPriorityEditText,
                R.id.ticketDetailsImpactEditText, R.id.ticketDetailsStatusEditText,
                R.id.ticketDetailsStateEditText, R.id.ticketDetailsRaisedByEditText,
                R.id.ticketDetailsResolutionTimeEditText, R.id.ticketDetailsAssignedToEditText};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(expected[i], text(details, fields[i]));
        }
        // Only the day count is fixed; the rest of the ticker text depends on the clock.
        assertTrue(text(details, R.id.ticketDetailsTimeTickerEditText).startsWith("4 days"));

        // The latest two comments, newest first; agent1's own is drawn as the agent's bubble.
        LinearLayout comments = (LinearLayout) details.findViewById(R.id.historyLayout);
        assertEquals(2, comments.getChildCount());
        // agent1's own comment is drawn with the admin bubble, so its text is in
        // customMessageAdminTextView rather than the user view.
        assertEquals("Still failing this morning.", text(comments.getChildAt(0), R.id.customMessageUserTextView));
        assertEquals("Reader firmware is outdated.", text(comments.getChildAt(1), R.id.customMessageAdminTextView));
        // The check accepts either GONE or INVISIBLE.
        assertTrue(details.findViewById(R.id.noCommentsTextView).getVisibility() != View.VISIBLE);
    }

    @Test
    public void viewHistoryOfAUserTicketOpensAllItsComments() throws Exception {
        ViewTicketDetailsActivity details = openDetails("TK-102");
        details.findViewById(R.id.viewTicketDetailsViewHistoryTextView).performClick();

        ViewHisotryActivity history = TestSupport.start(ViewHisotryActivity.class, started(details, ViewHisotryActivity.class));
        LinearLayout rows = (LinearLayout) history.findViewById(R.id.historyLayout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row holds either the user text view or the admin one. The user view is tried
            // first, and a row with neither would throw.
            TextView user = (TextView) rows.getChildAt(i).findViewById(R.id.customMessageUserTextView);
            shown.add((user != null ? user : (TextView) rows.getChildAt(i).findViewById(R.id.customMessageAdminTextView)).getText().toString());
        }
        // All three comments appear, newest first, including the assignment note that the details
        // screen does not show.
        assertEquals(Arrays.asList("Still failing this morning.", "Reader firmware is outdated.", "Assigned to agent1"), shown);
    }

    @Test
    public void internalTicketWithoutCommentsSaysNoComments() throws Exception {
        ViewTicketDetailsActivity details = openDetails("TK-201");
        assertEquals("No Comments", text(details, R.id.noCommentsTextView));
        assertEquals(View.VISIBLE, details.findViewById(R.id.noCommentsTextView).getVisibility());
        // For an internal ticket the organisation row is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ticketDetailsOrgNameLayout).getVisibility());

        details.findViewById(R.id.viewTicketDetailsViewHistoryTextView).performClick();
        // With no comments, View History shows a toast instead of opening a screen. The test waits
        // because the toast may come after queued work.
        TestSupport.waitUntil(() -> "No Comments".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openTicketButtonOpensTheOpenTicketScreen() throws Exception {
        ViewTicketDetailsActivity details = openDetails("TK-201");
        details.findViewById(R.id.openTicketFab).performClick();
        // started fails the test unless the details screen started OpenTicketsTabsActivity.
        started(details, OpenTicketsTabsActivity.class);
    }

    /** Opens the Ticket Pool from the Dashboard's tab and taps the card of the ticket. */
    private static ViewTicketDetailsActivity openDetails(String ticketNumber) throws Exception {
        ViewTicketsTabsActivity pool = TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s,
                ViewTicketsTabsActivity.class).get();
        row(pool, ticketNumber).findViewById(R.id.cardview).performClick();
        return TestSupport.start(ViewTicketDetailsActivity.class, started(pool, ViewTicketDetailsActivity.class));
    }
}
