/*
 * Builds one pager page per itinerary, each a TabItiFragment filled from that itinerary's fields.
 * Every page is also told whether a following and a preceding itinerary exist.
 */
package com.qualetor.astragale.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.fragment.sousFragment.TabItiFragment;

import java.util.List;

/**
 * Adaptateur par onglets
 */
public class SectionsItineraireAdapter extends FragmentPagerAdapter {
    private List<Itinary> _itinaries;

    /**
     * Constructeur
     * @param fm FragmentManager
     * @param itinaries Liste des itinéraires
     */
    public SectionsItineraireAdapter(FragmentManager fm, List<Itinary> itinaries) {
        super(fm);
        this._itinaries = itinaries;
    }

    @Override
    public Fragment getItem(int position) {
        // The next flag is true on every page except the last and the previous flag is true on
        // every page except the first. With 3 itineraries, position 2 gets false and true.
        return TabItiFragment.newInstance(position + 1, this._itinaries.get(position).getDescription(),
                this._itinaries.get(position).getImageUrl(),
                "",
                this._itinaries.get(position).getTitle(),
                this._itinaries.get(position).getDuration(),
                this._itinaries.get(position).getDistance(),
                position + 1 < this._itinaries.size(),
                position > 0,
                this._itinaries.get(position).getNid());
    }

    @Override
    public int getCount() {
        // One page per itinerary.
        return this._itinaries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
