package com.lanretec.tmadmin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.common.ConfigurationService;
import com.lanretec.tmadmin.verticle.common.LoginActivity;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;
import com.roughike.bottombar.BottomBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import helpdesk.HelpDeskServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server on a free port, logging in through LoginActivity, and
 * waiting while the app's AsyncTasks and IntentServices do their work on other threads; then the
 * steps and look-ups several test classes take (screens, services, dialogs, rows, files).
 */
public final class TestSupport {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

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

    /**
     * Logs in, lets the Dashboard store the organisations, its summary and (running the
     * ConfigurationService it starts) the configurations, presses a bottom tab and opens the screen
     * it starts.
     */
    public static <T extends Activity> ActivityController<T> openTab(String userName, String password, int tab,
            Class<T> type) throws Exception {
        final Dashboard dashboard = openDashboard(userName, password);
        runStarted(ConfigurationService.class);
        final Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> !SharedPreferencesData.getSharedPrefStringValue(app, "organisations").isEmpty()
                && !SharedPreferencesData.getSharedPrefStringValue(app, "configurations").isEmpty()
                && ((ViewPager) dashboard.findViewById(R.id.container)).getAdapter() != null);
        dashboard.findViewById(tab).performClick();
        ActivityController<T> screen = Robolectric.buildActivity(type, started(dashboard, type)).setup();
        settle();
        return screen;
    }

    /** Runs the main looper, with 3 s of delayed posts (the lists' 2000 ms load-more delay). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The next screen the activity started, past storage-permission requests; null if none. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Waits for the activity to start a screen (past permission requests), checks its type and returns it. */
    public static Intent started(Activity activity, Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted(activity)) != null);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** Runs the first service of that type the app started, past the others, as the system would. */
    public static void runStarted(Class<? extends IntentService> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildIntentService(type, i).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Starts the service the manifest declares for the intent (a push event), as the system would. */
    public static void startDeclaredService(Intent intent) throws Exception {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }

    /** The app's stored login data and settings. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
    }

    /** Checks the message of the support AlertDialog shown last, presses its positive button and settles. */
    public static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks the two dates of a list screen's date sheet in their pickers, as the user would. */
    public static void pickRange(Activity screen, Calendar from, Calendar to) {
        pickDate(screen, R.id.teamToursFromDateEditText, from);
        pickDate(screen, R.id.teamToursToDateEditText, to);
    }

    private static void pickDate(Activity screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The badge of the Dashboard's bottom tab at that position. */
    public static TextView badge(Dashboard dashboard, int position) {
        BottomBar bar = (BottomBar) dashboard.findViewById(R.id.bottomBar);
        return (TextView) bar.getTabAtPosition(position).findViewWithTag("badge");
    }

    /** The list row of the screen showing exactly this text. */
    public static View row(Activity screen, String text) {
        View row = row(screen.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        return row;
    }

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

    /** The text of the screen's TextView with that id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the view's TextView with that id. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A file as a picker would offer it, in the app's external storage. */
    public static File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    /** An 800x600 picture in the format its name gives (png, jpg), where {@link #file} puts files. */
    public static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }
}
