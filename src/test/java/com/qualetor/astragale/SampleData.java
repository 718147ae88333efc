package com.qualetor.astragale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.qualetor.astragale.BDD.dao.DataBHandler;
import com.qualetor.astragale.manager.ChargementZipManager;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.astragale.manager.ZipChargementListener;
import com.qualetor.astragale.utils.beacon.BeaconManagerMS;
import com.qualetor.astragale.utils.location.LocationSingleton;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;
import sns.SnsServer;

/**
 * Test support: the back-office stand-in serving its sample data, the import of that data as the
 * app runs it, and the app's singletons put back to their first state between tests (Robolectric
 * gives each test a new Application and new files, but keeps static fields).
 */
public final class SampleData {

    private static BackOfficeServer backOffice;
    private static SnsServer sns;

    private SampleData() {
    }

    /** The back-office stand-in at R.string.back_office_url, started once for the test run. */
    public static synchronized BackOfficeServer backOffice() {
        try {
            if (backOffice == null)
                backOffice = BackOfficeServer.start(BackOfficeServer.PORT, new File(BackOfficeServer.DATA));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return backOffice;
    }

    /** The SNS stand-in at the regions file's address, started once for the test run. */
    public static synchronized SnsServer sns() {
        try {
            if (sns == null)
                sns = SnsServer.start(18443, new File("stubs/sns/keystore.p12"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sns;
    }

    /** Runs the app's full import from the back office and waits for its outcome. */
    public static void importer(Context context) {
        assertEquals("success", charger(context, true));
    }

    /** Starts ChargementZipManager's download as the screens do; returns "success" or "error". */
    public static String charger(Context context, boolean full) {
        backOffice();
        AppDelegate.instance().creerDossiersMultimedia();
        final String[] fin = {null};
        ZipChargementListener listener = new ZipChargementListener() {
            public void onPreExecuteZip() { }
            public void onPostExcecuteZip() { }
            public void updateMax(int max) { }
            public void updateDownload(int value) { }
            public void errorZip() { fin[0] = "error"; }
            public void successZip() { fin[0] = "success"; }
        };
        ChargementZipManager.getInstance().addLoadListener(listener);
        ChargementZipManager.getInstance().chargerDonnees(context, full);
        attendre(() -> fin[0] != null);
        ChargementZipManager.getInstance().removeLoadListener(listener);
        return fin[0];
    }

    /** Lets the main looper and the background tasks run until the condition holds (30 s at most). */
    public static void attendre(BooleanSupplier condition) {
        long limite = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Forgets the database helper, FileProvider's roots and the level of the previous test, empties
     * the singletons' listeners and gives the back office its sample data again.
     */
    public static synchronized void reinitialiser() {
        if (backOffice != null) {
            backOffice.setDataDir(new File(BackOfficeServer.DATA));
            backOffice.setZipRemplacement(null);
        }
        // the level a new process starts with
        AppDelegate.currentLevel = 0;
        try {
            Field helper = DataBHandler.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
            // FileProvider keeps the roots it read, made from the previous test's folders
            Field racines = FileProvider.class.getDeclaredField("sCache");
            racines.setAccessible(true);
            ((Map<?, ?>) racines.get(null)).clear();
            for (Object singleton : new Object[]{ChargementZipManager.getInstance(), LevelUp.getInstance(),
                    BeaconManagerMS.getInstance(), LocationSingleton.getInstance()}) {
                for (Field f : singleton.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    if (Collection.class.isAssignableFrom(f.getType()))
                        ((Collection<?>) f.get(singleton)).clear();
                    else if (f.getType() == boolean.class)
                        f.setBoolean(singleton, false);
                    // the last fix and the client bound to the previous test's LocationManager
                    else if (singleton instanceof LocationSingleton && !f.getType().isPrimitive()
                            && !java.lang.reflect.Modifier.isFinal(f.getModifiers()))
                        f.set(singleton, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
