// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.configuration.GeneralConfigurator;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;

public interface ProximityManager {
    void setEddystoneListener(EddystoneListener listener);

    GeneralConfigurator configuration();

    /** Calls the listener on the main thread once the manager is ready to scan. */
    void connect(OnServiceReadyListener listener);

    void startScanning();

    /** Stops scanning; no callback is delivered afterwards. */
    void disconnect();
}
