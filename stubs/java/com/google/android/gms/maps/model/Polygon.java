// Stand-in for Google Play services' maps Polygon: runs here without Play services. What
// GoogleMap.addPolygon returns; nothing is drawn here and nothing reads it back.
package com.google.android.gms.maps.model;

public final class Polygon {
}
