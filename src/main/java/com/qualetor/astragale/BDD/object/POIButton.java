package com.qualetor.astragale.BDD.object;

import java.io.Serializable;

/**
 * Plain data holder for one button of a POI. Serializable, because fragments put lists of buttons
 * in their arguments. Every field starts at the Java default (null or 0).
 */
public class POIButton implements Serializable {
    private long nid;
    private String title;
    private String url;
    private int index;
    private long idPoi;
    /**
     * 10 = url, 20 = sitra_agenda, 21 = sitra_restaurant, 0 = any other type.
     */
    private int type;

    public POIButton(){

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getIdPoi() {
        return idPoi;
    }

    public void setIdPoi(long idPoi) {
        this.idPoi = idPoi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
