/*
 * Robolectric tests for LoginActivity's two-step login. The user types a name and taps the
 * organisation button, which asks the server for that user's organisations. Only then do the
 * password and login rows appear. A user with one organisation gets them at once; a user with
 * several must first pick one from a popup menu. A successful login stores token, orgId,
 * moduleAccess and userId in preferences and starts Dashboard. A wrong password shows the server's
 * message as a toast, starts nothing and stores no token. Typing a name again hides the rows.
 */
package com.lanretec.tmadmin.verticle.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lanretec.tmadmin.TestSupport.prefs;
import static com.lanretec.tmadmin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launcherOpensLoginWithUserNameAndOrganisationButton() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager checks that the manifest's launcher entry points
        // at LoginActivity, not only that the class exists.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        // The launcher intent becomes the activity's start intent; setup drives it through create,
        // start and resume.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginUsernameEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.organisationImageButton).getVisibility());
        // With no organisation chosen yet, the password row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.passwordLayout).getVisibility());
    }

    @Test
    public void oneOrganisationLoginStoresTheLoginAndOpensDashboard() throws Exception {
        // login returns the Intent that LoginActivity started after signing in.
        Intent next = TestSupport.login("agent1", "agent123");

        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = prefs();
        assertFalse(prefs.getString("token", "").isEmpty());
        // agent1 belongs to a single organisation with id "17"; module access is stored as a
        // comma-separated list of module names.
        assertEquals("17", prefs.getString("orgId", null));
        assertEquals("My Tickets,Ticket Pool", prefs.getString("moduleAccess", null));
        assertEquals("agent1", prefs.getString("userId", null));
    }

    @Test
    public void severalOrganisationsArePickedFromThePopupThenLogIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsernameEditText)).setText("lead1");
        login.findViewById(R.id.organisationImageButton).performClick();
        // The organisation row appears only after the server's list has arrived, so the test waits
        // for it.
        waitUntil(() -> login.findViewById(R.id.organizationLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.passwordLayout).getVisibility());

        login.findViewById(R.id.organisationEditText).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // lead1 belongs to two organisations; choosing item 1 and then seeing orgId "18" shows
        // that the stored id follows the chosen item.
        assertEquals(2, menu.size());
        assertEquals("ACME", menu.getItem(0).getTitle().toString());
        // Calls the popup's listener directly, which is what a tap on the second item does.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
        assertEquals("BETA", ((EditText) login.findViewById(R.id.organisationEditText)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.passwordLayout).getVisibility());

        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("lead123");
        login.findViewById(R.id.loginButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it below.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("18", prefs().getString("orgId", null));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndTypingANameAgainHidesTheRows() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText userName = (EditText) login.findViewById(R.id.loginUsernameEditText);
        userName.setText("agent1");
        login.findViewById(R.id.organisationImageButton).performClick();
        // For a one-organisation user the login button row shows without any popup.
        waitUntil(() -> login.findViewById(R.id.loginButtonLayout).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("agent124");
        login.findViewById(R.id.loginButton).performClick();

        waitUntil(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // An empty token after the failed attempt shows that nothing from the login was stored.
        assertEquals("", prefs().getString("token", ""));

        // Changing the name resets the form, so the password and button rows must be entered again
        // for the new user.
        userName.setText("agent2");
        assertEquals(View.GONE, login.findViewById(R.id.passwordLayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginButtonLayout).getVisibility());
    }

    @Test
    public void emptyUserNameAsksForItAndSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.organisationImageButton).performClick();
        // Idling runs any posted work, so a toast or dialog would exist by now if the request had
        // been made.
        shadowOf(getMainLooper()).idle();

        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());
        // The organisation request would open its progress dialog first.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, login.findViewById(R.id.passwordLayout).getVisibility());
    }
}
