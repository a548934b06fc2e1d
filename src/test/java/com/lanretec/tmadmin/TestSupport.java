package com.lanretec.tmadmin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanretec.tmadmin.verticle.common.LoginActivity;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import helpdesk.HelpDeskServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server on a free port, logging in through LoginActivity, and
 * waiting while the app's AsyncTasks and IntentServices do their work on other threads.
 */
public final class TestSupport {

    private static HelpDeskServer server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in once per class loader and points Constants at it (before the app reads
     * them), else resets its data. Storage permissions are granted, as the user would.
     */
    public static HelpDeskServer startServer() throws Exception {
        if (server == null) {
            server = HelpDeskServer.start(0, "stubs/helpdesk/seed.json");
            System.setProperty("tms.http", "http://");
            System.setProperty("tms.domain", "127.0.0.1:" + server.getPort());
        } else {
            server.reset();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Logs in through LoginActivity as a user of one organisation; returns the intent it starts
     * (the Dashboard), with the login data stored.
     */
    public static Intent login(String userName, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsernameEditText)).setText(userName);
        login.findViewById(R.id.organisationImageButton).performClick();
        waitUntil(() -> login.findViewById(R.id.loginButtonLayout).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in as {@link #login} does and opens the Dashboard it starts. */
    public static Dashboard openDashboard(String userName, String password) throws Exception {
        return start(Dashboard.class, login(userName, password));
    }

    /** Starts the activity of the given intent, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
