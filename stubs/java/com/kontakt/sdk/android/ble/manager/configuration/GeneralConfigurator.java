// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.manager.configuration;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

/**
 * Scan settings of a ProximityManager; each setter returns the configurator. The stand-in scans
 * nothing (the device side reports beacons through BeaconsInRange), so the settings change nothing.
 */
public class GeneralConfigurator {
    public GeneralConfigurator scanMode(ScanMode scanMode) {
        return this;
    }

    public GeneralConfigurator scanPeriod(ScanPeriod scanPeriod) {
        return this;
    }

    public GeneralConfigurator activityCheckConfiguration(ActivityCheckConfiguration configuration) {
        return this;
    }

    public GeneralConfigurator forceScanConfiguration(ForceScanConfiguration configuration) {
        return this;
    }
}
