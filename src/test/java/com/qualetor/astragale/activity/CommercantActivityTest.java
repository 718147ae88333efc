/*
 * Robolectric test of the merchant screen on the sample data. It reaches CommercantActivity from
 * the main screen's deals list and replays the intent that list started. It then checks the title,
 * the product rows and the current deal rows. Next it opens the screen directly with a "poiNid"
 * extra, once for a merchant whose only deal has ended and once for a nid that has no merchant.
 * The @After hook resets SampleData so each test starts from the same data.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommercantActivityTest {

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    /**
     * Reads the text of the TextView with this id inside v. It throws a NullPointerException if v
     * holds no such view, and a ClassCastException if the view is not a TextView.
     */
    private static String texte(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void unBonPlanOuvreSonCommerceAvecProduitsEtBonsPlansEnCours() {
        MainActivity main = MainActivityTest.ouvrir();
        View ecran = MainActivityTest.afficher(main, R.id.btnBonsPlans).getView();
        // Clicking the first row of the deals list only records the started intent; nothing is
        // launched, so the test builds CommercantActivity from that intent itself.
        shadowOf((ListView) ecran.findViewById(R.id.listview)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommercantActivity.class.getName(), intent.getComponent().getClassName());

        // setup() runs create, start and resume, so both lists are filled before their children
        // are counted.
        CommercantActivity a = Robolectric.buildActivity(CommercantActivity.class, intent).setup().get();
        assertEquals("Boulangerie des Moines", texte(a.getWindow().getDecorView(), R.id.main_textview_title));
        ViewGroup produits = a.findViewById(R.id.listeProduits);
        assertEquals(2, produits.getChildCount());
        // Title and price are joined with a space, so one assertion checks both fields of the
        // first product row, with the price written with a decimal comma.
        assertEquals("Pain de seigle 3,50 €", texte(produits.getChildAt(0), R.id.titreProduit) + " " + texte(produits.getChildAt(0), R.id.prixProduit));
        ViewGroup bonsPlans = a.findViewById(R.id.listeBonsPlans);
        assertEquals(1, bonsPlans.getChildCount());
        assertEquals("-10 % sur les tartes", texte(bonsPlans.getChildAt(0), R.id.promo_bonplan));

        // 302 n'a qu'un bon plan terminé
        a = Robolectric.buildActivity(CommercantActivity.class, new Intent(main, CommercantActivity.class).putExtra("poiNid", 302L)).setup().get();
        // With an ended deal as its only deal, the deals list is empty and its heading is hidden
        // rather than shown over nothing.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.listeProduits)).getChildCount());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.listeBonsPlans)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.titreBonsPlans).getVisibility());

        // un nid sans commerce ferme l'écran
        assertTrue(Robolectric.buildActivity(CommercantActivity.class, new Intent(main, CommercantActivity.class).putExtra("poiNid", 999L)).create().get().isFinishing());
    }
}
