// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.manager.listeners.simple;

import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

/** Adapter: the callback does nothing until overridden. */
public abstract class SimpleIBeaconListener implements IBeaconListener {
    public SimpleIBeaconListener() {
    }

    @Override
    public void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region) {
    }
}
