/*
 * Tests DetectActivity as it is opened with an ACTION_VIEW link. A "/node/101" link starts
 * DetailPOIActivity with nid 101, sets POI 101 as visited in the database and finishes the
 * activity. Links with nid 10 or 999, a "/lieux/" path or an empty nid start nothing, still finish
 * the activity, and leave POIs 10 and 101 unvisited. Sample data is imported before each test and
 * reset after it.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.dao.PoiDAO;
import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DetectActivity: the links "/node/<nid>" that open a POI. */
@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void importer() {
        SampleData.importer(app);
    }

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void lienDUnPoiLeMarqueVisiteEtOuvreSonDetail() {
        DetectActivity activity = ouvrir("http://127.0.0.1:18080/node/101");

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPOIActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra(DetailPOIActivity.POI_NID, 0));
        assertTrue(visite(101));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lieuNidInconnuEtAutreCheminNOuvrentRien() {
        for (String lien : new String[]{"http://127.0.0.1:18080/node/10",
                "http://127.0.0.1:18080/node/999", "http://127.0.0.1:18080/lieux/101",
                "http://127.0.0.1:18080/node/"}) {
            DetectActivity activity = ouvrir(lien);
            // The link is passed as the assertion message, so a failure names the link that
            // started something.
            assertNull(lien, shadowOf(activity).getNextStartedActivity());
            assertTrue(lien, activity.isFinishing());
        }
        // Checked once after the loop: none of the four links may have marked POI 10 or POI 101 as
        // visited.
        assertEquals(false, visite(10));
        assertEquals(false, visite(101));
    }

    private static DetectActivity ouvrir(String lien) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lien));
        // setup() runs create, start and resume, so the link is handled before the activity is
        // returned.
        return Robolectric.buildActivity(DetectActivity.class, intent).setup().get();
    }

    /**
     * Reads IS_VISITED with raw SQL, where 1 means visited. The row must exist: if there is none,
     * moveToFirst returns false and getInt(0) throws.
     */
    private boolean visite(long nid) {
        BaseDAO bdd = new BaseDAO(app);
        // bdd.open() returns the SQLiteDatabase, so the query runs on the same connection that
        // bdd.close() later closes.
        Cursor c = bdd.open().rawQuery("SELECT " + PoiDAO.IS_VISITED + " FROM " + PoiDAO.TABLE_NAME
                + " WHERE " + PoiDAO.KEY + " = ?", new String[]{String.valueOf(nid)});
        c.moveToFirst();
        boolean visite = c.getInt(0) == 1;
        c.close();
        bdd.close();
        return visite;
    }
}
