package com.qualetor.astragale.BDD.object;

import java.util.Date;

/**
 * Plain data holder for one deal (bon plan) of a shop. Every field starts at the Java default
 * (null or 0).
 */
public class BonPlan {
    private long nid;
    private String descriptif;
    private String texteCourt;
    /**
     * Stays null until set. The DAO calls getTime() on it, so set it before storing.
     */
    private Date dateFin;
    private long nidCommerce;
    /**
     * Name and category of the shop, filled from the commercant table when reading. Null when the
     * shop is absent.
     */
    private String nomCommerce;
    private String catCommerce;

    public BonPlan(){

    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getDescriptif() {
        return descriptif;
    }

    public void setDescriptif(String descriptif) {
        this.descriptif = descriptif;
    }

    public String getTexteCourt() {
        return texteCourt;
    }

    public void setTexteCourt(String texteCourt) {
        this.texteCourt = texteCourt;
    }

    public Date getDateFin() {
        return dateFin;
    }

    public void setDateFin(Date dateFin) {
        this.dateFin = dateFin;
    }

    public long getNidCommerce() {
        return nidCommerce;
    }

    public void setNidCommerce(long nidCommerce) {
        this.nidCommerce = nidCommerce;
    }

    public String getNomCommerce() {
        return nomCommerce;
    }

    public void setNomCommerce(String nomCommerce) {
        this.nomCommerce = nomCommerce;
    }

    public String getCatCommerce() {
        return catCommerce;
    }

    public void setCatCommerce(String catCommerce) {
        this.catCommerce = catCommerce;
    }
}
