/*
 * Robolectric tests for the My Tickets screen. Each test starts a fresh help-desk server, logs in
 * as an agent and opens the my-tickets tab. Tests then drive the screen through its views: tab
 * titles, rows in the four fragments' static recycler views, the floating button's date sheet, row
 * taps and the row settings menu that leads to the edit screen. The helpers at the bottom carry
 * that flow: edit() opens the edit screen from a row and waits for its states to load, pickRange()
 * applies a date filter, and row() and title() read views. Assertions check both the UI and what
 * the server recorded: posted forms, uploaded files and ticket fields.
 */
package com.lanretec.tmadmin.verticle.mytickets;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.TicketStatusService;
import com.lanretec.tmadmin.verticle.viewtickets.menuitems.ViewTicketDetailsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import helpdesk.HelpDeskServer;

import static com.lanretec.tmadmin.TestSupport.file;
import static com.lanretec.tmadmin.TestSupport.image;
import static com.lanretec.tmadmin.TestSupport.settle;
import static com.lanretec.tmadmin.TestSupport.text;
import static com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivityTest.attach;
import static com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivityTest.cancelRow;
import static com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivityTest.historyComments;
import static com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivityTest.pickFromRowMenu;
import static com.lanretec.tmadmin.verticle.viewtickets.menuitems.EditTicketActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTicketsActivityTest {

    /**
     * Fake server; tests read its stored tickets, the last form posted to each path and the names
     * of uploaded files.
     */
    private HelpDeskServer server;
    /**
     * Kept so tests can recreate the activity or pause and resume it, which makes the lists
     * reload.
     */
    private ActivityController<MyTicketsActivity> controller;
    /**
     * Reassigned after recreate() so that later view lookups reach the new instance, not the
     * destroyed one.
     */
    private MyTicketsActivity mine;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before openTab, because the login and the first list load
        // go to it.
        server = TestSupport.startServer();
        // Logs in with these credentials, taps the dashboard tab with this id and returns the
        // controller of the activity that tab started.
        controller = TestSupport.openTab("agent1", "agent123", R.id.tab_my_tickets_admin, MyTicketsActivity.class);
        mine = controller.get();
    }

    @Test
    public void listsSplitTicketsIntoUserAndInternalOpenAndClosed() {
        // The outer tabs hold User and Internal, and each of those has its own inner Open and
        // Closed tabs, read here through userTabs and adminTabs.
        assertEquals("User", title(mine.findViewById(R.id.tabs), 0));
        assertEquals("Internal", title(mine.findViewById(R.id.tabs), 1));
        assertEquals("Open", title(mine.findViewById(R.id.userTabs), 0));
        assertEquals("Closed", title(mine.findViewById(R.id.adminTabs), 1));

        // The fragments expose their lists as static fields, so a row is read from the instance
        // created most recently.
        View open = row(MyTicketsUserOpenFragment.mRecyclerView, 0);
        assertEquals("TK-102", text(open, R.id.fragmentOpenTicketIdTextView));
        // Seed ticket TK-102 is unread, so its row shows the new-message button.
        assertEquals(View.VISIBLE, open.findViewById(R.id.fragmentOpenNewMessageImageButtonn).getVisibility());
        View closed = row(MyTicketsUserClosedFragment.mRecyclerView, 0);
        assertEquals("TK-104", text(closed, R.id.fragmentOpenTicketIdTextView));
        // Closed rows show the arrow and hide the settings button, so closed tickets offer no edit
        // menu.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.fragmentMyTicketsOpenRightArrowImageButton).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.fragmentMyTicketsOpenSettingsImageButton).getVisibility());
        assertEquals("TK-204", text(row(MyTicketsAdminClosedFragment.mRecyclerView, 0), R.id.fragmentOpenTicketIdTextView));
        // The seed data holds exactly one open user ticket for this agent.
        assertEquals(1, MyTicketsUserOpenFragment.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void moreThanTwentyTicketsPageInAsTheListScrollsAlsoAfterAReload() throws Exception {
        ((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).select();
        // Lets the tab switch create and load the internal fragments before their static list is
        // read.
        settle();
        RecyclerView list = MyTicketsAdminOpenFragment.mRecyclerView;
        scrollToTheEnd(list);

        // The reload after a range pick installs a new adapter, so waiting for a different
        // instance is how the test knows the reload finished.
        RecyclerView.Adapter before = list.getAdapter();
        Calendar today = Calendar.getInstance(), weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        pickRange(weekAgo, today);
        TestSupport.waitUntil(() -> list.getAdapter() != before);
        settle();
        // Scrolling again proves paging works on the reloaded adapter: the first page again holds
        // 20 and the next fetch adds the remaining 3.
        scrollToTheEnd(list);
    }

    /**
     * The first page holds 20 rows. Scrolling to index 19, the last loaded one, makes the list
     * fetch the next page. Index 22 exists only after that page arrives, so 20 + 3 = 23 rows, the
     * last being TK-202.
     */
    private static void scrollToTheEnd(RecyclerView list) {
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        settle();
        list.scrollToPosition(22);
        settle();
        // Exactly 23 means the second page was fetched once and no third page followed.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("TK-202", text(row(list, 22), R.id.fragmentOpenTicketIdTextView));
    }

    @Test
    public void dateRangeReloadsTheListsAndEmptyTabsSayNoTickets() throws Exception {
        Calendar today = Calendar.getInstance();
        // A range of today only matches no seeded ticket, so the open user tab swaps its list for
        // the empty-state text.
        pickRange(today, today);
        // Waiting on visibility works because the fragment toggles between the list and the text
        // rather than emptying the list.
        TestSupport.waitUntil(() -> MyTicketsUserOpenFragment.showNoDataTextView.getVisibility() == View.VISIBLE);
        assertEquals("No Tickets", MyTicketsUserOpenFragment.showNoDataTextView.getText().toString());
        assertEquals(View.GONE, MyTicketsUserOpenFragment.mRecyclerView.getVisibility());

        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        // A seven-day range brings TK-102 back, while the closed tab stays empty.
        pickRange(weekAgo, today);
        // The wait is on the list becoming visible again, the sign that the fragment left its
        // empty state.
        TestSupport.waitUntil(() -> MyTicketsUserOpenFragment.mRecyclerView.getVisibility() == View.VISIBLE);
        settle();
        assertEquals("TK-102", text(row(MyTicketsUserOpenFragment.mRecyclerView, 0), R.id.fragmentOpenTicketIdTextView));
        // TK-104 was raised 12 days ago
        assertEquals("No Tickets", MyTicketsUserClosedFragment.showNoDataTextView.getText().toString());
    }

    @Test
    public void aPickerLeftOpenOverARotationFillsItsField() throws Exception {
        // The floating button opens the date sheet, and tapping the from-date field shows a
        // DatePickerDialog.
        mine.findViewById(R.id.fab).performClick();
        settle();
        mine.findViewById(R.id.teamToursFromDateEditText).performClick();
        settle();
        // Recreating the activity while the picker is showing stands in for a rotation.
        mine = controller.recreate().get();
        settle();

        // The latest dialog is the one shown after recreation, and its answer must land in the new
        // activity's field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The field shows day, month and year zero-padded, each separated by a spaced slash.
        assertEquals("05 / 03 / 2024", TestSupport.text(mine, R.id.teamToursFromDateEditText));
    }

    @Test
    public void tappingAnUnreadTicketMarksItReadAndOpensItsDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list load stores the unread count in shared preferences; waiting for 2 ensures it
        // has been written before the tap.
        TestSupport.waitUntil(() -> SharedPreferencesData.getSharedPrefIntValue(app, "myTicketCount") == 2);
        View row = row(MyTicketsUserOpenFragment.mRecyclerView, 0);
        row.performClick();
        settle();
        // Tapping an unread row lowers the count by one, from 2 to 1, and hides that row's
        // new-message button.
        assertEquals(1, SharedPreferencesData.getSharedPrefIntValue(app, "myTicketCount"));
        assertEquals(View.GONE, row(MyTicketsUserOpenFragment.mRecyclerView, 0)
                .findViewById(R.id.fragmentOpenNewMessageImageButtonn).getVisibility());
        // The tap starts TicketStatusService. Robolectric only records started services, so the
        // test builds and runs it with the captured intent to make the read status reach the
        // server.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TicketStatusService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(TicketStatusService.class, service).create().handleIntent();
        assertEquals("read", server.ticket("102").getString("agentReadStatus"));
        // The details screen receives the ticket as the serializable extra "viewTicketsPOJO".
        assertDetailsOf("TK-102", shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void closedTicketOpensItsDetailsDirectly() {
        // A closed row goes straight to details.
        row(MyTicketsUserClosedFragment.mRecyclerView, 0).performClick();
        assertDetailsOf("TK-104", shadowOf(mine).getNextStartedActivity());
        // No status service is started for a closed row.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void editChangesStateWithCommentAndFileAndTheListsReload() throws Exception {
        // edit() goes through the row's settings menu and returns once the state spinner has been
        // filled from the server.
        EditMyTicketDetailsActivity edit = edit(MyTicketsUserOpenFragment.mRecyclerView, 0);
        Spinner states = (Spinner) edit.findViewById(R.id.ticketDetailsStateDropDown);
        // The state list has 6 entries starting at inprogress; position 5 is closed.
        assertEquals("inprogress", states.getItemAtPosition(0));
        assertEquals(6, states.getCount());
        states.setSelection(5);
        settle();
        assertEquals("closed", states.getSelectedItem());
        // Attaching a file makes the form send fileUpLoadStatus Y and the server record the
        // upload.
        attach(edit, R.id.docImageButton, file("fix.doc", "Reader replaced"));
        submit(edit, "Reader replaced, closing.");

        assertEquals("Successfully updated.", ShadowToast.getTextOfLatestToast());
        Map<String, String> form = server.lastForms().get("/TmsAdmin/ws/myEditUser");
        assertEquals("closed", form.get("state"));
        // For spinner position 5 the form carries stateId 6.
        assertEquals("6", form.get("stateId"));
        assertEquals("Reader replaced, closing.", form.get("comments"));
        assertEquals("Y", form.get("fileUpLoadStatus"));
        assertEquals(Arrays.asList("fix.doc"), server.uploadedFiles());

        // Pausing and resuming reloads the lists. The now-closed TK-102 leaves the open tab, which
        // shows its empty text, and the closed tab grows from 1 to 2 rows.
        controller.pause().resume();
        TestSupport.waitUntil(() -> MyTicketsUserOpenFragment.showNoDataTextView.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(2, MyTicketsUserClosedFragment.mRecyclerView.getAdapter().getItemCount());
        assertEquals("No Tickets", MyTicketsUserOpenFragment.showNoDataTextView.getText().toString());
    }

    @Test
    public void viewHistoryShowsTheTicketsComments() throws Exception {
        EditMyTicketDetailsActivity edit = edit(MyTicketsUserOpenFragment.mRecyclerView, 0);
        // Index 2 of the history dialog's comments is checked; historyComments opens it through
        // the given view.
        assertEquals("Still failing this morning.", historyComments(edit, R.id.editMyTicketViewHistoryTextView).get(2).getComment());
    }

    @Test
    public void editShowsTheTicketsPriorityAlsoWithoutAStoredConfiguration() throws Exception {
        // Removing the stored "configurations" entry checks that the priority spinner still shows
        // the ticket's P2 without it.
        TestSupport.prefs().edit().remove("configurations").commit();
        EditMyTicketDetailsActivity edit = edit(MyTicketsUserOpenFragment.mRecyclerView, 0);
        assertEquals("P2", ((Spinner) edit.findViewById(R.id.myPrioritySpinner)).getSelectedItem());
    }

    @Test
    public void cancelledAttachmentFollowedByANewOneSendsTheLiveFiles() throws Exception {
        ((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        EditMyTicketDetailsActivity edit = edit(MyTicketsAdminOpenFragment.mRecyclerView, 0);
        attach(edit, R.id.txtImageButton, file("a.txt", "first"));
        attach(edit, R.id.pdfImageButton, file("b.doc", "second"));
        // Cancelling row 0 drops a.txt and keeps b.doc.
        cancelRow((LinearLayout) edit.findViewById(R.id.attachmentViewLayout), 0);
        // The gallery image is uploaded under a .webp name, here c.webp.
        attach(edit, R.id.galleryImageButton, image("c.png"));
        submit(edit, "Checked.");

        // Only live attachments are uploaded, in the order they were added: b.doc, then c.webp.
        assertEquals(Arrays.asList("b.doc", "c.webp"), server.uploadedFiles());
        // An internal ticket posts to myEditInternal, while a user ticket posts to myEditUser.
        assertEquals("Checked.", server.lastForms().get("/TmsAdmin/ws/myEditInternal").get("comments"));
    }

    private EditMyTicketDetailsActivity edit(RecyclerView list, int position) throws Exception {
        // Taps the row's settings button and picks the edit action from its menu.
        pickFromRowMenu(list, position, R.id.fragmentMyTicketsOpenSettingsImageButton, R.id.action_edit);
        // The intent the list started is captured and handed to TestSupport.start, which launches
        // the edit activity.
        final EditMyTicketDetailsActivity edit = TestSupport.start(EditMyTicketDetailsActivity.class,
                shadowOf(mine).getNextStartedActivity());
        // The states arrive from the server, so a non-empty spinner shows the screen has loaded.
        TestSupport.waitUntil(() -> ((Spinner) edit.findViewById(R.id.ticketDetailsStateDropDown)).getCount() > 0);
        settle();
        return edit;
    }

    /** Opens the date sheet and picks both dates in the pickers. */
    private void pickRange(Calendar from, Calendar to) {
        // The floating button opens the date sheet that TestSupport.pickRange then fills.
        mine.findViewById(R.id.fab).performClick();
        settle();
        TestSupport.pickRange(mine, from, to);
    }

    /**
     * Checks that the intent targets the details screen and that its ticket extra carries the
     * expected number.
     */
    private static void assertDetailsOf(String ticketNumber, Intent intent) {
        assertEquals(ViewTicketDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ticketNumber, ((ViewTicketsPOJO) intent.getSerializableExtra("viewTicketsPOJO")).getTicketNumber());
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll or settle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View tabs, int index) {
        return ((TabLayout) tabs).getTabAt(index).getText().toString();
    }
}
