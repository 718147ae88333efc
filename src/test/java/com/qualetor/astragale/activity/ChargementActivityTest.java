/*
 * Tests the download and import of the back office's data, from the loading screen and from the
 * About screen's update row. Each test sets the network state with connexion, clicks, waits with
 * SampleData.attendre while the main looper and background tasks run, and then checks the requests
 * the server received, the database through BaseDAO, the media files under Constantes.PATH_DIR and
 * the views left on screen. dater backdates the stored update date to choose between forwarding
 * straight to the home screen and offering a download, and zipHostile builds a malformed archive
 * for the failure path. SampleData.reinitialiser runs after each test and clears the server's zip
 * replacement and the manager's listeners.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Configuration;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.manager.ChargementZipManager;
import com.qualetor.astragale.manager.ZipChargementListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backoffice.BackOfficeServer;

/** The download and import of the back office's data, through the loading and About screens. */
@RunWith(RobolectricTestRunner.class)
public class ChargementActivityTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Because JOUR is a long, jours *
     * JOUR in dater is computed as a long.
     */
    private static final long JOUR = 24L * 60 * 60 * 1000;

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void premierLancementEnWifiImporteToutEtOuvreLAccueil() {
        // The recorded requests are cleared first, so index 0 below is this test's download.
        SampleData.backOffice().clearRequests();
        ChargementActivity activity = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        Button telecharger = activity.findViewById(R.id.btnTelecharger);
        assertEquals(View.VISIBLE, telecharger.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPasser).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Wi-Fi alone is connected, so the click starts the full download with no choice dialog.
        connexion(activity, true, false);
        telecharger.performClick();
        // The screen finishes itself after a successful import, once it has started MainActivity.
        SampleData.attendre(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SampleData.backOffice().requests().get(0).startsWith("/api/zip/full?lang="));
        BaseDAO bd = new BaseDAO(activity);
        bd.open();
        assertNotNull(bd.selectPoiByNid(101));
        // A last update less than 60 s old shows that this import wrote the date.
        assertTrue(System.currentTimeMillis() - bd.selectUniqueConfiguration().getLastUpdateZip().getTime() < 60000);
        bd.close();
        String dossier = Constantes.PATH_DIR(activity);
        for (String media : new String[]{"photo/nef.png", "audio/guide_portail.wav", "video/nef.mp4", "video/nef.srt",
                "plan/plan_abbaye.png", "vue360/cloitre.html", "vue360/cloitre_thumb.png"})
            assertTrue(media, new File(dossier, media).isFile());
        // The temporary extraction folder must be gone once the import has finished.
        assertFalse(new File(dossier, "zip_attente").exists());
    }

    @Test
    public void enDonneesMobilesLeChoixLegerNApportePasLesMedias() {
        ChargementActivity activity = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        connexion(activity, false, true);
        activity.findViewById(R.id.btnTelecharger).performClick();

        // On mobile data a choice dialog appears: positive is the full download, neutral cancels
        // and negative is the light download clicked below.
        AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.full_download), choix.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.cancel), choix.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // Cleared after the screen is built, so the only request recorded is the one the dialog's
        // choice makes.
        SampleData.backOffice().clearRequests();
        choix.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SampleData.attendre(activity::isFinishing);

        assertTrue(SampleData.backOffice().requests().get(0).startsWith("/api/zip/light?lang="));
        BaseDAO bd = new BaseDAO(activity);
        bd.open();
        assertNotNull(bd.selectPoiByNid(101));
        assertEquals(2, bd.selectAllCommercants().size());
        bd.close();
        // With the light download, the media folders exist but stay empty; list() on a missing
        // folder would return null and fail here.
        for (String media : new String[]{"photo", "audio", "video", "plan"})
            assertEquals(media, 0, new File(Constantes.PATH_DIR(activity), media).list().length);
    }

    @Test
    public void sansConnexionSeulLeSnackbar() {
        SampleData.backOffice().clearRequests();
        ChargementActivity activity = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        connexion(activity, false, false);
        activity.findViewById(R.id.btnTelecharger).performClick();
        // A condition that is already true makes attendre idle the main looper exactly once, then
        // return.
        SampleData.attendre(() -> true);

        // The no-connection message must be visible, the download button must stay available and
        // the progress view must be hidden.
        assertTrue(affiche(activity.getWindow().getDecorView(), activity.getString(R.string.error_connection_network)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTelecharger).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Nothing may reach the server when no network is connected.
        assertTrue(SampleData.backOffice().requests().isEmpty());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void unEchecMontreReessayerEtGardeLesDonnees() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SampleData.importer(app);
        // Eight days puts the data past the seven-day limit, so the screen offers a download
        // instead of forwarding. The returned date is compared at the end to prove that neither
        // failure replaced it.
        Date ancienne = dater(app, 8);
        ChargementActivity activity = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        connexion(activity, true, false);
        Button telecharger = activity.findViewById(R.id.btnTelecharger);
        TextView texte = activity.findViewById(R.id.textChargement);

        // a broken zip, then (retry) a zip with the data and an entry that leaves its destination
        // ".../zip_attente/data" for a sibling folder (zip4j's own check lets that one through)
        for (byte[] zip : new byte[][]{"pas un zip".getBytes(), zipHostile()}) {
            // The server answers the download with these bytes instead of its sample zip, until
            // reinitialiser sets the replacement back to null.
            SampleData.backOffice().setZipRemplacement(zip);
            telecharger.performClick();
            // Each attempt is waited on until the status text shows the load error.
            SampleData.attendre(() -> texte.getText().toString().equals(activity.getString(R.string.error_load)));

            // After a failure the download button reads retry, and both it and the skip button
            // stay visible.
            assertEquals(activity.getString(R.string.retry), telecharger.getText().toString());
            assertEquals(View.VISIBLE, telecharger.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPasser).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
            assertFalse(activity.isFinishing());
        }
        // The entry that climbs out of the destination folder must not have been written beside
        // it.
        assertFalse(new File(Constantes.PATH_DIR(app), "zip_attente/data2/evil.txt").exists());
        BaseDAO bd = new BaseDAO(app);
        bd.open();
        // A failed import keeps the earlier date and the earlier POI and product rows.
        assertEquals(ancienne, bd.selectUniqueConfiguration().getLastUpdateZip());
        assertNotNull(bd.selectPoiByNid(101));
        assertEquals(2, bd.selectAllProduitsByCommerce(301).size());
        bd.close();
    }

    @Test
    public void desDonneesDeMoinsDeSeptJoursOuvrentLAccueil() {
        Context app = RuntimeEnvironment.getApplication();
        // Six days is within the limit, so the screen forwards to MainActivity and finishes as
        // soon as it is set up, with no network state set.
        dater(app, 6);
        Activity activity = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // older than seven days: the download is offered, and the earlier data may be kept
        dater(app, 8);
        activity = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The skip button keeps the older data and opens the home screen without downloading.
        activity.findViewById(R.id.btnPasser).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laMiseAJourDeAProposImporteEtLeSignale() {
        AProposActivity activity = Robolectric.buildActivity(AProposActivity.class).setup().get();
        // The server is started before the click so that the update's request reaches it.
        SampleData.backOffice();
        activity.findViewById(R.id.update).performClick();
        // Waits until the success message is shown on screen.
        SampleData.attendre(() -> affiche(activity.getWindow().getDecorView(), activity.getString(R.string.success)));

        BaseDAO bd = new BaseDAO(activity);
        bd.open();
        Date date = bd.selectUniqueConfiguration().getLastUpdateZip();
        // The POI is read through the database, which proves the update imported the data and did
        // not only set the date.
        assertNotNull(bd.selectPoiByNid(103));
        bd.close();
        assertTrue(System.currentTimeMillis() - date.getTime() < 60000);
        TextView texteDate = activity.findViewById(R.id.updateDate);
        assertEquals(activity.getString(R.string.updateDate, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date)),
                texteDate.getText().toString());
        // The progress dialog shown during the update must be closed once the import ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A screen that registers for the load while the download reports its progress. */
    @Test
    public void unEcranSInscritPendantLeTelechargement() {
        // This listener registers itself again when the progress reaches 1, that is, while the
        // manager is notifying its listeners. The test passes only if the import still reports
        // success in that case. The extra registration is cleared by reinitialiser.
        ChargementZipManager.getInstance().addLoadListener(new ZipChargementListener() {
            public void onPreExecuteZip() { }
            public void onPostExcecuteZip() { }
            public void updateMax(int max) { }
            public void updateDownload(int value) {
                if (value == 1)
                    ChargementZipManager.getInstance().addLoadListener(this);
            }
            public void errorZip() { }
            public void successZip() { }
        });
        SampleData.importer(RuntimeEnvironment.getApplication());
    }

    /** Sets the connections that MSFunctions.isConnectionAvailable reads. */
    private static void connexion(Context c, boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ShadowNetworkInfo.newInstance takes the state, type, subtype, availability and connected
        // flag; each network is available, but connected only when its flag is set.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
    }

    /** Stores a last update date some days ago; returns it as read back. */
    private static Date dater(Context c, int jours) {
        BaseDAO bd = new BaseDAO(c);
        bd.open();
        Configuration conf = bd.selectUniqueConfiguration();
        // For example, 8 days stores now minus 691,200,000 ms.
        conf.setLastUpdateZip(new Date(System.currentTimeMillis() - jours * JOUR));
        bd.updateConfig(conf);
        // The date is read back, so callers compare later reads against the value the database
        // actually returns.
        Date date = bd.selectUniqueConfiguration().getLastUpdateZip();
        bd.close();
        return date;
    }

    /** The sample data's JSON files with an entry "../data2/evil.txt". */
    private static byte[] zipHostile() throws Exception {
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets)) {
            // Only the sample data's JSON files are copied, so the archive holds the data but none
            // of the media.
            for (File f : new File(BackOfficeServer.DATA).listFiles((d, nom) -> nom.endsWith(".json"))) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            // This entry name climbs one level above the extraction folder into the sibling data2.
            zip.putNextEntry(new ZipEntry("../data2/evil.txt"));
            zip.write("evil".getBytes());
        }
        return octets.toByteArray();
    }

    private static boolean affiche(View vue, String texte) {
        // isShown also requires every ancestor to be visible, so matching text inside a hidden
        // view does not count.
        if (vue instanceof TextView && texte.equals(((TextView) vue).getText().toString()))
            return vue.isShown();
        // Searches the view tree depth-first and stops at the first visible match.
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++)
                if (affiche(((ViewGroup) vue).getChildAt(i), texte))
                    return true;
        return false;
    }
}
