/*
 * Robolectric tests that drive the ticket edit screen as an agent would: open it from a row menu
 * in the Ticket Pool or My Tickets, attach files through the clip panel's picker buttons, submit a
 * comment, and check what HelpDeskServer recorded. Each test reaches the screen through
 * pickFromRowMenu and then TestSupport.start on the intent the list screen started, so every later
 * helper acts on a created EditTicketActivity. The public static helpers are also called from
 * MyTicketsActivityTest, which is why submit picks its view ids by screen type. attach and
 * attachPhoto both go through openPicker, which must open the action_clip panel before any picker
 * button is tapped.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.utils.CameraCustom;
import com.lanretec.tmadmin.utils.ObjectWrapperForBinder;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsUserOpenFragment;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.UserOpenFragment;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import helpdesk.HelpDeskServer;

import static com.lanretec.tmadmin.TestSupport.file;
import static com.lanretec.tmadmin.TestSupport.image;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTicketActivityTest {

    /**
     * Set in setUp before each test; the asserts read the posted forms, tickets, history entries
     * and uploaded files from it.
     */
    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void editFromPoolSendsCommentAndFilesIntoTheHistory() throws Exception {
        // The first row of the pool's User open list is TK-102, as the title assert confirms.
        EditTicketActivity edit = editTK102FromPool();
        assertEquals("Ticket Number : TK-102", edit.getSupportActionBar().getTitle());
        // Editing from the pool leaves the department spinner disabled, and the screen starts with
        // two history rows.
        assertFalse(edit.findViewById(R.id.editTicketDepartmentSpinner).isEnabled());
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.historyLayout)).getChildCount());

        File doc = file("report.doc", "Quarterly report");
        Intent picker = attach(edit, R.id.docImageButton, doc);
        assertEquals("application/msword", picker.getType());
        picker = attach(edit, R.id.galleryImageButton, image("photo.png"));
        assertEquals("image/*", picker.getType());
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.attachmentViewLayout)).getChildCount());

        submit(edit, "Firmware updated on the reader.");
        assertEquals("Successfully updated.", ShadowToast.getTextOfLatestToast());
        Map<String, String> form = server.lastForms().get("/TmsAdmin/ws/viewEditUser");
        // fileUpLoadStatus is Y because the submit carried attachments.
        assertEquals("Y", form.get("fileUpLoadStatus"));
        JSONArray history = server.ticket("102").getJSONArray("history");
        JSONObject entry = history.getJSONObject(history.length() - 1);
        assertEquals("Firmware updated on the reader.", entry.getString("comment"));
        // The picked png reaches the server as photo.webp, while the doc keeps its name and its
        // exact bytes.
        assertEquals("[\"report.doc\",\"photo.webp\"]", entry.getJSONArray("files").toString());
        assertArrayEquals("Quarterly report".getBytes(), server.uploadedFile("report.doc"));
        // copies were sent and are gone; the picked file stays
        assertTrue(doc.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "TMS/TmsAgent/Doc/report.doc").exists());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.webp").exists());
    }

    @Test
    public void openInternalTicketFromMyTicketsCreatesTheLinkedTicket() throws Exception {
        MyTicketsActivity mine = TestSupport.openTab("agent1", "agent123", R.id.tab_my_tickets_admin, MyTicketsActivity.class).get();
        pickFromRowMenu(list(mine, MyTicketsUserOpenFragment.class), 0, R.id.fragmentMyTicketsOpenSettingsImageButton,
                R.id.action_open_internal_ticket);
        // getNextStartedActivity takes the intent the row menu's Open Internal Ticket item
        // started, and start builds the edit screen from it.
        EditTicketActivity edit = TestSupport.start(EditTicketActivity.class, shadowOf(mine).getNextStartedActivity());
        // When it is opened for an internal ticket, the screen hides the contract section.
        assertEquals(View.GONE, edit.findViewById(R.id.contractLayout).getVisibility());

        attach(edit, R.id.txtImageButton, file("log.txt", "reader log"));
        attachPhoto(edit, image("IMG_1.jpg"));
        submit(edit, "Vendor must replace the reader.");

        // The new internal ticket is the last one the server holds. It links back to 102, takes
        // the comment as its description, and the same two files are also appended to TK-102's
        // history.
        JSONObject internal = server.tickets().get(server.tickets().size() - 1);
        assertEquals("internal", internal.getString("kind"));
        assertEquals("102", internal.getString("linkedUserTicketId"));
        assertEquals("Vendor must replace the reader.", internal.getString("ticketDescription"));
        assertEquals("[\"log.txt\",\"IMG_1.webp\"]", internal.getJSONArray("attachments").toString());
        JSONArray history = server.ticket("102").getJSONArray("history");
        assertEquals("[\"log.txt\",\"IMG_1.webp\"]", history.getJSONObject(history.length() - 1).getJSONArray("files").toString());
    }

    @Test
    public void viewHistoryShowsTheTicketsComments() throws Exception {
        EditTicketActivity edit = editTK102FromPool();
        // Index 2 of the list handed to ViewHisotryActivity is TK-102's newest comment.
        assertEquals("Still failing this morning.", historyComments(edit, R.id.editTicketViewHistoryTextView).get(2).getComment());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        EditTicketActivity edit = editTK102FromPool();
        ((EditText) edit.findViewById(R.id.editTicketEnterCommentTextView)).setText("   ");
        // A comment made only of spaces counts as empty: a toast is shown, the screen stays open
        // and nothing is posted.
        edit.findViewById(R.id.editSubmitButton).performClick();
        assertEquals("Please enter comments.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertNull(server.lastForms().get("/TmsAdmin/ws/viewEditUser"));
    }

    @Test
    public void sameFileTwiceIsRefusedAndCancelledFileIsNotSent() throws Exception {
        EditTicketActivity edit = editTK102FromPool();
        File doc = file("report.doc", "Quarterly report");
        attach(edit, R.id.pdfImageButton, doc);
        // The same file sent through a different button is still refused, so the duplicate check
        // goes by file, not by button.
        attach(edit, R.id.docImageButton, doc);
        assertEquals("File already selected.", ShadowToast.getTextOfLatestToast());
        attach(edit, R.id.galleryImageButton, image("photo.png"));
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.attachmentViewLayout);
        assertEquals(2, rows.getChildCount());

        // Row 1 is the photo, so after cancelling it only report.doc is uploaded.
        cancelRow(rows, 1);
        assertEquals(1, rows.getChildCount());
        submit(edit, "Only the report.");
        assertEquals(Arrays.asList("report.doc"), server.uploadedFiles());
    }

    // ---- steps shared with MyTicketsActivityTest ----

    /**
     * The list of the open-tickets tab of that type (the pool's and My Tickets' User tabs share its layout),
     * among the screen's fragments and the tab fragments they hold.
     */
    public static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> tab) {
        // settle runs first so the tab fragments are attached before they are searched.
        TestSupport.settle();
        // The list is copied because it grows during the loop. The index loop rereads size() on
        // each pass, so child fragments appended at the end are visited after their parents,
        // breadth first, and the first fragment of the type wins. The AssertionError is thrown
        // only when no fragment at any depth matches.
        List<Fragment> fragments = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (tab.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.fragmentUserOpenRecyclerView);
            }
            fragments.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Taps the row's menu button and the item of the pop-up menu it shows. */
    public static void pickFromRowMenu(RecyclerView list, int position, int button, int itemId) {
        // The row at that adapter position must already be laid out;
        // findViewHolderForAdapterPosition gives no holder for a row that is not laid out.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        // The row button shows a popup menu whose content is a ListView, and each of its adapter
        // items is a MenuItem.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // The item is clicked by its position in the list, which is found by matching its
                // id.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    /** Opens the attach panel, taps a picker button and answers the picker with the file; returns the picker's intent. */
    public static Intent attach(Activity screen, int button, File file) {
        Intent picker = openPicker(screen, button);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.settle();
        return picker;
    }

    /**
     * The camera button starts CameraCustom. Under Robolectric its file:// EXTRA_OUTPUT (targetSdk 23)
     * throws in the MediaStore scan, so CameraCustom's documented result is delivered instead.
     */
    public static void attachPhoto(Activity screen, File photo) {
        Intent picker = openPicker(screen, R.id.cameraImageButton);
        assertEquals(CameraCustom.class.getName(), picker.getComponent().getClassName());
        Bundle result = new Bundle();
        // The extras are binders wrapped in ObjectWrapperForBinder under the keys isImage and
        // imageUri.
        result.putBinder("isImage", new ObjectWrapperForBinder(Boolean.TRUE));
        result.putBinder("imageUri", new ObjectWrapperForBinder(Uri.fromFile(photo)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(result));
        TestSupport.settle();
    }

    private static Intent openPicker(Activity screen, int button) {
        // clickMenuItem returns true only if the clip item was handled, and the reveal_items panel
        // must then be visible.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_clip));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reveal_items).getVisibility());
        screen.findViewById(button).performClick();
        // The started intent is returned so that receiveResult can answer that same request.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Taps the cancel button of an attachment row and confirms. */
    public static void cancelRow(LinearLayout rows, int index) {
        ViewGroup row = (ViewGroup) rows.getChildAt(index);
        ArrayList<View> buttons = new ArrayList<>();
        // The remove button is found by its content description, and the first match in the row is
        // tapped. The removal only happens after the confirm dialog is accepted.
        row.findViewsWithText(buttons, row.getContext().getString(R.string.cd_remove_attachment),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        TestSupport.confirm("Do you want to cancel this file?");
    }

    /** Taps the screen's View History and returns the comments it hands to the ViewHisotryActivity it starts. */
    public static ArrayList<ViewTicketsPOJO> historyComments(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        Intent intent = TestSupport.started(screen, ViewHisotryActivity.class);
        // The unchecked cast relies on the screen putting an ArrayList of ViewTicketsPOJO under
        // arrayList.
        return (ArrayList<ViewTicketsPOJO>) intent.getSerializableExtra("arrayList");
    }

    /** Enters the comment, taps Submit (of this screen or of My Tickets' edit screen) and waits for the upload to end the screen. */
    public static void submit(final Activity screen, String comment) throws Exception {
        boolean editTicketScreen = screen instanceof EditTicketActivity;
        ((EditText) screen.findViewById(editTicketScreen ? R.id.editTicketEnterCommentTextView : R.id.myEnterCommentTextView)).setText(comment);
        screen.findViewById(editTicketScreen ? R.id.editSubmitButton : R.id.myTicketSubmitButton).performClick();
        // The screen finishes only after the upload ends, so waiting on isFinishing keeps the
        // following server asserts from running early.
        TestSupport.waitUntil(() -> screen.isFinishing());
    }

    private EditTicketActivity editTK102FromPool() throws Exception {
        ViewTicketsTabsActivity pool = TestSupport.openTab("agent1", "agent123", R.id.tab_view_tickets_admin_s,
                ViewTicketsTabsActivity.class).get();
        pickFromRowMenu(list(pool, UserOpenFragment.class), 0, R.id.fragmentOpenSettingsImageButton, R.id.action_edit);
        return TestSupport.start(EditTicketActivity.class, shadowOf(pool).getNextStartedActivity());
    }
}
