// Stand-in for Google Play services' LocationRequest: runs here without Play services. Takes the
// priority asked for, which nothing reads here.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
