// Stand-in for Google Play services' maps GroundOverlayOptions: runs here without Play services.
// Keeps the image of an overlay, its anchor, its z-index and the box it covers.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    private BitmapDescriptor image;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float zIndex;
    private LatLngBounds bounds;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getZIndex() {
        return zIndex;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
