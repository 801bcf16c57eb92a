// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services GCM (play-services-gcm),
// which is not served here: only the scope constant the app passes to InstanceID.getToken.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
