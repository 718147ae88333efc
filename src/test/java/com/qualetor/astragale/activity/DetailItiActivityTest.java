package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.dao.PoiDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.utils.beacon.BeaconManagerMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The itinerary screen on the sample data: 601 (open, 4 steps) and 602 (masked, 201 then 202). */
@RunWith(RobolectricTestRunner.class)
public class DetailItiActivityTest {

    /**
     * Application context shared by the helpers for intents, DAO connections and the location
     * service; it is set in preparer before every test.
     */
    private Context app;

    @Before
    public void preparer() {
        app = RuntimeEnvironment.getApplication();
        // Importing before each test makes itinerary ids 601 and 602 and their steps exist for
        // ouvrir.
        SampleData.importer(app);
        // The permission is granted before any screen is built, so the activity sees location as
        // allowed from its first onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void etapesDansLOrdreAvecLeursReperesEtLeTrace() {
        DetailItiActivity activity = ouvrir(601);
        List<Marker> reperes = carte(activity).getMarkers();
        // Expected positions of the four steps of 601, in step order; index i is compared with
        // marker i.
        LatLng[] positions = {new LatLng(45.7597, 4.8293), new LatLng(45.76, 4.83),
                new LatLng(45.7605, 4.8305), new LatLng(45.7604, 4.8308)};
        int[] pins = {R.drawable.pin_1, R.drawable.pin_2, R.drawable.pin_3, R.drawable.pin_4};
        assertEquals(4, reperes.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(positions[i], reperes.get(i).getPosition());
            // Step 0 is current when the screen opens, so its marker uses pin_selected while the
            // others keep their numbered pin; for example, marker 2 shows pin_3.
            assertEquals(i == 0 ? R.drawable.pin_selected : pins[i], reperes.get(i).getIcon().getResourceId());
        }
        Polyline trace = carte(activity).getPolylines().get(0);
        // The trace holds six points for four steps, so it carries points between the steps; only
        // its ends are pinned, at the first and last step.
        assertEquals(6, trace.getPoints().size());
        assertEquals(positions[0], trace.getPoints().get(0));
        assertEquals(positions[3], trace.getPoints().get(5));

        String[] titres = {"Portail roman", "Nef", "Boulangerie des Moines", "Cloître"};
        Button suivant = activity.findViewById(R.id.btnSuivant);
        // Each pass checks the current step, then presses next. The current marker turns
        // pin_selected and the one before returns to its numbered pin. The label reads next_poi on
        // steps 0 to 2 and finish on step 3. Pressing it there ends the screen, which the
        // assertion after the loop checks.
        for (int i = 0; i < 4; i++) {
            assertEquals(titres[i], texte(activity, R.id.titrePoi));
            assertEquals(activity.getString(i < 3 ? R.string.next_poi : R.string.finish), suivant.getText().toString());
            assertEquals(R.drawable.pin_selected, reperes.get(i).getIcon().getResourceId());
            if (i > 0)
                assertEquals(pins[i - 1], reperes.get(i - 1).getIcon().getResourceId());
            assertFalse(activity.isFinishing());
            suivant.performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leQuizDeLEtapeEtSonResultatColoreLeBouton() {
        DetailItiActivity activity = ouvrir(601);
        View quiz = activity.findViewById(R.id.btnQuiz);
        Button bouton = activity.findViewById(R.id.btnQuizUnder);
        assertEquals(View.VISIBLE, quiz.getVisibility());
        // Before any quiz is taken, the quiz button text uses the main colour; a right answer
        // later switches it to the secondary colour.
        assertEquals(activity.getColor(R.color.color_principal), bouton.getCurrentTextColor());

        bouton.performClick();
        // The quiz is started for a result with REQUEST_QUIZZ_TERMINE; the test builds
        // QuizzActivity from that intent and later hands its result back with receiveResult, as
        // the system would.
        ShadowActivity.IntentForResult demande = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QuizzActivity.REQUEST_QUIZZ_TERMINE, demande.requestCode);
        assertEquals(QuizzActivity.class.getName(), demande.intent.getComponent().getClassName());
        QuizzActivity quizz = Robolectric.buildActivity(QuizzActivity.class, demande.intent).setup().get();
        idle();
        // 704, the single question of 101 on 601, right answer 1
        quizz.findViewById(R.id.reponse1).performClick();
        idle();
        // Back is pressed so the quiz has set its result intent before the next line reads it.
        quizz.onBackPressed();
        shadowOf(activity).receiveResult(demande.intent, Activity.RESULT_OK, shadowOf(quizz).getResultIntent());
        idle();
        assertEquals(activity.getColor(R.color.color_secondaire), bouton.getCurrentTextColor());
    }

    @Test
    public void qrCodeDeLEtapeCouranteSeulement() {
        DetailItiActivity activity = ouvrir(602);
        // On the masked itinerary 602, the "go there" layout shows and the step buttons stay
        // hidden until the current step is reached.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSyRendre).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBtn).getVisibility());

        // Three rejected scans, none of which unlocks the step or records a visit. A nid URL of
        // the other step (202) gives bad_poi. A poi path URL of the right step gives error_qrcode.
        // An unknown nid gives bad_qrcode.
        scanner(activity, "https://example.org/nid/202");
        assertEquals(activity.getString(R.string.bad_poi), snack(activity));
        scanner(activity, "https://example.org/poi/201");
        assertEquals(activity.getString(R.string.error_qrcode), snack(activity));
        scanner(activity, "https://example.org/nid/999");
        assertEquals(activity.getString(R.string.bad_qrcode), snack(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBtn).getVisibility());
        assertEquals(0, visites());

        // Only the nid URL of the current step, 201, is accepted: good_poi is shown, the buttons
        // appear and one visit is stored.
        scanner(activity, "https://example.org/nid/201");
        assertEquals(activity.getString(R.string.good_poi), snack(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBtn).getVisibility());
        assertEquals(1, visites());
    }

    @Test
    public void masqueUnePositionAMoinsDe20mDeverrouilleLEtape() {
        DetailItiActivity activity = ouvrir(602);
        GoogleMap carte = carte(activity);
        // Before the first step is reached, only its marker is drawn and there is no trace.
        assertEquals(1, carte.getMarkers().size());
        assertEquals(0, carte.getPolylines().size());

        position(45.7660, 4.8395); // ~90 m from 201
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBtn).getVisibility());
        assertEquals(0, visites());

        position(45.7653, 4.8395); // ~11 m from 201
        // Reaching the step shows the buttons, hides the "go there" layout, stores the visit and
        // adds the next step's marker, giving two markers.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSyRendre).getVisibility());
        assertEquals(1, visites());
        assertEquals(2, carte.getMarkers().size());
        // step 1 of 2, its quiz (701, 702) not done
        Button suivant = activity.findViewById(R.id.btnSuivant);
        assertEquals(activity.getString(R.string.next_poi), suivant.getText().toString());
        // Next stays disabled while the step's quiz is not done.
        assertFalse(suivant.isEnabled());
    }

    @Test
    public void masqueEtapeSuivanteDejaAtteinte() {
        DetailItiActivity activity = ouvrir(602);
        position(45.7653, 4.8395);
        activity.findViewById(R.id.btnQuizUnder).performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A true "result_quizz" extra is returned directly, so the quiz counts as passed without
        // running QuizzActivity.
        shadowOf(activity).receiveResult(quiz, Activity.RESULT_OK, new Intent().putExtra("result_quizz", true));
        idle();
        // the user walks to 202 (~95 m away) before pressing next
        position(45.76485, 4.8406);
        // A fix near 202 while 201 is still current records nothing: the count stays at one.
        assertEquals(1, visites());
        Button suivant = activity.findViewById(R.id.btnSuivant);
        // Pressing next moves to 202, which is already within reach. It opens unlocked at once and
        // counts the second visit. As the last of two steps, its button reads finish.
        suivant.performClick();
        idle();
        assertEquals("Kiosque à musique", texte(activity, R.id.titrePoi));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBtn).getVisibility());
        assertEquals(2, visites());
        assertEquals(activity.getString(R.string.finish), suivant.getText().toString());
    }

    @Test
    public void uneEtapeALOuestDuMeridienALeSonRepere() {
        BaseDAO bdd = new BaseDAO(app);
        // Step 103 is given a negative longitude before the screen opens, so its marker must land
        // at -1.55, west of the meridian, with the sign kept.
        bdd.open().execSQL("UPDATE " + PoiDAO.TABLE_NAME + " SET " + PoiDAO.LONGITUDE + " = ? WHERE "
                + PoiDAO.KEY + " = ?", new Object[]{-1.55, 103});
        bdd.close();
        List<Marker> reperes = carte(ouvrir(601)).getMarkers();
        assertEquals(4, reperes.size());
        assertEquals(new LatLng(45.7604, -1.55), reperes.get(3).getPosition());
    }

    /** A beacon heard before the map is ready, while there is no current step yet. */
    @Test
    public void uneBaliseAvantLaCarteNeChangeRien() {
        Intent intent = new Intent(app, DetailItiActivity.class).putExtra("parametreIti", 601L);
        // Only create() runs, not start or resume, so the beacon arrives before the map is ready
        // and before any step is current.
        DetailItiActivity activity = Robolectric.buildActivity(DetailItiActivity.class, intent).create().get();
        BaseDAO bdd = new BaseDAO(app);
        bdd.open();
        PointOfInterest portail = bdd.selectPoiByNid(101);
        bdd.close();
        // The detection goes through the BeaconManagerMS singleton. The title still shows the
        // first step afterwards, so the early beacon changed nothing.
        BeaconManagerMS.getInstance().detectPoi(portail);
        idle();
        assertEquals("Portail roman", texte(activity, R.id.titrePoi));
    }

    private DetailItiActivity ouvrir(long nid) {
        Intent intent = new Intent(app, DetailItiActivity.class).putExtra("parametreIti", nid);
        // setup() runs the whole start-up, and the idle that follows lets work posted to the main
        // thread finish before any assertion.
        DetailItiActivity activity = Robolectric.buildActivity(DetailItiActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static GoogleMap carte(DetailItiActivity activity) {
        // A one-element array lets the lambda store the map. The callback runs during idle, so the
        // result stays null if the map never becomes ready.
        GoogleMap[] carte = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> carte[0] = m);
        idle();
        return carte[0];
    }

    /** A fix from the device, as the location service hands it to its listeners. */
    private void position(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listeners, and idle runs any work they
        // post to the main thread.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** "I'm here", then the scan button of its dialog, then the scanner's answer. */
    private static void scanner(DetailItiActivity activity, String contenu) {
        activity.findViewById(R.id.btnJySuis).performClick();
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        // Here the dialog's negative button starts the scanner, which the next lines check and
        // answer.
        dialogue.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scanner's answer is passed back under "SCAN_RESULT", with RESULT_OK for the scan
        // request.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contenu));
        idle();
    }

    /** The steps marked visited, as the level counts them. */
    private int visites() {
        // Each call opens and closes its own connection, so the count reflects what the screen has
        // already written.
        BaseDAO dao = new BaseDAO(app);
        dao.open();
        int visites = dao.getNbPoiVisited();
        dao.close();
        return visites;
    }

    private static String texte(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last snackbar shown on the screen. */
    private static String snack(Activity activity) {
        ViewGroup racine = activity.findViewById(R.id.snackbarPosition);
        String texte = null;
        // Snackbars are added under snackbarPosition. The loop keeps the text of the last child
        // that has a snackbar_text, so the newest one wins, and the result is null if none was
        // shown.
        for (int i = 0; i < racine.getChildCount(); i++) {
            TextView t = racine.getChildAt(i).findViewById(R.id.snackbar_text);
            if (t != null)
                texte = t.getText().toString();
        }
        return texte;
    }

    private static void idle() {
        // Runs every task queued on the main looper; the tests call it after each action whose
        // effect is posted rather than done at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
