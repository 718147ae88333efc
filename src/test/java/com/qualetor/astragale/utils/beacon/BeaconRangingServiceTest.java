/*
 * Runs BeaconRangingService under Robolectric and feeds it Eddystone sightings through
 * BeaconsInRange.report. A listener registered on BeaconManagerMS records each callback as a
 * string in evenements, so the tests can assert the order of the scan, notification, refresh and
 * detect callbacks. Setup imports the sample data, starts the service, idles the main looper and
 * clears notifications; teardown destroys the service, reports an empty list and resets
 * SampleData. The tests then read notifications by POI or shop nid, their content intents, and the
 * is_visited column straight from SQLite through visite.
 */
package com.qualetor.astragale.utils.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.kontakt.sdk.android.ble.manager.BeaconsInRange;
import com.kontakt.sdk.android.common.Proximity;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.dao.CommercantDAO;
import com.qualetor.astragale.BDD.dao.PoiDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.activity.CommercantActivity;
import com.qualetor.astragale.activity.DetailPOIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BeaconRangingService with the Kontakt stand-in: the nearest known beacon's notification. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRangingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Callbacks are added in the order they arrive, and the list is cleared only by tests that
     * check a second round of sightings.
     */
    private final List<String> evenements = new ArrayList<>();
    private ServiceController<BeaconRangingService> service;

    @Before
    public void demarrer() {
        SampleData.importer(app);
        BeaconManagerMS.getInstance().addListener(new BeaconListenerMS() {
            public void scanBeacon() { evenements.add("scan"); }
            public void detectBalise(PointOfInterest poi) { evenements.add("detect " + poi.getNid()); }
            // Each argument goes into the string; for example, beacon bcA1 at 80 percent gives
            // "notification 101 true Portail roman 80 901".
            public void notificationBalise(long nid, boolean isPoi, String nom, int batterie, long idBeaconDrupal) {
                evenements.add("notification " + nid + " " + isPoi + " " + nom + " " + batterie + " " + idBeaconDrupal);
            }
            public void refreshEtatLieu() { evenements.add("refresh"); }
        });
        // startCommand(0, 1) delivers flags 0 and start id 1 after create.
        service = Robolectric.buildService(BeaconRangingService.class).create().startCommand(0, 1);
        // Idling lets the service finish the startup work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications posted during startup are cleared, so each test counts only its own.
        notifications.cancelAll();
    }

    @After
    public void reinitialiser() {
        service.destroy();
        // Reporting an empty list after destroy means the sightings from this test are not seen by
        // the next one.
        BeaconsInRange.report(new ArrayList<>());
        SampleData.reinitialiser();
    }

    @Test
    public void beaconDUnPoiNotifieEtLeMarqueVisiteUneFoisDansLaFenetre() {
        signaler(new BeaconsInRange.Eddystone("bcA1", -60, 0.5, 80, Proximity.IMMEDIATE));

        // The notification id is the POI's nid, which is 101 for beacon bcA1.
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals("Vous êtes à proximité de Portail roman",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent ouvre = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailPOIActivity.class.getName(), ouvre.getComponent().getClassName());
        assertEquals(101L, ouvre.getLongExtra(DetailPOIActivity.POI_NID, 0));
        assertTrue(visite(PoiDAO.TABLE_NAME, PoiDAO.KEY, 101));
        // The order is checked: scan, then the notification callback with nid, isPoi, name,
        // battery 80 and id 901, then refresh, then detect.
        assertEquals(Arrays.asList("scan", "notification 101 true Portail roman 80 901", "refresh", "detect 101"), evenements);

        // toujours en portee : ni nouvelle notification ni nouvelle visite avant la fin de la fenetre
        notifications.cancelAll();
        evenements.clear();
        // A second sighting within the window still yields scan and detect, but neither the
        // notification callback nor refresh.
        signaler(new BeaconsInRange.Eddystone("bcA1", -58, 0.5, 80, Proximity.IMMEDIATE));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Arrays.asList("scan", "detect 101"), evenements);
    }

    @Test
    public void leBeaconConnuLePlusProcheGagne() {
        // All three beacons are known. bcB2 has the shortest distance (0.5) and the strongest RSSI
        // (-50) and maps to POI 102, so it is the only one notified.
        signaler(new BeaconsInRange.Eddystone("bcA1", -80, 3.0, 80, Proximity.NEAR),
                new BeaconsInRange.Eddystone("bcB2", -50, 0.5, 70, Proximity.IMMEDIATE),
                new BeaconsInRange.Eddystone("bcC3", -70, 2.0, 60, Proximity.NEAR));

        assertEquals(1, shadowOf(notifications).size());
        assertTrue(evenements.contains("detect 102"));

        // plus loin, le portail : sa notification s'ajoute, et chacune ouvre toujours son POI
        signaler(new BeaconsInRange.Eddystone("bcA1", -60, 0.5, 80, Proximity.IMMEDIATE));
        assertEquals(101L, poiOuvert(101));
        assertEquals(102L, poiOuvert(102));
    }

    @Test
    public void beaconDUnCommerceOuvreLeCommerceEtUnInconnuRien() {
        // zz99 is the closest beacon but matches no imported beacon, so only the scan callback
        // fires.
        signaler(new BeaconsInRange.Eddystone("zz99", -40, 0.2, 90, Proximity.IMMEDIATE));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Arrays.asList("scan"), evenements);

        // bcE5 belongs to shop 301: its notification uses id 301, opens CommercantActivity with a
        // poiNid extra, and the visit is recorded in the shop table.
        signaler(new BeaconsInRange.Eddystone("bcE5", -60, 0.5, 50, Proximity.IMMEDIATE));
        Intent ouvre = shadowOf(shadowOf(notifications).getNotification(301).contentIntent).getSavedIntent();
        assertEquals(CommercantActivity.class.getName(), ouvre.getComponent().getClassName());
        assertEquals(301L, ouvre.getLongExtra("poiNid", 0));
        assertTrue(visite(CommercantDAO.TABLE_NAME, CommercantDAO.KEY, 301));
        // No POI notification appears, not even after the earlier unknown sighting.
        assertNull(shadowOf(notifications).getNotification(101));
    }

    /**
     * Reads the POI_NID extra from the content intent of the notification posted under the given
     * id.
     */
    private long poiOuvert(int notification) {
        return shadowOf(shadowOf(notifications).getNotification(notification).contentIntent)
                .getSavedIntent().getLongExtra(DetailPOIActivity.POI_NID, 0);
    }

    private static void signaler(IEddystoneDevice... beacons) {
        // Idling after the report lets the service's handling on the main looper finish before the
        // assertions run.
        BeaconsInRange.report(Arrays.asList(beacons));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queries is_visited directly with a bound nid, and a value of 1 counts as visited.
     */
    private boolean visite(String table, String cle, long nid) {
        BaseDAO bdd = new BaseDAO(app);
        Cursor c = bdd.open().rawQuery("SELECT is_visited FROM " + table + " WHERE " + cle + " = ?",
                new String[]{String.valueOf(nid)});
        // Expects the row to exist; with no row, moveToFirst returns false and getInt cannot read
        // a value.
        c.moveToFirst();
        boolean visite = c.getInt(0) == 1;
        c.close();
        bdd.close();
        return visite;
    }
}
