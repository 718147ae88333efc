/*
 * Shows the photos stored in the local database as a grid, with a placeholder when there are none.
 * Tapping a photo opens DetailPhotosActivity with its path and POI name. A long press starts a
 * contextual action mode for multiple selection, where delete removes the chosen photos from the
 * grid, deletes their files and then removes their rows in one database call. The adapter tracks
 * the selection in parallel with the grid's checked state, and the selection is cleared when the
 * mode ends or the fragment detaches.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.DetailPhotosActivity;
import com.qualetor.astragale.adapter.CategorieAdapter;
import com.qualetor.astragale.constante.Constantes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosFragment extends AbstractFragment {

    /**
     * Grid bound to adapter. It is also read from the selection callbacks and in onDetach.
     */
    private GridView list;
    private LinearLayout emptyLayout;
    private CategorieAdapter adapter;

    /**
     * Stores the title and analytics screen name, which onCreate reads back under the same keys.
     */
    public static PhotosFragment newInstance(String titreEcran, String screenNameAnalytics) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putString("titre_ecran", titreEcran);
        args.putString("screen_name_analytics", screenNameAnalytics);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _titrePage = getArguments().getString("titre_ecran");
            _screenNameAnalytics = getArguments().getString("screen_name_analytics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photos, container, false);

        emptyLayout = (LinearLayout) v.findViewById(R.id.empty);


        list = (GridView) v.findViewById(R.id.listview);

        BaseDAO _dao = new BaseDAO(getContext());

        _dao.open();

        // The photos are read once each time the view is created, so deletions made elsewhere show
        // only after it is rebuilt.
        List<Photo> photos = _dao.selectAllPhotos();
        _dao.close();

        // The placeholder is hidden only when photos exist. Otherwise it keeps the visibility it
        // has after inflating.
        if(photos.size() > 0)
            emptyLayout.setVisibility(View.GONE);

        adapter = new CategorieAdapter(getActivity(),
                0, photos);

        list.setAdapter(adapter);

        // In modal multiple-choice mode a long press starts the action mode, and each check change
        // calls onItemCheckedStateChanged.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Capture total checked items
                final int checkedCount = list.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(getString(R.string.selected, checkedCount));
                // Calls toggleSelection method from the adapter
                adapter.toggleSelection(position);

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                // Only the delete item is handled. Any other item returns false, so the action
                // mode stays open.
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Calls getSelectedIds method from the adapter
                        SparseBooleanArray selected = adapter
                                .getSelectedIds();

                        List<Long> nids = new ArrayList<Long>();
                        // Loop all selected items
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                // Get the selected item from the adapter
                                Photo selecteditem = adapter.getItem(selected
                                        .keyAt(i));
                                nids.add(selecteditem.getNid());
                                // Remove selected items from listview
                                adapter.remove(selecteditem);
                                // The file path is the photo directory plus the stored relative
                                // path. The result of delete() is not checked, so the database row
                                // is removed even when no file was deleted.
                                String cheminPhoto = Constantes.PATH_DIR_PHOTO(getContext()) + selecteditem.getPath();
                                File file = new File(cheminPhoto);
                                file.delete();
                            }
                        }

                        // Removes all the collected rows in one call, after the grid and the files
                        // have been updated.
                        BaseDAO _dao = new BaseDAO(getContext());

                        _dao.open();

                        _dao.removePhotos(nids);
                        _dao.close();

                        // Shows the placeholder again once the last photo is gone.
                        if(adapter.getCount() == 0)
                            emptyLayout.setVisibility(View.VISIBLE);

                        // Close CAB
                        mode.finish();

                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_favoris, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the action mode ends, after a delete or on cancel, so the
                // adapter's selection never outlives the mode.
                adapter.removeSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu did not change.
                return false;
            }


        });

        // listener item selected
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Gets the photo from the view's adapter by position and passes its path and POI
                // name to the detail screen.
                Photo photo = (Photo) l.getAdapter().getItem(position);

                // Gestion de intent choix photos
                Intent intent = new Intent(getActivity(), DetailPhotosActivity.class);
                intent.putExtra("photosUrl", photo.getPath());
                intent.putExtra("from", "photo");
                intent.putExtra("photosDesciption", photo.getNamePOI());
                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Clears both the grid's checks and the adapter's selection, then turns off multiple choice.
     * Setting the adapter again makes the grid redraw without highlighted items.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        list.clearChoices();
        adapter.removeSelection();
        adapter.notifyDataSetChanged();
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        list.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface OnAccueilFragmentListener {
        void gotoPOI(long nidPOI);

        void gotoProfil();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(), "photos", null);
    }
}
