// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {
    private ProximityManagerFactory() {
    }

    public static ProximityManager create(Context context) {
        return new BeaconsInRange.Manager();
    }
}
