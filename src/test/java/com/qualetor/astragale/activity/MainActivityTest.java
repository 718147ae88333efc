/*
 * Robolectric tests of the main screen cover the home tiles and badge, the six buttons of the
 * bottom bar and the places map with its POIs, shops and ground-overlay plan. They also cover the
 * itinerary pager with polylines and numbered pins, a returned result that selects an itinerary,
 * and beacon events sent to the back office. The public static helpers are used in order: ouvrir
 * imports the sample data and builds the activity, afficher clicks a bar button and returns the
 * fragment then in R.id.container, and carte obtains that fragment's GoogleMap. Sample data is
 * reset after each test.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.dao.CommercantDAO;
import com.qualetor.astragale.BDD.dao.PoiDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.fragment.AccueilFragment;
import com.qualetor.astragale.fragment.BonsPlansFragment;
import com.qualetor.astragale.fragment.FavorisFragment;
import com.qualetor.astragale.fragment.ItinerairesFragment;
import com.qualetor.astragale.fragment.LieuxFragment;
import com.qualetor.astragale.fragment.PhotosFragment;
import com.qualetor.astragale.utils.beacon.BeaconManagerMS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    /**
     * The import must come before buildActivity so that onCreate already sees the data; attendre
     * is given a condition that is already true.
     */
    public static MainActivity ouvrir() {
        SampleData.importer(RuntimeEnvironment.getApplication());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleData.attendre(() -> true);
        return a;
    }

    /**
     * Returns whichever fragment R.id.container holds once the click has been processed, so
     * callers can check its class or read its views.
     */
    public static Fragment afficher(MainActivity a, int bouton) {
        a.findViewById(bouton).performClick();
        SampleData.attendre(() -> true);
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static GoogleMap carte(Fragment ecran) {
        // A one-element array lets the getMapAsync lambda store the map, since a lambda cannot
        // assign a local variable. The wait ends once the callback has run. The fragment must hold
        // a SupportMapFragment at R.id.map, or the cast fails.
        GoogleMap[] carte = {null};
        ((SupportMapFragment) ecran.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> carte[0] = m);
        SampleData.attendre(() -> carte[0] != null);
        return carte[0];
    }

    private static Marker marqueur(GoogleMap carte, String titre) {
        // Returns the first marker whose title equals titre; titre.equals also copes with markers
        // that have a null title. If no marker matches, the AssertionError lists every marker on
        // the map.
        for (Marker m : carte.getMarkers())
            if (titre.equals(m.getTitle()))
                return m;
        throw new AssertionError("no marker " + titre + " in " + carte.getMarkers());
    }

    @Test
    public void accueilPoisAPhotoEnDeuxColonnesBadgeEtTuile() {
        MainActivity a = ouvrir();
        ViewGroup gauche = a.findViewById(R.id.colonneGauche);
        // The home screen lays its tiles out in two columns: three on the left and two on the
        // right.
        assertEquals(3, gauche.getChildCount());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.colonneDroite)).getChildCount());
        ImageView badge = a.findViewById(R.id.badge);
        // Comparing ConstantState checks that the badge shows the badge_1 resource, since two
        // Drawable instances are never equal.
        assertEquals(a.getDrawable(R.drawable.badge_1).getConstantState(), badge.getDrawable().getConstantState());

        View tuile = gauche.getChildAt(1);
        tuile.performClick();
        // A tile starts DetailPOIActivity for a result, which is what lets
        // resultatNidItiAfficheCetItineraire feed a result back.
        ShadowActivity.IntentForResult poi = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DetailPOIActivity.class.getName(), poi.intent.getComponent().getClassName());
        // The tile's tag holds its PointOfInterest, and that nid is the "poiNid" extra.
        assertEquals(((PointOfInterest) tuile.getTag()).getNid(), poi.intent.getLongExtra("poiNid", 0));

        badge.performClick();
        SampleData.attendre(() -> true);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavorisFragment);
    }

    @Test
    public void chaqueBoutonDeLaBarreAfficheSonEcran() {
        MainActivity a = ouvrir();
        // The two arrays pair up index by index; Accueil comes last so that returning home is
        // checked after the other five screens.
        int[] boutons = {R.id.btnLieux, R.id.btnVisites, R.id.btnBonsPlans, R.id.btnFavoris, R.id.btnPhotos, R.id.btnAccueil};
        Class<?>[] ecrans = {LieuxFragment.class, ItinerairesFragment.class, BonsPlansFragment.class,
                FavorisFragment.class, PhotosFragment.class, AccueilFragment.class};
        for (int i = 0; i < boutons.length; i++)
            assertEquals(ecrans[i], afficher(a, boutons[i]).getClass());
    }

    @Test
    public void carteDesLieuxPuisPoisEtCommercesDuLieuEtPanneau() {
        MainActivity a = ouvrir();
        Fragment lieux = afficher(a, R.id.btnLieux);
        GoogleMap carte = carte(lieux);
        // Before a place is opened, the map shows two markers.
        assertEquals(2, carte.getMarkers().size());

        // le parc, sans plan
        carte.clickMarker(marqueur(carte, "Parc des Tilleuls"));
        // Clicking a marker and then descriptionPOI opens that place. The park's map then has
        // three markers, including Roseraie and Librairie du Parc, and no ground overlay.
        a.findViewById(R.id.descriptionPOI).performClick();
        assertEquals(3, carte.getMarkers().size());
        marqueur(carte, "Roseraie");
        marqueur(carte, "Librairie du Parc");
        assertEquals(0, carte.getGroundOverlays().size());
        // Going back to the places list is needed so that the "Abbaye du Val" marker can be
        // clicked.
        a.findViewById(R.id.btnRetour).performClick();

        // l'abbaye, avec son plan
        carte.clickMarker(marqueur(carte, "Abbaye du Val"));
        a.findViewById(R.id.descriptionPOI).performClick();
        // The abbey shows four markers over one plan overlay, with MAP_TYPE_NONE hiding the base
        // map beneath it.
        assertEquals(4, carte.getMarkers().size());
        assertEquals(1, carte.getGroundOverlays().size());
        assertEquals(GoogleMap.MAP_TYPE_NONE, carte.getMapType());

        // A POI marker fills the panel title, and descriptionPOI starts DetailPOIActivity with
        // poiNid 101. A shop marker instead starts CommercantActivity, with 301 passed under the
        // same "poiNid" key.
        carte.clickMarker(marqueur(carte, "Portail roman"));
        assertEquals("Portail roman", ((TextView) a.findViewById(R.id.titrePoi)).getText().toString());
        a.findViewById(R.id.descriptionPOI).performClick();
        Intent poi = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailPOIActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(101L, poi.getLongExtra("poiNid", 0));

        carte.clickMarker(marqueur(carte, "Boulangerie des Moines"));
        a.findViewById(R.id.descriptionPOI).performClick();
        Intent commerce = shadowOf(a).getNextStartedActivity();
        assertEquals(CommercantActivity.class.getName(), commerce.getComponent().getClassName());
        assertEquals(301L, commerce.getLongExtra("poiNid", 0));
    }

    /** A place with a plan and no positioned POI or shop: the map frames the plan and keeps to it. */
    @Test
    public void unPlanSansPointPositionneCadreLaCarte() {
        // ouvrir is not used because the database has to be changed between the import and the
        // building of the activity.
        SampleData.importer(RuntimeEnvironment.getApplication());
        BaseDAO bdd = new BaseDAO(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = bdd.open();
        // Sets the latitude and longitude to 0 for every POI whose parent is 10 and every shop of
        // place 10, the place opened below, so that none of them counts as positioned.
        db.execSQL("UPDATE " + PoiDAO.TABLE_NAME + " SET " + PoiDAO.LATITUDE + " = 0, " + PoiDAO.LONGITUDE
                + " = 0 WHERE " + PoiDAO.ID_PARENT + " = ?", new Object[]{10});
        db.execSQL("UPDATE " + CommercantDAO.TABLE_NAME + " SET " + CommercantDAO.LATITUDE + " = 0, "
                + CommercantDAO.LONGITUDE + " = 0 WHERE " + CommercantDAO.NID_LIEU + " = ?", new Object[]{10});
        bdd.close();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap carte = carte(afficher(a, R.id.btnLieux));
        carte.clickMarker(marqueur(carte, "Abbaye du Val"));
        a.findViewById(R.id.descriptionPOI).performClick();
        assertEquals(1, carte.getGroundOverlays().size());

        // moved off the plan, the map comes back to it
        carte.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 15));
        assertEquals(45.76, carte.getCameraPosition().target.latitude, 1e-3);
        assertEquals(4.83, carte.getCameraPosition().target.longitude, 1e-3);
    }

    @Test
    public void visitesTraceLeParcoursAvecPinsNumerotesEtCommencer() {
        MainActivity a = ouvrir();
        Fragment visites = afficher(a, R.id.btnVisites);
        GoogleMap carte = carte(visites);
        ViewPager pager = visites.getView().findViewById(R.id.pager);
        // The itinerary pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());

        // Page 1 draws two polylines and four markers whose icons are pin_1 to pin_4, in the order
        // getMarkers returns them.
        pager.setCurrentItem(1);
        SampleData.attendre(() -> true);
        assertEquals(2, carte.getPolylines().size());
        List<Integer> pins = new ArrayList<>();
        for (Marker m : carte.getMarkers())
            pins.add(m.getIcon().getResourceId());
        assertEquals(Arrays.asList(R.drawable.pin_1, R.drawable.pin_2, R.drawable.pin_3, R.drawable.pin_4), pins);

        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // page fragments.
        View page = visites.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        assertEquals("Tour de l'abbaye", ((TextView) page.findViewById(R.id.iti_name)).getText().toString());
        // The start button of page 1 starts DetailItiActivity with parametreIti 601.
        page.findViewById(R.id.btnCOmmencer).performClick();
        Intent iti = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailItiActivity.class.getName(), iti.getComponent().getClassName());
        assertEquals(601L, iti.getLongExtra("parametreIti", 0));
    }

    /** The pager goes to the itinerary asked for. */
    @Test
    public void resultatNidItiAfficheCetItineraire() {
        MainActivity a = ouvrir();
        ((ViewGroup) a.findViewById(R.id.colonneGauche)).getChildAt(0).performClick();
        // The first home tile is started for a result, and a RESULT_OK with "nid_iti" 601 is
        // returned to it. The main screen then shows the itineraries with the pager on page 1,
        // layoutMasque GONE and the two polylines of that itinerary.
        ShadowActivity.IntentForResult poi = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(poi.intent, Activity.RESULT_OK, new Intent().putExtra("nid_iti", 601L));
        SampleData.attendre(() -> true);

        Fragment visites = a.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = visites.getView().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, visites.getView().findViewById(R.id.layoutMasque).getVisibility());
        assertEquals(2, carte(visites).getPolylines().size());
    }

    @Test
    public void evenementBeaconEnvoyeAuBackOffice() {
        ouvrir();
        // The back office's request log is cleared first, so only requests caused by the beacon
        // event are counted.
        SampleData.backOffice().clearRequests();
        // Judging by the URLs expected below, 80 is sent as the battery value of beacon 901, and
        // nid 101 goes to the detect call.
        BeaconManagerMS.getInstance().notificationPoi(101, true, "Portail roman", 80, 901);
        // The wait only requires at least two requests, and the checks below do not depend on
        // their order. "temps" may be any number of digits.
        SampleData.attendre(() -> SampleData.backOffice().requests().size() >= 2);
        List<String> requetes = SampleData.backOffice().requests();
        assertTrue(requetes.toString(), requetes.contains("/api/beacon/battery?beacon=901&value=80"));
        assertTrue(requetes.toString(), requetes.stream().anyMatch(r -> r.matches("/api/beacon/detect\\?nid=101&temps=\\d+&beacon=901")));
    }
}
