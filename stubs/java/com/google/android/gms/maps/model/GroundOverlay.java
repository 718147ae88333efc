// Stand-in for Google Play services' maps GroundOverlay: runs here without Play services. What
// GoogleMap.addGroundOverlay returns; nothing is drawn here.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
}
