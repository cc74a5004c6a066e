package com.belrano.computerkeybord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;

import com.google.firebase.FirebaseApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/** The host's part of a run: the stand-in API server, the manifest's providers and the main looper. */
final class AppHost {
    static ApiServer server;

    /** Starts a fresh stand-in server and points the app at it; installs the providers as Android would. */
    static ApiServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        FirebaseApp.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        return server;
    }

    /** Stores the configuration the server answers to a device POST, as start-up does, and applies it. */
    static void cacheConfig() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write("device=test".getBytes(StandardCharsets.UTF_8));
        String response = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.putStringPref(app, "last_responce_data", response);
        AdPolicy.applyResponseData(app);
        AdPolicy.applyMetaData(app);
    }

    /** Lets ProcessLifecycleOwner's delayed stop run and drops Firebase's static instances. */
    static void finish() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper, moving its clock on, until cond holds or timeoutMs of real time pass. */
    static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the shown TextViews (buttons too) under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
