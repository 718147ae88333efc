/*
 * Shows the user's favourite points of interest, with multi-select deletion and a tap that opens
 * the detail screen. onCreateView loads the list, turns on a modal multi-choice mode whose
 * contextual action bar deletes the selected favourites from both the adapter and the database,
 * and subscribes to database updates. onFavorisUpdate reloads the list whenever the database
 * reports a favourites change, until onDestroyView unsubscribes. The adapter keeps its own
 * selection map, toggled in step with the ListView's checked items, and deletion reads that map.
 */
package com.qualetor.astragale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.DetailPOIActivity;
import com.qualetor.astragale.adapter.ListViewAdapter;
import com.qualetor.astragale.manager.BDDUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FavorisFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavorisFragment extends AbstractFragment implements View.OnClickListener, BDDUpdateListener {

    /**
     * Replaced by a new adapter on each afficherFav call; the action mode callbacks always use the
     * current one.
     */
    ListViewAdapter listviewadapter;

    ListView list;
    Toolbar toolbar;

    private LinearLayout emptyLayout;

    public FavorisFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param titreEcran Parameter 1.
     * @param screenName Parameter 2.
     * @return A new instance of fragment FavorisFragment.
     */
    public static FavorisFragment newInstance(String titreEcran,String screenName) {
        FavorisFragment fragment = new FavorisFragment();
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
        View view =inflater.inflate(R.layout.fragment_favoris, container, false);


        list = (ListView) view.findViewById(R.id.listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty);

        afficherFav();

        // Multiple-modal mode: a long press starts the contextual action bar, handled by the
        // listener below.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // The title shows the count from the ListView, while the adapter toggles its own
            // selection map, which the delete action reads.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Capture total checked items
                final int checkedCount = list.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(getString(R.string.selected, checkedCount));
                // Calls toggleSelection method from ListViewAdapter Class
                listviewadapter.toggleSelection(position);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Calls getSelectedIds method from ListViewAdapter Class
                        SparseBooleanArray selected = listviewadapter
                                .getSelectedIds();

                        // Nids of the deleted favourites, collected so the database is updated in
                        // one call.
                        List<Long> listNidAsup = new ArrayList<Long>();
                        // Captures all selected ids with a loop
                        for (int i = (selected.size() - 1); i >= 0; i--) {

                            // Positions toggled off again stay in the map with false and are
                            // skipped.
                            if (selected.valueAt(i)) {
                                PointOfInterest selecteditem
                                        = listviewadapter.getItem(selected.keyAt(i));

                                listNidAsup.add(selecteditem.getNid());

                                listviewadapter.remove(selecteditem);
                            }
                        }

                        // The adapter is updated first, then every collected nid is removed from
                        // the database in one call.
                        BaseDAO base = new BaseDAO(getContext());

                        /******************************/
                        /* ouverture de la base
                        /******************************/
                        base.open();

                        base.removeFavoris(listNidAsup);

                        base.close();

                        // When the last favourite is removed, the empty message appears over the
                        // now empty list.
                        if (listviewadapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }


                        // Close CAB
                        mode.finish();
                        // finish() ends the mode, which triggers onDestroyActionMode and clears
                        // the adapter selection.
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the contextual action bar start with the delete menu.
                mode.getMenuInflater().inflate(R.menu.menu_favoris, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, after a delete or a cancel, so no stale selection
                // carries over.
                listviewadapter.removeSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu never changes once created, so false signals that nothing was updated.
                return false;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row outside action mode opens DetailPOIActivity for that point.
                PointOfInterest poi = (PointOfInterest) parent.getAdapter().getItem(position);


                Intent i = new Intent(getActivity(),DetailPOIActivity.class);
                // DetailPOIActivity reads the point id under the POI_NID key.
                i.putExtra(DetailPOIActivity.POI_NID, poi.getNid());
                startActivity(i);

            }
        });

        //******************************/
        // abonnement à la base
        //*******************************/
        new BaseDAO(getContext()).addLoadListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen to Firebase Analytics each time the fragment starts.
        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(),"favoris",null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //******************************/
        // désabonnement à la base
        //*******************************/
        new BaseDAO(getContext()).removeLoadListener(this);
    }

    @Override
    public void onClick(View view) {
        // No case is handled, so clicks routed here do nothing.
        switch (view.getId()) {


        }
    }


    /**
     * A favourites change in the database rebuilds the whole list, which also drops any selection.
     */
    @Override
    public void onFavorisUpdate() {
        afficherFav();
    }

    /**
     * Question and photo updates are ignored on this screen.
     */
    @Override
    public void onQuestionUpdate() {

    }

    @Override
    public void onPhotoUpdate() {

    }

    /**
     * Opens the database, reads all favourites, closes it, then shows or hides the empty message
     * and installs a fresh adapter.
     */
    private void afficherFav() {
        BaseDAO base = new BaseDAO(getContext());

        /******************************/
        /* ouverture de la base
        /******************************/
        base.open();

        List<PointOfInterest> listePoi = base.selectAllFavorite();

        base.close();

        // The empty message shows only when there is no favourite, also after a reload.
        if (listePoi.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The adapter is installed even for an empty result, so rows from a previous load are
        // cleared.
        listviewadapter = new ListViewAdapter(getActivity(), R.layout.row_favoris, listePoi);

        list.setAdapter(listviewadapter);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // afficherFav in onCreateView always sets the adapter; this resets both selections and
        // choice mode, then re-sets the adapter so rows redraw unchecked.
        list.clearChoices();
        listviewadapter.removeSelection();
        listviewadapter.notifyDataSetChanged();
        list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        list.setAdapter(listviewadapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        // Only the superclass runs here; no host listener is taken.
        super.onAttach(activity);

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAccueilFragmentListener {
        /**
         * Navigation callbacks a host can implement: open a point by nid, or open the profile.
         */
        void gotoPOI(long nidPOI);
        void gotoProfil();
    }
}
