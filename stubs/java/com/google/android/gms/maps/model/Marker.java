// Stand-in for Google Play services' maps Marker: runs here without Play services. A marker made
// by GoogleMap.addMarker; it keeps its position, icon and title. Equality is identity, as the code
// keys maps on markers.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;

    /** Made by GoogleMap.addMarker: map is the map's own collection of markers. */
    public Marker(Collection<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Stand-in addition for the host side: the icon shown. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", " + icon + (title != null ? ", " + title : "") + "}";
    }
}
