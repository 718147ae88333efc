// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_POWER, BALANCED, LOW_LATENCY
}
