// Stand-in for Google Play services' maps UiSettings: runs here without Play services. Takes the
// two settings the app changes; there are no gestures or compass here.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
