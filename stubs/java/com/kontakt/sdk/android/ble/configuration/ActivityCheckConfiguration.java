// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.configuration;

/** How often devices are checked for inactivity; DISABLED never checks. */
public class ActivityCheckConfiguration {
    public static final ActivityCheckConfiguration DISABLED = new ActivityCheckConfiguration();
}
