/*
 * Builds WebViewActivity with a web_url extra and reads its WebView through ShadowWebView. The
 * tests check that the given URL is loaded and that back goes through the page history until there
 * is none, then finishes. They also check that a missing URL finishes the screen at once, and that
 * being offline loads nothing and shows the connection dialog.
 */
package com.belrano.computerkeybord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import belrano.computer_keybord_shortcut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** J7: the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity with the URL under "web_url" and runs it through setup.
     */
    private WebViewActivity open(String url) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("web_url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGivenUrlAndBackWalksItsHistory() {
        // The shadow only records the URL, so nothing is fetched from this address.
        WebViewActivity page = open("http://127.0.0.1:9/privacy-policy");
        WebView webView = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1:9/privacy-policy", shadow.getLastLoadedUrl());

        // When the shadow reports history, back goes back once and the screen stays open. Without
        // history, back finishes the screen.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadow.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutUrlOrNetworkNothingLoads() {
        // With no extra at all, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity page = open("http://127.0.0.1:9/privacy-policy");
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The connection title is the first text found in the latest dialog.
        assertEquals(app.getString(R.string.title_connection), AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
    }
}
