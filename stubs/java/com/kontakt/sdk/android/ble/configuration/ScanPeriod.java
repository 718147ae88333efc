// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.configuration;

/** Scan period; RANGING scans continuously. */
public class ScanPeriod {
    public static final ScanPeriod RANGING = new ScanPeriod();
}
