/*
 * Shows the page named by the "web_url" intent extra in a WebView. JavaScript is on and file
 * access is off. A progress bar is visible while a page loads, and the back key moves back through
 * the WebView history. The URL is loaded once on create, but only when the network is available;
 * otherwise a connection alert is shown. A result with request code 222 schedules a reload of the
 * same URL one second later on the main thread.
 */
package com.belrano.computerkeybord;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.state.ActivityState;

public class WebViewActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;
    private String webUrl;
    public Handler mainHandler;
    /**
     * Reloads the original webUrl, not the current page. Removing its own pending callbacks first
     * leaves nothing queued after it runs.
     */
    Runnable reloadRunnable = new Runnable() {
        public void run() {
            mainHandler.removeCallbacks(reloadRunnable);
            webView.loadUrl(webUrl);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 222) {
            // Clearing before posting keeps at most one reload pending, even if several results
            // arrive within the second.
            mainHandler.removeCallbacks(reloadRunnable);
            mainHandler.postDelayed(reloadRunnable, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first and closes the activity only when no history
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        /*Set Toolbar*/
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_dashboard);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Without a "web_url" extra the activity closes at once. In that case mainHandler and
        // webView stay null.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("web_url")) {
            finish();
            return;
        }
        webUrl = getIntent().getExtras().getString("web_url");
        mainHandler = new Handler(Looper.getMainLooper());
        progressBar  = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        // Content-provider URLs stay loadable while local file URLs are blocked.
        webView.getSettings().setAllowFileAccess(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        Logger.logInfo(tag, "web_url:" + webUrl);
        // When offline the page is never loaded, and nothing here retries it later.
        if (AppUtils.isNetworkAvailable(getThisActivity())) {
            webView.loadUrl(webUrl);
        } else {
            ActivityState app_dialog = new ActivityState();
            app_dialog.showAlertDialog(getThisActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
        }
    }

    @Override
    public void onDestroy() {
        // webView is null when onCreate finished early. Any exception from tearing down the view
        // is printed so that super.onDestroy still runs.
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow follows the same page-history rules as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public AppCompatActivity getThisActivity() {
        return this;
    }

    /**
     * Toggles the shared progress bar: visible from page start until page finish, for every
     * navigation.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.logInfo(tag, "onPageFinished url:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }
}
