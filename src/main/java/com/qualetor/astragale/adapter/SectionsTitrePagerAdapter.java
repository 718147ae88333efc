/*
 * Builds one pager page per string in the titles list. Each page is a TitreFragment given its
 * 1-based page number and that title.
 */
package com.qualetor.astragale.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualetor.astragale.fragment.sousFragment.TitreFragment;

import java.util.List;

/**
 * Adaptateur par onglets
 */
public class SectionsTitrePagerAdapter extends FragmentPagerAdapter {
    private List<String> _titres;

    /**
     * Constructeur
     * @param fm FragmentManager
     * @param titres Liste des titres
     */
    public SectionsTitrePagerAdapter(FragmentManager fm, List<String> titres) {
        super(fm);
        this._titres = titres;
    }

    @Override
    public Fragment getItem(int position) {
        // The count equals the list size, so every position requested here is a valid index.
        return TitreFragment.newInstance(position + 1,
                this._titres.get(position)
                );
    }

    @Override
    public int getCount() {
        return this._titres.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No page gets a title.
        return null;
    }
}
