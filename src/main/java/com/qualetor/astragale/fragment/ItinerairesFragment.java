/*
 * Shows a pager of itineraries over a Google map and draws the selected one on the map. The data
 * only loads once the map is ready: onMapReady sets up clustering, reads every itinerary from the
 * local database, opens the page whose nid matches the nid_iti argument and draws it. Each later
 * page change calls afficherItineraire again. That method either shows the overlay and moves to a
 * fixed point, or draws the route from GeoJSON, places numbered clustered pins, draws an optional
 * outline and fits the camera. Until onMapReady runs, itinaries is empty and the pager has no
 * adapter, so the page callbacks do nothing.
 */
package com.qualetor.astragale.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.SectionsItineraireAdapter;
import com.qualetor.astragale.utils.location.LocationSingleton;
import com.qualetor.astragale.utils.map.MyItem;
import com.qualetor.astragale.utils.map.PersonRenderer;
import com.qualetor.developpermode.MSFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItinerairesFragment extends AbstractFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, ClusterManager.OnClusterClickListener<MyItem>,
        ClusterManager.OnClusterItemClickListener<MyItem>, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * Built in onMapReady with one page per loaded itinerary, and only when at least one exists.
     */
    protected SectionsItineraireAdapter mPagerAdapter;
    private ViewPager mPager;

    private GoogleMap mMap;
    private Button btnSat;
    /**
     * Tracks the current map type. btnSat shows the opposite state: it is selected while the map
     * is normal and unselected while it is satellite.
     */
    private boolean isSatellite = false;

    // the arguments
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM_NID_ITI = "nid_iti";

    private ClusterManager<MyItem> mClusterManager;
    /**
     * Cluster item that was last tapped. It is set back to its unselected icon when another item
     * is tapped.
     */
    private MyItem currentItem;
    private PersonRenderer personRenderer;

    /**
     * Marker for the device's last known location. It is removed and added again on every draw.
     */
    private Marker moi;

    /**
     * Camera target used, at zoom 5, for itineraries where isNeedHere is true.
     */
    private final Double LATITUDE = 46.921087;
    private final Double LONGITUDE = 2.623521;

    private final int CAMERA_WIDTH = 800;
    private final int CAMERA_HEIGHT = 800;
    /**
     * Padding in dp, converted to pixels, kept around the bounds when the camera fits a drawn
     * route.
     */
    private final int CAMERA_PADDING = 30;

    private TextView titreToolbar;

    /**
     * Overlay shown only for isNeedHere itineraries. Its visibility decides whether the slide
     * animations play.
     */
    private LinearLayout layoutMasque;
    private TextView titreItiMasque;

    /**
     * animAller slides the overlay down from 500 pixels above its place, and animRetour slides it
     * back up. Both use Animation.ABSOLUTE, so the offsets are in pixels.
     */
    private TranslateAnimation animAller;
    private TranslateAnimation animRetour;

    /**
     * Lets onPageScrolled draw an itinerary only on its first callback that finds a loaded list.
     * After that, only onPageSelected redraws.
     */
    private boolean first = true;

    /**
     * Nid of the itinerary to open first. It stays 0 when no argument is given, and then the first
     * page is used unless an itinerary has nid 0.
     */
    private long _nidIti = 0;

    public static ItinerairesFragment newInstance(String titreEcran, String screenNameAnalytics, long nidIti) {
        ItinerairesFragment fragment = new ItinerairesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, titreEcran);
        args.putString(ARG_PARAM3, screenNameAnalytics);
        args.putLong(ARG_PARAM_NID_ITI, nidIti);
        fragment.setArguments(args);
        return fragment;
    }

    public ItinerairesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _titrePage = getArguments().getString(ARG_PARAM1);
            _screenNameAnalytics = getArguments().getString(ARG_PARAM3);
            _nidIti = getArguments().getLong(ARG_PARAM_NID_ITI,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_itineraire, container, false);

        btnSat = v.findViewById(R.id.btn_sat);
        titreToolbar = v.findViewById(R.id.main_textview_title);
        titreItiMasque = v.findViewById(R.id.titreItiMasque);

        titreToolbar.setText(getString(R.string.visites));

        mPager = v.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);

        layoutMasque = v.findViewById(R.id.layoutMasque);

        btnSat.setOnClickListener(this);
        btnSat.setSelected(true);
        titreItiMasque.setTypeface(AppDelegate.instance().getTF_REGULAR());

        // mMap is only set in onMapReady, so map setup and data loading start from this async
        // request. A view created again after the map is ready skips the request.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        // Both animations move only vertically between -500 and 0. They last 500 ms, decelerate
        // coming in and accelerate going out.
        animAller = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -500f, Animation.ABSOLUTE, 0f);
        animAller.setDuration(500);
        animAller.setInterpolator(new DecelerateInterpolator());
        animRetour = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -500);
        animRetour.setDuration(500);
        animRetour.setInterpolator(new AccelerateInterpolator());

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Flips between the normal and satellite map types. It needs mMap, which onMapReady sets.
        if (v.getId() == R.id.btn_sat) {
            if(isSatellite){
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                isSatellite = false;
                btnSat.setSelected(true);
            }
            else{
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                isSatellite = true;
                btnSat.setSelected(false);
            }
        }
    }

    @Override
    public boolean onClusterClick(Cluster<MyItem> cluster) {
        // Returning false leaves the cluster click to the cluster manager's default handling.
        return false;
    }

    /**
     * Restores the previous selection's unselected icon (when its marker is still rendered), gives
     * the tapped item the selected icon and opens its info window. Returning true marks the click
     * as handled, so the map does not apply its default marker behaviour on top.
     */
    @Override
    public boolean onClusterItemClick(MyItem personItem) {

        if (currentItem != null) {
            currentItem.setEtat(MyItem.EtatItem.UNSELECTED);

            if (personRenderer.getMarker(currentItem) != null) {
                personRenderer.getMarker(currentItem).setIcon(BitmapDescriptorFactory.fromResource(currentItem.getProfilePhotoUnSelected()));
            }

        }
        personItem.setEtat(MyItem.EtatItem.SELECTED);

        personRenderer.getMarker(personItem).setIcon(BitmapDescriptorFactory.fromResource(personItem.getProfilePhotoSelected()));
        personRenderer.getMarker(personItem).showInfoWindow();

        currentItem = personItem;

        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // A draw happens here only for the first scroll callback after itineraries exist, with the
        // page index the pager reports.
        if (first && itinaries.size() > 0) {
            afficherItineraire(i);
            first = false;
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Redraws the map for every newly selected page. The check skips callbacks that arrive
        // before itineraries load.
        if (itinaries.size() > 0) {
            afficherItineraire(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public interface OnAccueilFragmentListener {
        void gotoPOI(long nidPOI);

        void gotoProfil();
    }

    List<Itinary> itinaries = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(), "itineraires", null);
    }

    /**
     * Called once the map exists. It configures the map and clustering before loading the
     * itineraries, because afficherItineraire uses mMap, mClusterManager and personRenderer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.setBuildingsEnabled(false);

            // Initialize the manager with the activity and the map.
            mClusterManager = new ClusterManager<MyItem>(getActivity(), mMap);
            // PersonRenderer draws the cluster items and keeps the item-to-marker mapping that
            // onClusterItemClick reads.
            personRenderer = new PersonRenderer(getActivity(), mMap, getActivity().getLayoutInflater(), mClusterManager);
            mClusterManager.setRenderer(personRenderer);

            // Point the map's listeners at the listeners implemented by the cluster
            mMap.setOnCameraChangeListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnMapClickListener(this);


            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);

            // Reserves 50 dp at the top and 210 dp at the bottom, so camera moves and bounds
            // fitting keep map content out of those bands.
            mMap.setPadding(0, MSFunctions.convertDpToPixels(50, getContext()), 0, MSFunctions.convertDpToPixels(210, getContext()));

        }
        // Starts with the overlay hidden. afficherItineraire slides it in only when the chosen
        // itinerary needs it, because it checks for GONE first.
        layoutMasque.startAnimation(animRetour);
        layoutMasque.setVisibility(View.GONE);

        // Récupération des itinéraires
        BaseDAO _dao = new BaseDAO(getContext());
        _dao.open();
        itinaries = _dao.selectAllItinary();
        _dao.close();

        // indexDepart holds the index of the itinerary whose nid equals _nidIti, and the last
        // match wins. Example: nids [12, 40, 7] with _nidIti 40 gives 1.
        int indexDepart=0;
        for (int i=0; i<itinaries.size(); i++) {
            if (itinaries.get(i).getNid() == _nidIti)
                indexDepart = i;
        }

        // With no itineraries the pager gets no adapter and nothing is drawn, apart from the
        // location marker that is never added here.
        if (itinaries.size() > 0) {
            mPagerAdapter = new SectionsItineraireAdapter(getChildFragmentManager(), itinaries);
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(indexDepart);
            afficherItineraire(indexDepart);
        }

    }

    /**
     * Draws itinerary i on the map. It loads that itinerary's points of interest and merchants
     * from the database, then takes one of two branches on isNeedHere, then places the location
     * marker. It expects i to be a valid index into itinaries.
     */
    private void afficherItineraire(int i){
        Itinary it = itinaries.get(i);

        BaseDAO _dao = new BaseDAO(getContext());
        _dao.open();

        // Both maps are keyed by integers. The pin loop below looks up keys 1 to their combined
        // size.
        HashMap<Integer, PointOfInterest> hashPoi = _dao.selectPoiOfItinary(it.getNid());
        HashMap<Integer, Commercant> hashCommercant = _dao.selectCommercantOfItinary(it.getNid());

        _dao.close();
        final List<LatLng> points = new ArrayList<LatLng>();
        final List<LatLng> polygone = new ArrayList<LatLng>();
        // isNeedHere itineraries get no route: the map and clusters are cleared, the camera moves
        // to the fixed point and the overlay is shown.
        if(it.isNeedHere()){
            if (mMap != null) {
                mMap.clear();
                mClusterManager.clearItems();
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(LATITUDE,LONGITUDE), 5);
                mMap.animateCamera(center);
            }

            Log.v("WS", "layout >> " + layoutMasque.getVisibility());
            if (layoutMasque.getVisibility() == View.GONE) layoutMasque.startAnimation(animAller);
            layoutMasque.setVisibility(View.VISIBLE);
        }

        else {
            Log.v("WS", "layout efface >> " + layoutMasque);
            if (layoutMasque.getVisibility() == View.VISIBLE) layoutMasque.startAnimation(animRetour);
            layoutMasque.setVisibility(View.GONE);

            layoutMasque.setVisibility(View.GONE);

            JSONArray jsonCoor;

            try {
                // GeoJSON positions are [longitude, latitude], so index 1 becomes the latitude.
                // For example [2.35, 48.85] gives LatLng(48.85, 2.35). On a parse error the points
                // read so far are kept and the error is only printed.
                JSONObject jsonObject = new JSONObject(it.getGeoJson());

                jsonCoor = jsonObject.getJSONArray("coordinates");
                for (int k = 0; k < jsonCoor.length(); k++) {
                    points.add(new LatLng(jsonCoor.getJSONArray(k).getDouble(1), jsonCoor.getJSONArray(k).getDouble(0)));
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();

            }

            try {
                // The outline is parsed the same way from getPolygone(). A failure leaves polygone
                // short or empty, which just skips the outline.
                JSONObject jsonObject = new JSONObject(it.getPolygone());

                jsonCoor = jsonObject.getJSONArray("coordinates");
                for (int k = 0; k < jsonCoor.length(); k++) {
                    polygone.add(new LatLng(jsonCoor.getJSONArray(k).getDouble(1), jsonCoor.getJSONArray(k).getDouble(0)));
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();

            }
            Log.d("TEST","coordonnées >> " + polygone.size());

            // calcul du polyline
            if (mMap != null) {
                // A route of fewer than two points leaves the previous drawing on the map, because
                // the clear only happens inside this block.
                if (points.size() > 1) {

                    mMap.clear();
                    mClusterManager.clearItems();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // ajout du polyline
                    int color = getResources().getColor(R.color.color_tertiaire);
                    PolylineOptions options = new PolylineOptions();
                    options.width(MSFunctions.convertDpToPixels(2, getContext()));
                    options.color(color);

                    // Each pass adds the segment k to k+1, so inner points are added twice. The
                    // bounds include every route point, and the last one is added after the loop.
                    for (int k = 0; k < points.size() - 1; k++) {
                        options.add(points.get(k), points.get(k + 1));
                        builder.include(points.get(k));
                    }
                    builder.include(points.get(points.size() - 1));

                    mMap.addPolyline(options);

                    // ajout des pointeurs

                    for (int k = 0; k < hashPoi.size() + hashCommercant.size(); k++) {
                        PointOfInterest poi = hashPoi.get(k + 1);
                        if (poi == null) poi = hashCommercant.get(k + 1);
                        if (poi != null) {
                            // Skips zero coordinates, stored for a missing position.
                            if(poi.getLatitude() != 0 && poi.getLongitude() != 0){
                                // The pin drawable is chosen by number, so key 3 uses pin_3.
                                // getIdentifier returns 0 when there is no drawable with that
                                // name.
                                int photo = getResources().getIdentifier("pin_" + (k+1), "drawable",
                                        getActivity().getPackageName());
                                MyItem offsetItem = new MyItem(poi.getLatitude(), poi.getLongitude(), poi, photo, R.drawable.pin_selected, photo);

                                mClusterManager.addItem(offsetItem);
                            }
                        }
                    }

                    // ajout polygone
                    if(polygone.size() > 1){
                        color = getResources().getColor(R.color.color_text);
                        PolylineOptions optionsPolygone = new PolylineOptions();
                        optionsPolygone.width(MSFunctions.convertDpToPixels(2, getContext()));
                        optionsPolygone.color(color);

                        for (int k = 0; k < polygone.size()-1; k++) {
                            optionsPolygone.add(polygone.get(k), polygone.get(k + 1));
                            builder.include(polygone.get(k));
                        }
                        mMap.addPolyline(optionsPolygone);
                    }

                    // Fits the camera to the collected bounds with CAMERA_PADDING dp. Animating to
                    // bounds can throw when the map has no size yet, so the call below is wrapped
                    // and the exception is logged.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), MSFunctions.convertDpToPixels(CAMERA_PADDING, getContext()));


                    try {
                        mMap.animateCamera(cu, 800, null);
                    } catch (Exception ex) {
                        Log.w("WS", "exception  >> " + ex);
                    }
                }
            }
        }

        // Adds a marker at the last known location after every draw, in place of the previous one,
        // which a draw that does not clear the map leaves.
        if (LocationSingleton.getInstance().getLastLocation() != null) {
            if (moi != null) moi.remove();
            moi = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(LocationSingleton.getInstance().getLastLocation().getLatitude(), LocationSingleton.getInstance().getLastLocation().getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icone_map_moi)));        }
    }
}
