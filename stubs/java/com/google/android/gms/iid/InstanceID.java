// Stand-in for com.google.android.gms.iid.InstanceID of Google Play services GCM (play-services-gcm), which is not
// served here. GCM cannot be reached from this stand-in: getToken always throws IOException.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("GCM is not reachable (InstanceID stand-in)");
    }
}
