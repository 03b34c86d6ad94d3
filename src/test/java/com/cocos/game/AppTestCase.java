/*
 * Base of the Robolectric tests here: before each test it resets the static state of the billing
 * and sign-in stubs and launches AppActivity, and afterwards destroys it; the helpers read
 * ShadowLog and drive screens started for result.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as a new user does: an empty store, no Google account, online, AppActivity launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // The stubs keep their store and account in static fields shared by all tests, and
        // onCreate already connects billing, so the reset must come before the activity is built.
        BillingClient.clearStore();
        GoogleSignIn.setDeviceAccount(null, null);
        GoogleSignIn.setOnline(true);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        // Some tests destroy the activity themselves through controller, so it is only destroyed
        // here when still alive.
        if (!activity.isDestroyed()) controller.destroy();
    }

    /** The scripts that reached the game, in order. */
    protected static List<String> scripts() {
        return logged("CocosJavascriptJavaBridge");
    }

    /** The messages logged under a tag, in order; the wrappers log "plugin id, code, message". */
    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** The screen that the app started for result last, which is then no longer pending. */
    protected ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The screen gives its result back to the activity, as it does on a device. */
    protected void finishScreen(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // receiveResult looks up the request code the intent was started with and passes it to
        // AppActivity.onActivityResult, so GoogleGame and the plugins can tell the screens apart
        // by code.
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }
}
