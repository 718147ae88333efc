/*
 * Shows one itinerary on a Google map and leads the user through its steps, which are points of
 * interest and merchants numbered from 1. Loading starts only when the map is ready: onMapReady
 * calls chargerIti, which reads the itinerary, its steps and its quizzes from the local database,
 * draws markers and lines, then shows step 1 through afficherPOiCurrent. When the itinerary's
 * isNeedHere flag is set, a step's details stay hidden until arrival is confirmed by a position
 * within 20 m, a scanned QR code naming the step, or a beacon for it. indexCurrentPOi, currentPoi
 * and ecoutePosition are shared by the Next button, marker taps, position updates and activity
 * results.
 */
package com.qualetor.astragale.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.BDD.object.Quizz;
import com.qualetor.astragale.R;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.astragale.utils.beacon.BeaconListenerMS;
import com.qualetor.astragale.utils.beacon.BeaconManagerMS;
import com.qualetor.astragale.utils.location.LocationSingleton;
import com.qualetor.astragale.utils.location.MyPositionListener;
import com.qualetor.developpermode.MSFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself receives view clicks, marker taps, position updates, dialog button presses,
 * map readiness and beacon events. The position and beacon listeners are registered in onCreate
 * and removed in onDestroy.
 */
public class DetailItiActivity extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnMarkerClickListener, MyPositionListener, DialogInterface.OnClickListener, OnMapReadyCallback, BeaconListenerMS {


    /**
     * Zoom level passed to newLatLngZoom each time the camera moves to a step.
     */
    private static final float ZOOM = 20f;

    /**
     * Read from the PARAMETRE_ID_ITI extra, with 0 when the extra is missing. It selects the
     * itinerary and is passed on to the quiz screen.
     */
    private long idIti = 0;
    /**
     * Set in bindActivity, which runs from onCreate, so it holds a value before onResume and every
     * click handler use it.
     */
    private DetailItiActivity _this;
    /**
     * Tracks the map type. btnSat's selected state is always the opposite: selected means the
     * normal map.
     */
    private boolean isSatellite = false;


    //controles

    private TextView titreEcran;
    private GoogleMap mMap;
    private TextView titrePoi;
    private Button btnSuivant, jySuisBtn, presentationBtn, btnBack, btnSat;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Built once in bindActivity. onClick(DialogInterface, int) compares by identity against this
     * instance to know which dialog sent the press.
     */
    private android.app.AlertDialog flashTypeAlert;


    private FrameLayout quizBtn;

    //calcul
    int indexCurrentPOi = 0;
    PointOfInterest currentPoi;
    /**
     * Both step maps are keyed by step number starting at 1. Their combined size is used as the
     * last step number, so numbers are expected to run from 1 to that total without gaps.
     */
    HashMap<Integer, PointOfInterest> poisLiees;
    HashMap<Integer, Commercant> commercantsLiees;
    /**
     * Copied from itinary.isNeedHere(). When true, only the first step's marker is drawn and each
     * step's buttons stay hidden until arrival.
     */
    boolean etatIsMasque = false;
    /**
     * Keyed by step nid. An entry's finished flag is set from the quiz result. In hidden mode the
     * flag decides whether Next is enabled.
     */
    HashMap<Long, Quizz> listeQuestion = new HashMap<>();
    /**
     * Marker to step, used to resolve taps. The reverse map below lets a step's marker icon be
     * swapped when the selection changes.
     */
    HashMap<Marker, PointOfInterest> listeMarkerPoi = new HashMap<>();
    HashMap<PointOfInterest,Marker> listePoiMarker = new HashMap<>();
    /**
     * Marker for the user's own position. It is created in chargerIti when a last location exists,
     * otherwise on the first position update after the map is ready.
     */
    private Marker moi;
    /**
     * True only while a hidden step waits for arrival. positionChanged measures the distance only
     * while it is set. Arrival by GPS, QR code or beacon clears it.
     */
    private boolean ecoutePosition = false;
    private LinearLayout layoutBtn, layoutMessage;
    public static final String PARAMETRE_ID_ITI = "parametreIti";

    /**
     * In meters, since it is compared with Location.distanceTo. Arrival needs a distance strictly
     * below 20.
     */
    private final float DISTANCE_DETECTION = 20;
    /**
     * Request code for the QR scanner, telling its result apart from the quiz result in
     * onActivityResult.
     */
    private int REQUEST_QCODE = 400;


    /**
     * The layout must be set before bindActivity looks up views. Position and beacon callbacks can
     * arrive before the map is ready, so positionChanged checks mMap and detectBalise checks
     * currentPoi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_iti);
        idIti = getIntent().getLongExtra(PARAMETRE_ID_ITI, 0);
        bindActivity();
        BeaconManagerMS.getInstance().addListener(this);


        LocationSingleton.getInstance().addPoitionListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationSingleton.getInstance().removePositionListener(this);
        BeaconManagerMS.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the front, including after returning from the
        // quiz or a detail screen.
        LevelUp.getInstance().afficherLevelUpDialog(_this);
    }

    /**
     * Called only from onMapReady, so mMap is set. One database session covers all the reads. The
     * steps are then drawn in one of two ways depending on etatIsMasque. Finally the first step is
     * selected and a warning appears if Bluetooth or location is off.
     */
    private void chargerIti() {


        BaseDAO baseDAO = new BaseDAO(this);
        baseDAO.open();
        Itinary itinary = baseDAO.selectItinaryById(idIti);
        poisLiees = baseDAO.selectPoiOfItinary(itinary.getNid());
        commercantsLiees = baseDAO.selectCommercantOfItinary(itinary.getNid());
        listeQuestion = baseDAO.selectListQuizzByIti(itinary.getNid());
        baseDAO.selectAllQuestion().size();
        baseDAO.close();


        // Filled from the itinerary's GeoJSON trace and polygon strings in the branch that is not
        // hidden.
        List<LatLng> pointsTrace = new ArrayList<>();
        List<LatLng> pointsPolygone = new ArrayList<>();


        etatIsMasque = itinary.isNeedHere();

        // Titles are passed through Html.fromHtml, so markup in the stored text is rendered rather
        // than shown.
        titreEcran.setText(Html.fromHtml(itinary.getTitle()));
        if (LocationSingleton.getInstance().getLastLocation() != null) {
            moi = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(LocationSingleton.getInstance().getLastLocation().getLatitude(), LocationSingleton.getInstance().getLastLocation().getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icone_map_moi)));
        }
        if (etatIsMasque) {
            if (mMap != null) {
                // Hidden mode draws step 1 only: the merchant numbered 1 if there is one,
                // otherwise the point numbered 1. Later steps get no marker, so they cannot be
                // tapped.
                PointOfInterest poi = commercantsLiees.containsKey(1) ? commercantsLiees.get(1) : poisLiees.get(1);
                Log.e("WS", "poi >> " + poi.getName());
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_1)));
                listeMarkerPoi.put(marker, poi);
                listePoiMarker.put(poi, marker);
            }

        } else {
            try {
                // GeoJSON positions are [longitude, latitude], hence index 1 becomes the latitude.
                // For example [2.35, 48.85] becomes LatLng(48.85, 2.35). On a parse error, the
                // points read before it are kept.
                JSONObject jsonObject = new JSONObject(itinary.getGeoJson());
                JSONArray jsonArray = jsonObject.getJSONArray("coordinates");
                for (int i = 0; i < jsonArray.length(); i++) {
                    pointsTrace.add(new LatLng(jsonArray.getJSONArray(i).getDouble(1), jsonArray.getJSONArray(i).getDouble(0)));
                }
            } catch (
                    JSONException e) {
                Log.e("WS", "error trace >> " + e);
                e.printStackTrace();
            }


            try {
                // The polygon string is read the same flat way as the trace: a "coordinates" array
                // of positions.
                JSONObject jsonObject = new JSONObject(itinary.getPolygone());
                JSONArray jsonArray = jsonObject.getJSONArray("coordinates");
                for (int i = 0; i < jsonArray.length(); i++) {
                    pointsPolygone.add(new LatLng(jsonArray.getJSONArray(i).getDouble(1), jsonArray.getJSONArray(i).getDouble(0)));
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }

            // Each consecutive pair is added, so points A, B, C give A, B, B, C. The repeated B
            // joins the segments without changing the drawn line. At least two points are needed
            // for one segment.
            if (mMap != null && pointsTrace.size() > 1) {
                int color = getResources().getColor(R.color.color_tertiaire);
                PolylineOptions polyline = new PolylineOptions();
                polyline.width(MSFunctions.convertDpToPixels(2, _this));
                polyline.color(color);
                for (int i = 0; i < pointsTrace.size() - 1; i++) {
                    Log.v("WS", "trace >> " + pointsTrace.get(i));
                    polyline.add(pointsTrace.get(i), pointsTrace.get(i + 1));
                }
                mMap.addPolyline(polyline);
            }
            // The polygon outline is drawn as a polyline in color_text, with the same pairwise
            // vertices as the trace.
            if (pointsPolygone.size() > 1) {
                int color = getResources().getColor(R.color.color_text);
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.width(MSFunctions.convertDpToPixels(2, _this));
                polylineOptions.color(color);

                for (int i = 0; i < pointsPolygone.size() - 1; i++)
                    polylineOptions.add(pointsPolygone.get(i), pointsPolygone.get(i + 1));


                mMap.addPolyline(polylineOptions);
            }

            if (mMap != null) {
                // Step i+1 uses the drawable named pin_(i+1), so step 3 gets pin_3. The same name
                // pattern is used again when a marker is deselected.
                int nbre = poisLiees.size()+commercantsLiees.size();
                for (int i = 0; i < nbre; i++) {
                    int resource = getResources().getIdentifier("pin_" + (i + 1), "drawable", getPackageName());
                    // A point is taken first. The merchant with that number is used only when no
                    // point has it.
                    PointOfInterest poi = poisLiees.get(i + 1);
                    if(poi==null){
                        poi = commercantsLiees.get(i + 1);
                    }
                    // Only points with a latitude and a longitude other than 0 get a marker; 0 is
                    // stored for a missing position. Other points can still be reached with the
                    // Next button but not by tapping the map.
                    if (poi != null && poi.getLatitude() != 0 && poi.getLongitude() != 0) {
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(resource)));
                        listeMarkerPoi.put(marker, poi);
                        listePoiMarker.put(poi, marker);
                    }
                }
            }
        }
        // Selecting the first step moves indexCurrentPOi from 0 to 1. An itinerary with no steps
        // leaves currentPoi null.
        if (poisLiees.size()+commercantsLiees.size() > 0) {
            afficherPOiCurrent();
        }
        boolean bluetoothDisable = false, gpsDisable = false;
        // A device without a Bluetooth adapter returns null here and raises no Bluetooth warning.
        // Only an adapter that is present but disabled does.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                bluetoothDisable = true;
            }
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The location warning is raised when both GPS and the network provider are off.
        if (!gps_enabled && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) gpsDisable = true;

        if (bluetoothDisable || gpsDisable) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.need_gps_bt))
                    .setNegativeButton(getString(R.string.ok), null)
                    .create()
                    .show();
        }
    }

    /**
     * Advances to the next step number and shows that step. It is called from chargerIti, from the
     * Next button, and from marker taps after they set the index one below the target.
     */
    private void afficherPOiCurrent() {
        indexCurrentPOi++;

        Log.v("WS", "indexcurrent >> " + indexCurrentPOi);
        // A merchant wins over a point with the same step number.
        PointOfInterest poi = commercantsLiees.containsKey(indexCurrentPOi)? commercantsLiees.get(indexCurrentPOi):poisLiees.get(indexCurrentPOi);
        LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
        // This must run before currentPoi is replaced. It resets the previous marker to its
        // numbered pin, so leaving step 2 restores pin_2.
        if(currentPoi!=null){
            int previousIndex = currentPoi.getIndex();
            PointOfInterest previousPoi = currentPoi;
            if (listePoiMarker.get(previousPoi) != null) {
                listePoiMarker.get(previousPoi).setIcon(BitmapDescriptorFactory.fromResource(getResources().getIdentifier("pin_"+(previousIndex),"drawable", getPackageName())));
            }
        }
        currentPoi = poi;
        titrePoi.setText(Html.fromHtml(poi.getName()));
        if(listePoiMarker.get(currentPoi)!=null){
            listePoiMarker.get(currentPoi).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_selected));
        }
        // The camera animates to the step over 500 ms at the ZOOM level.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM);
        mMap.animateCamera(cu, 500, null);
        // In hidden mode the buttons are hidden behind the "go there" message and Next is
        // disabled. If the last known position is already within 20 m, the step is revealed at
        // once. Otherwise ecoutePosition starts distance tracking in positionChanged.
        if (etatIsMasque) {
            layoutMessage.setVisibility(View.VISIBLE);
            layoutBtn.setVisibility(View.GONE);
            btnSuivant.setEnabled(false);
            Location location = new Location("loc");
            location.setLatitude(currentPoi.getLatitude());
            location.setLongitude(currentPoi.getLongitude());
            if (LocationSingleton.getInstance().getLastLocation() != null && (LocationSingleton.getInstance().getLastLocation().distanceTo(location) < DISTANCE_DETECTION)) {

                // The visited write happens only once per step, guarded by the flag loaded with
                // the step.
                if (!currentPoi.isVisited()) {
                    BaseDAO baseDAO = new BaseDAO(this);
                    baseDAO.open();
                    baseDAO.setVisited(currentPoi.getNid(),currentPoi.getNidParent(),currentPoi.isPoi());
                    baseDAO.close();

                }
                afficherDetailPoiMasque();
            } else {
                ecoutePosition = true;
            }
        } else {
            afficherDetailPoi();
        }
    }

    private void bindActivity() {
        this._this = this;
        titrePoi = (TextView) findViewById(R.id.titrePoi);
        jySuisBtn = findViewById(R.id.btnJySuis);
        presentationBtn = findViewById(R.id.btnPresentation);
        quizBtn = findViewById(R.id.btnQuiz);
        btnSuivant = findViewById(R.id.btnSuivant);
        layoutBtn = findViewById(R.id.layoutBtn);
        layoutMessage = findViewById(R.id.layoutSyRendre);
        btnBack = findViewById(R.id.btnRetour);
        coordinatorLayout = findViewById(R.id.snackbarPosition);
        btnSat = findViewById(R.id.btn_sat);
        titreEcran = findViewById(R.id.main_textview_title);

        jySuisBtn.setOnClickListener(this);
        // The click listener is set on btnQuizUnder, not on the quizBtn frame that is shown and
        // hidden.
        findViewById(R.id.btnQuizUnder).setOnClickListener(this);
        presentationBtn.setOnClickListener(this);
        btnSuivant.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSat.setOnClickListener(this);
        btnSat.setSelected(true);
        titrePoi.setTypeface(AppDelegate.instance().getTF_REGULAR());
        if (mMap == null) {

            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }

        // The negative button launches the QR scanner and the positive one only cancels. Both
        // report to this activity's dialog onClick, which acts on the negative button alone.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.im_here))
                .setNegativeButton(getString(R.string.flash_qrcode), this)
                .setPositiveButton(getString(R.string.cancel), this);
        flashTypeAlert = builder.create();
    }


    /**
     * The location permission is checked on every start. When it is already granted, location
     * starts right away. Otherwise the request comes back with code 100 to
     * onRequestPermissionsResult.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.qualetor.astragale.AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(this, "detail_itineraire", null /* class override */);

        checkPermissionAndStart();

    }

    /**
     * Dispatches by view id. Every step-related case reads currentPoi, which is set once the map
     * has loaded a step.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnJySuis:
                flashTypeAlert.show();
                break;
            case R.id.btnPresentation:
                // isPoi picks the screen: DetailPOIActivity for a point, CommercantActivity for a
                // merchant, each given the step's nid.
                if (currentPoi.isPoi()) {
                    Intent i = new Intent(_this, DetailPOIActivity.class);
                    i.putExtra(DetailPOIActivity.POI_NID, currentPoi.getNid());
                    i.putExtra(DetailPOIActivity.TYPE_DETAIL, DetailPOIActivity.TYPE_DETAIL_ITINERAIRE);
                    startActivity(i);
                } else {
                    Intent i = new Intent(_this, CommercantActivity.class);
                    i.putExtra("poiNid", currentPoi.getNid());
                    startActivity(i);
                }
                break;
            case R.id.btnQuizUnder: {
                Intent i = new Intent(_this, QuizzActivity.class);
                i.putExtra(QuizzActivity.ITI_NID, idIti);
                i.putExtra(QuizzActivity.POI_NID, currentPoi.getNid());
                // REQUEST_QUIZZ_TERMINE identifies the quiz result in onActivityResult.
                startActivityForResult(i, QuizzActivity.REQUEST_QUIZZ_TERMINE);
                break;
            }
            case R.id.btnSuivant:

                // Below the last number the next step is shown. On the last step the button,
                // labeled finish, closes the screen. For example, with 4 steps, step 4 gives 4 <
                // 4, which is false, so it goes back.
                if (indexCurrentPOi < poisLiees.size()+commercantsLiees.size()) {
                    afficherPOiCurrent();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.btnRetour:
                onBackPressed();
                break;
            case R.id.btn_sat:
                // Switches between satellite and normal maps and flips btnSat's selected state to
                // match.
                if (!isSatellite) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    isSatellite = true;
                    btnSat.setSelected(false);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    isSatellite = false;
                    btnSat.setSelected(true);
                }
                break;
        }
    }

    /**
     * Handles two request codes: the quiz result, and REQUEST_QCODE for the QR scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v("WS", "resuest code >> " + requestCode);
        Log.v("WS", "result code >> " + resultCode);
        Log.v("WS", "data >> " + intent);
        if (requestCode == QuizzActivity.REQUEST_QUIZZ_TERMINE) {

            if (resultCode == RESULT_OK) {
                // A missing extra counts as not finished. The panel is then redrawn so the quiz
                // color and, in hidden mode, the Next button reflect the new state.
                boolean isOk = intent.getBooleanExtra(QuizzActivity.RESULT_QUIZZ_TERMINE, false);
                listeQuestion.get(currentPoi.getNid()).setFinished(isOk);
                if (etatIsMasque) {
                    afficherDetailPoiMasque();
                } else {
                    afficherDetailPoi();
                }

            }
        } else {
            // Intent qrCode
            if (requestCode == REQUEST_QCODE) {
                if (resultCode == RESULT_OK) {
                    // The scan is split on "/". The second-to-last segment must be "nid" and the
                    // last one the step nid, so "a/nid/42" looks up step 42. Text with no "/"
                    // produces one element and shows nothing.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String elements[] = contents.split("/");
                    if (elements.length > 1) {
                        if (elements[elements.length - 2].equals("nid")) {
                            String result = elements[elements.length - 1];
                            BaseDAO baseDAO = new BaseDAO(this);
                            baseDAO.open();
                            PointOfInterest poi = null;
                            try {
                                poi = baseDAO.selectPoiByNid(Long.parseLong(result));
                            } catch (NumberFormatException e) {
                                // a last segment that is not a number names no step
                            }
                            baseDAO.close();
                            // Three outcomes: no such step gives bad_qrcode, the current step
                            // gives good_poi, and another step gives bad_poi. A wrong
                            // second-to-last segment gives error_qrcode.
                            if (poi == null) {
                                Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.bad_qrcode), Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.ok), null)
                                        .setActionTextColor(getResources().getColor(R.color.color_secondaire))
                                        .setDuration(Snackbar.LENGTH_LONG);
                                View v = snack.getView();
                                TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
                                tv.setTextColor(Color.WHITE);
                                snack.show();
                            } else {
                                // A match counts as arrival: the step is marked visited once, its
                                // details are shown and distance tracking stops.
                                if (poi.getNid() == currentPoi.getNid()) {

                                    if (!currentPoi.isVisited()) {
                                        // The DAO was closed after the lookup, so it is reopened
                                        // just for this write.
                                        baseDAO.open();
                                        baseDAO.setVisited(currentPoi.getNid(),currentPoi.getNidParent(),currentPoi.isPoi());

                                        baseDAO.close();
                                    }
                                    afficherDetailPoiMasque();
                                    ecoutePosition = false;
                                    Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.good_poi), Snackbar.LENGTH_LONG)
                                            .setAction(getString(R.string.ok), null)
                                            .setActionTextColor(getResources().getColor(R.color.color_secondaire))
                                            .setDuration(Snackbar.LENGTH_LONG);
                                    View v = snack.getView();
                                    TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    snack.show();
                                } else {
                                    Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.bad_poi), Snackbar.LENGTH_LONG)
                                            .setAction(getString(R.string.ok), null)
                                            .setActionTextColor(getResources().getColor(R.color.color_secondaire))
                                            .setDuration(Snackbar.LENGTH_LONG);
                                    View v = snack.getView();
                                    TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    snack.show();
                                }
                            }
                        } else {
                            Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.error_qrcode), Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.ok), null)
                                    .setActionTextColor(getResources().getColor(R.color.color_secondaire))
                                    .setDuration(Snackbar.LENGTH_LONG);
                            View v = snack.getView();
                            TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            snack.show();
                        }
                    }
                }
            }
        }
    }


    /**
     * Always returns true, which stops the map's default marker handling. Tapping step 5's pin
     * sets the index to 4, and afficherPOiCurrent then shows step 5. Any step with a marker can be
     * reached this way, backwards or forwards.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        PointOfInterest poi = listeMarkerPoi.get(marker);
        // the user's own position marker has no point of interest
        if (poi == null) {
            return true;
        }
        int index = poi.getIndex();
        // Steps with index 0 or below are ignored, since the step numbers used by the pins start
        // at 1.
        if(index>0) {
            indexCurrentPOi = index-1;
            afficherPOiCurrent();
        }
        return true;
    }

    /**
     * Creates the own-position marker on the first update after the map is ready and moves it on
     * later updates. Arrival is checked only while ecoutePosition is set.
     */
    @Override
    public void positionChanged(double nouvelleLatitude, double nouvelleLongitude, Location nouvelleLocation) {
        if (moi == null && mMap != null) {
            moi = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(nouvelleLatitude, nouvelleLongitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icone_map_moi)));
        } else if (moi != null) {
            moi.setPosition(new LatLng(nouvelleLatitude, nouvelleLongitude));
        }
        if (ecoutePosition) {
            Location location = new Location("loc");

            location.setLatitude(currentPoi.getLatitude());
            location.setLongitude(currentPoi.getLongitude());


            // The distance is measured from LocationSingleton's last location, not from the
            // coordinates passed to this method.
            float distance = LocationSingleton.getInstance().getLastLocation().distanceTo(location);
            Log.v("WS", "distance >> " + distance);
            if ((distance < DISTANCE_DETECTION)) {
                if (!currentPoi.isVisited()) {
                    BaseDAO baseDAO = new BaseDAO(this);
                    baseDAO.open();

                    baseDAO.setVisited(currentPoi.getNid(),currentPoi.getNidParent(),currentPoi.isPoi());
                    baseDAO.close();
                }
                afficherDetailPoiMasque();
                ecoutePosition = false;
            }
        }

    }

    /**
     * Reveals a hidden step's buttons. Next is enabled when the step has no quiz entry, has an
     * empty question list, or has a finished quiz. For example, a step with three questions not
     * yet passed keeps Next disabled until QuizzActivity returns success.
     */
    private void afficherDetailPoiMasque() {
        layoutMessage.setVisibility(View.GONE);
        layoutBtn.setVisibility(View.VISIBLE);

        if (!listeQuestion.containsKey(currentPoi.getNid()) || listeQuestion.get(currentPoi.getNid()).getListQuestion().size() == 0 || listeQuestion.get(currentPoi.getNid()).isFinished()) {
            btnSuivant.setEnabled(true);
        } else {
            btnSuivant.setEnabled(false);
        }
        if (listeQuestion.containsKey(currentPoi.getNid()) && listeQuestion.get(currentPoi.getNid()).isFinished()) {
            ((Button) quizBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_secondaire));
        } else {
            ((Button) quizBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_principal));
        }
        // The label becomes finish when the shown step number equals the total step count.
        if (indexCurrentPOi < commercantsLiees.size()+poisLiees.size()) {
            btnSuivant.setText(getString(R.string.next_poi));
        } else {
            btnSuivant.setText(getString(R.string.finish));
        }
        // The quiz button shows only when the step's quiz has at least one question.
        if (listeQuestion.containsKey(currentPoi.getNid()) && listeQuestion.get(currentPoi.getNid()).getListQuestion().size() > 0) {
            quizBtn.setVisibility(View.VISIBLE);
        } else {
            quizBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same panel as afficherDetailPoiMasque, but Next is never disabled here. The presentation
     * button is disabled while the step's parent is blocked and not yet visited.
     */
    private void afficherDetailPoi()
    {
        layoutMessage.setVisibility(View.GONE);
        layoutBtn.setVisibility(View.VISIBLE);
        if (indexCurrentPOi <commercantsLiees.size()+poisLiees.size() ) {
            btnSuivant.setText(getString(R.string.next_poi));
        } else {
            btnSuivant.setText(getString(R.string.finish));
        }

        if (listeQuestion.containsKey(currentPoi.getNid()) && listeQuestion.get(currentPoi.getNid()).isFinished()) {
            ((Button) quizBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_secondaire));
        } else {
            ((Button) quizBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_principal));
        }
        if (listeQuestion.containsKey(currentPoi.getNid()) && listeQuestion.get(currentPoi.getNid()).getListQuestion().size() > 0) {
            quizBtn.setVisibility(View.VISIBLE);
        } else {
            quizBtn.setVisibility(View.GONE);
        }
        if(currentPoi.isParentBloqued() && !currentPoi.isparentVisited()){
            presentationBtn.setEnabled(false);
        }else{
            presentationBtn.setEnabled(true);
        }
    }

    /**
     * Vérifier la permission
     */
    private void checkPermissionAndStart() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {
            LocationSingleton.getInstance().startLocalisation(this);

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which comes from a cancelled request, is treated as a denial and shows
        // the snackbar. A grant under another request code starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (100 == requestCode) {
                LocationSingleton.getInstance().startLocalisation(this);
            }

        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.viewA), getString(R.string.autoriserPosition), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }


    /**
     * Sends an implicit ZXing scan intent in QR mode. The result arrives in onActivityResult under
     * REQUEST_QCODE. Any exception from starting it is caught, and nothing is shown.
     */
    private void lancerFlash() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, REQUEST_QCODE);

        } catch (Exception anfe) {
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == flashTypeAlert) {
            if (i == DialogInterface.BUTTON_NEGATIVE) {
                lancerFlash();
            }
        }
    }

    /**
     * Map settings and the marker tap listener are applied before chargerIti draws anything, so
     * every marker it adds responds to taps.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.setBuildingsEnabled(false);
            mMap.setOnMarkerClickListener(this);
        }

        chargerIti();
    }

    @Override
    public void scanBeacon() {

    }

    @Override
    public void detectBalise(PointOfInterest poiNearest) {
        // A beacon for the current step acts as arrival: details are revealed and distance
        // tracking stops.
        // Before the map is ready, or on an itinerary without steps, there is no current step.
        if(currentPoi!=null && poiNearest.getNid()==currentPoi.getNid()){
            afficherDetailPoiMasque();
            ecoutePosition = false;
        }
    }

    @Override
    public void notificationBalise(long nidIti, boolean isIti, String telechargement, int progress, long idDrupal) {

    }

    @Override
    public void refreshEtatLieu() {

    }
}
