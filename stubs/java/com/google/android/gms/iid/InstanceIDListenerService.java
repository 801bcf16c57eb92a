// Stand-in for com.google.android.gms.iid.InstanceIDListenerService of Google Play services GCM (play-services-gcm),
// which is not served here: a plain Service whose onTokenRefresh the app overrides.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
