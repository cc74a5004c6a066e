/*
 * Runs the app's main path once: StartActivity, SplashActivity, DashboardActivity and then the
 * first category's details. Each screen is built with Robolectric from the intent the previous
 * screen started, because no activity is launched on its own here. Between screens, idleUntil runs
 * the main looper until lists are filled or a started intent appears. show prints each screen's
 * visible texts and draws its decor view to a PNG. Unlike the tests, nothing here calls
 * cacheConfig, so StartActivity performs its own registration with the server.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static com.belrano.computerkeybord.AppHost.nextStarted;
import static com.belrano.computerkeybord.AppHost.texts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import belrano.computer_keybord_shortcut.R;

/**
 * The start command (see README): launches StartActivity as a user would and walks through the
 * screens, printing what each shows and saving a screenshot of each under target/screens/.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppWalkthrough {

    @Test
    public void run() throws Exception {
        System.out.println("API server stand-in at " + AppHost.start().baseUrl());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show("1-start", start);
        Intent[] next = new Intent[1];
        // The results of these waits are not checked; if one times out, the following line fails
        // on a null intent or an empty list.
        idleUntil(() -> (next[0] = nextStarted(start)) != null, 30000);
        // Only the number of fields in the server's last registration is printed, not their
        // values.
        System.out.println("Registered with the server, fields sent: " + AppHost.server.lastRegistration().keySet().size());
        System.out.println("Next screen: " + next[0].getComponent().getShortClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next[0]).setup().get();
        RecyclerView moreApps = splash.findViewById(R.id.list_more_apps);
        idleUntil(() -> moreApps.getAdapter().getItemCount() > 0, 10000);
        // A condition that never holds just runs the looper for 1.5 s of real time, so late images
        // can bind before the screenshot.
        idleUntil(() -> false, 1500);
        System.out.println("More apps shown: " + moreApps.getAdapter().getItemCount());
        show("2-home", splash);

        splash.findViewById(R.id.img_lets_start).performClick();
        idleUntil(() -> (next[0] = nextStarted(splash)) != null, 10000);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next[0]).setup().get();
        RecyclerView grid = dashboard.findViewById(R.id.list_category);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0, 10000);
        idleUntil(() -> false, 1500);
        show("3-categories", dashboard);

        // The first tile's clickable layout is tapped, as a user would.
        grid.getChildAt(0).findViewById(R.id.lay_category).performClick();
        idleUntil(() -> (next[0] = nextStarted(dashboard)) != null, 10000);
        CategoryDetailsActivity details = Robolectric.buildActivity(CategoryDetailsActivity.class, next[0]).setup().get();
        idleUntil(() -> false, 1000);
        show("4-shortcuts", details);
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== Screen " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts(decor)) {
            System.out.println("   " + text.replace("\n", " / "));
        }
        // The bitmap takes the decor view's laid-out size, which exists because setup() took the
        // activity through layout.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens when it is absent; the path is relative to the working
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
