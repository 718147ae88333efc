/*
 * Lists the deals stored in the database, with a filter dialog over their categories. onCreateView
 * reads the categories as two parallel lists, codes and display names, builds one flag per
 * category with all set to true, and shows the deals at once. The filter button passes this
 * fragment and those same list objects to FiltreBonPlanDialog. Tapping a deal sends its shop's nid
 * to the host activity. afficherBonsPlans switches between the list and the empty layout depending
 * on whether any deal was found.
 */
package com.qualetor.astragale.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.BonPlanAdapter;
import com.qualetor.astragale.dialog.FiltreBonPlanDialog;
import com.qualetor.astragale.manager.BDDUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BonsPlansFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BonsPlansFragment extends AbstractFragment implements View.OnClickListener, BDDUpdateListener {

    /**
     * Set only by afficherBonsPlans when at least one deal exists; each call that finds deals
     * creates a new adapter.
     */
    BonPlanAdapter listviewadapter;

    ListView list;
    Toolbar toolbar;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; deal clicks go through it.
     */
    private OnBonPlanFragmentListener accueilListener;

    private LinearLayout emptyLayout;

    public BonsPlansFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param titreEcran Parameter 1.
     * @param screenName Parameter 2.
     * @return A new instance of fragment BonsPlansFragment.
     */
    public static BonsPlansFragment newInstance(String titreEcran,String screenName) {
        BonsPlansFragment fragment = new BonsPlansFragment();
        Bundle args = new Bundle();
        args.putString("titre_ecran", titreEcran);
        args.putString("screen_name_analytics",screenName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _titrePage          = getArguments().getString("titre_ecran");
            _screenNameAnalytics= getArguments().getString("screen_name_analytics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_bonplan, container, false);


        list = (ListView) view.findViewById(R.id.listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty);


        // One flag per category, matched by index to listeCat; final so the button handler and the
        // dialog share this very list instance.
        final List<Boolean> listeCatValue = new ArrayList<>();

        BaseDAO base = new BaseDAO(getContext());

        /******************************/
        /* ouverture de la base
        /******************************/
        base.open();

        // Index 0 of the result is taken as the category codes and index 1 as their display names.
        List<List<String>> cat = base.selectAllCatBonsPlans();

        final List<String> listeCat = cat.get(0);
        List<String> listeName = cat.get(1);

        // Every category starts enabled, e.g. four categories give [true, true, true, true].
        for(int i = 0; i < listeCat.size(); i++){
            listeCatValue.add(true);
        }


        base.close();

        afficherBonsPlans(listeCat, listeCatValue);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter, so the position maps into whichever deal
                // list is currently shown.
                BonPlan bonPlan = (BonPlan) parent.getAdapter().getItem(position);


                accueilListener.gotoCommercant(bonPlan.getNidCommerce());

            }
        });

        Button btnFiltre = (Button)view.findViewById(R.id.btnFiltreBonPlan);
        btnFiltre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.v("TEST", "liste cat >> " + listeCat.size());

                FiltreBonPlanDialog newFragment = new FiltreBonPlanDialog();
                // The dialog is initialised with this fragment and the shared lists before show()
                // adds it to the activity's fragment manager.
                newFragment.FiltreBonPlanDialoginit(BonsPlansFragment.this, listeCat, listeCatValue, listeName);
                newFragment.show(getActivity().getSupportFragmentManager(), "Filter");

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen to Firebase Analytics each time the fragment starts.
        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(),"Bons plans",null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //******************************/
        // désabonnement à la base
        //*******************************/
        new BaseDAO(getContext()).removeLoadListener(this);
    }

    /**
     * No case is handled, so clicks routed here do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }


    /**
     * The three database-update callbacks are empty, so database changes do not refresh this list.
     */
    @Override
    public void onFavorisUpdate() {

    }

    @Override
    public void onQuestionUpdate() {

    }

    @Override
    public void onPhotoUpdate() {

    }

    /**
     * Opens the database, queries the deals for the given categories with the flag set to true,
     * closes it, then shows either the list or the empty layout.
     */
    public void afficherBonsPlans(List<String> categories, List<Boolean> values) {
        BaseDAO base = new BaseDAO(getContext());

        /******************************/
        /* ouverture de la base
        /******************************/
        base.open();

        List<BonPlan> listeBonsPlans = base.selectAllBonsPlans(categories, true);

        base.close();

        // With no deals, the list is hidden and the empty layout shown; no adapter is created in
        // that case.
        if (listeBonsPlans.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);

            listviewadapter = new BonPlanAdapter(getActivity(), R.layout.row_favoris, listeBonsPlans);

            list.setAdapter(listviewadapter);
        } else {
            list.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Skipped when afficherBonsPlans found no offers, since no adapter exists then.
        if (listviewadapter != null) {
            // Clears list and adapter selections, turns off choice mode and re-sets the adapter so
            // rows are redrawn without a checked state.
            list.clearChoices();
            listviewadapter.removeSelection();
            listviewadapter.notifyDataSetChanged();
            list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            list.setAdapter(listviewadapter);
        }
        accueilListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnBonPlanFragmentListener fails at attach time with a
            // message naming the activity.
            accueilListener = (OnBonPlanFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnBonPlanFragmentListener {
        /**
         * Implemented by the host to open the shop page for the given nid.
         */
        void gotoCommercant(long nidPOI);
    }

}
