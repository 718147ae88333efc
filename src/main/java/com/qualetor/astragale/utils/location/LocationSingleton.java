/*
 * Keeps one app-wide subscription to high-accuracy fused location updates and passes each fix to
 * the registered position listeners. A caller starts it with a context. From then on, the callback
 * runs on the main looper, stores every delivered fix as the last location and hands it to the
 * listeners in registration order. Stopping unsubscribes and resets the flags, so a later start
 * builds a new callback and request. The listener list, the last fix and the flags are shared by
 * every user of the single instance.
 */
package com.qualetor.astragale.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LocationSingleton {

    protected LocationManager locationManager;
    protected String _provider;

    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;


    private boolean localisationEnCours = false;
    /**
     * Set only once location updates have actually been requested, and reported by getIsEnable.
     */
    private boolean localisationEnable = false;

    /**
     * Null until the first fix arrives; stop does not clear it, so it can still hold a fix from an
     * earlier subscription.
     */
    private Location lastLocation = null;


    private LocationSingleton() {

    }

    public static LocationSingleton getInstance() {

        return LocationSingleton.SingletonHolder.instance;
    }

    private final Collection<MyPositionListener> listeners
            = new ArrayList<MyPositionListener>();

    /**
     * Returns the listeners as a new array, so changing that array does not change who gets
     * notified.
     */
    public MyPositionListener[] getListeners() {
        return this.listeners.toArray(new MyPositionListener[0]);
    }


    /**
     * The same listener can be added twice and is then notified twice per fix; each remove drops
     * one entry.
     */
    public void addPoitionListener(MyPositionListener listener) {
        this.listeners.add(listener);
    }

    public void removePositionListener(MyPositionListener listener) {
        this.listeners.remove(listener);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean getIsEnable() {
        return localisationEnable;
    }


    /**
     * Only the first call subscribes. Later calls, until stopLocalisation, return without using
     * the context or the client.
     */
    public void startLocalisation(Context ac) {


        if(!localisationEnCours) {
            localisationEnCours= true;
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {

                    if (locationResult == null) {
                        return;
                    }
                    // A result can carry several fixes; each in turn becomes the last location and
                    // is sent to every listener, so after the loop lastLocation holds the batch's
                    // final fix.
                    for (Location location : locationResult.getLocations()) {
                        lastLocation = location;
                        for (Iterator<MyPositionListener> it = listeners.iterator(); it.hasNext(); ) {
                            MyPositionListener listener = it.next();
                            listener.positionChanged(location.getLatitude(), location.getLongitude(), location);
                        }
                    }
                }
            };

            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(ac);
                // Updates are delivered on the main looper, so the callback and every listener run
                // on the UI thread.
                fusedLocationClient.requestLocationUpdates(locationRequest,
                        locationCallback,
                        Looper.getMainLooper());
                localisationEnable = true;
            }
        }

    }

    /**
     * After a stop, the next startLocalisation subscribes again.
     */
    public void stopLocalisation() {
        if(fusedLocationClient != null)
        fusedLocationClient.removeLocationUpdates(locationCallback);
        fusedLocationClient = null;
        localisationEnCours = false;
        localisationEnable = false;
    }




    private static class SingletonHolder
    {

        private final static LocationSingleton instance = new LocationSingleton();
    }
}
