// Stand-in for Google Play services' maps PolygonOptions: runs here without Play services. Takes
// the outline points, fill colour and stroke width of a polygon, which nothing draws here.
package com.google.android.gms.maps.model;

public final class PolygonOptions {

    public PolygonOptions add(LatLng... points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }
}
