/*
 * Robolectric tests of the POI detail screen, DetailPOIActivity. The ouvrir helper imports the
 * sample data and opens the screen with the POI_NID extra, and the @After hook resets the data.
 * Further helpers show a pager page and look up its fragment by the FragmentPagerAdapter tag, read
 * a page title, and click a list row as a tap would. The tests cover tabs and pages, place vs
 * point layouts, favourites seen from MainActivity, and photo capture with its permission and
 * level count. They also cover link, video and 360 buttons, text-to-speech with its end-of-speech
 * thread, and the result sent back for a related itinerary.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.constante.Constantes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The POI detail screen (DetailPOIActivity, extra poiNid) on the imported sample data. */
@RunWith(RobolectricTestRunner.class)
public class DetailPOIActivityTest {

    /**
     * The application is read when each test instance is built, so the DAO, permissions and
     * intents all use the same Robolectric context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    private DetailPOIActivity ouvrir(long nid) {
        // Each screen opened through here imports the data first. Tests that build a second screen
        // directly rely on the data imported by their first ouvrir.
        SampleData.importer(app);
        Intent intent = new Intent(app, DetailPOIActivity.class).putExtra(DetailPOIActivity.POI_NID, nid);
        return Robolectric.buildActivity(DetailPOIActivity.class, intent).setup().get();
    }

    /** Shows the page at this position in the pager and returns its fragment's view. */
    private static View page(DetailPOIActivity a, int pager, int position) {
        ((ViewPager) a.findViewById(pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag "android:switcher:<pager id>:<position>" is how FragmentPagerAdapter names its
        // page fragments. If no fragment bears it, getView is called on null and throws.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    private static String titre(DetailPOIActivity a, int position) {
        // Titles live in a second pager, titrePager, whose pages each hold a titreFragment text
        // view.
        return ((TextView) page(a, R.id.titrePager, position).findViewById(R.id.titreFragment)).getText().toString();
    }

    private static void cliquer(ListView liste, int position) {
        // The row view is built from the adapter, and the position is passed as both position and
        // id, so the list's item click listener runs as it would for a tap.
        liste.performItemClick(liste.getAdapter().getView(position, null, liste), position, position);
    }

    @Test
    public void ongletsPuisPlusPuisItinerairesLies() {
        DetailPOIActivity a = ouvrir(101);

        assertEquals("Portail roman", ((TextView) a.findViewById(R.id.main_textview_title)).getText().toString());
        // POI 101 has four pages: its two tabs, then "more", then related itineraries, in the
        // order of the titles checked next.
        assertEquals(4, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Histoire", titre(a, 0));
        assertEquals("Écouter", titre(a, 1));
        assertEquals(a.getString(R.string.more), titre(a, 2));
        assertEquals(a.getString(R.string.itinerary_related), titre(a, 3));

        // the pages follow the titles: the tab's text, the buttons, the itinerary
        assertTrue(((TextView) page(a, R.id.pager, 0).findViewById(R.id.descriptionOnglet)).getText().toString()
                .startsWith("Le portail est sculpté"));
        // Page 2 lists the extra buttons of the POI; for 101 there is one, labelled "Informations
        // pratiques".
        ListView boutons = page(a, R.id.pager, 2).findViewById(R.id.listeButton);
        assertEquals(1, boutons.getAdapter().getCount());
        assertEquals("Informations pratiques", ((TextView) boutons.getAdapter().getView(0, null, boutons)
                .findViewById(R.id.libelleBtn)).getText().toString());
        ListView itis = page(a, R.id.pager, 3).findViewById(R.id.listeButton);
        assertEquals(1, itis.getAdapter().getCount());
        assertEquals("Tour de l'abbaye", ((TextView) itis.getAdapter().getView(0, null, itis)
                .findViewById(R.id.iti_name)).getText().toString());
        // the title pager follows the page shown
        assertEquals(3, ((ViewPager) a.findViewById(R.id.titrePager)).getCurrentItem());
    }

    @Test
    public void unLieuMontreSaPresentationEtLeDialogueDeVerrou() {
        // Nid 10 is a place: one presentation page, the right labels hidden, and a locked dialog
        // shown as soon as the screen opens.
        DetailPOIActivity a = ouvrir(10);

        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(a.getString(R.string.presentation), titre(a, 0));
        assertTrue(((TextView) page(a, R.id.pager, 0).findViewById(R.id.descriptionOnglet)).getText().toString()
                .startsWith("Une abbaye du douzième siècle"));
        assertEquals(View.GONE, a.findViewById(R.id.right_labels).getVisibility());
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogue.isShowing());
        assertEquals(a.getString(R.string.locked_poi_description), shadowOf(dialogue).getMessage().toString());
    }

    @Test
    public void leFavoriEntrePuisSortDesFavoris() {
        DetailPOIActivity a = ouvrir(101);
        // The favourite is added on the detail screen, then checked through the favourites list of
        // a new main screen.
        a.findViewById(R.id.btnFavoris).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnFavoris).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView favoris = main.findViewById(R.id.listview);
        assertEquals(1, favoris.getAdapter().getCount());
        assertEquals("Portail roman", ((PointOfInterest) favoris.getAdapter().getItem(0)).getName());

        // A second click removes it. The main screen's list, already built, is empty after idle,
        // and the table holds no favourite either.
        a.findViewById(R.id.btnFavoris).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, favoris.getAdapter().getCount());
        BaseDAO dao = new BaseDAO(app);
        dao.open();
        assertTrue(dao.selectAllFavorite().isEmpty());
        dao.close();
    }

    @Test
    public void laPhotoPriseEstEnregistreeListeeEtCompteePourLeNiveau() throws Exception {
        DetailPOIActivity a = ouvrir(101);
        // nine photos already (90 points): the tenth reaches level 2
        BaseDAO dao = new BaseDAO(app);
        dao.open();
        for (int i = 0; i < 9; i++) {
            Photo p = new Photo();
            // The nine earlier photos belong to step 102, so the search below for a photo of 101
            // finds only the new one.
            p.setIdPoi(102);
            p.setNamePOI("Nef");
            p.setDate(new Date(i));
            p.setPath("ancienne" + i + ".jpg");
            dao.insertPhoto(p);
        }
        dao.close();
        assertEquals(1, AppDelegate.currentLevel);

        // The permission is granted before the click, so the camera intent starts at once without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.btnPhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] image = {1, 2, 3, 4};
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera writes into the file whose Uri it was given
        Files.write(new File(a.currentPhotoPath).toPath(), image);
        // The result carries no data intent, so the screen must rely on the path it kept.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Photo[] photo = {null};
        // The check is handed to SampleData.attendre instead of being asserted at once, since the
        // photo row may be written after receiveResult returns.
        SampleData.attendre(() -> {
            BaseDAO d = new BaseDAO(app);
            d.open();
            List<Photo> photos = d.selectAllPhotos();
            d.close();
            for (Photo p : photos)
                if (p.getIdPoi() == 101)
                    photo[0] = p;
            return photo[0] != null;
        });
        assertEquals("Portail roman", photo[0].getNamePOI());
        // The file is stored under a generated name starting "image_poi_" in PATH_DIR, with
        // exactly the bytes the camera wrote.
        assertTrue(photo[0].getPath().startsWith("image_poi_"));
        assertArrayEquals(image, Files.readAllBytes(new File(Constantes.PATH_DIR(app) + photo[0].getPath()).toPath()));
        assertEquals(2, AppDelegate.currentLevel);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPhotos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grille = main.findViewById(R.id.listview);
        // The photo grid shows ten photos, the nine inserted plus the new one, and the new one
        // must be among them.
        assertEquals(10, grille.getAdapter().getCount());
        boolean listee = false;
        for (int i = 0; i < 10; i++)
            listee |= photo[0].getPath().equals(((Photo) grille.getAdapter().getItem(i)).getPath());
        assertTrue(listee);
    }

    @Test
    public void laPermissionCameraAccordeePrendLaPhoto() {
        DetailPOIActivity a = ouvrir(101);
        a.findViewById(R.id.btnPhoto).performClick();
        // Without the permission, the click asks for CAMERA. The shadow also records the system
        // permission screen as an activity started for a result with the same request code.
        ShadowActivity.PermissionsRequest demande = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, demande.requestedPermissions[0]);
        // the system's permission screen
        assertEquals(demande.requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is really granted first, so checks inside the handler agree with the
        // granted result it is given; the camera intent must then start with CAMERA_REQUEST.
        a.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(DetailPOIActivity.CAMERA_REQUEST, camera.requestCode);
    }

    @Test
    public void leBoutonUrlOuvreLeNavigateur() {
        DetailPOIActivity a = ouvrir(101);
        // On POI 101 the first "more" button is a link; tapping it starts an ACTION_VIEW intent on
        // its URL.
        cliquer(page(a, R.id.pager, 2).findViewById(R.id.listeButton), 0);

        Intent navigateur = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigateur.getAction());
        assertEquals("http://127.0.0.1:18080/media/Pages/infos.html", navigateur.getDataString());
    }

    @Test
    public void laLectureDitLeTextePhraseParPhrase() {
        // French is marked available so that setting the engine's language succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        DetailPOIActivity a = ouvrir(101);
        ShadowTextToSpeech tts = shadowOf(a.tts);
        // The engine shadow does not initialise itself, so the test reports success to the
        // screen's listener before speaking is tried.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        page(a, R.id.pager, 0).findViewById(R.id.btnLectureAudio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab text is cut at each sentence end and the pieces are spoken in order as they
        // stand, so the second keeps its leading space.
        assertEquals(Arrays.asList("Le portail est sculpté de scènes de la vie des moines", " Il date du douzième siècle"),
                tts.getSpokenTextList());
    }

    /** The engine reports the end of speech on its own thread. */
    @Test
    public void laFinDeLectureSignaleeParLeMoteurRendLeBouton() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        DetailPOIActivity a = ouvrir(102);
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Button lecture = page(a, R.id.pager, 0).findViewById(R.id.btnLectureAudio);
        lecture.performClick();
        // While speaking, the button shows the pause drawable.
        assertEquals(R.drawable.btn_poi_lecture_pause, shadowOf(lecture.getBackground()).getCreatedFromResId());

        Throwable[] erreur = {null};
        // onDone is called from a separate thread, as the engine does. Anything it throws is
        // caught and asserted null, because an exception on another thread would not fail the test
        // by itself.
        Thread moteur = new Thread(() -> {
            try {
                shadowOf(a.tts).getUtteranceProgressListener().onDone("myUtteranceId");
            } catch (Throwable t) {
                erreur[0] = t;
            }
        });
        moteur.start();
        moteur.join();
        assertNull(erreur[0]);
        // the button is changed on the main thread only
        assertEquals(R.drawable.btn_poi_lecture_pause, shadowOf(lecture.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper runs what onDone posted, the button returns to the play drawable.
        assertEquals(R.drawable.btn_poi_lecture, shadowOf(lecture.getBackground()).getCreatedFromResId());
    }

    /** The screen may be rebuilt while the camera app is open: the photo is saved all the same. */
    @Test
    public void laPhotoSEnregistreQuandLEcranEstRecreePendantLaPrise() throws Exception {
        SampleData.importer(app);
        // The controller is kept so the same screen can be recreated after the capture starts.
        ActivityController<DetailPOIActivity> ecran = Robolectric.buildActivity(DetailPOIActivity.class,
                new Intent(app, DetailPOIActivity.class).putExtra(DetailPOIActivity.POI_NID, 101L)).setup();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ecran.get().findViewById(R.id.btnPhoto).performClick();
        // The photo is written before recreate, so the new instance must still know the capture
        // path to save it.
        Files.write(new File(ecran.get().currentPhotoPath).toPath(), new byte[]{5, 6});

        ecran.recreate();
        // The result is delivered straight to the new instance, since the request was started by
        // the one that was destroyed.
        shadowOf(ecran.get()).callOnActivityResult(DetailPOIActivity.CAMERA_REQUEST, Activity.RESULT_OK, null);
        SampleData.attendre(() -> {
            BaseDAO d = new BaseDAO(app);
            d.open();
            List<Photo> photos = d.selectAllPhotos();
            d.close();
            // Exactly one photo must exist, attached to POI 101, so the save neither fails nor
            // happens twice.
            return photos.size() == 1 && photos.get(0).getIdPoi() == 101;
        });
    }

    @Test
    public void lesBoutonsVideoEt360OuvrentLeurEcran() {
        DetailPOIActivity a = ouvrir(102);
        // Page 1 of POI 102 holds the video button; its intent carries the video and subtitle
        // URLs, the folder and the headphone flag.
        page(a, R.id.pager, 1).findViewById(R.id.btnideaoOnglet).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/media/Videos/nef.mp4", video.getStringExtra("url_video"));
        assertEquals("http://127.0.0.1:18080/media/Videos/nef.srt", video.getStringExtra("url_srt"));
        assertEquals("video", video.getStringExtra("dossier"));
        // place 10 asks for headphones
        assertTrue(video.getBooleanExtra("ecouteur", false));

        Intent intent = new Intent(app, DetailPOIActivity.class).putExtra(DetailPOIActivity.POI_NID, 103L);
        // Built without ouvrir: the data imported for 102 above is still there.
        DetailPOIActivity cloitre = Robolectric.buildActivity(DetailPOIActivity.class, intent).setup().get();
        page(cloitre, R.id.pager, 0).findViewById(R.id.btn360Onglet).performClick();
        Intent vue = shadowOf(cloitre).getNextStartedActivity();
        assertEquals(Vue360Activity.class.getName(), vue.getComponent().getClassName());
        // The 360 button passes the page name as stored, under "url_vue360".
        assertEquals("cloitre.html", vue.getStringExtra("url_vue360"));
    }

    @Test
    public void unItineraireLieRenvoieSonNid() {
        DetailPOIActivity a = ouvrir(101);
        cliquer(page(a, R.id.pager, 3).findViewById(R.id.listeButton), 0);

        // Choosing a related itinerary ends the screen with RESULT_OK and returns that itinerary's
        // nid, 601, under "nid_iti".
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(601, shadowOf(a).getResultIntent().getLongExtra("nid_iti", 0));

        // opened from an itinerary, no related itinerary is offered
        Intent intent = new Intent(app, DetailPOIActivity.class).putExtra(DetailPOIActivity.POI_NID, 101L)
                .putExtra(DetailPOIActivity.TYPE_DETAIL, DetailPOIActivity.TYPE_DETAIL_ITINERAIRE);
        DetailPOIActivity depuisIti = Robolectric.buildActivity(DetailPOIActivity.class, intent).setup().get();
        // With TYPE_DETAIL_ITINERAIRE, POI 101 shows three pages instead of four, because the
        // related itineraries page is dropped.
        assertEquals(3, ((ViewPager) depuisIti.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
