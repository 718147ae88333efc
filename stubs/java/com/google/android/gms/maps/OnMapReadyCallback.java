// Stand-in for Google Play services' maps OnMapReadyCallback: runs here without Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
