// Stand-in for Google Play services' maps GroundOverlayOptions: runs here without Play services.
// Takes the image of an overlay, its anchor, its z-index and the box it covers, which nothing
// draws here.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        return this;
    }
}
