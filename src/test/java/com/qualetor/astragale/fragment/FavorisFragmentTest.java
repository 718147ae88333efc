/*
 * Tests the favourites list inside MainActivity. favoris imports the sample data, flags the given
 * POI nids as favourites through BaseDAO, starts MainActivity, taps the favourites button and
 * returns the list. One test taps a row and checks the DetailPOIActivity intent. The other checks
 * rows through multiple choice, fires the delete action through supprimer, and then verifies the
 * adapter, the database and the empty view. The main field is set only by favoris, so favoris must
 * run before anything reads main.
 */
package com.qualetor.astragale.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.activity.DetailPOIActivity;
import com.qualetor.astragale.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The favourites list (FavorisFragment) as MainActivity shows it, on the imported sample data. */
@RunWith(RobolectricTestRunner.class)
public class FavorisFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    /** Imports the data, marks these POIs as favourites and opens the favourites screen. */
    private ListView favoris(long... nids) {
        SampleData.importer(app);
        BaseDAO dao = new BaseDAO(app);
        // The connection is closed before MainActivity starts, and the fragment then reads the
        // favourite flags on its own.
        dao.open();
        for (long nid : nids)
            dao.updateFavoris(nid, true);
        dao.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnFavoris).performClick();
        // Idling the main looper lets the fragment transaction and the list load finish before the
        // ListView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.listview);
    }

    private static String nom(ListView liste, int position) {
        return ((PointOfInterest) liste.getAdapter().getItem(position)).getName();
    }

    @Test
    public void unFavoriOuvreSonPoi() {
        ListView liste = favoris(101, 102);
        assertEquals(2, liste.getAdapter().getCount());
        // The row order is not asserted, so the position of Nef is found by its name; the test
        // then expects Nef to be POI 102.
        int position = "Nef".equals(nom(liste, 0)) ? 0 : 1;

        // performItemClick needs a row view, and getView builds one on the spot for the chosen
        // position.
        liste.performItemClick(liste.getAdapter().getView(position, null, liste), position, position);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailPOIActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getLongExtra(DetailPOIActivity.POI_NID, 0));
    }

    @Test
    public void laSelectionMultipleEstSupprimee() throws Exception {
        ListView liste = favoris(101, 102, 103);
        // The middle row is the one kept when rows 0 and 2 are checked and deleted.
        String garde = nom(liste, 1);

        liste.setItemChecked(0, true);
        liste.setItemChecked(2, true);
        supprimer(liste);

        assertEquals(1, liste.getAdapter().getCount());
        assertEquals(garde, nom(liste, 0));
        BaseDAO dao = new BaseDAO(app);
        dao.open();
        // Deleting also clears the favourite flag in the database, so selectAllFavorite returns
        // only the kept POI.
        assertEquals(1, dao.selectAllFavorite().size());
        assertEquals(garde, dao.selectAllFavorite().get(0).getName());
        dao.close();
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

        // deleting the last one shows the empty block
        liste.setItemChecked(0, true);
        supprimer(liste);
        assertEquals(0, liste.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    /** Taps the delete item of the action bar that the selection opened. */
    private static void supprimer(ListView liste) throws Exception {
        // The contextual ActionMode that multiple-choice selection opens is held in the private
        // AbsListView field mChoiceActionMode. Reflection reads it so that the delete item on its
        // menu can be triggered directly.
        Field champ = AbsListView.class.getDeclaredField("mChoiceActionMode");
        champ.setAccessible(true);
        ActionMode mode = (ActionMode) champ.get(liste);
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Idling makes the deletion and the list refresh run before the caller makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
