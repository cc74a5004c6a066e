/*
 * Tests for the category grid on DashboardActivity and for one category's shortcuts on
 * CategoryDetailsActivity, using the data of the ApiServer that setUp starts. The helper grid
 * builds the dashboard and waits until the first tile is bound with its image. The helper
 * firstCategory taps that tile and builds the details screen from the intent it started. The tests
 * then check item counts and texts against the server's data, the clipboard and the share intents,
 * and the paths for a server error message, no network and missing data.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static com.belrano.computerkeybord.AppHost.nextStarted;
import static com.belrano.computerkeybord.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** J5 and J6: the category grid from the server, a category's shortcuts, and sharing one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.cacheConfig();
    }

    @After
    public void tearDown() {
        AppHost.finish();
    }

    private DashboardActivity grid() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.list_category);
        // Waiting for the first tile's drawable, not just the item count, ensures the tests see a
        // fully bound tile.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.img_category)).getDrawable() != null, 10000);
        return dashboard;
    }

    private CategoryDetailsActivity firstCategory() throws Exception {
        DashboardActivity dashboard = grid();
        ((RecyclerView) dashboard.findViewById(R.id.list_category)).getChildAt(0).findViewById(R.id.lay_category).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(dashboard)) != null, 5000);
        return Robolectric.buildActivity(CategoryDetailsActivity.class, next[0]).setup().get();
    }

    @Test
    public void gridShowsOneTileWithItsImagePerServerCategory() throws Exception {
        DashboardActivity dashboard = grid();
        RecyclerView list = dashboard.findViewById(R.id.list_category);
        // The server data has 5 categories; the next check covers only four of their names.
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(List.of("Windows", "Mac", "Word", "Excel")));
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.img_category)).getDrawable() != null);
    }

    @Test
    public void gridShowsTheServerMessageOrTheConnectionAlert() throws Exception {
        File data = Files.createTempDirectory("categories").toFile();
        // This file replaces the server's category answer with a status code of 0 and a message.
        Files.write(new File(data, "categories.json").toPath(), "{\"statuscode\":0,\"msg\":\"Closed for maintenance\"}".getBytes());
        // The property is set only around this ApiServer.start, so only this server reads the
        // replacement data.
        System.setProperty("stubs.data", data.getPath());
        ApiServer closed = ApiServer.start(0);
        System.clearProperty("stubs.data");
        // The app is pointed at this server; the next test's AppHost.start points it back to a
        // fresh server.
        System.setProperty("api.base.url", closed.baseUrl());
        try {
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertTrue(idleUntil(() -> "Closed for maintenance".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Apart from the toast, the error answer must leave the grid empty.
            assertEquals(0, ((RecyclerView) dashboard.findViewById(R.id.list_category)).getAdapter().getItemCount());
        } finally {
            // The finally block stops this extra server even when an assertion fails.
            closed.stop();
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dashboard shows the connection dialog instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.title_connection)));
    }

    @Test
    public void tappedCategoryShowsItsShortcutsAndSharesOne() throws Exception {
        CategoryDetailsActivity details = firstCategory();
        assertEquals("Windows", details.getSupportActionBar().getTitle());
        RecyclerView rows = details.findViewById(R.id.list_category_details);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertTrue(texts(rows.getChildAt(0)).containsAll(List.of("Win + D", "Show or hide the desktop")));

        rows.getChildAt(0).findViewById(R.id.img_ideas_share).performClick();
        // A condition that never holds runs the looper for 300 ms so the click's posted work
        // completes.
        idleUntil(() -> false, 300);
        // The shared text is the shortcut, a newline, its description, then a newline, " From : "
        // and the server's base URL plus "app".
        String expected = "Win + D\nShow or hide the desktop\n From : " + AppHost.server.baseUrl() + "app";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent send = nextStarted(details);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A null package means the send intent is not tied to one app.
        assertNull(send.getPackage());
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappShareNamesItsPackageAndReportsNoApp() throws Exception {
        CategoryDetailsActivity details = firstCategory();
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // which should produce the no_app_found toast.
        shadowOf(app).checkActivities(true);
        View row = ((RecyclerView) details.findViewById(R.id.list_category_details)).getChildAt(1);
        row.findViewById(R.id.img_ideas_whatsapp).performClick();
        idleUntil(() -> false, 300);
        assertEquals(app.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());

        // With checking off, the start succeeds and the intent can be read back.
        shadowOf(app).checkActivities(false);
        row.findViewById(R.id.img_ideas_whatsapp).performClick();
        idleUntil(() -> false, 300);
        assertEquals("com.whatsapp", nextStarted(details).getPackage());
    }

    @Test
    public void detailsWithoutCategoryDataClose() throws Exception {
        // The activity is built with no intent extras, so it has no category data.
        CategoryDetailsActivity details = Robolectric.buildActivity(CategoryDetailsActivity.class).setup().get();
        idleUntil(() -> false, 300);
        assertTrue(details.isFinishing());
    }
}
