/*
 * Shows a single title, passed in through the fragment arguments, as HTML-formatted text in the
 * app's regular typeface.
 */
package com.qualetor.astragale.fragment.sousFragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.R;

public class TitreFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TITRE = "titre";

    public TitreFragment(){}

    /**
     * Storing the title in the arguments bundle lets it survive re-creation of the fragment
     * through the empty constructor.
     */
    public static TitreFragment newInstance(int sectionNumber, String titre) {
        TitreFragment fragment = new TitreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(TITRE, titre);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_titre, container, false);
        String titre = getArguments().getString(TITRE);
        TextView titreText = (TextView) rootView.findViewById(R.id.titreFragment);
        // The title may hold HTML markup, which Html.fromHtml renders instead of showing the tags.
        titreText.setText(Html.fromHtml(titre));
        titreText.setTypeface(AppDelegate.instance().getTF_REGULAR());
        return rootView;
    }
}
