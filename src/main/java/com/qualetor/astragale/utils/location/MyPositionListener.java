package com.qualetor.astragale.utils.location;

import android.location.Location;

/**
 * Told by LocationSingleton of each new position, on the main thread.
 */
public interface MyPositionListener {
    public void positionChanged(double latitude, double longitude, Location location);
}
