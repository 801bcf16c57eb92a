package com.lanlarix.sentieriparlanti.common.core;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

// to enable GCM on sentieriparlanti
public class SPInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "SPInstanceIDLS";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when
     * the InstanceID token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Let the registration service fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
