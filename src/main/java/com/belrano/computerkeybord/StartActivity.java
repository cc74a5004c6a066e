/*
 * Runs the app's startup sequence. It clears caches on a version change or after enough days, then
 * either reuses a stored server response that is still fresh or fetches the FCM token and posts a
 * data request. A successful response is stored with its time and fed to processCachedData, which
 * applies ad settings, resets ad counters, may load an app open ad and later shows it, and then
 * opens SplashActivity for a result. One main-thread Handler and two Runnables order these steps,
 * and preferences carry the state between launches.
 */
package com.belrano.computerkeybord;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Constants;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.ads.ApiRequests;
import belrano.computer_keybord_shortcut.drawable.LoaderDrawable;
import com.google.android.gms.tasks.Task;
import belrano.computer_keybord_shortcut.progress.ProgressLoaderDrawable;
import belrano.computer_keybord_shortcut.state.ActivityState;

import com.android.objects.ResponseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class StartActivity extends AppCompatActivity {

    /**
     * Shows the connection alert, used whenever no data can be fetched and no cached response
     * exists.
     */
    public ActivityState dialogHelper;
    /**
     * Created in onCreate; onDestroy, onBackPressed, onNewIntent and onActivityResult all use it
     * and so depend on onCreate having run.
     */
    public Handler handler;
    private final String tag = getClass().getSimpleName();
    /**
     * Current HTTP client. updateAppData cancels this activity's requests on it before replacing
     * it, and onDestroy cancels them too.
     */
    private AsyncHttpClient client;

    public StartActivity() {
        this.dialogHelper = new ActivityState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // These request a window without a title bar and in full screen.
            // This must run before setContentView or the feature request fails; the failure is
            // only logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setContentView(R.layout.activity_start);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initChannelAndLogExtras();


        ProgressBar progressBar = findViewById(R.id.custom_progress);

        // The custom loader drawable replaces the progress bar's indeterminate animation, tinted
        // with clr_progress_loader.
        LoaderDrawable mProgressDrawable = new ProgressLoaderDrawable();
        mProgressDrawable.setColor(getResources().getColor(R.color.clr_progress_loader));
        progressBar.setIndeterminateDrawable(mProgressDrawable);

        this.handler = new Handler(Looper.getMainLooper());
        // Runs before the cache test, so any preferences it clears are already gone when the
        // stored response is checked below.
        checkForClearCache();
        // Reuse the cached response while it is still within the refresh interval.
        if (AppUtils.getStringPref(this, "last_responce_data", "").length() != 0 && AppUtils.getStringPref(this, Constants.fcmTokenKey, "").length() != 0) {
            String last_update = AppUtils.getStringPref(this, "last_responce_update_date", "0");
            String current_update = "" + System.currentTimeMillis();

            long cache_age = AppUtils.parseLongDifference(last_update, current_update);

            Logger.logInfo(tag, "last_update:" + last_update);
            Logger.logInfo(tag, "current_update:" + current_update);
            Logger.logInfo(tag, "hour_different:" + cache_age);

            // The cache is used only when the computed age is above 0 and below
            // last_update_data_interval (default 3600000, in the same millisecond units as the
            // stored timestamps). An age of 1200000 reuses the cache, while 0, a negative value or
            // 4000000 schedules a refresh after 100 ms.
            if (cache_age < AppUtils.getLongPref(this, "last_update_data_interval", 3600000L) && cache_age > 0) {
                processCachedData();
            } else {
                // Removing before posting leaves at most one pending copy; every post of these
                // runnables uses the same pairing.
                this.handler.removeCallbacks(checkUpdateRunnable);
                this.handler.postDelayed(checkUpdateRunnable, 100);
            }
        } else {
            this.handler.removeCallbacks(checkUpdateRunnable);
            this.handler.postDelayed(checkUpdateRunnable, 100);
        }
    }

    @Override
    public void onDestroy() {
        // Pending callbacks and the data request hold this activity; removing and cancelling them
        // stops a refresh or ad from running after it is destroyed.
        this.handler.removeCallbacks(checkUpdateRunnable);
        this.handler.removeCallbacks(showAdRunnable);
        if (client != null) {
            client.cancelRequests(getThisActivity(), true);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logInfo(tag, "onUserLeaveHint onNewIntent");
        this.handler.removeCallbacks(showAdRunnable);
        this.handler.postDelayed(showAdRunnable, 1000);
    }

    /**
     * With a network, starts the token-then-data chain through requestFcmToken. Offline, it falls
     * back to the stored response, and with none it shows the connection dialog.
     */
    Runnable checkUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this runnable, so overlapping schedules collapse
            // into one run.
            handler.removeCallbacks(checkUpdateRunnable);
            Logger.logInfo(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getThisActivity(), Constants.fcmTokenKey, ""));
            if (AppUtils.isNetworkAvailable(getThisActivity())) {
                requestFcmToken();
            } else {
                if (AppUtils.getStringPref(getThisActivity(), "last_responce_data", "").length() != 0) {
                    processCachedData();
                } else {
                    dialogHelper.showAlertDialog(getThisActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Cancels the pending refresh and ad steps so neither runs after the user leaves with
        // back.
        this.handler.removeCallbacks(checkUpdateRunnable);
        this.handler.removeCallbacks(showAdRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9824 is the request code used for SplashActivity. An OK result ends this screen;
        // other results leave it open.
        if (requestCode == 9824) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

        // Request code 222 reruns the refresh check after 1000 ms.
        if (requestCode == 222) {
            this.handler.removeCallbacks(checkUpdateRunnable);
            this.handler.postDelayed(checkUpdateRunnable, 1000);
        }
    }

    /**
     * Registers the low-importance default channel on Android O and later, then logs each launch
     * extra as key and value.
     */
    private void initChannelAndLogExtras() {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * With wipePreferences true, all preferences are wiped as well as the data sets. The wipe is followed
     * by a new "last_user_update" date, so the next day count starts again from today.
     */
    private void clearCache(boolean wipePreferences) {
        try {
            Logger.logInfo(tag, "checkForClearCache onClickClearCache Call");

            if (wipePreferences) {
                AppUtils.clearPreferences(getThisActivity());
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.stop();
                // The date is written only when an image loader exists; otherwise the old date stays
                // and the day count keeps growing.
                AppUtils.putStringPref(getApplicationContext(), "last_user_update", AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Builds the request parameters through ApiRequests, replaces the client and posts to the base
     * URL. The token passed in only decides, on success, whether the response time is recorded.
     * Offline with a cached response, nothing happens here.
     */
    public void updateAppData(String fcm_token) {
        if (AppUtils.isNetworkAvailable(getThisActivity())) {
            try {
                RequestParams params = ApiRequests.buildRequestParams(this);
                if (client != null) {
                    client.cancelRequests(getThisActivity(), true);
                }
                Logger.logInfo(tag, "UpdateAppData url:" + ApiRequests.getBaseUrl());
                // The false argument keeps the library's default SSL socket factory; 80 and 443
                // are the standard HTTP and HTTPS ports.
                client = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureClient(getThisActivity(), client);
                client.post(getThisActivity(), ApiRequests.getBaseUrl(), params, new ResponseHandler(fcm_token));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            if (AppUtils.getStringPref(getThisActivity(), "last_responce_data", "").length() == 0) {
                dialogHelper.showAlertDialog(getThisActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Handles the response to one data request and keeps the token that was sent, so onSuccess can
     * tell whether a token was present.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler {
        private final String fcmToken;

        ResponseHandler(String token) {
            this.fcmToken = token;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Logger.logInfo(tag, "error:" + error.getMessage());
            // On failure the cached response, if any, is used so startup can still continue;
            // without one, only the connection dialog is left.
            if (AppUtils.getStringPref(getThisActivity(), "last_responce_data", "").length() != 0) {
                processCachedData();
            } else {
                dialogHelper.showAlertDialog(getThisActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decodes the body with the charset named by lbl_utf8. An unsupported name throws,
                // and the catch routes that to onFailure.
                String response = new String(responseBody, getString(R.string.lbl_utf8));
                if (response.length() > 0) {
                    Logger.logInfo(tag, "UpdateAppData length:" + response.length());
                    Logger.logInfo(tag, "UpdateAppData response:" + response);
                    Type responseType = new TypeToken<ResponseApp>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseApp responseApp = gson.fromJson(response, responseType);
                    if (responseApp != null) {
                        // Only status code 1 is accepted. Any other status leaves the cache and
                        // timestamp unchanged and is handled as a failed request.
                        if (responseApp.statuscode == 1) {
                            // The time is stored only when a token was sent. A response fetched
                            // without one is still cached, but the next launch does not count it
                            // as fresh.
                            if (fcmToken != null && fcmToken.length() != 0) {
                                Log.e(tag, "UpdateAppData Try Complete With Fcm Token");
                                AppUtils.putStringPref(getThisActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                            } else {
                                Log.e(tag, "UpdateAppData Try Complete Without Fcm Token");
                            }
                            // The raw JSON becomes the cached copy that later launches, the
                            // offline path and onFailure reuse.
                            AppUtils.putStringPref(getThisActivity(), "last_responce_data", response);
                            processCachedData();


                            // Same day count as checkForClearCache, but the test below uses >=.
                            // With clear_data_count 2, a gap of exactly 2 days already clears the
                            // image caches here, keeping preferences.
                            String last_update = AppUtils.getStringPref(getThisActivity(), "last_user_update", "01-01-2016");
                            String current_update = AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy");

                            String old_date = AppUtils.reformatDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd");
                            String new_date = AppUtils.reformatDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd");

                            int day_different = AppUtils.daysBetween(old_date, new_date);

                            Logger.logInfo(tag, "checkForClearCache last_update:" + last_update);
                            Logger.logInfo(tag, "checkForClearCache current_update:" + current_update);
                            Logger.logInfo(tag, "checkForClearCache day_different:" + day_different);

                            Logger.logInfo(tag, "checkForClearCache clear_data_count:" + AppUtils.getIntPref(getThisActivity(), "clear_data_count", 2));

                            if (day_different >= AppUtils.getIntPref(getThisActivity(), "clear_data_count", 2)) {
                                clearCache(false);
                                // Writing false under the version key is the value
                                // checkForClearCache reads as already handled, so it skips the
                                // version wipe.
                                AppUtils.putBooleanPref(getThisActivity(), Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()), false);
                            }
                        } else {
                            // Calling onFailure directly reuses its fallback: cached data if
                            // present, otherwise the dialog.
                            onFailure(statusCode, headers, responseBody, new Exception("statuscode:" + responseApp.statuscode));
                        }
                    } else {
                        onFailure(statusCode, headers, responseBody, new Exception("no data"));
                    }
                } else {
                    onFailure(statusCode, headers, responseBody, new Exception("empty response"));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                onFailure(statusCode, headers, responseBody, ex);
            }
        }
    }

    /**
     * Runs on each onCreate. The per-version flag defaults to true, so the first launch of a
     * version wipes preferences and image caches, restores the device id and sets the flag false.
     * Later launches wipe the same way only when the gap since last_user_update is more than
     * clear_data_count (default 2) days: 3 days wipes, 2 does not.
     */
    public void checkForClearCache() {
        String device_id = AppUtils.getDeviceId(getThisActivity());
        Logger.logInfo(tag, "checkForClearCache userId:" + device_id);
        if (AppUtils.getBooleanPref(getThisActivity(), Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()), true)) {
            Logger.logInfo(tag, "checkForClearCache checkForUpdate");
            Logger.logInfo(tag, "" + Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()) + " checkForUpdate if:" + AppUtils.getBooleanPref(getThisActivity(), Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()), false));
            clearCache(true);
            if (device_id != null && device_id.length() != 0) {
                // The device id is read before the wipe and written back after it, so it survives
                // clearPreferences.
                AppUtils.putStringPref(getThisActivity(), "device_id", device_id);
            }
            AppUtils.putBooleanPref(getThisActivity(), Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()), false);
        } else {
            Logger.logInfo(tag, "" + Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()) + " checkForUpdate else:" + AppUtils.getBooleanPref(getThisActivity(), Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()), false));
            String last_update = AppUtils.getStringPref(getThisActivity(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy");

            // Dates are stored as dd-MM-yyyy and turned into yyyy-MM-dd before daysBetween. A
            // missing date falls back to a fixed old default, which gives a large gap.
            String old_date = AppUtils.reformatDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd");
            String new_date = AppUtils.reformatDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd");

            int day_different = AppUtils.daysBetween(old_date, new_date);

            Logger.logInfo(tag, "checkForClearCache last_update:" + last_update);
            Logger.logInfo(tag, "checkForClearCache current_update:" + current_update);
            Logger.logInfo(tag, "checkForClearCache day_different:" + day_different);

            Logger.logInfo(tag, "checkForClearCache clear_data_count:" + AppUtils.getIntPref(getThisActivity(), "clear_data_count", 2));

            if (day_different > AppUtils.getIntPref(getThisActivity(), "clear_data_count", 2)) {
                clearCache(true);
                if (device_id != null && device_id.length() != 0) {
                    AppUtils.putStringPref(getThisActivity(), "device_id", device_id);
                }
                AppUtils.putBooleanPref(getThisActivity(), Constants.updateVersionPrefix + AppUtils.getVersionCode(getThisActivity()), false);
            }
        }
    }

    /**
     * Applies the stored response and metadata through AdPolicy and resets each ad counter. When
     * installer verification is on and checkInstallerStore returns false, it sets add_data to 0.
     * It then optionally reconfigures mediation, requests an app open ad and schedules
     * showAdRunnable after 5000 ms.
     */
    private void processCachedData() {
        try {
            AdPolicy.applyResponseData(this);
            AdPolicy.applyMetaData(this);
            AdPolicy.resetDirectAdCounter(this);
            AdPolicy.resetInterstitialAdLoadingCount(this);
            AdPolicy.resetBannerAdLoadingCount(this);
            AdPolicy.resetRewardVideoAdLoadingCount(this);
            AdPolicy.resetAppOpenLoadingCount(this);
            AdPolicy.resetAdErrorCounts(this);

            if (AppUtils.getBooleanPref(this, "check_for_verify_installer_id", false)) {
                if (!checkInstallerStore(this)) {
                    AppUtils.putIntPref(this, "add_data", 0);
                }
            }

            Logger.logInfo(tag, "add_data:" + AppUtils.getIntPref(this, "add_data", 0));

            if (AppUtils.getBooleanPref(this, "check_facebook_mediation", false)) {
                ((MyApplication) this.getApplicationContext()).configureAdSettings();
            }

            loadAppOpenAd();
            this.handler.removeCallbacks(showAdRunnable);
            this.handler.postDelayed(showAdRunnable, 5000);
        } catch (Exception e) {
            // An exception before the post leaves showAdRunnable unscheduled.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the installing package is one of the two listed. A null installer
     * returns false, and any exception returns true, so a lookup failure leaves add_data
     * unchanged.
     */
    public boolean checkInstallerStore(Context context) {
        try {
            ArrayList acceptable_install_list = new ArrayList(Arrays.asList(new String[]{"com.android.vending", "com.google.android.feedback"}));
            String installer = "";
            // getInstallSourceInfo exists from API 30; earlier versions use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
            Logger.logInfo(tag, "installer:" + installer);
            if (installer != null && acceptable_install_list.contains(installer)) {
                // Each branch sets "Install Store" before reporting, so while that preference
                // lasts only the first call reaches trackInstallSource.
                if (!AppUtils.getBooleanPref(getThisActivity(), "Install Store", false)) {
                    AppUtils.putBooleanPref(getThisActivity(), "Install Store", true);
                    trackInstallSource("Install From Play Store", installer);
                }
            } else if (installer != null) {
                if (!AppUtils.getBooleanPref(getThisActivity(), "Install Store", false)) {
                    AppUtils.putBooleanPref(getThisActivity(), "Install Store", true);
                    trackInstallSource("Install From Other Store", installer);
                }
            } else if (!AppUtils.getBooleanPref(getThisActivity(), "Install Store", false)) {
                AppUtils.putBooleanPref(getThisActivity(), "Install Store", true);
                trackInstallSource("Install From Other Store", "Unknown");
            }

            if (installer != null && acceptable_install_list.contains(installer)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            return true;
        }
    }

    public void trackInstallSource(String action, String installer) {

    }

    /**
     * Delegates to MyApplication.showAdIfAvailable with onAdShowComplete as the callback. If the
     * application is not a MyApplication, it goes straight to the splash step.
     */
    public void showAppOpenAd() {
        Application application = getApplication();
        if (!(application instanceof MyApplication)) {
            Logger.logInfo(tag, "Failed to cast application to MyApplication.");
            goToSplash();
            return;
        }

        ((MyApplication) application).showAdIfAvailable(this, () -> onAdShowComplete());
    }

    public void loadAppOpenAd() {
        // Loads only when check_google_app_open_ad is true. A failure is printed and ignored, and
        // showAppOpenAd still runs when showAdRunnable fires.
        if (AppUtils.getBooleanPref(getThisActivity(), "check_google_app_open_ad", false)) {
            try {
                ((MyApplication) getApplicationContext()).loadAppOpenAd(getThisActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called once the app open ad step has finished.
     */
    private void onAdShowComplete() {
        Logger.logDebug(tag, "AppOpenAd onShowAdComplete");
        goToSplash();
    }

    public void goToSplash() {
        Intent intent = new Intent(getThisActivity(), SplashActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing SplashActivity instead of stacking a
        // new one, and onActivityResult receives its result.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 9824);
    }

    /**
     * Lets a failed or empty token lookup schedule one retry of checkUpdateRunnable after 2000 ms.
     */
    boolean tokenRequestHandled = false;
    /**
     * Makes updateAppData run only once per activity, with whatever token is stored at that
     * moment.
     */
    boolean dataRequested = false;

    private void requestFcmToken() {
        // Task listeners added without an executor run on the main thread, the same thread the
        // handler posts to.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenResult(task));
    }

    private void onFcmTokenResult(Task<String> task) {

        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            Logger.logInfo(tag, "getInstanceId failed");
        } else if (task.getResult() != null) {
            String fcm_token = task.getResult();
            if (fcm_token.length() != 0) {
                AppUtils.putStringPref(getThisActivity(), Constants.fcmTokenKey, fcm_token);
                Logger.logInfo(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getThisActivity(), Constants.fcmTokenKey, ""));
                tokenRequestHandled = true;
            }
        }

        // On a first miss, the retry is scheduled and the data request still goes out now with any
        // previously stored token, which may be empty. The retry then finds dataRequested set and
        // only refreshes the stored token.
        try {
            if (!tokenRequestHandled) {
                Log.e(tag, "RegID not find.");
                tokenRequestHandled = true;
                handler.removeCallbacks(checkUpdateRunnable);
                this.handler.postDelayed(checkUpdateRunnable, 2000);
            } else {
                Log.e(tag, "RegID try completed.");
            }
            if (!dataRequested) {
                dataRequested = true;
                updateAppData(AppUtils.getStringPref(getThisActivity(), Constants.fcmTokenKey, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending post first, so schedules from processCachedData and
            // onNewIntent lead to a single ad step.
            handler.removeCallbacks(showAdRunnable);
            showAppOpenAd();
        }
    };

    /**
     * Returns this activity as the context for preference, network and dialog calls.
     */
    public AppCompatActivity getThisActivity() {
        return this;
    }
}
