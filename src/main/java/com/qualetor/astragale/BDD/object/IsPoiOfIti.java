package com.qualetor.astragale.BDD.object;

import java.io.Serializable;

/**
 * One step of an itinerary: links an itinerary nid to a POI or shop nid with its position in the
 * route. Serializable because it sits inside Itinary, which fragments put in their arguments.
 */
public class IsPoiOfIti implements Serializable {
    private long nidIti;
    /**
     * The nid of a POI or of a shop.
     */
    private long nidPoi;
    private int index;

    public IsPoiOfIti(){

    }

    public long getNidIti() {
        return nidIti;
    }

    public void setNidIti(long nidIti) {
        this.nidIti = nidIti;
    }

    public long getNidPoi() {
        return nidPoi;
    }

    public void setNidPoi(long nidPoi) {
        this.nidPoi = nidPoi;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
