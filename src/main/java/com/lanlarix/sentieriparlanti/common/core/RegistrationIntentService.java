/*
 * Runs on the IntentService worker thread: it requests an instance ID token for
 * Constants.SENDER_ID with the GCM scope, keeps it in the static AppController.deviceToken, and
 * records in the default shared preferences whether this worked.
 */
package com.lanlarix.sentieriparlanti.common.core;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lanlarix.sentieriparlanti.common.Constants;

import java.io.IOException;

// gets the GCM registration token, sent to the catalog service with the update check (AppController.deviceToken)
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking network call, which is allowed here because onHandleIntent is off the
            // main thread; it throws IOException when no token can be obtained.
            String token = instanceID.getToken(Constants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            AppController.deviceToken = token;
            sharedPreferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (IOException e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // On failure deviceToken keeps whatever value it had before, and the flag is set to
            // false.
            sharedPreferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify the UI that registration has completed
        Intent registrationComplete = new Intent(Constants.REGISTRATION_COMPLETE);
        // The broadcast goes out on success and on failure alike, so receivers must read the flag
        // to tell them apart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
