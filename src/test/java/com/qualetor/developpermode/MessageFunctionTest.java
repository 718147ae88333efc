/*
 * Checks, under Robolectric, that MessageFunction's cookies notice keeps appearing until its
 * neutral button is pressed. It also checks that the rating prompt appears on the sixth opening,
 * again six openings after a neutral answer, and never after a negative one. Dialogs are counted
 * through Robolectric's list of shown dialogs, and button taps go through repondre, which then
 * drains the main looper.
 */
package com.qualetor.developpermode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MessageFunction: the cookies notice and the rating prompt with their stored states. */
@RunWith(RobolectricTestRunner.class)
public class MessageFunctionTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void noticeCookiesJusquACeQuElleSoitFermee() {
        assertTrue(MessageFunction.testCookiesAlert(activity, "cookies", "Ce site utilise des cookies", "Fermer"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ce site utilise des cookies", shadowOf(notice).getMessage().toString());
        // Dismissing without pressing a button is not an answer, so the next call still shows the
        // notice.
        notice.dismiss();

        assertTrue(MessageFunction.testCookiesAlert(activity, "cookies", "Ce site utilise des cookies", "Fermer"));
        repondre(AlertDialog.BUTTON_NEUTRAL);
        // The count is taken before the refused call so the check below proves no new dialog
        // opened, not only that the call returned false.
        int montrees = ShadowDialog.getShownDialogs().size();
        assertFalse(MessageFunction.testCookiesAlert(activity, "cookies", "Ce site utilise des cookies", "Fermer"));
        assertEquals(montrees, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void incitationANoterApresSixOuverturesPlusTardPuisJamais() {
        assertEquals(0, ouvrir(5));
        assertEquals(1, ouvrir(1));
        repondre(AlertDialog.BUTTON_NEUTRAL);   // plus tard : six ouvertures de plus
        assertEquals(0, ouvrir(5));
        assertEquals(1, ouvrir(1));
        repondre(AlertDialog.BUTTON_NEGATIVE);  // jamais
        assertEquals(0, ouvrir(10));
    }

    /** Opens the app n times; returns how many prompts were shown. */
    private int ouvrir(int n) {
        int avant = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < n; i++)
            MessageFunction.testMessageNoter(activity, "note", "Notez-nous", "J'y vais", "Plus tard",
                    "Jamais", "market://details?id=x");
        // Only the growth of the shown-dialog list counts, because that list keeps the dialogs
        // from earlier steps of the same test.
        return ShadowDialog.getShownDialogs().size() - avant;
    }

    private static void repondre(int bouton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
        // Running the main looper's pending work lets anything the click posted take effect before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
