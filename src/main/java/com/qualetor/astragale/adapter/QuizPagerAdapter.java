/*
 * Supplies a fragment pager with one page per question followed by a single results page, so the
 * count is always the number of questions plus one. Question pages receive a 1-based number, the
 * question text, five propositions and the real answer. The results page receives the itinerary
 * and POI ids read from the first question.
 */
package com.qualetor.astragale.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.fragment.QuizFragment;
import com.qualetor.astragale.fragment.QuizResultatFragment;

import java.util.List;

/**
 * Adaptateur pour le Quiz : une page par question, puis une page de résultat
 */
public class QuizPagerAdapter extends FragmentPagerAdapter {
    private List<Question> _questions;

    /**
     * Constructeur
     * @param fm FragmentManager
     * @param questions Liste des questions
     */
    public QuizPagerAdapter(final FragmentManager fm, final List<Question> questions) {
        super(fm);
        this._questions = questions;
    }

    @Override
    public Fragment getItem(final int position) {
        // With 3 questions, positions 0 to 2 are question pages and position 3, which equals the
        // list size, is the results page.
        if (position < this._questions.size()) {
            Question question = _questions.get(position);
            return QuizFragment.newInstance(position + 1, question.getQuestion(),
                    question.getProposition1(),
                    question.getProposition2(),
                    question.getProposition3(),
                    question.getProposition4(),
                    question.getProposition5(),
                    question.getAnwserReal());
        }
        else {
            // This needs at least one question in the list, because both ids come from element 0.
            return QuizResultatFragment.newInstance(position + 1, this._questions.get(0).getIdIti(),
                                                    this._questions.get(0).getIdPoi());
        }
    }

    @Override
    public int getCount() {
        return this._questions.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // No page gets a title.
        return null;
    }
}
