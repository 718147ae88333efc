/*
 * Drives the deals list that MainActivity shows through its category filter dialog. ouvrirFiltre
 * clicks the filter button and takes the latest AlertDialog, and confirmer clicks rows and presses
 * the positive button. After each pass the test checks the visibility of the list and the empty
 * view, and the row count. Both helpers drain pending work with SampleData.attendre(() -> true) so
 * that the dialog and the refreshed adapter are in place before the assertions run.
 */
package com.qualetor.astragale.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.activity.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BonsPlansFragmentTest {

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    private static AlertDialog ouvrirFiltre(View ecran) {
        ecran.findViewById(R.id.btnFiltreBonPlan).performClick();
        // A condition that is already true only lets queued work run, so the dialog has been shown
        // by the time it is fetched.
        SampleData.attendre(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the given rows (0 restauration, 1 boutique) and confirms. */
    private static void confirmer(AlertDialog filtre, int... clics) {
        for (int i : clics)
            shadowOf(filtre.getListView()).performItemClick(i);
        filtre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SampleData.attendre(() -> true);
    }

    /** After a filter that finds nothing, the list shows again. */
    @Test
    public void filtreParCategoriesCocheesEtCasesGardees() {
        View ecran = MainActivityTest.afficher(MainActivityTest.ouvrir(), R.id.btnBonsPlans).getView();
        ListView liste = ecran.findViewById(R.id.listview);
        View vide = ecran.findViewById(R.id.empty);
        // 502 (boutique) est terminé : seul 501 (restauration) est en cours
        assertEquals(1, liste.getAdapter().getCount());

        // Unticking restauration leaves only boutique, whose one deal, 502, is over, so the list
        // is hidden and the empty view is shown.
        confirmer(ouvrirFiltre(ecran), 0);
        assertEquals(View.GONE, liste.getVisibility());
        assertEquals(View.VISIBLE, vide.getVisibility());

        // Reopening the dialog shows that the earlier choices were kept: row 0 is still unticked
        // and row 1 is still ticked.
        AlertDialog filtre = ouvrirFiltre(ecran);
        assertFalse(filtre.getListView().isItemChecked(0));
        assertTrue(filtre.getListView().isItemChecked(1));
        // Toggling both rows goes from boutique only to restauration only, so the in-progress deal
        // 501 returns and the empty view hides again.
        confirmer(filtre, 0, 1);
        assertEquals(View.VISIBLE, liste.getVisibility());
        assertEquals(View.GONE, vide.getVisibility());
        assertEquals(1, liste.getAdapter().getCount());
        assertEquals("restauration", ((BonPlan) liste.getAdapter().getItem(0)).getCatCommerce());
    }
}
