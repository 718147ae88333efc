/*
 * Passes beacon scanning events from the ranging service on to registered BeaconListenerMS
 * objects. Each dispatch method calls one callback on every listener, synchronously, in
 * registration order. The list has no locking, so adding or removing a listener during a dispatch
 * makes the ArrayList iterator throw ConcurrentModificationException.
 */
package com.qualetor.astragale.utils.beacon;

import com.qualetor.astragale.BDD.object.PointOfInterest;

import java.util.ArrayList;
import java.util.Collection;

public class BeaconManagerMS {

    private static final BeaconManagerMS ourInstance = new BeaconManagerMS();

    public static BeaconManagerMS getInstance() {
        return ourInstance;
    }

    private BeaconManagerMS() {
    }

    private final Collection<BeaconListenerMS> listeners = new ArrayList<>();

    public BeaconListenerMS[] getListeners() {
        return listeners.toArray(new BeaconListenerMS[listeners.size()]);
    }

    public void addListener(BeaconListenerMS listener) {
        listeners.add(listener);
    }

    public void removeListener(BeaconListenerMS listener) {
        listeners.remove(listener);
    }

    public void detectPoi(PointOfInterest poiNearest) {

        for (BeaconListenerMS listener : listeners) {
            listener.detectBalise(poiNearest);
        }
    }

    public void scanPoi() {
        for (BeaconListenerMS listener : listeners) {
            listener.scanBeacon();
        }
    }

    /**
     * Arguments pass through unchanged. The ranging service fills batterie from the beacon's
     * battery reading and uuidPoi from the POI's getIdBeaconDrupal.
     */
    public void notificationPoi(long poiId, boolean isPoi, String poiName, int batterie, long uuidPoi) {

        for (BeaconListenerMS listener : listeners) {
            listener.notificationBalise(poiId, isPoi, poiName, batterie, uuidPoi);
        }
    }

    public void refreshLieu(){
        for (BeaconListenerMS listener: listeners){
            listener.refreshEtatLieu();
        }
    }
}
