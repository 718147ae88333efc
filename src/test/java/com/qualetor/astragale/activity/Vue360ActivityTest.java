/*
 * Robolectric tests of Vue360Activity. Each test builds the activity through ouvrir with a
 * page-name extra. The first test checks that the WebView loads the file URL of that page from the
 * imported vue360 folder and that the activity stays open; the second checks that an empty page
 * name makes the activity finish. The @After hook resets SampleData so imported files do not carry
 * over to the next test.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.constante.Constantes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The 360 view (Vue360Activity) with the extras of POI 103's 360 button, on the imported sample data. */
@RunWith(RobolectricTestRunner.class)
public class Vue360ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    private Vue360Activity ouvrir(String page) {
        // The page name goes in the url_vue360 extra and an empty name in nom; setup() runs the
        // activity through create, start and resume, so the page is already requested when the
        // activity is returned.
        Intent intent = new Intent(app, Vue360Activity.class).putExtra("url_vue360", page).putExtra("nom", "");
        return Robolectric.buildActivity(Vue360Activity.class, intent).setup().get();
    }

    @Test
    public void chargeLaPageDuDossierVue360() {
        // Importing first puts cloitre.html under PATH_DIR/vue360, which the exists check below
        // relies on.
        SampleData.importer(app);
        Vue360Activity a = ouvrir("cloitre.html");

        File page = new File(Constantes.PATH_DIR(app) + "vue360/cloitre.html");
        assertTrue(page.exists());
        WebView vue = a.findViewById(R.id.webView);
        assertEquals("file://" + page.getPath(), shadowOf(vue).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        // la page vient d'un dossier partagé : ses scripts ne lisent pas les autres fichiers
        assertFalse(vue.getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void unNomDePageVideLaFerme() {
        // No import is needed here, because an empty page name makes the activity finish during
        // setup.
        assertTrue(ouvrir("").isFinishing());
    }
}
