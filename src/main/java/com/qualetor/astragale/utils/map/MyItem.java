/*
 * Wraps a point of interest as a map cluster item with a fixed position and three drawable
 * resource ids, one per display state. It also holds a mutable state that starts unselected, and
 * the renderer reads that state to choose which of the three icons to draw.
 */
package com.qualetor.astragale.utils.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.qualetor.astragale.BDD.object.PointOfInterest;

public class MyItem implements ClusterItem {



    public enum EtatItem {
        UNSELECTED,
        SELECTED,
        DETECTED
    }
    private final LatLng mPosition;
    private PointOfInterest pointOfInterest;
    private int profilePhotoSelected;
    private int profilePhotoUnSelected;
    private int profilePhotoDetected;

    private EtatItem etat = EtatItem.UNSELECTED;

    /**
     * The three icon ids come in the order detected, selected, unselected; all are ints, so
     * swapped arguments still compile and show the wrong icon.
     */
    public MyItem(double lat, double lng, PointOfInterest pointOfInterest, int photoDetected, int photoSelected, int photoUnselected) {
        mPosition = new LatLng(lat, lng);
        this.pointOfInterest = pointOfInterest;
        this.profilePhotoDetected = photoDetected;
        this.profilePhotoSelected = photoSelected;
        this.profilePhotoUnSelected = photoUnselected;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public PointOfInterest getPointOfInterest() {
        return pointOfInterest;
    }

    public int getProfilePhotoSelected() {
        return profilePhotoSelected;
    }

    public void setProfilePhotoSelected(int profilePhotoSelected) {
        this.profilePhotoSelected = profilePhotoSelected;
    }

    public int getProfilePhotoUnSelected() {
        return profilePhotoUnSelected;
    }

    public void setProfilePhotoUnSelected(int profilePhotoUnSelected) {
        this.profilePhotoUnSelected = profilePhotoUnSelected;
    }

    public int getProfilePhotoDetected() {
        return profilePhotoDetected;
    }

    public void setProfilePhotoDetected(int profilePhotoDetected) {
        this.profilePhotoDetected = profilePhotoDetected;
    }

    public EtatItem getEtat() {
        return etat;
    }

    /**
     * Only stores the state; the icon it selects is applied when the renderer next renders this
     * item.
     */
    public void setEtat(EtatItem etat) {
        this.etat = etat;
    }
}
