/*
 * Checks that BatteryBeaconUpdate keeps beacon battery levels in the pref_beacon
 * SharedPreferences. When a network is available, sendBeaconBatteryBO sends one back-office
 * request for each stored level whose beacon is known to the imported data, and it then removes
 * those entries. With no network nothing is removed, and a beacon id that matches no imported
 * beacon keeps its entry even after sending.
 */
package com.qualetor.astragale.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backoffice.BackOfficeServer;

/** BatteryBeaconUpdate: the stored battery levels sent to the back office. */
@RunWith(RobolectricTestRunner.class)
public class BatteryBeaconUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void envoieLesNiveauxDesBeaconsConnusEtOublieCeuxPris() {
        SampleData.importer(app);
        // The back office records request paths, so the test can check exactly what was sent.
        BackOfficeServer backOffice = SampleData.backOffice();
        BatteryBeaconUpdate batterie = BatteryBeaconUpdate.getInstance();
        SharedPreferences niveaux = app.getSharedPreferences(app.getString(R.string.pref_beacon), Context.MODE_PRIVATE);
        batterie.saveBeaconBattery(app, "901", 80);
        batterie.saveBeaconBattery(app, "903", 35);
        // 999 matches no beacon in the imported data, unlike 901 and 903, so it is expected to
        // stay stored and unsent.
        batterie.saveBeaconBattery(app, "999", 50);

        // hors connexion : rien n'est envoye, tout est garde
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline step.
        NetworkInfo connecte = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing here means the count checked later covers only the sends made by this test's
        // calls.
        backOffice.clearRequests();
        batterie.sendBeaconBatteryBO(app);
        assertEquals(3, niveaux.getAll().size());

        shadowOf(cm).setActiveNetworkInfo(connecte);
        batterie.sendBeaconBatteryBO(app);
        // Sending runs in the background, so the test waits until both known entries are gone
        // instead of checking right away.
        SampleData.attendre(() -> !niveaux.contains("901") && !niveaux.contains("903"));

        List<String> requetes = backOffice.requests();
        assertTrue(requetes.containsAll(Arrays.asList("/api/beacon/battery?beacon=901&value=80",
                "/api/beacon/battery?beacon=903&value=35")));
        // There are exactly two requests, because the offline call sent nothing and 999 was not
        // sent.
        assertEquals(2, requetes.size());
        assertTrue(niveaux.contains("999"));
        assertFalse(niveaux.contains("901"));
    }
}
