package com.qualetor.astragale.utils.beacon;

import com.qualetor.astragale.BDD.object.PointOfInterest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Singleton event hub between the beacon scanning service and UI listeners. Each method forwards
 * one event to every registered listener, in registration order.
 */
public class BeaconManagerMS {

    private static final BeaconManagerMS ourInstance = new BeaconManagerMS();

    public static BeaconManagerMS getInstance() {
        return ourInstance;
    }

    private BeaconManagerMS() {
    }

    private final Collection<BeaconListenerMS> temperatureListeners = new ArrayList<>();

    /**
     * Returns a copy, so callers may change the list while iterating the result.
     */
    public BeaconListenerMS[] getTemperatureListeners() {
        return temperatureListeners.toArray(new BeaconListenerMS[temperatureListeners.size()]);
    }

    public void addListener(BeaconListenerMS listener) {
        temperatureListeners.add(listener);
    }

    public void removeListener(BeaconListenerMS listener) {
        temperatureListeners.remove(listener);
    }

    /**
     * The list is unsynchronized, and listeners must not register or unregister from inside any of
     * these callbacks.
     */
    public void detectPoi(PointOfInterest poiNearest) {

        for (BeaconListenerMS listener : temperatureListeners) {
            listener.detectBalise(poiNearest);
        }
    }

    public void scanPoi() {
        for (BeaconListenerMS listener : temperatureListeners) {
            listener.scanBeacon();
        }
    }

    public void notificationPoi(long poiId, boolean isPoi, String poiName, int batterie, long uuidPoi) {

        for (BeaconListenerMS listener : temperatureListeners) {
            listener.notificationBalise(poiId, isPoi, poiName, batterie, uuidPoi);
        }
    }

    public void refreshLieu(){
        for (BeaconListenerMS listener: temperatureListeners){
            listener.refreshEtatLieu();
        }
    }
}
