/*
 * Robolectric tests for the messaging service, driven by a MESSAGING_EVENT intent whose "data"
 * extra holds a JSON payload with the pool count, the my-tickets count and a message. With a
 * logged-in Dashboard open, a push stores both counts as ints, the Dashboard redraws its
 * bottom-bar badges, and a notification titled "TMS Agent" is posted that opens Dashboard. Without
 * a login nothing is stored, no broadcast is sent and no notification appears. With the drawer's
 * notifications switch off, the counts still update but nothing is posted. Each push is followed
 * by idling the main looper so the UI work it posts has run before the assertions.
 */
package com.lanretec.tmadmin.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Switch;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lanretec.tmadmin.TestSupport.badge;
import static com.lanretec.tmadmin.TestSupport.prefs;
import static com.lanretec.tmadmin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Counts arrive as JSON strings ("7", "5") and must come out as the ints 7 and 5 read with
     * getInt below.
     */
    private static final String PUSH = "{\"TicketPool\":\"7\",\"MyTickets\":\"5\",\"message\":\"Ticket T-1042 assigned to you\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void pushStoresCountsRedrawsDashboardBadgesAndNotifies() throws Exception {
        Dashboard dashboard = openDashboardWithServerCounts();

        push(PUSH);
        // Runs the work the push posted to the main thread, such as the badge redraw, before
        // anything is checked.
        shadowOf(getMainLooper()).idle();

        assertEquals(7, prefs().getInt("ticketPoolCount", 0));
        assertEquals(5, prefs().getInt("myTicketCount", 0));
        // Badge 2 follows the TicketPool value and badge 3 follows MyTickets, so the same payload
        // checks both.
        assertEquals("7", badge(dashboard, 2).getText().toString());
        assertEquals(View.VISIBLE, badge(dashboard, 2).getVisibility());
        assertEquals("5", badge(dashboard, 3).getText().toString());
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("TMS Agent", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ticket T-1042 assigned to you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent; its shadow exposes the wrapped Intent, so the target
        // activity class can be compared.
        assertEquals(Dashboard.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutLoginDoesNothing() throws Exception {
        push(PUSH);
        shadowOf(getMainLooper()).idle();

        assertFalse(prefs().contains("ticketPoolCount"));
        assertFalse(prefs().contains("myTicketCount"));
        // An empty broadcast list means that not even the badge-redraw broadcast goes out without
        // a login.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationsSwitchedOffStillUpdatesCounts() throws Exception {
        Dashboard dashboard = openDashboardWithServerCounts();
        // The switch is the action view of the drawer's notifications item; unchecking it is the
        // same as the user turning notifications off.
        NavigationView drawer = (NavigationView) dashboard.findViewById(R.id.nav_view);
        ((Switch) drawer.getMenu().findItem(R.id.nav_notifications).getActionView()).setChecked(false);

        push(PUSH);
        shadowOf(getMainLooper()).idle();

        assertEquals(7, prefs().getInt("ticketPoolCount", 0));
        assertEquals("5", badge(dashboard, 3).getText().toString());
        assertTrue(notifications().isEmpty());
    }

    /** Opens the Dashboard and waits for its own count request, which would overwrite pushed counts. */
    private Dashboard openDashboardWithServerCounts() throws Exception {
        Dashboard dashboard = TestSupport.openDashboard("agent1", "agent123");
        waitUntil(() -> prefs().contains("ticketPoolCount"));
        return dashboard;
    }

    /** Starts the service the manifest declares for Firebase's MESSAGING_EVENT, as the push service would. */
    private void push(String data) throws Exception {
        TestSupport.startDeclaredService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "sender").putExtra("data", data));
    }

    private List<Notification> notifications() {
        // The shadow NotificationManager records posted notifications, so the list size is the
        // number the service showed.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
