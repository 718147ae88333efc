/*
 * Drives the About screen under Robolectric and checks what each of its rows produces. Each test
 * builds the activity with ouvrir, clicks a view, usually through cliquer, and then checks the
 * Intent the activity started, the confirmation dialog it showed or the toast it raised. Only the
 * first test imports the back office's data, because it needs a stored last update date to compare
 * with the screen. The @After hook resets the app's static state so each test starts from the same
 * singletons.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.developpermode.QualetorDevelopper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The About screen: version, last update, its links and the developer row. */
@RunWith(RobolectricTestRunner.class)
public class AProposActivityTest {

    /**
     * Robolectric's application for the running test, used as the Context for the DAO, string
     * resources and shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        // Runs after every test so listeners, the database helper and the level left by this test
        // don't leak into the next one.
        SampleData.reinitialiser();
    }

    @Test
    public void afficheVersionEtMiseAJourPuisPartageNoteEtMentions() {
        // A full import is needed first: it stores the configuration's last update date that the
        // screen shows. The date is read back from the database so the expected text uses exactly
        // the stored value.
        SampleData.importer(app);
        BaseDAO bdd = new BaseDAO(app);
        bdd.open();
        Date maj = bdd.selectUniqueConfiguration().getLastUpdateZip();
        bdd.close();
        AProposActivity activity = ouvrir();

        assertEquals("Version 1.2.0.7", texte(activity, R.id.versionApp));
        // The pattern keeps minutes only, so seconds and milliseconds in the stored date don't
        // affect the comparison.
        assertEquals("Dernière mise à jour : " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(maj),
                texte(activity, R.id.updateDate));

        // The share row must start an ACTION_SEND intent directly, with no dialog in between.
        Intent partage = cliquer(activity, R.id.partager);
        assertEquals(Intent.ACTION_SEND, partage.getAction());
        assertEquals("Découvrez l'application Astragale", partage.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Je visite avec Astragale, téléchargez-la ici : " + app.getString(R.string.bitly),
                partage.getStringExtra(Intent.EXTRA_TEXT));

        Intent note = cliquer(activity, R.id.recommanderGoogle);
        assertEquals(Intent.ACTION_VIEW, note.getAction());
        assertEquals(app.getString(R.string.urlGooglePlay), note.getDataString());
    }

    @Test
    public void signalerUnBugRemplitLeMail() {
        // Location is granted and Wi-Fi is reported connected, so the mail body's connection line
        // reads Wi-fi and the location permission line ends in true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        AProposActivity activity = ouvrir();

        Intent mail = cliquer(activity, R.id.signalerBug);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("bugs@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String corps = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(corps, corps.contains("Application : Astragale\nVersion : 1.2.0.7\n"));
        assertTrue(corps, corps.contains("Connexion : Wi-fi\n"));
        assertTrue(corps, corps.contains("FCM : " + AppDelegate.instance().getFCMToken() + "\n"));
        // the three permission states close the body: location granted, Bluetooth scan and connect not
        String[] lignes = corps.split("\n");
        // Counted from the end of the body: length-3 is location, and the last two are the
        // Bluetooth scan and connect states.
        assertTrue(lignes[lignes.length - 3].endsWith(": true"));
        assertTrue(lignes[lignes.length - 2].endsWith(": false"));
        assertTrue(lignes[lignes.length - 1].endsWith(": false"));
    }

    @Test
    public void liensDesAgencesApresConfirmation() {
        AProposActivity activity = ouvrir();
        // The three arrays are parallel: index i pairs a row with its confirmation message and the
        // site it must open.
        int[] lignes = {R.id.agenceQualetor, R.id.agenceAstragale};
        String[] messages = {app.getString(R.string.redirection_agence), app.getString(R.string.redirection_astragale)};
        String[] sites = {"https://agency.example", "https://partner.example"};
        for (int i = 0; i < 2; i++) {
            // The first click starts nothing and only shows a confirmation dialog; the site opens
            // after the positive button.
            assertNull(cliquer(activity, lignes[i]));
            AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(messages[i], shadowOf(confirmation).getMessage().toString());
            confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets any work the button posted run before the started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(sites[i], site.getDataString());
        }
    }

    @Test
    public void modeDeveloppeurRefuseUnMauvaisMotDePasse() {
        AProposActivity activity = ouvrir();
        ImageView icone = activity.findViewById(R.id.devicon);
        // getCreatedFromResId tells which drawable resource the icon was built from; close means
        // developer mode is off.
        assertEquals(R.drawable.close, shadowOf(icone.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.devenirDev).performClick();
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogue).getView()).setText("faux");
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ce n'est pas le bon mot de passe...", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave developer mode off and the icon unchanged.
        assertFalse(QualetorDevelopper.getInstance().isDevelopperMode(app));
        assertEquals(R.drawable.close, shadowOf(icone.getDrawable()).getCreatedFromResId());
    }

    private static AProposActivity ouvrir() {
        return Robolectric.buildActivity(AProposActivity.class).setup().get();
    }

    private static String texte(AProposActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a row and returns the activity it started (null if none). */
    private static Intent cliquer(AProposActivity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so each call returns only what the latest
        // click started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
