/*
 * Finds the launcher activity at run time instead of naming it, builds it through Robolectric's
 * full create, start and resume setup, then walks its window's view tree depth first, printing one
 * line for each visible text or described view.
 */
package com.lanretec.tmadmin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the stand-in server, then, pointed at
 * it, the activity of the manifest's launcher intent; prints the texts its first screen shows and,
 * where Robolectric's native graphics run, writes the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest, so changing the launcher activity needs no
        // change here.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(type, launcher).setup().get().getWindow().getDecorView();
        System.out.println("Started " + type.getName() + "; its screen shows:");
        printTexts(screen);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // The bitmap takes the decor view's laid-out size, at four bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start-screen.png");
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone ends the walk for its whole subtree, so text inside a
        // hidden panel is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets, so an empty field hinted Password
            // prints [Password], and one with no hint prints [null].
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
