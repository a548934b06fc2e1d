package com.lanretec.tmadmin.verticle.common;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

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
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginUsernameEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.organisationImageButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.passwordLayout).getVisibility());
    }
}
