// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.configuration;

/** Forced restarts of the scan; DISABLED never restarts it. */
public class ForceScanConfiguration {
    public static final ForceScanConfiguration DISABLED = new ForceScanConfiguration();
}
