package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.utils.CameraCustom;
import com.lanretec.tmadmin.utils.ObjectWrapperForBinder;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.ConfigurationService;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import helpdesk.HelpDeskServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTicketActivityTest {

    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void editFromPoolSendsCommentAndFilesIntoTheHistory() throws Exception {
        EditTicketActivity edit = editTK102FromPool();
        assertEquals("Ticket Number : TK-102", edit.getSupportActionBar().getTitle());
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
        assertEquals("Y", form.get("fileUpLoadStatus"));
        JSONArray history = server.ticket("102").getJSONArray("history");
        JSONObject entry = history.getJSONObject(history.length() - 1);
        assertEquals("Firmware updated on the reader.", entry.getString("comment"));
        assertEquals("[\"report.doc\",\"photo.webp\"]", entry.getJSONArray("files").toString());
        assertArrayEquals("Quarterly report".getBytes(), server.uploadedFile("report.doc"));
        // copies were sent and are gone; the picked file stays
        assertTrue(doc.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "TMS/TmsAgent/Doc/report.doc").exists());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.webp").exists());
    }

    @Test
    public void openInternalTicketFromMyTicketsCreatesTheLinkedTicket() throws Exception {
        final MyTicketsActivity mine = TestSupport.start(MyTicketsActivity.class, dashboardOpens("agent1", "agent123", R.id.tab_my_tickets_admin));
        pickFromRowMenu(list(mine, MyTicketsUserOpenFragment.class), 0, R.id.fragmentMyTicketsOpenSettingsImageButton,
                R.id.action_open_internal_ticket);
        EditTicketActivity edit = TestSupport.start(EditTicketActivity.class, shadowOf(mine).getNextStartedActivity());
        assertEquals(View.GONE, edit.findViewById(R.id.contractLayout).getVisibility());

        attach(edit, R.id.txtImageButton, file("log.txt", "reader log"));
        attachPhoto(edit, image("IMG_1.jpg"));
        submit(edit, "Vendor must replace the reader.");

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
        edit.findViewById(R.id.editTicketViewHistoryTextView).performClick();
        TestSupport.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(ViewHisotryActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ViewTicketsPOJO> comments = (ArrayList<ViewTicketsPOJO>) intent.getSerializableExtra("arrayList");
        assertEquals("Still failing this morning.", comments.get(2).getComment());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        EditTicketActivity edit = editTK102FromPool();
        ((EditText) edit.findViewById(R.id.editTicketEnterCommentTextView)).setText("   ");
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
        attach(edit, R.id.docImageButton, doc);
        assertEquals("File already selected.", ShadowToast.getTextOfLatestToast());
        attach(edit, R.id.galleryImageButton, image("photo.png"));
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.attachmentViewLayout);
        assertEquals(2, rows.getChildCount());

        cancelRow(rows, 1);
        assertEquals(1, rows.getChildCount());
        submit(edit, "Only the report.");
        assertEquals(Arrays.asList("report.doc"), server.uploadedFiles());
    }

    // ---- steps shared with MyTicketsActivityTest ----

    /**
     * Logs in, lets the Dashboard load its summary and configurations, taps a bottom tab and returns
     * the intent of the screen it opens.
     */
    public static Intent dashboardOpens(String user, String password, int tab) throws Exception {
        final Dashboard dashboard = TestSupport.openDashboard(user, password);
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(ConfigurationService.class.getName())) {
                Robolectric.buildIntentService(ConfigurationService.class, service).create().handleIntent();
            }
        }
        TestSupport.waitUntil(() -> !SharedPreferencesData.getSharedPrefStringValue(app, "configurations").isEmpty()
                && ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        shadowOf(dashboard).getNextStartedActivity(); // the storage permission prompt of onCreate
        dashboard.findViewById(tab).performClick();
        TestSupport.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The list of the open-tickets tab of that type (the pool's and My Tickets' User tabs share its layout). */
    public static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> tab) {
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.fragmentUserOpenRecyclerView);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Taps the row's menu button and the item of the pop-up menu it shows. */
    public static void pickFromRowMenu(RecyclerView list, int position, int button, int itemId) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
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
        idle();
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
        result.putBinder("isImage", new ObjectWrapperForBinder(Boolean.TRUE));
        result.putBinder("imageUri", new ObjectWrapperForBinder(Uri.fromFile(photo)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(result));
        idle();
    }

    private static Intent openPicker(Activity screen, int button) {
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_clip));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reveal_items).getVisibility());
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Taps the cancel button of an attachment row and confirms. */
    public static void cancelRow(LinearLayout rows, int index) {
        ViewGroup row = (ViewGroup) rows.getChildAt(index);
        ArrayList<View> buttons = new ArrayList<>();
        row.findViewsWithText(buttons, row.getContext().getString(R.string.cd_remove_attachment),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel this file?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Enters the comment, taps Submit (of this screen or of My Tickets' edit screen) and waits for the upload to end the screen. */
    public static void submit(final Activity screen, String comment) throws Exception {
        boolean pool = screen instanceof EditTicketActivity;
        ((EditText) screen.findViewById(pool ? R.id.editTicketEnterCommentTextView : R.id.myEnterCommentTextView)).setText(comment);
        screen.findViewById(pool ? R.id.editSubmitButton : R.id.myTicketSubmitButton).performClick();
        TestSupport.waitUntil(() -> screen.isFinishing());
    }

    /** A file as a picker would offer it, in the app's external storage. */
    public static File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    /** An 800x600 picture in the format its name gives (png, jpg). */
    public static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private EditTicketActivity editTK102FromPool() throws Exception {
        ViewTicketsTabsActivity pool = TestSupport.start(ViewTicketsTabsActivity.class,
                dashboardOpens("agent1", "agent123", R.id.tab_view_tickets_admin_s));
        pickFromRowMenu(list(pool, UserOpenFragment.class), 0, R.id.fragmentOpenSettingsImageButton, R.id.action_edit);
        return TestSupport.start(EditTicketActivity.class, shadowOf(pool).getNextStartedActivity());
    }
}
