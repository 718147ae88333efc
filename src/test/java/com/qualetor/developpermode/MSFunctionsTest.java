/*
 * Tests two MSFunctions helpers against a plain Activity. isConnectionAvailable is driven by the
 * Wi-Fi and mobile NetworkInfo that reseaux sets on the shadow ConnectivityManager.
 * incitationNote, the rating prompt, is measured by counting the dialogs shown during each ouvrir
 * call. The prompt test depends on call order, because each call advances state kept under the
 * keys the test passes in.
 */
package com.qualetor.developpermode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MSFunctions: the connection type and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MSFunctionsTest {

    /**
     * A plain Activity gives the prompt a window to show its dialog in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void connexionWifiMobileOuAucune() {
        // Wi-Fi wins when both networks are up, mobile alone gives CONNECTION_3G, and neither
        // gives CONNECTION_OFF.
        reseaux(true, true);
        assertEquals(MSFunctions.CONNECTION_WIFI, MSFunctions.isConnectionAvailable(activity));
        reseaux(false, true);
        assertEquals(MSFunctions.CONNECTION_3G, MSFunctions.isConnectionAvailable(activity));
        reseaux(false, false);
        assertEquals(MSFunctions.CONNECTION_OFF, MSFunctions.isConnectionAvailable(activity));
        // une tablette Wi-Fi seule, Wi-Fi coupé : pas de réseau mobile du tout
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile NetworkInfo is still handled and gives CONNECTION_OFF.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(MSFunctions.CONNECTION_OFF, MSFunctions.isConnectionAvailable(activity));
    }

    @Test
    public void incitationANoterApresCinqOuverturesPlusTardPuisJamais() {
        // The first four openings show nothing, and the fifth shows the prompt.
        assertEquals(0, ouvrir(4));
        assertEquals(1, ouvrir(1));
        repondre(AlertDialog.BUTTON_NEUTRAL);   // plus tard : cinq ouvertures de plus
        assertEquals(0, ouvrir(4));
        assertEquals(1, ouvrir(1));
        repondre(AlertDialog.BUTTON_NEGATIVE);  // jamais
        // After Jamais, even ten more openings bring no prompt.
        assertEquals(0, ouvrir(10));
    }

    /** Opens the app n times; returns how many prompts were shown. */
    private int ouvrir(int n) {
        // Counting the dialogs shown so far makes the return value cover only this batch, for
        // example 1 when the fifth opening prompts.
        int avant = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < n; i++)
            MSFunctions.incitationNote(activity, "note", "ouvertures", "etat", "Notez-nous",
                    "J'y vais", "Plus tard", "Jamais", "market://details?id=x");
        return ShadowDialog.getShownDialogs().size() - avant;
    }

    private static void repondre(int bouton) {
        // Clicks the given button on the newest dialog, which is the prompt just shown, then idles
        // so its click handling finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reseaux(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are reported as available, with their state taken from the flags; for
        // example, reseaux(false, true) makes Wi-Fi DISCONNECTED and mobile CONNECTED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
