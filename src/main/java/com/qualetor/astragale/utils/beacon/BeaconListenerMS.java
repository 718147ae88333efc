package com.qualetor.astragale.utils.beacon;

import com.qualetor.astragale.BDD.object.PointOfInterest;

/**
 * Beacon events forwarded by BeaconManagerMS.
 */
public interface BeaconListenerMS {
    // Every scan update, before detectBalise
    public void scanBeacon();
    // The nearest known POI or shop
    public void detectBalise(PointOfInterest poiNearest);
    public void notificationBalise(long nid, boolean isPoi, String nom, int batterie, long idBeaconDrupal);
    // After a visit was recorded
    public void refreshEtatLieu();
}
