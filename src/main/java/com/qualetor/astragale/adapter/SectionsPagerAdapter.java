/*
 * Builds the pages of a POI screen: one page per POI tab, then an optional buttons page and an
 * optional linked-itineraries page, each present only when its list is non-empty. getCount and
 * getItem must agree on this order. Tab pages take positions 0 to tabs − 1, and the buttons page
 * comes before the itineraries page when both exist. Tab pages receive the tab's text and media
 * fields, the POI earphone flag and the accessibility flag given to the constructor.
 */
package com.qualetor.astragale.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.BDD.object.POITab;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.fragment.sousFragment.ButtonPoiFragment;
import com.qualetor.astragale.fragment.sousFragment.ItiPoiFragment;
import com.qualetor.astragale.fragment.sousFragment.TabPoiFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptateur par onglets
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private List<POITab> _tabs;
    private ArrayList<POIButton> _buttons;
    private ArrayList<Itinary> _itinaries;
    private PointOfInterest _poi;
    /**
     * Always overwritten by the constructor and passed unchanged to every tab page.
     */
    private boolean _accessibilty = false;

    /**
     * Constructeur
     * @param fm FragmentManager
     * @param tabs Liste des onglets du POI
     * @param poi POI
     * @param buttons liste des boutons
     * @param itinaries liste des itineraires lies au poi si il y en a
     * @param accessibility activer l'accessibitlité ou non
     */
    public SectionsPagerAdapter(final FragmentManager fm, final List<POITab> tabs,
                                PointOfInterest poi, ArrayList<POIButton> buttons,
                                ArrayList<Itinary> itinaries, boolean accessibility) {
        super(fm);
        this._poi = poi;
        this._tabs = tabs;
        this._buttons = buttons;
        this._itinaries = itinaries;
        _accessibilty = accessibility;
    }

    @Override
    public Fragment getItem(final int position) {
        // Positions below the tab count map directly to tabs.
        if (position < this._tabs.size()) {
            POITab tab = _tabs.get(position);
            return TabPoiFragment.newInstance(position + 1,
                    tab.getDescription(),
                    tab.getLexique(),
                    tab.getHeadImageUrl(),
                    tab.getHeadImageAlt(),
                    tab.getImageUrl(),
                    tab.getImageAlt(),
                    tab.getView360(),
                    tab.getVideo(),
                    tab.getSrt(),
                    tab.getAudio(),
                    _poi.isEarphone(),
                    _accessibilty,
                    tab.getAudioL(),
                    tab.getVideoL(),
                    tab.getTitle()
            );
        }
        else {
            // Boutons et itinéraires : l'onglet des boutons vient avant celui des itinéraires
            if(_buttons.size() > 0 &&  _itinaries.size() > 0 ) {
                // With 3 tabs and both lists filled, position 3 is the buttons page and position 4
                // is the itineraries page, which matches a count of 5.
                if (position == this._tabs.size()) {
                    return ButtonPoiFragment.newInstance(position + 1, this._buttons);
                } else {
                    return ItiPoiFragment.newInstance(position + 1, this._itinaries);
                }
            }else{
                // When only one list is filled, the single extra page at position tabs.size()
                // shows that list.
                if (_buttons.size() > 0 && _itinaries.size() == 0  ) {
                    return ButtonPoiFragment.newInstance(position + 1, this._buttons);

                } else if (_buttons.size() == 0 && _itinaries.size() > 0) {
                    return ItiPoiFragment.newInstance(position + 1, this._itinaries);

                }

            }

        }

        // Reached only if both lists are empty and the position lies past the tabs, which getCount
        // never allows because it then equals the tab count.
        return null;
    }

    @Override
    public int getCount() {
        // Counts the tabs plus one page for each non-empty list. With 2 tabs, 4 buttons and no
        // itineraries the count is 3. Both lists must be non-null, because their sizes are read
        // here.
        int valeur =this._tabs.size();
        if (_buttons.size() > 0) {
            valeur = valeur+1;
        }
        if (_itinaries.size() > 0) {
            valeur = valeur+1;
        }

        return valeur;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // No page gets a title.
        return null;
    }
}
