package com.qualetor.astragale.BDD.object;

/**
 * Plain data holder for one product of a shop. Every field starts at the Java default (null or 0).
 */
public class Produit {
    private long nid;
    private String titre;
    /**
     * The price as text, kept as received.
     */
    private String prix;
    private String photo;
    private long nidCommerce;

    public Produit(){

    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getPrix() {
        return prix;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getNidCommerce() {
        return nidCommerce;
    }

    public void setNidCommerce(long nidCommerce) {
        this.nidCommerce = nidCommerce;
    }
}
