/*
 * Robolectric tests for the app's Firebase instance-ID service: each test fires the
 * INSTANCE_ID_EVENT intent and checks that the current token ends up in the "fcmToken" preference.
 * When a user is already logged in, the service also registers the token with the HelpDeskServer,
 * and a "deviceRegWithServer" flag is stored. Before login only the token is stored. Registration
 * then happens when the Dashboard starts RegisterDeviceService, which the second test runs by
 * hand. setUp starts the server before every test so that regId can be queried.
 */
package com.lanretec.tmadmin.fcm;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanretec.tmadmin.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpdesk.HelpDeskServer;

import static com.lanretec.tmadmin.TestSupport.prefs;
import static com.lanretec.tmadmin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void newTokenWhileLoggedInIsStoredAndRegistered() throws Exception {
        TestSupport.login("agent1", "agent123");

        refreshToken();

        final String token = FirebaseInstanceId.getInstance().getToken();
        assertFalse(token.isEmpty());
        assertEquals(token, prefs().getString("fcmToken", null));
        // Registration finishes asynchronously, so both checks poll with waitUntil rather than
        // asserting once.
        waitUntil(() -> token.equals(server.regId("agent1")));
        waitUntil(() -> !prefs().getString("deviceRegWithServer", "").isEmpty());
    }

    @Test
    public void newTokenBeforeLoginIsOnlyStoredAndTheDashboardRegistersIt() throws Exception {
        refreshToken();
        String token = prefs().getString("fcmToken", null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);

        TestSupport.openDashboard("agent1", "agent123");
        // Opening the Dashboard only queues RegisterDeviceService, so nothing is registered until
        // runStarted executes it on the next line.
        assertNull(server.regId("agent1"));
        TestSupport.runStarted(RegisterDeviceService.class);

        assertEquals(token, server.regId("agent1"));
        assertFalse(prefs().getString("deviceRegWithServer", "").isEmpty());
    }

    /** Starts the service the manifest declares for Firebase's INSTANCE_ID_EVENT, as the push service would. */
    private void refreshToken() throws Exception {
        // setPackage limits resolution to this app, so the service this app's manifest declares
        // for the action is the one started.
        TestSupport.startDeclaredService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()));
    }
}
