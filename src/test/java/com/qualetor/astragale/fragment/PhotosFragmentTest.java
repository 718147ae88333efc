/*
 * Tests the photo grid opened from MainActivity. enregistrer writes a three-byte file under
 * PATH_DIR and inserts the matching Photo row. The test opens the photos screen and checks the
 * order and the count. It then selects a photo and taps the Supprimer action, which trouver finds
 * in the window's view tree. Afterwards it checks that the chosen file and its row are gone and
 * that the other photo remains.
 */
package com.qualetor.astragale.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.activity.MainActivity;
import com.qualetor.astragale.activity.MainActivityTest;
import com.qualetor.astragale.constante.Constantes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest {

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    /** A photo saved as DetailPOIActivity saves it: the file under PATH_DIR, its row in the base. */
    private static File enregistrer(String fichier, long idPoi, String nomPoi, long date) throws Exception {
        File f = new File(Constantes.PATH_DIR(RuntimeEnvironment.getApplication()) + fichier);
        // mkdirs creates the directory first, because this test writes photos without importing
        // the sample data.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content only needs to make the file exist; these bytes are not an image.
            out.write(new byte[]{1, 2, 3});
        }
        Photo p = new Photo();
        p.setIdPoi(idPoi);
        p.setNamePOI(nomPoi);
        // The stored path is relative to PATH_DIR and is the same name used to build the file
        // above.
        p.setPath(fichier);
        // The date decides the order, newest first: Roseraie at 2000 ms comes before Nef at 1000
        // ms.
        p.setDate(new Date(date));
        BaseDAO base = new BaseDAO(RuntimeEnvironment.getApplication());
        base.open();
        base.insertPhoto(p);
        base.close();
        return f;
    }

    /**
     * Searches the view tree depth first for the first view whose content description, or whose
     * text if it is a TextView, equals texte; returns null if nothing matches.
     */
    private static View trouver(View v, String texte) {
        // String.valueOf turns a missing description into "null", so such views can only match
        // through their text.
        if (texte.contentEquals(String.valueOf(v.getContentDescription())) || v instanceof TextView && texte.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = trouver(((ViewGroup) v).getChildAt(i), texte);
                if (t != null)
                    return t;
            }
        return null;
    }

    @Test
    public void laGrilleListeLesPhotosEtEfface() throws Exception {
        File nef = enregistrer("image_poi_1.jpg", 102, "Nef", 1000);
        File roseraie = enregistrer("image_poi_2.jpg", 201, "Roseraie", 2000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ecran = MainActivityTest.afficher(a, R.id.btnPhotos).getView();
        GridView grille = ecran.findViewById(R.id.listview);
        assertEquals(View.GONE, ecran.findViewById(R.id.empty).getVisibility());
        assertEquals(2, grille.getAdapter().getCount());
        // les plus récentes d'abord
        assertEquals("Roseraie", ((Photo) grille.getAdapter().getItem(0)).getNamePOI());

        // Selecting the first item, Roseraie, is expected to bring up a Supprimer action in the
        // window, which is searched for in the decor view below.
        grille.setItemChecked(0, true);
        // Draining queued work lets the action bar appear before it is searched.
        SampleData.attendre(() -> true);
        trouver(a.getWindow().getDecorView(), "Supprimer").performClick();
        SampleData.attendre(() -> true);

        // Roseraie was at position 0, so its file is deleted and the file for Nef is kept.
        assertFalse(roseraie.exists());
        assertTrue(nef.exists());
        assertEquals(1, grille.getAdapter().getCount());
        BaseDAO base = new BaseDAO(a);
        base.open();
        assertEquals("Nef", base.selectAllPhotos().get(0).getNamePOI());
        assertEquals(1, base.selectAllPhotos().size());
        base.close();
    }
}
