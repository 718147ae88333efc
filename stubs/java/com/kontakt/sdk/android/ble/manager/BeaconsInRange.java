// Stand-in for the Kontakt.io Android SDK (a BLE beacon device driver that cannot run here).
package com.kontakt.sdk.android.ble.manager;

import android.os.Handler;
import android.os.Looper;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.configuration.GeneralConfigurator;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.common.Proximity;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Added by the stand-in, in place of the radio: the device side (a test, the start command)
 * reports here the Eddystone beacons in range, with {@link #report(List)} and devices built as
 * {@link Eddystone}. Each connected, scanning ProximityManager then gets, on the main thread:
 * onEddystoneDiscovered for each beacon new to it, onEddystonesUpdated with all in range (when
 * any), and onEddystoneLost for each beacon that has left since its last delivery.
 */
public final class BeaconsInRange {

    /** The only namespace the stand-in reports. */
    public static final IEddystoneNamespace NAMESPACE = new IEddystoneNamespace() {
    };

    private static final List<IEddystoneDevice> inRange = new ArrayList<>();
    private static final List<Manager> scanning = new ArrayList<>();

    private BeaconsInRange() {
    }

    /** Replaces the beacons in range (an empty list: none) and delivers them to scanning managers. */
    public static void report(List<IEddystoneDevice> eddystones) {
        synchronized (BeaconsInRange.class) {
            inRange.clear();
            inRange.addAll(eddystones);
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Manager manager : scanningManagers()) {
                    manager.deliver();
                }
            }
        });
    }

    /** The beacons of the last report. */
    private static synchronized List<IEddystoneDevice> get() {
        return new ArrayList<>(inRange);
    }

    private static synchronized List<Manager> scanningManagers() {
        return new ArrayList<>(scanning);
    }

    /** Runs at once on the main thread, else posts to it. */
    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** The ProximityManager that ProximityManagerFactory.create returns. */
    static final class Manager implements ProximityManager {
        private final GeneralConfigurator configurator = new GeneralConfigurator();
        private EddystoneListener eddystoneListener;
        private boolean connected;
        /** Unique id to device, as last delivered to this manager. */
        private Map<String, IEddystoneDevice> delivered = new LinkedHashMap<>();

        @Override
        public void setEddystoneListener(EddystoneListener listener) {
            this.eddystoneListener = listener;
        }

        @Override
        public GeneralConfigurator configuration() {
            return configurator;
        }

        @Override
        public void connect(final OnServiceReadyListener listener) {
            connected = true;
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        listener.onServiceReady();
                    }
                }
            });
        }

        /** Scans from now: the beacons already in range are delivered at once. */
        @Override
        public void startScanning() {
            if (!connected) {
                throw new IllegalStateException("ProximityManager is not connected");
            }
            synchronized (BeaconsInRange.class) {
                if (scanning.contains(this)) {
                    return;
                }
                scanning.add(this);
            }
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
            synchronized (BeaconsInRange.class) {
                scanning.remove(this);
            }
            delivered = new LinkedHashMap<>();
        }

        /** On the main thread: compares the beacons in range with the last delivery. */
        private void deliver() {
            synchronized (BeaconsInRange.class) {
                if (!scanning.contains(this)) {
                    return;
                }
            }
            Map<String, IEddystoneDevice> now = new LinkedHashMap<>();
            for (IEddystoneDevice device : get()) {
                now.put(device.getUniqueId(), device);
            }
            Map<String, IEddystoneDevice> before = delivered;
            delivered = now;
            if (eddystoneListener == null) {
                return;
            }
            for (Map.Entry<String, IEddystoneDevice> entry : now.entrySet()) {
                if (!before.containsKey(entry.getKey())) {
                    eddystoneListener.onEddystoneDiscovered(entry.getValue(), NAMESPACE);
                }
            }
            if (!now.isEmpty()) {
                eddystoneListener.onEddystonesUpdated(new ArrayList<>(now.values()), NAMESPACE);
            }
            for (Map.Entry<String, IEddystoneDevice> entry : before.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    eddystoneListener.onEddystoneLost(entry.getValue(), NAMESPACE);
                }
            }
        }
    }

    /** An Eddystone beacon as the device side reports it. */
    public static final class Eddystone implements IEddystoneDevice {
        private final String uniqueId;
        private final int rssi;
        private final double distance;
        private final int batteryPower;
        private final Proximity proximity;

        public Eddystone(String uniqueId, int rssi, double distance, int batteryPower, Proximity proximity) {
            this.uniqueId = uniqueId;
            this.rssi = rssi;
            this.distance = distance;
            this.batteryPower = batteryPower;
            this.proximity = proximity;
        }

        @Override
        public String getUniqueId() {
            return uniqueId;
        }

        @Override
        public double getDistance() {
            return distance;
        }

        @Override
        public int getBatteryPower() {
            return batteryPower;
        }

        @Override
        public DeviceProfile getProfile() {
            return DeviceProfile.EDDYSTONE;
        }

        @Override
        public int getRssi() {
            return rssi;
        }

        @Override
        public Proximity getProximity() {
            return proximity;
        }

        @Override
        public String toString() {
            return "Eddystone{uniqueId=" + uniqueId + ", rssi=" + rssi + ", distance=" + distance
                    + ", battery=" + batteryPower + ", proximity=" + proximity + "}";
        }
    }
}
