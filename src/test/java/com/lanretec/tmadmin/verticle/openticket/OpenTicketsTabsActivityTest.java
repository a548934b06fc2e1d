/*
 * Robolectric tests for the open-ticket screen, reached from the dashboard tab after login, which
 * has a User tab and an Internal tab. Tests fill each tab's form through spinners and text fields
 * and attach files by feeding back a faked picker result. After submitting, they check the ticket
 * the server stored last and the form it last received on each endpoint. On the User tab, picking
 * an organisation, branch or contract makes the form fetch the next spinner's items, so choose()
 * waits until that spinner ends with the expected item. Other tests cover validation toasts and
 * how back and up leave the screen.
 */
package com.lanretec.tmadmin.verticle.openticket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import helpdesk.HelpDeskServer;

import static com.lanretec.tmadmin.TestSupport.confirm;
import static com.lanretec.tmadmin.TestSupport.file;
import static com.lanretec.tmadmin.TestSupport.image;
import static com.lanretec.tmadmin.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenTicketsTabsActivityTest {

    /**
     * A fresh server per test; newest() and the form and upload checks read from it.
     */
    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void internalFormPostsTicketWithAttachedFiles() throws Exception {
        // Every test enters through the dashboard, so login and navigation go through the real
        // screens.
        OpenTicketsTabsActivity activity = openFromDashboard();
        // Page 1 is the Internal tab; tab() returns the root view of its fragment.
        View v = tab(activity, 1, InternalOpenTicketFragment.class);
        // Fills every field, including the on-behalf details with this email and phone.
        fillInternal(v, "Printer jam", "jane@acme.example", "+4412345678");

        // Any attach button accepts the returned file; the button only decides which picker intent
        // is started.
        attach(activity, v, R.id.pdfOpenTicketImageButton, file("old.txt", "old"));
        attach(activity, v, R.id.txtOpenTicketImageButton, file("log.txt", "printer log"));
        // cancelling the first row leaves the second; a later file must not replace it
        View first = ((ViewGroup) v.findViewById(R.id.attachmentViewLayout)).getChildAt(0);
        ((ViewGroup) first.findViewById(R.id.editTicketFileNameTextView).getParent()).getChildAt(2).performClick();
        // Answers the confirmation dialog with this message, which removes the row.
        confirm("Do you want to cancel this file?");
        attach(activity, v, R.id.docOpenTicketImageButton, file("spec.doc", "spec"));
        // The same file name through another button is refused with a toast, so only log.txt and
        // spec.doc remain, 2 rows.
        attach(activity, v, R.id.pdfOpenTicketImageButton, file("spec.doc", "spec"));
        assertEquals("File already selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.attachmentViewLayout)).getChildCount());

        v.findViewById(R.id.submitButton).performClick();
        // The screen finishes once the ticket has been posted, so finishing marks the end of the
        // submit.
        TestSupport.waitUntil(activity::isFinishing);

        JSONObject t = newest();
        assertEquals("internal", t.getString("kind"));
        assertEquals("Printer jam", t.getString("ticketSummary"));
        assertEquals("Tray 2 jams", t.getString("ticketDescription"));
        // Position 2 in each of the four lookup spinners gives Facilities, Cleaning, P2 and Low.
        assertEquals("Facilities|Cleaning|P2|Low", t.getString("deptName") + "|" + t.getString("ticketTypename")
                + "|" + t.getString("priorityName") + "|" + t.getString("impactName"));
        // The attachments are listed in the order they were added; the cancelled old.txt and the
        // refused duplicate are absent.
        assertEquals("[\"log.txt\",\"spec.doc\"]", t.getJSONArray("attachments").toString());
        // The uploaded bytes match the file's contents, so the content itself was sent.
        assertArrayEquals("printer log".getBytes(StandardCharsets.UTF_8), server.uploadedFile("log.txt"));
        Map<String, String> form = server.lastForms().get("/TmsAdmin/ws/openAdminTicket");
        // The on-behalf fields come from the checkbox and the three text fields, and fileExtension
        // is doc, from spec.doc, the last file kept.
        assertEquals("Y|Jeff Doe|jane@acme.example|+4412345678|Y|doc", form.get("behalfStatus") + "|"
                + form.get("behalfOfName") + "|" + form.get("behalfOfEmailId") + "|" + form.get("behalfOfPhoneNumber")
                + "|" + form.get("fileUploadStatus") + "|" + form.get("fileExtension"));
    }

    @Test
    public void internalFormRefusesMissingSummaryBadEmailAndBadPhoneThenUpLeaves() throws Exception {
        OpenTicketsTabsActivity activity = openFromDashboard();
        View v = tab(activity, 1, InternalOpenTicketFragment.class);
        // Each call refills every field and breaks only one, so every submit stops at a single
        // check, in the order summary, email, phone.
        fillInternal(v, "", "jane@acme.example", "+4412345678");
        v.findViewById(R.id.submitButton).performClick();
        assertEquals("Ticket summary cannot be empty.", ShadowToast.getTextOfLatestToast());

        // An email without a domain suffix is refused.
        fillInternal(v, "Printer jam", "jane@acme", "+4412345678");
        v.findViewById(R.id.submitButton).performClick();
        assertEquals("Invalid email id.", ShadowToast.getTextOfLatestToast());

        // A short number with a dash is refused as a phone number.
        fillInternal(v, "Printer jam", "jane@acme.example", "12-34");
        v.findViewById(R.id.submitButton).performClick();
        assertEquals("Invalid phone number.", ShadowToast.getTextOfLatestToast());

        // The toolbar's up item finishes the screen straight away.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userFormPostsTicketForTheChosenContractUser() throws Exception {
        OpenTicketsTabsActivity activity = openFromDashboard();
        // Organisation, branch and contract are all at position 1, and the priority list ends with
        // P3.
        View v = userTabWithContract(activity);
        fillUser(v, 2, "Till frozen");
        // Picking the first user also selects that user's email at position 1 of the email
        // spinner.
        assertEquals(1, ((Spinner) v.findViewById(R.id.openTicketTicketEmailIdSpinner)).getSelectedItemPosition());
        // A gallery image is stored and uploaded under a .webp name, so the list shows till.webp.
        attach(activity, v, R.id.galleryOpenTicketImageButton, image("till.png"));

        v.findViewById(R.id.submitButton).performClick();
        TestSupport.waitUntil(activity::isFinishing);

        JSONObject t = newest();
        assertEquals("user|Acme Retail|Main|AMC-2024|P2|Jane Roe|Till frozen", t.getString("kind") + "|"
                + t.getString("b2bOrgName") + "|" + t.getString("b2bBranchName") + "|" + t.getString("contractNumber")
                + "|" + t.getString("priorityName") + "|" + t.getString("userNameB2B") + "|" + t.getString("ticketSummary"));
        assertEquals("[\"till.webp\"]", t.getJSONArray("attachments").toString());
        assertTrue(server.uploadedFile("till.webp").length > 0);
        Map<String, String> form = server.lastForms().get("/TmsAdmin/ws/openUserAdminTicket");
        // ids() joins org, branch, contract, SLA, priority, user and email; here 5, 11, 301, 9, 2
        // and 88, followed by upload status Y and extension webp.
        assertEquals("5|11|301|9|2|88|jane@acme.example|Y|webp", ids(form) + "|" + form.get("fileUploadStatus")
                + "|" + form.get("fileExtension"));
    }

    @Test
    public void secondPickOfOrganisationAndContractSendsTheirOwnContractPriorityAndUser() throws Exception {
        OpenTicketsTabsActivity activity = openFromDashboard();
        View v = userTabWithContract(activity);
        // Filled once with the first contract, so the later picks must replace these values.
        fillUser(v, 1, "Till frozen");

        // Globex has no branches: the branch row hides and its contracts come straight away
        choose(v, R.id.openTicketOrgNameSpinner, 2, R.id.openTicketContractSpinner, "Premium-2024");
        // Without branches the branch row is gone rather than left with stale items.
        assertEquals(View.GONE, v.findViewById(R.id.branchLayout).getVisibility());
        // Contract 1 of the second organisation lists priorities ending with P3.
        choose(v, R.id.openTicketContractSpinner, 1, R.id.openTicketPrioritySpinner, "P3");
        // a second contract lists only its own priorities
        choose(v, R.id.openTicketContractSpinner, 2, R.id.openTicketPrioritySpinner, "P1");
        // Two entries, the last being P1, so none of the first contract's priorities remain.
        assertEquals(2, ((Spinner) v.findViewById(R.id.openTicketPrioritySpinner)).getAdapter().getCount());
        // Filled again because the new contract replaced the priority list and the user list.
        fillUser(v, 1, "Scanner down");
        v.findViewById(R.id.submitButton).performClick();
        // Waits on the posted form, because the assertions below need it before the screen
        // finishes.
        TestSupport.waitUntil(() -> server.lastForms().containsKey("/TmsAdmin/ws/openUserAdminTicket"));

        // The branch id is empty since none was picked. The remaining ids, 6, 402, 12, 8 and 90,
        // belong to the second picks, not the first.
        assertEquals("6||402|12|8|90|tom@globex.example",
                ids(server.lastForms().get("/TmsAdmin/ws/openUserAdminTicket")));
        assertEquals("Premium-2024|P1|Tom Hill", newest().getString("contractNumber") + "|"
                + newest().getString("priorityName") + "|" + newest().getString("userNameB2B"));
        // Waits for the screen to finish after the post.
        TestSupport.waitUntil(activity::isFinishing);
    }

    @Test
    public void backClosesAnOpenAttachPanelFirstThenLeaves() throws Exception {
        OpenTicketsTabsActivity activity = openFromDashboard();
        // Page 0 is the User tab and page 1 the Internal tab; both must behave the same way.
        for (int page = 0; page < 2; page++) {
            View v = tab(activity, page, page == 0 ? UserOpenTicketFragment.class : InternalOpenTicketFragment.class);
            v.findViewById(R.id.fabAttachButton).performClick();
            settle();
            assertEquals(View.VISIBLE, v.findViewById(R.id.reveal_items_open_ticket).getVisibility());
            // With the attach panel open, back only hides it (INVISIBLE) and the screen stays.
            activity.onBackPressed();
            settle();
            assertFalse(activity.isFinishing());
            assertEquals(View.INVISIBLE, v.findViewById(R.id.reveal_items_open_ticket).getVisibility());
        }
        // With no panel open, back leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Logs in and taps the Dashboard's open-ticket tab. */
    private OpenTicketsTabsActivity openFromDashboard() throws Exception {
        return TestSupport.openTab("agent1", "agent123", R.id.tab_open_ticket, OpenTicketsTabsActivity.class).get();
    }

    private View tab(OpenTicketsTabsActivity activity, int position, Class<? extends Fragment> type) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
        // Searching by type avoids depending on fragment tags or the order in which the pager adds
        // fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The User tab with the first organisation, its first branch and that branch's first contract picked. */
    private View userTabWithContract(OpenTicketsTabsActivity activity) throws Exception {
        View v = tab(activity, 0, UserOpenTicketFragment.class);
        // Each step picks position 1 and waits for the next spinner in the chain to be filled by
        // the server.
        choose(v, R.id.openTicketOrgNameSpinner, 1, R.id.openTicketBranchSpinner, "North");
        choose(v, R.id.openTicketBranchSpinner, 1, R.id.openTicketContractSpinner, "AMC-2024");
        choose(v, R.id.openTicketContractSpinner, 1, R.id.openTicketPrioritySpinner, "P3");
        return v;
    }

    private void fillInternal(View v, String summary, String email, String phone) {
        ((EditText) v.findViewById(R.id.openTicketTicketSummaryEditText)).setText(summary);
        ((EditText) v.findViewById(R.id.openTicketTicketDescriptionEditText)).setText("Tray 2 jams");
        // Position 2 in the department, type, priority and impact spinners, asserted in the first
        // test as Facilities, Cleaning, P2 and Low.
        select(v, R.id.openTicketDepartmentSpinner, 2);
        select(v, R.id.openTicketTicketTypeSpinner, 2);
        select(v, R.id.openTicketPrioritySpinner, 2);
        select(v, R.id.openTicketImpactSpinner, 2);
        ((CheckBox) v.findViewById(R.id.openTicketBehalfCheckbox)).setChecked(true);
        ((EditText) v.findViewById(R.id.openTicketNameEditText)).setText("Jeff Doe");
        ((EditText) v.findViewById(R.id.openTicketTicketEmailIdEditText)).setText(email);
        ((EditText) v.findViewById(R.id.openTicketPhoneNoEditText)).setText(phone);
    }

    /** Priority at the given position, the first user (by name), IT / Incident / High. */
    private void fillUser(View v, int priority, String summary) {
        // The priority position is a parameter because a contract's priority list differs from one
        // contract to another.
        select(v, R.id.openTicketPrioritySpinner, priority);
        select(v, R.id.openTicketNameSpinner, 1);
        select(v, R.id.openTicketDepartmentSpinner, 1);
        select(v, R.id.openTicketTicketTypeSpinner, 1);
        select(v, R.id.openTicketImpactSpinner, 1);
        ((EditText) v.findViewById(R.id.openTicketTicketSummaryEditText)).setText(summary);
        ((EditText) v.findViewById(R.id.openTicketTicketDescriptionEditText)).setText("Screen stays black.");
        ((EditText) v.findViewById(R.id.openTicketPhoneNoEditText)).setText("5550100");
    }

    private static String ids(Map<String, String> form) {
        // Joins the values in a fixed order so one assertion covers them all; a key absent from
        // the form shows up as "null".
        return form.get("b2bOrgId") + "|" + form.get("branchId") + "|" + form.get("contractId") + "|"
                + form.get("slaId") + "|" + form.get("priority") + "|" + form.get("b2bUserId") + "|"
                + form.get("behalfOfEmailId");
    }

    private void select(View v, int spinnerId, int position) {
        ((Spinner) v.findViewById(spinnerId)).setSelection(position);
        // Lets the selection listener run, and any fetch it posts begin, before the next step.
        settle();
    }

    /** Picks an item and waits until the next spinner has been filled from the server. */
    private void choose(View v, int spinnerId, int position, int nextId, String lastItem) throws Exception {
        select(v, spinnerId, position);
        Spinner next = (Spinner) v.findViewById(nextId);
        // Checks the last item, not the count, so a list still holding only old or placeholder
        // entries does not pass early.
        TestSupport.waitUntil(() -> next.getAdapter().getItem(next.getAdapter().getCount() - 1).equals(lastItem));
        settle();
    }

    /** Opens the attach panel, taps a picker and returns the file as the picker would. */
    private void attach(Activity activity, View v, int buttonId, File file) {
        // Opens the attach panel so the picker buttons can be tapped.
        v.findViewById(R.id.fabAttachButton).performClick();
        v.findViewById(buttonId).performClick();
        // Robolectric records startActivityForResult instead of starting a picker; the recorded
        // intent is answered with RESULT_OK and the file's URI, as a real picker would.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    private JSONObject newest() {
        // The server appends tickets, so the last one is the newest; an empty list makes get(-1)
        // throw.
        List<JSONObject> all = server.tickets();
        return all.get(all.size() - 1);
    }
}
