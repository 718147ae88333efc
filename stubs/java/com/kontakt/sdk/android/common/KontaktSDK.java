// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Checks that an API key is given. The stand-in sends nothing to Kontakt.io, so the key is not kept. */
public final class KontaktSDK {
    /** Manifest meta-data (under application) that holds the key. */
    public static final String API_KEY_META_DATA = "kontakt.io.API_KEY";

    private KontaktSDK() {
    }

    /** Reads the key from the manifest meta-data; throws IllegalArgumentException if it is absent or empty. */
    public static KontaktSDK initialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Application not found: " + context.getPackageName(), e);
        }
        Object value = metaData == null ? null : metaData.get(API_KEY_META_DATA);
        // An @string reference may come as its resource id.
        if (value instanceof Integer) {
            value = context.getString((Integer) value);
        }
        return initialize(value == null ? null : value.toString());
    }

    public static synchronized KontaktSDK initialize(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Kontakt.io API key is missing (meta-data " + API_KEY_META_DATA + ")");
        }
        return new KontaktSDK();
    }
}
