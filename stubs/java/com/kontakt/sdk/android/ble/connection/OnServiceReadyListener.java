// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {
    void onServiceReady();
}
