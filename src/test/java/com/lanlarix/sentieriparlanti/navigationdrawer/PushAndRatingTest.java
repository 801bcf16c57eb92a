/*
 * Robolectric tests for push registration, the Google Play services check on the main screen, and
 * the rating prompt. The registration test runs RegistrationIntentService by hand. It checks that
 * the service stores "sentTokenToServer" in the default preferences and sends exactly one local
 * "registrationComplete" broadcast. The Play services test replaces GoogleApiAvailability with a
 * shadow that always reports SERVICE_UPDATING, and expects the main screen to finish itself. The
 * rating test records four Appirater launches and moves the first-launch time in the "appirater"
 * preferences four days back. It then starts the main screen as the fifth launch and follows the
 * dialog's rate button to the store intent.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.core.RegistrationIntentService;
import com.lanlarix.sentieriparlanti.common.utils.Appirater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.assertStarted;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: push registration, and the rating prompt after enough launches and days. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRatingTest {

    @Test
    public void registrationStoresItsOutcomeAndBroadcastsCompletion() throws Exception {
        // started directly: without Google Play services (none under Robolectric) the main screen shows their error dialog instead
        Context context = AppController.getInstance();
        // Kept local to the test, so its size counts only the broadcasts sent during this test.
        List<Intent> received = new ArrayList<>();
        // Registered before the service runs, so the broadcast sent from handleIntent is caught;
        // the action string must match the one the service sends.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("registrationComplete"));

        // create() then handleIntent() runs the service's intent handling on the test thread with
        // this intent, so the preferences are written before the next line.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(context, RegistrationIntentService.class))
                .create().handleIntent();
        // LocalBroadcastManager delivers through a handler on the main looper; idling lets that
        // delivery reach the receiver before the count is checked.
        idle(100);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Separates "never written" from "written as false"; with its default of true, the next
        // check alone would also fail on a missing key, but without saying why.
        assertTrue(prefs.contains("sentTokenToServer"));
        assertFalse(prefs.getBoolean("sentTokenToServer", true));   // the GCM stand-in gives no token, so none is sent
        // Exactly one: a missing broadcast or a repeated one both fail here.
        assertEquals(1, received.size());
    }

    /**
     * The Config swaps in PlayServicesUpdating; instrumentedPackages makes Robolectric instrument
     * com.google.android.gms.common, which it does not do for non-Android packages by default, so
     * the shadow actually replaces the library's method.
     */
    @Test
    @Config(shadows = PushAndRatingTest.PlayServicesUpdating.class, instrumentedPackages = "com.google.android.gms.common")
    public void deviceWhosePlayServicesCannotBeFixedClosesTheMainScreen() throws Exception {
        // created only: Android neither starts nor resumes an activity that finished in onCreate
        TopContentActivity activity = Robolectric.buildActivity(TopContentActivity.class).create().get();
        // True only if finish() was called while onCreate ran.
        assertTrue(activity.isFinishing());
    }

    /** Google Play services that the user cannot fix from the app (not a user-resolvable error). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesUpdating {
        /**
         * Robolectric runs this instead of the real method for every caller during the test,
         * whatever the context passed.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SERVICE_UPDATING;
        }
    }

    /**
     * Five launches and a first launch four days back satisfy both conditions in the test name, so
     * the dialog is expected on the fifth launch and not before.
     */
    @Test
    public void fifthLaunchAfterThreeDaysOffersRatingWhoseRateButtonOpensTheStorePage() throws Exception {
        Context context = AppController.getInstance();
        // Each call records one launch through Appirater, the same path a real start takes.
        for (int i = 0; i < 4; i++)
            Appirater.appLaunched(context);
        // After four launches, with the first launch still "now", no dialog has been shown yet.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        SharedPreferences appirater = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
        // 4 * 24 * 3600 * 1000L = 345,600,000 ms, four days before now and more than the three
        // days required; commit() writes synchronously, so the launch on the next line already
        // reads it.
        appirater.edit().putLong("firstLaunchTime", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();

        // start() goes through Appirater again, and that fifth count with the backdated time
        // brings up the prompt.
        TopContentActivity activity = AppSteps.start();   // the fifth launch
        AlertDialog rating = null;
        // Other dialogs may have been shown during start, so only a showing AlertDialog whose
        // title is appirater_title, formatted with app_name, is taken; if several match, the last
        // one wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getTitle().toString()
                    .equals(activity.getString(R.string.appirater_title, activity.getString(R.string.app_name))))
                rating = (AlertDialog) d;
        assertNotNull("no rating dialog", rating);
        // The positive button is the one that rates.
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The intent must be ACTION_VIEW on a market URI built from this package's name.
        assertStarted(activity, Intent.ACTION_VIEW, "market://details?id=" + activity.getPackageName());
    }
}
