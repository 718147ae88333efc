package com.qualetor.astragale.BDD.object;

import java.util.Date;

/**
 * Plain data holder for one photo taken by the user. Every field starts at the Java default (null
 * or 0).
 */
public class Photo {
    private long nid;
    private long idPoi;
    private String namePOI;
    /**
     * The file name only; readers prepend the photo folder.
     */
    private String path;
    /**
     * Stays null until set. The DAO calls getTime() on it when storing.
     */
    private Date date;

    public Photo(){

    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public long getIdPoi() {
        return idPoi;
    }

    public void setIdPoi(long idPoi) {
        this.idPoi = idPoi;
    }

    public String getNamePOI() {
        return namePOI;
    }

    public void setNamePOI(String namePOI) {
        this.namePOI = namePOI;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
