// Stand-in for Google Play services' maps GroundOverlay: runs here without Play services. An
// image laid on the map by GoogleMap.addGroundOverlay, over the box of its options.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float zIndex;

    public GroundOverlay(GroundOverlayOptions options) {
        image = options.getImage();
        bounds = options.getBounds();
        zIndex = options.getZIndex();
    }

    /** Stand-in addition for the host side: the image laid on the map. */
    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getZIndex() {
        return zIndex;
    }
}
