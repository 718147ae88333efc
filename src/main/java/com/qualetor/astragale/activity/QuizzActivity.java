/*
 * Shows the quiz for one point of interest, picked together with an itinerary id from the
 * launching Intent, as pages of a ViewPager the user cannot swipe, with one fragment per question.
 * On creation it loads the questions from the database, marks up to five progress icons with the
 * answers already stored, and opens the pager on the page after the last answered one of those
 * five. Each answer a fragment reports through newReponse is checked against the right answer,
 * shown in its icon and a Snackbar, saved to the database, and moves the pager one page on.
 * Leaving always returns RESULT_OK with a flag telling the caller whether the quiz was finished.
 */
package com.qualetor.astragale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.QuizPagerAdapter;
import com.qualetor.astragale.fragment.QuizFragment;
import com.qualetor.astragale.manager.LevelUp;

import java.util.List;

public class QuizzActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, QuizFragment.OnQuizFragmentListener {
    public static final String ITI_NID = "itiNid";
    public static final String POI_NID = "poiNid";
    /**
     * Key of the boolean extra in the result Intent, filled from isFinished when the user leaves.
     */
    public static final String RESULT_QUIZZ_TERMINE = "result_quizz";
    /**
     * Request code a caller may use when starting this activity for a result; it is not read in
     * this class.
     */
    public static final int REQUEST_QUIZZ_TERMINE = 300;
    /**
     * Both ids come from the launching Intent and are 0 when the extra is missing.
     */
    private long idPoi;
    private long idIti;

    /**
     * Set only in onBackPressed, just before the activity finishes.
     */
    private boolean isFinished = false;
    /**
     * Row of progress icons; child i stands for question i, and only the first five are made
     * visible.
     */
    private LinearLayout layoutAvancement;
    private TextView titre;

    protected QuizPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;
    private Button btnBack;
    private List<Question> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizz);

        // A missing point id gives 0, and afficherOnglets runs only for an id above 0, so the
        // pager then gets no adapter and no questions are loaded.
        idPoi = getIntent().getLongExtra(POI_NID, 0);
        idIti = getIntent().getLongExtra(ITI_NID, 0);

        bindActivity();
        if (idPoi > 0)
            afficherOnglets();
    }

    private void bindActivity() {
        mViewPager = findViewById(R.id.pager);
        btnBack = findViewById(R.id.btnRetour);
        titre = findViewById(R.id.main_textview_title);
        layoutAvancement = findViewById(R.id.avancementQuestion);

        mViewPager.addOnPageChangeListener(this);
        // Returning true consumes every touch so the user cannot swipe, and pages change only
        // through the setCurrentItem calls in this class.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnBack.setOnClickListener(this);
    }

    private void afficherOnglets() {
        BaseDAO baseDAO = new BaseDAO(this);
        baseDAO.open();
        // The DAO stays open only for this read; the list kept in questions is the one newReponse
        // and onBackPressed work on.
        questions = baseDAO.selectAllQuestionPoi(idPoi, idIti);
        baseDAO.close();
        Log.d("WS", "nombre question >> " + questions.size());

        // pos ends as the page after the last answered question among the first five; answers on
        // questions 0 and 2 give pos 3, and no answers give 0.
        int pos = 0;
        for (int i = 0; i < questions.size() && i < 5; i++) {
            layoutAvancement.getChildAt(i).setVisibility(View.VISIBLE);
            // An answer above 0 counts as given, and its icon shows ok or error by comparing it
            // with the right answer.
            if (questions.get(i).getAnwserUser() > 0) {
                pos = i + 1;
                if (questions.get(i).getAnwserReal() == questions.get(i).getAnwserUser()) {
                    ((ImageView) layoutAvancement.getChildAt(i)).setImageResource(R.drawable.quiz_ok);
                } else {
                    ((ImageView) layoutAvancement.getChildAt(i)).setImageResource(R.drawable.quiz_error);
                }
            }
        }

        titre.setText(getString(R.string.quizz));
        // With no questions no adapter is set, so the pager stays empty.
        if (questions.size() > 0) {
            mSectionsPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), questions);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }

        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered here, and it takes the same path as the system back
        // key, so the result Intent is set either way.
        if (v.getId() == R.id.btnRetour)
            onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LevelUp is asked on every resume to show its dialog over this activity.
        LevelUp.getInstance().afficherLevelUpDialog(this);
    }

    @Override
    public void onPageSelected(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void newReponse(int reponse) {
        // The current page index is also the question index, because the adapter was built from
        // the same list.
        int pos = mViewPager.getCurrentItem();

        if (questions.get(pos).getAnwserReal() == reponse) {
            Snackbar.make(findViewById(R.id.viewA), getString(R.string.good_answer), Snackbar.LENGTH_LONG).show();
            ((ImageView) layoutAvancement.getChildAt(pos)).setImageResource(R.drawable.quiz_ok);
        } else {
            Snackbar.make(findViewById(R.id.viewA), getString(R.string.bad_answer), Snackbar.LENGTH_LONG).show();
            ((ImageView) layoutAvancement.getChildAt(pos)).setImageResource(R.drawable.quiz_error);
        }

        // Enregistrer la réponse
        Question question = questions.get(pos);
        // The answer is also kept on the shared Question object, so questions reflects it without
        // a reload.
        question.setAnwserUser(reponse);
        BaseDAO baseDAO = new BaseDAO(this);
        baseDAO.open();
        baseDAO.updateQuestion(question);
        baseDAO.close();

        // Pages move forward only here, since touches on the pager are consumed.
        mViewPager.setCurrentItem(++pos);
    }

    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == questions.size())
            isFinished = true;

        // RESULT_OK is returned on every exit; the caller tells a finished quiz from an abandoned
        // one only by the RESULT_QUIZZ_TERMINE extra.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_QUIZZ_TERMINE, isFinished);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
