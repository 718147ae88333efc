// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.common.profile;

import com.kontakt.sdk.android.common.Proximity;

public interface RemoteBluetoothDevice {
    String getUniqueId();

    double getDistance();

    int getBatteryPower();

    DeviceProfile getProfile();

    int getRssi();

    Proximity getProximity();
}
