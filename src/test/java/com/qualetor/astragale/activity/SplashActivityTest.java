/*
 * Tests that SplashActivity shows a dialog fragment tagged "Publicité" and starts nothing while it
 * is showing. Closing it with btnFermerPub, or cancelling it, must finish the splash and start
 * ChargementActivity exactly once. chargementOuvertUneFois checks this after each way of closing,
 * and each way gets a new splash.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    private static SplashActivity splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The fragment tagged "Publicité" is looked up right after this returns, so the splash
        // must already have shown it.
        SampleData.attendre(() -> true);
        return a;
    }

    private static void chargementOuvertUneFois(SplashActivity a) {
        SampleData.attendre(() -> true);
        assertTrue(a.isFinishing());
        Intent suivant = shadowOf(a).getNextStartedActivity();
        assertEquals(ChargementActivity.class.getName(), suivant.getComponent().getClassName());
        // A second empty poll shows that there was only one start, even though a cancel goes
        // through both onCancel and onDismiss.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void laPubSAfficheEtSaFermetureOuvreLeChargement() {
        SplashActivity a = splash();
        DialogFragment pub = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Publicité");
        assertTrue(pub.getDialog().isShowing());
        assertTrue(pub.getDialog().findViewById(R.id.imagePub).isShown());
        // While the ad is showing, the splash has not started the next screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        pub.getDialog().findViewById(R.id.btnFermerPub).performClick();
        chargementOuvertUneFois(a);

        // annulée (retour) : onCancel puis onDismiss, un seul chargement
        a = splash();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Publicité")).getDialog().cancel();
        // The cancel path gets a new SplashActivity, so the first test's recorded start cannot
        // count toward it.
        chargementOuvertUneFois(a);
    }
}
