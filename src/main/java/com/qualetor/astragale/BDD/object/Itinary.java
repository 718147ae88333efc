package com.qualetor.astragale.BDD.object;

import java.io.Serializable;
import java.util.List;

/**
 * Plain data holder for one itinerary. Serializable, because fragments put lists of itineraries
 * in their arguments. Every field starts at the Java default (null, 0.0 or false).
 */
public class Itinary implements Serializable {
    private long nid;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Duration in minutes.
     */
    private double duration;
    /**
     * Distance in metres.
     */
    private double distance;
    /**
     * True for the "masked" game mode, where the user must be at each step.
     */
    private boolean needHere;
    private String messageEnd;
    private String geoJson;
    private String polygone;
    /**
     * The ordered POI links, set by the parser only. Itineraries read from the database leave it
     * null.
     */
    private List<IsPoiOfIti> listAssoItiPoi;

    public Itinary(){

    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isNeedHere() {
        return needHere;
    }

    public void setNeedHere(boolean needHere) {
        this.needHere = needHere;
    }

    public void setMessageEnd(String messageEnd) {
        this.messageEnd = messageEnd;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public void setGeoJson(String geoJson) {
        this.geoJson = geoJson;
    }

    public String getPolygone() {
        return polygone;
    }

    public void setPolygone(String polygone) {
        this.polygone = polygone;
    }

    public List<IsPoiOfIti> getListAssoItiPoi() {
        return listAssoItiPoi;
    }

    public void setListAssoItiPoi(List<IsPoiOfIti> listAssoItiPoi) {
        this.listAssoItiPoi = listAssoItiPoi;
    }
}
