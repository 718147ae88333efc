/*
 * Drives QuizzActivity for POI 201 on itinerary 602, opened with the extras "itiNid" and "poiNid".
 * The first test answers the first question wrongly and the second one rightly. It checks the
 * snackbar text, the progress icons, the answers stored through BaseDAO, the score page, the
 * level-up dialog and the result returned on back. The second test answers one question, leaves,
 * and reopens the quiz to check that it resumes after that answer. The helpers page, icone, snack
 * and reponseEnregistree read the pager pages, the progress icons, the snackbar and the database.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** The quiz of POI 201 on itinerary 602: 701 (right answer 2) then 702 (right answer 1), 10 points each. */
@RunWith(RobolectricTestRunner.class)
public class QuizzActivityTest {

    private Context app;

    @Before
    public void preparer() {
        app = RuntimeEnvironment.getApplication();
        SampleData.importer(app);
    }

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void reponsesRetoursScoreEtNiveau() {
        // 9 photos: 90 points, level 1; the next 10 points reach level 2
        BaseDAO dao = new BaseDAO(app);
        // The photos are inserted before the quiz opens, so its starting score already counts
        // them.
        dao.open();
        for (int i = 0; i < 9; i++) {
            Photo photo = new Photo();
            photo.setIdPoi(201);
            photo.setNamePOI("Roseraie");
            photo.setPath("photo" + i + ".jpg");
            photo.setDate(new Date());
            dao.insertPhoto(photo);
        }
        dao.close();
        ActivityController<QuizzActivity> controleur = ouvrir();
        QuizzActivity quizz = controleur.get();
        ViewGroup avancement = quizz.findViewById(R.id.avancementQuestion);
        // The progress row shows a slot for the second question and hides the third, so the quiz
        // has two questions.
        assertEquals(View.VISIBLE, avancement.getChildAt(1).getVisibility());
        assertEquals(View.GONE, avancement.getChildAt(2).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Button 1 is wrong for the first question, so the snackbar reads bad_answer, slot 0 shows
        // quiz_error and the stored answer is the button number, 1.
        repondre(quizz, 0, R.id.reponse1);
        assertEquals(quizz.getString(R.string.bad_answer), snack(quizz.getWindow().getDecorView()));
        assertEquals(R.drawable.quiz_error, icone(avancement, 0));
        assertEquals(1, reponseEnregistree(0));
        // Pausing and resuming after a wrong answer must not show a dialog, because the score has
        // not changed.
        controleur.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Button 1 is right for the second question. The pager moves on to page 2, where one right
        // answer out of two gives "10 / 20 points".
        repondre(quizz, 1, R.id.reponse1);
        assertEquals(quizz.getString(R.string.good_answer), snack(quizz.getWindow().getDecorView()));
        assertEquals(R.drawable.quiz_ok, icone(avancement, 1));
        assertEquals(1, reponseEnregistree(1));
        assertEquals(2, ((ViewPager) quizz.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("10 / 20 points", ((TextView) page(quizz, 2).findViewById(R.id.nbPoints)).getText().toString());
        // The level-up dialog appears on resume after the right answer: 90 points from the photos
        // plus 10 reach the next level.
        controleur.pause().resume();
        assertEquals(quizz.getString(R.string.levelup_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back returns RESULT_OK with result_quizz true once every question has been answered.
        quizz.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(quizz).getResultCode());
        assertTrue(shadowOf(quizz).getResultIntent().getBooleanExtra("result_quizz", false));
    }

    @Test
    public void unQuizInacheveReprendApresLaDerniereReponse() {
        QuizzActivity quizz = ouvrir().get();
        repondre(quizz, 0, R.id.reponse2);
        quizz.onBackPressed();
        // The default passed to getBooleanExtra is true, so this passes only if result_quizz was
        // explicitly set to false.
        assertFalse(shadowOf(quizz).getResultIntent().getBooleanExtra("result_quizz", true));

        QuizzActivity encore = ouvrir().get();
        // Reopened, the quiz goes straight to page 1, and slot 0 keeps the quiz_ok icon of the
        // stored answer.
        assertEquals(1, ((ViewPager) encore.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.quiz_ok, icone(encore.findViewById(R.id.avancementQuestion), 0));
    }

    /** Opened as DetailItiActivity opens it for step 201 of itinerary 602. */
    private ActivityController<QuizzActivity> ouvrir() {
        // The nids are passed as long extras. setup() plus idle() lets the pager create its first
        // page before the tests look it up.
        Intent intent = new Intent(app, QuizzActivity.class).putExtra("itiNid", 602L).putExtra("poiNid", 201L);
        ActivityController<QuizzActivity> controleur = Robolectric.buildActivity(QuizzActivity.class, intent).setup();
        idle();
        return controleur;
    }

    private static void repondre(QuizzActivity quizz, int question, int bouton) {
        page(quizz, question).findViewById(bouton).performClick();
        idle();
    }

    /** The view of the pager's page at this position (FragmentPagerAdapter's tag). */
    private static View page(QuizzActivity quizz, int position) {
        // Fails with a NullPointerException if the page fragment at that position has not been
        // created yet.
        return quizz.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static int icone(ViewGroup avancement, int i) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is
        // compared against R.drawable constants.
        return shadowOf(((ImageView) avancement.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    private int reponseEnregistree(int i) {
        BaseDAO dao = new BaseDAO(app);
        dao.open();
        // The question list is read in the order selectAllQuestionPoi returns it; getAnwserUser
        // holds the number of the button that was clicked.
        int reponse = dao.selectAllQuestionPoi(201, 602).get(i).getAnwserUser();
        dao.close();
        return reponse;
    }

    /** The text of the last snackbar in the window. */
    private static String snack(View vue) {
        // Searches depth first; a later match overwrites an earlier one, so the last snackbar_text
        // in child order wins. Returns null when the window has no snackbar.
        if (vue.getId() == R.id.snackbar_text)
            return ((TextView) vue).getText().toString();
        String texte = null;
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                String t = snack(((ViewGroup) vue).getChildAt(i));
                if (t != null)
                    texte = t;
            }
        return texte;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
