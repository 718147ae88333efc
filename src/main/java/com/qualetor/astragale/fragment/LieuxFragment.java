/*
 * Shows places on a Google map, then the points of interest and merchants of one chosen place,
 * with a panel that slides in to describe the selected pin. onCreateView inflates the views and
 * asks for the map asynchronously. onMapReady sets up clustering and the camera listener, then
 * calls loadPois, which reads the database and picks either the list of places (displayParents) or
 * one place's contents (displayChildren). Both display methods wipe the map and the cluster items,
 * rebuild the pins and frame the camera on them. Pin clicks select an item, map and cluster clicks
 * deselect it, and a tap on the panel navigates. The camera listener reads etatBloqued, BOUNDS and
 * BOUNDS_CADRAGE, which displayChildren sets.
 */
package com.qualetor.astragale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.DetailPOIActivity;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.utils.image.ImageViewWS;
import com.qualetor.astragale.utils.location.LocationSingleton;
import com.qualetor.astragale.utils.map.MyItem;
import com.qualetor.astragale.utils.map.PersonRenderer;
import com.qualetor.developpermode.MSFunctions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LieuxFragment extends AbstractFragment
    implements View.OnClickListener,
    ClusterManager.OnClusterClickListener<MyItem>,
    ClusterManager.OnClusterItemClickListener<MyItem>,
    GoogleMap.OnMapClickListener,
    OnMapReadyCallback
{

    /**
     * Argument keys: newInstance writes them and onCreate reads them back into _titrePage and
     * _screenNameAnalytics, which are inherited because this class does not declare them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Values in dp. They go through MSFunctions.convertDpToPixels before reaching
     * CameraUpdateFactory.newLatLngBounds as width, height and padding. CAMERA_PADDING_MAP
     * replaces CAMERA_PADDING only while a plan image is shown.
     */
    private final int CAMERA_WIDTH = 800;
    private final int CAMERA_HEIGHT = 800;
    private final int CAMERA_PADDING = 300;
    private final int CAMERA_PADDING_MAP = 100;
    private OnAccueilFragmentListener accueilListener;
    /**
     * Fixed camera target, used at zoom 5 in onMapReady before any data is framed.
     */
    private final Double LATITUDE = 46.921087;
    private final Double LONGITUDE = 2.623521;
    private Button btnSat;
    private Button btnRetour;
    private GoogleMap mMap;
    /**
     * false means the normal map and true the hybrid map. Every view without a plan restores this
     * type, so the user's choice survives navigation.
     */
    private boolean isSatellite = false;
    private ClusterManager<MyItem> mClusterManager;
    private Marker moi;
    private LinearLayout descriptionPOI;
    private ImageViewWS poiSelectImage;
    private TextView poiSelectTitre;
    private TextView titreToolbar;
    /**
     * Each place mapped to its own points of interest. displayParents places the keys and
     * displayChildren places one key's list. Each loadPois call replaces the whole map.
     */
    HashMap<PointOfInterest, List<PointOfInterest>> lieuxAndPois;
    private List<Commercant> listeCommercants;
    /**
     * Pin whose description panel is open, or null when nothing is selected. Parent and child pins
     * can both end up here.
     */
    private MyItem currentItem;
    private PersonRenderer personRenderer;
    private TranslateAnimation animAller;
    private TranslateAnimation animRetour;
    private float zoomMin = 0;
    /**
     * While etatBloqued is set, the camera target must stay inside BOUNDS, and the camera is sent
     * back to frame BOUNDS_CADRAGE. displayChildren sets BOUNDS to the plan's corners and
     * BOUNDS_CADRAGE to all of its pins plus those corners.
     */
    private LatLngBounds BOUNDS = new LatLngBounds( new LatLng(42.33081 , -3.260314), new LatLng(51.133877,8.405569));;
    private LatLngBounds BOUNDS_CADRAGE = new LatLngBounds(new LatLng(42.330810, -3.260314), new LatLng(51.133877,8.405569));;
    private int MAX_ZOOM = 18;
    private float MIN_ZOOM = 0;
    /**
     * Set only when displayChildren draws a plan image, and cleared by every view that shows map
     * tiles.
     */
    private boolean etatBloqued = false;
    private PolygonOptions rectOptionsMoitie1;
    private PolygonOptions rectOptionsMoitie2;
    /**
     * A change of visited state that arrives while one place's contents are shown is not applied
     * at once. etatVisitedChange records it, and the next displayParents reloads the data instead
     * of redrawing stale pins.
     */
    private boolean parentDisplayed = true;
    private boolean etatVisitedChange = false;

    /**
     * Child-view pins keyed by nid, so selectPin and cleanAllPinSelected can reach them from
     * outside. A point of interest and a merchant with the same nid share one key, and the later
     * put wins.
     */
    private HashMap<Long,MyItem> itemsOnMap = new HashMap<>();

    public LieuxFragment() {
        // Required empty public constructor
    }

    public static LieuxFragment newInstance(String titreEcran,  String screenNameAnalytics) {
        LieuxFragment fragment = new LieuxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, titreEcran);
        args.putString(ARG_PARAM3, screenNameAnalytics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _titrePage = getArguments().getString(ARG_PARAM1);
            _screenNameAnalytics = getArguments().getString(ARG_PARAM3);

        }
    }

    /**
     * Builds the view and its animations. The map itself arrives later through onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_lieux, container, false);
        btnSat = (Button) rootView.findViewById(R.id.btn_sat);

        descriptionPOI = (LinearLayout) rootView.findViewById(R.id.descriptionPOI);
        poiSelectTitre = (TextView) rootView.findViewById(R.id.titrePoi);
        poiSelectImage = (ImageViewWS) rootView.findViewById(R.id.imagePoi);
        titreToolbar = (TextView) rootView.findViewById(R.id.main_textview_title);
        btnRetour = (Button) rootView.findViewById(R.id.btnRetour);
        btnRetour.setVisibility(View.INVISIBLE);

        titreToolbar.setText(getString(R.string.lieux));
        btnRetour.setOnClickListener(this);
        btnSat.setOnClickListener(this);
        descriptionPOI.setOnClickListener(this);

        // Selected means the normal map is showing. onClick keeps this inverse to isSatellite.
        btnSat.setSelected(true); // etat 1

        poiSelectTitre.setTypeface(AppDelegate.instance().getTF_REGULAR());
        // Slides the panel up from 500 px below to its place over 300 ms, slowing down. animRetour
        // plays the same slide in reverse, speeding up.
        animAller = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0, Animation.ABSOLUTE, 500, Animation.ABSOLUTE, 0);
        animAller.setDuration(300);
        animAller.setInterpolator(new DecelerateInterpolator());

        animRetour = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 500);
        animRetour.setDuration(300);
        animRetour.setInterpolator(new AccelerateInterpolator());


        // Asks for the map only when none is held yet. getMapAsync later calls onMapReady on this
        // fragment.
        if (mMap == null) {
            SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(this);

        }

        // These two polygons, the eastern and the western half of the world, are filled with the
        // background colour and drawn under a plan to hide the map around it. Latitudes stop at
        // ±85 because the map's Mercator projection cannot show the poles.
        rectOptionsMoitie1 = new PolygonOptions()
            .add(new LatLng(85, 0),
                new LatLng(85, 180),
                new LatLng(-85, 180),
                new LatLng(-85, 0))
            .fillColor( getResources().getColor(R.color.color_background))
            .strokeWidth(0);
        // Western half. Its edge stops at -179.9 rather than -180, so its vertices differ from the
        // eastern half's 180 edge.
        rectOptionsMoitie2 = new PolygonOptions()
            .add(new LatLng(85, 0),
                new LatLng(85, -179.9),
                new LatLng(-85, -179.9),
                new LatLng(-85, 0))
            .fillColor( getResources().getColor(R.color.color_background))
            .strokeWidth(0);

        return rootView;
    }

    /**
     * Shows every place as one pin. It needs lieuxAndPois to be loaded and does nothing while the
     * map is not ready or there is no place. A pending visited-state change goes through loadPois
     * instead, and loadPois itself calls back into displayParents or displayChildren.
     */
    private void displayParents(){
        parentDisplayed = true;
        if (etatVisitedChange) {
            loadPois();
            return;
        }

        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(),"liste_lieux",null);


        if(mMap!= null && lieuxAndPois.size()>0){
            etatBloqued = false;
            if(isSatellite){
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }else{
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            btnSat.setVisibility(View.VISIBLE);

            // Deselects first, while the renderer still has the old marker whose icon must be
            // reset.
            deselectAllPoi();

            // clear removes every marker, polygon and ground overlay, including a previous plan,
            // the background halves and the user marker. clearItems stops the cluster manager from
            // drawing the old pins again.
            mMap.clear();
            mClusterManager.clearItems();

            btnRetour.setVisibility(View.INVISIBLE);
            titreToolbar.setText(getString(R.string.lieux));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean find = false;

            for( Map.Entry<PointOfInterest, List<PointOfInterest>> entry : lieuxAndPois.entrySet()) {
                PointOfInterest lieu = entry.getKey();
                List<PointOfInterest> pois = entry.getValue();


                // Points with a latitude or longitude of 0 are treated as having no position and
                // are not placed.
                if(lieu.getLatitude()!=0 && lieu.getLongitude()!=0){
                    // The three drawables are the detected, selected and unselected icons, in that
                    // order. Place pins are not put in itemsOnMap, so selectPin and
                    // cleanAllPinSelected never touch them.
                    MyItem offsetItem = new MyItem(   lieu.getLatitude(), lieu.getLongitude(), lieu, R.drawable.pin_detected,R.drawable.pin_selected,R.drawable.pin_unselected);
                    mClusterManager.addItem(offsetItem);
                    builder.include(new LatLng(  lieu.getLatitude(), lieu.getLongitude()));
                    find = true;
                }
            }

            if(find){
                // Frames every placed pin. The bounds come only from places with a position, and
                // no camera move happens when none has one.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), MSFunctions.convertDpToPixels(CAMERA_WIDTH, getActivity()), MSFunctions.convertDpToPixels(CAMERA_HEIGHT, getActivity()), MSFunctions.convertDpToPixels(CAMERA_PADDING,getActivity())); // offset from edges of the map in pixels
                mMap.animateCamera(cu,600,null);
            }

            // The user's last known location is added as a plain marker outside the cluster
            // manager, so it is never grouped with pins.
            if(LocationSingleton.getInstance().getLastLocation()!= null){
                LatLng latLng = new LatLng(LocationSingleton.getInstance().getLastLocation().getLatitude(), LocationSingleton.getInstance().getLastLocation().getLongitude());
                moi = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icone_map_moi)));
            }
        }
    }

    /**
     * Shows one place's points of interest and merchants, and its plan image if one is stored.
     * lieu must be a key of lieuxAndPois, and nothing is drawn unless the place has at least one
     * point of interest, even if merchants exist. itemsOnMap is rebuilt from scratch for this
     * view.
     */
    private void displayChildren( final PointOfInterest lieu){
        parentDisplayed = false;
        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(),"liste_poi",null);

        if(mMap!= null && lieuxAndPois.get(lieu).size()>0) {
            deselectAllPoi();
            mMap.clear();
            mClusterManager.clearItems();

            itemsOnMap.clear();
            itemsOnMap = new HashMap<>();


            btnRetour.setVisibility(View.VISIBLE);
            titreToolbar.setText(Html.fromHtml(lieu.getName()));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean find = false;


            for (int i = 0; i <  lieuxAndPois.get(lieu).size(); i++) {
                PointOfInterest poi = lieuxAndPois.get(lieu).get(i);
                if (poi.getLatitude() != 0 && poi.getLongitude() != 0) {
                    MyItem offsetItem = new MyItem(poi.getLatitude(), poi.getLongitude(), poi, R.drawable.pin_detected_poi, R.drawable.pin_selected_poi, R.drawable.pin_unselected_poi);
                    mClusterManager.addItem(offsetItem);
                    builder.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
                    itemsOnMap.put(poi.getNid(), offsetItem);
                    find = true;
                }
            }
            lieu.getPolygone();


            Log.d("TEST", "commercant > " + listeCommercants.size() );

            for (int i = 0; i < listeCommercants.size(); i++) {
                Commercant commercant = listeCommercants.get(i);
                // Merchants belong to the place whose nid equals getLieuxNid. Their icons are
                // found by name: category c looks for drawables c_detected, c_selected and
                // c_unselected. getIdentifier returns 0 when no drawable has that name, and any
                // such icon falls back to the default set.
                if(commercant.getLieuxNid()==lieu.getNid() && commercant.getLatitude() != 0 && commercant.getLongitude() != 0){
                    int detected = getResources().getIdentifier(commercant.getCategorie()+"_detected", "drawable", getContext().getPackageName());
                    int selected = getResources().getIdentifier(commercant.getCategorie()+"_selected", "drawable", getContext().getPackageName());
                    int unselected = getResources().getIdentifier(commercant.getCategorie()+"_unselected", "drawable", getContext().getPackageName());

                    detected = detected == 0 ? R.drawable.defaut_detected: detected;
                    selected = selected == 0 ? R.drawable.defaut_selected: selected;
                    unselected = unselected == 0 ? R.drawable.defaut_unselected: unselected;

                    MyItem offsetItem = new MyItem(commercant.getLatitude(), commercant.getLongitude(), commercant, detected, selected, unselected);
                    mClusterManager.addItem(offsetItem);
                    builder.include(new LatLng(commercant.getLatitude(), commercant.getLongitude()));
                    itemsOnMap.put(commercant.getNid(), offsetItem);
                    find = true;
                }
            }

            // The plan file name is the last path segment of getImagePlan, so a/b/plan.png gives
            // PATH_DIR + plan/plan.png. The plan is drawn only if that file exists locally.
            // Otherwise the tiles come back exactly as in the parent view.
            if(!lieu.getImagePlan().equals("")) {

                String[] spPlan = lieu.getImagePlan().split("/");
                BitmapDescriptor imgPlan = BitmapDescriptorFactory.fromPath(Constantes.PATH_DIR(getContext()) + "plan/"+ spPlan[spPlan.length-1]);

                File fileImgPlan = new File(Constantes.PATH_DIR(getContext()) +  "plan/" + spPlan[spPlan.length-1]);
                if(fileImgPlan.exists()) {
                    // The two background halves cover the whole map. The overlay sits above them
                    // at zIndex 2 and on the plan's corners, so only the plan shows, and
                    // MAP_TYPE_NONE also drops the tiles. The satellite button is hidden because
                    // it would have no effect.
                    mMap.addPolygon(rectOptionsMoitie1);
                    mMap.addPolygon(rectOptionsMoitie2);

                    btnSat.setVisibility(View.GONE);

                    LatLng southWestCorner = new LatLng(lieu.getSouthWestLatPlan(), lieu.getSouthWestLonPlan());
                    LatLng northEastCorner = new LatLng(lieu.getNorthEastLatPlan(), lieu.getNorthEastLonPlan());
                    LatLngBounds boundsPlan = new LatLngBounds(southWestCorner, northEastCorner);
                    GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions().image(imgPlan).anchor(0,
                        0).zIndex(2.0f).positionFromBounds(boundsPlan);
                    mMap.addGroundOverlay(groundOverlayOptions);
                    BOUNDS = boundsPlan;
                    etatBloqued = true;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    // Adding the plan's corners makes the framing include the whole plan even when
                    // every pin lies inside a small part of it.
                    builder.include(southWestCorner);
                    builder.include(northEastCorner);
                    find = true;
                }else{ etatBloqued = false;
                    if(isSatellite){ mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID); }
                    else{ mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); } btnSat.setVisibility(View.VISIBLE);
                }
            } else { etatBloqued = false;

                if(isSatellite){ mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID); }
                else{ mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); } btnSat.setVisibility(View.VISIBLE);
            }

            if(find){
                BOUNDS_CADRAGE = builder.build();
                Log.d("WS", "padding >> " + (etatBloqued ? CAMERA_PADDING_MAP : CAMERA_PADDING));
                // The padding shrinks to CAMERA_PADDING_MAP when a plan is shown. BOUNDS_CADRAGE
                // is stored so the camera listener can frame the same area again.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(   BOUNDS_CADRAGE , MSFunctions.convertDpToPixels(CAMERA_WIDTH, getActivity()), MSFunctions.convertDpToPixels(CAMERA_HEIGHT, getActivity()), MSFunctions.convertDpToPixels(etatBloqued ? CAMERA_PADDING_MAP : CAMERA_PADDING,getActivity())); // offset from edges of the map in pixels
                mMap.animateCamera(cu,600,null );
            }

            // The user marker appears here only if the place allows it through isSeeUserPosition.
            if(LocationSingleton.getInstance().getLastLocation()!= null && lieu.isSeeUserPosition()){
                LatLng latLng = new LatLng(LocationSingleton.getInstance().getLastLocation().getLatitude(), LocationSingleton.getInstance().getLastLocation().getLongitude());
                moi = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icone_map_moi)));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        accueilListener = null;
    }
    /**
     * The host activity must implement OnAccueilFragmentListener. If it does not, attaching fails
     * with a ClassCastException. onDetach clears the reference again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            accueilListener = (OnAccueilFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }



    /**
     * Handles the satellite toggle, the back button (back to the place list) and taps on the
     * description panel. A panel tap acts on currentItem: a place opens its detail screen or its
     * contents, a point of interest goes to gotoPOI, and anything else is treated as a merchant.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sat :
                if(isSatellite) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    isSatellite = false;
                    btnSat.setSelected(true);
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    isSatellite = true;
                    btnSat.setSelected(false);
                }
                break;

                case R.id.btnRetour : displayParents(); break;

            case R.id.descriptionPOI :
                if(currentItem != null){
                    if(currentItem.getPointOfInterest().isParent()){
                        Log.v("WS", "sur place >> " + currentItem.getPointOfInterest().isHereTodeblock());
                        // A lieu detected on site but not yet visited opens the detail screen
                        // (TYPE_DETAIL_NORMAL). Otherwise its POIs and merchants are shown on the map.
                        if(currentItem.getPointOfInterest().isHereTodeblock() && !currentItem.getPointOfInterest().isVisited()){ // DETECT
                            Intent i = new Intent(getActivity(), DetailPOIActivity.class);
                            i.putExtra(DetailPOIActivity.POI_NID, currentItem.getPointOfInterest().getNid());
                            i.putExtra(DetailPOIActivity.TYPE_DETAIL, DetailPOIActivity.TYPE_DETAIL_NORMAL);
                            startActivity(i);
                        }else{
                            displayChildren(currentItem.getPointOfInterest());
                        }
                    }else if(currentItem.getPointOfInterest().isPoi()){
                        accueilListener.gotoPOI(currentItem.getPointOfInterest().getNid());
                    }else{
                        accueilListener.gotoCommercant(currentItem.getPointOfInterest().getNid());
                    }
                }
                break;
        }
    }


    /**
     * The old image is cleared first so it never shows beside the new title. The panel slides in
     * only when hidden, so moving from pin to pin just refreshes its contents.
     */
    private void afficherDescriptionPOI(PointOfInterest poi ){
        poiSelectImage.setImageBitmap(null);
        if(descriptionPOI.getVisibility()== View.GONE) {
            descriptionPOI.startAnimation(animAller);
            descriptionPOI.setVisibility(View.VISIBLE);
        }
        poiSelectTitre.setText(Html.fromHtml(poi.getName()));
        if(poi.getImageUrl()!= null && !poi.getImageUrl().equals("")) {
            poiSelectImage.setVisibility(View.VISIBLE);
            String[] sp = poi.getImageUrl().split("/");
            // The local file name is the last URL segment with any query removed. For example,
            // .../photo1.jpg?v=2 gives PATH_DIR + photo/photo1.jpg.
            poiSelectImage.loadImageFromDir(Constantes.PATH_DIR(getActivity())+ "photo/"+sp[sp.length-1].split("\\?")[0], 1, poi.getImageUrl(), "image_" + poi.getNid(), false);
            poiSelectImage.setContentDescription(poi.getImageAlt());
        }else{
            poiSelectImage.setVisibility(View.GONE);
        }
    }


    /**
     * Tapping a group only closes the current selection. Returning true marks the click as
     * handled, so the map's default marker behaviour does not run.
     */
    @Override
    public boolean onClusterClick(Cluster<MyItem> cluster) {
        deselectAllPoi();
        return true;
    }


    /**
     * The previous selection goes back to its unselected icon if it still has a rendered marker,
     * since getMarker can return null. The tapped pin then gets its selected icon and fills the
     * panel.
     */
    @Override
    public boolean onClusterItemClick(MyItem clusterItem) {
        if(currentItem!= null){  currentItem.setEtat(MyItem.EtatItem.UNSELECTED);
            Marker mark = personRenderer.getMarker(currentItem);
            if(mark!= null){ mark.setIcon(BitmapDescriptorFactory.fromResource(currentItem.getProfilePhotoUnSelected())); } }

        clusterItem.setEtat(MyItem.EtatItem.SELECTED);
        Marker mark = personRenderer.getMarker(clusterItem);
        mark.setIcon(BitmapDescriptorFactory.fromResource(clusterItem.getProfilePhotoSelected()));

        afficherDescriptionPOI(clusterItem.getPointOfInterest());
        currentItem = clusterItem;
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        deselectAllPoi();
    }

    /**
     * Hides the panel with the slide-down animation and resets the selected pin's icon. It runs on
     * map taps, on cluster taps and before every redraw, so currentItem is always null after a
     * view change.
     */
    private void  deselectAllPoi(){
        if(descriptionPOI.getVisibility()== View.VISIBLE) {
            descriptionPOI.startAnimation(animRetour);
            descriptionPOI.setVisibility(View.GONE);
        }
        if(currentItem!= null){
            currentItem.setEtat(MyItem.EtatItem.UNSELECTED);
            Marker mark = personRenderer.getMarker(currentItem);
            if(mark!= null){
                mark.setIcon(BitmapDescriptorFactory.fromResource(currentItem.getProfilePhotoUnSelected()));
            }
        }

        currentItem = null;
    }


    /**
     * Marker clicks go to the cluster manager, which passes them on to onClusterClick or
     * onClusterItemClick. The anonymous camera listener replaces mClusterManager as the camera
     * listener, and it forwards each change to mClusterManager.onCameraChange so clustering still
     * follows the camera. loadPois runs even without a map, and both display methods then skip
     * drawing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if(mMap!= null){
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.setBuildingsEnabled(false);

            mClusterManager = new ClusterManager<MyItem>(getActivity(), mMap);

            personRenderer = new PersonRenderer(getActivity(), mMap, getActivity().getLayoutInflater(),mClusterManager);
            mClusterManager.setRenderer(personRenderer);


            mMap.setOnCameraChangeListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnMapClickListener(this);
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);


            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    mClusterManager.onCameraChange(position);
                    // etatBloqued is true only while a plan image is shown. BOUNDS then holds the
                    // plan's corners. Once the camera target leaves them, the camera is animated
                    // back to BOUNDS_CADRAGE with the smaller map padding.
                    if (etatBloqued) {
                        if (BOUNDS.contains(mMap.getCameraPosition().target)) {
                            return;
                        }
                        Log.v("WS", "zoom >> " + position.zoom +" ("+MIN_ZOOM+")");
                        if (MIN_ZOOM > position.zoom) {
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomMin));
                        }

                        double y = mMap.getCameraPosition().target.longitude;
                        double x = mMap.getCameraPosition().target.latitude;

                        double maxY = BOUNDS.northeast.longitude;
                        double maxX = BOUNDS.northeast.latitude;
                        double minY = BOUNDS.southwest.longitude;
                        double minX = BOUNDS.southwest.latitude;

                        if (y < minY) { y = minY; }
                        if (y > maxY) { y = maxY; }
                        if (x < minX) { x = minX; }
                        if (x > maxX) {  x = maxX; }

                        // Framing BOUNDS_CADRAGE again, with the plan padding, pulls the view back
                        // over the plan instead of leaving the user on the blank background.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(BOUNDS_CADRAGE, MSFunctions.convertDpToPixels(CAMERA_WIDTH, getActivity()), MSFunctions.convertDpToPixels(CAMERA_HEIGHT, getActivity()), MSFunctions.convertDpToPixels(CAMERA_PADDING_MAP, getActivity())); // offset from edges of the map in pixels
                        mMap.animateCamera(cu, 300, null);
                    }

                }
            });


            // Starting view at zoom 5 on the fixed point. The display methods then animate to the
            // loaded data.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(LATITUDE, LONGITUDE), 5);
            mMap.moveCamera(cu);
        }

        loadPois();
    }

    /**
     * Reads places with their points of interest and all merchants in one open/close of the DAO.
     * etatVisitedChange is cleared before displaying, so displayParents does not call back here
     * again. With two or more places the list is shown. With exactly one, the list is shown only
     * if that place is detected on site and not yet visited, and otherwise its contents open
     * directly. With none, nothing is drawn.
     */
    private void loadPois(){
        Log.d("WS", "laod pois");
        BaseDAO basedao = new BaseDAO(getContext());
        basedao.open();
        lieuxAndPois = basedao.selectListPois();
        listeCommercants = basedao.selectAllCommercants();
        basedao.close();
        etatVisitedChange = false;

        Log.d("WS", "lieu poi >> " + lieuxAndPois.size());
        if(lieuxAndPois.size()>1){
            displayParents();
        }else if(lieuxAndPois.size()>0) {
            if(((PointOfInterest)lieuxAndPois.keySet().toArray()[0]).isHereTodeblock() && !((PointOfInterest)lieuxAndPois.keySet().toArray()[0]).isVisited()){ // DETECT
                displayParents();
            }else{
                displayChildren(((PointOfInterest)lieuxAndPois.keySet().toArray()[0]));
            }
        }
    }

    /**
     * Called when a visited state changes. The place list reloads at once. Inside a place, only
     * the flag is set, and it is consumed when the back button leads to displayParents.
     */
    public void etatVisitedChanged(){
        Log.e("WS", "change ETAT >> " );
        if(parentDisplayed) {
            loadPois();
        }else{
            etatVisitedChange = true;
        }
    }

    /**
     * Turns every child pin that is not selected back to unselected, so a DETECTED pin loses its
     * detected state while the selected pin keeps its own. Icons change only for pins that have a
     * rendered marker, and place pins are untouched because they are not in itemsOnMap.
     */
    public void cleanAllPinSelected(){

        for( Map.Entry<Long, MyItem> entry : itemsOnMap.entrySet()) {
            Long nid = entry.getKey();
            MyItem item = entry.getValue();
            item.setEtat(item.getEtat() == MyItem.EtatItem.SELECTED ? MyItem.EtatItem.SELECTED: MyItem.EtatItem.UNSELECTED);
            Marker mark = personRenderer.getMarker(item);
            if(mark!=null && item.getEtat()!= MyItem.EtatItem.SELECTED) {
                mark.setIcon(BitmapDescriptorFactory.fromResource(item.getProfilePhotoUnSelected()));
            }
        }
    }

    /**
     * Marks a child pin as detected, but only when no place is selected, the nid is on the map and
     * the pin is not the current selection, so a selected icon is never overwritten. A pin hidden
     * inside a cluster has no marker, so only its state changes.
     */
    public void selectPin( PointOfInterest poi){

        if((currentItem==null ||  !currentItem.getPointOfInterest().isParent()) && itemsOnMap.containsKey(poi.getNid()) && !itemsOnMap.get(poi.getNid()).equals(currentItem)) {
            MyItem item = itemsOnMap.get(poi.getNid());
            item.setEtat(MyItem.EtatItem.DETECTED);
            Marker mark = personRenderer.getMarker(item);
            if(mark!= null)
                mark.setIcon(BitmapDescriptorFactory.fromResource(item.getProfilePhotoDetected()));
        }
    }

    /**
     * Navigation the host activity must provide. onClick uses gotoPOI for points of interest and
     * gotoCommercant for merchants.
     */
    public interface OnAccueilFragmentListener {
        void gotoPOI(long nid);
        void gotoCommercant(long nid);
        void gotoProfil();
    }
}
