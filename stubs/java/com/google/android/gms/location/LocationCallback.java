// Stand-in for Google Play services' LocationCallback: runs here without Play services. Receives
// the locations of a FusedLocationProviderClient request; override what is needed.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
