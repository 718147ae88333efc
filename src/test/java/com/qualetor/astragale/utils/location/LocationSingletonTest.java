/*
 * Checks that LocationSingleton still receives positions after it has been stopped and restarted.
 * With fine location granted, the test starts, stops and starts it again; a GPS position simulated
 * on the shadow LocationManager must then show up through getLastLocation.
 */
package com.qualetor.astragale.utils.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location updates that LocationSingleton hands to the screens. */
@RunWith(RobolectricTestRunner.class)
public class LocationSingletonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void lesPositionsReprennentApresUnArret() {
        // The permission is granted before starting, so startLocalisation can register for
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationSingleton localisation = LocationSingleton.getInstance();
        localisation.startLocalisation(app);
        localisation.stopLocalisation();
        // The restart is the point of this test: stopping must not leave updates switched off for
        // good.
        localisation.startLocalisation(app);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.76);
        fix.setLongitude(4.83);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated position to the listeners on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.76, localisation.getLastLocation().getLatitude(), 1e-9);
    }
}
