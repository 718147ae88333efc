/*
 * Hosts the app's main screens in one container and swaps them from six buttons, each tap building
 * a new fragment. On start it asks for coarse location and, once that is granted, starts location
 * and the beacon ranging service. While resumed it listens to BeaconManagerMS, forwards pin
 * updates to the places fragment only when that fragment is on screen, and sends battery and
 * detection reports for each beacon notification. Fragments call back through gotoPOI,
 * gotoCommercant and gotoProfil. A POI screen that returns an itinerary nid opens the itineraries
 * screen with it.
 */
package com.qualetor.astragale.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.fragment.AccueilFragment;
import com.qualetor.astragale.fragment.BonsPlansFragment;
import com.qualetor.astragale.fragment.FavorisFragment;
import com.qualetor.astragale.fragment.ItinerairesFragment;
import com.qualetor.astragale.fragment.LieuxFragment;
import com.qualetor.astragale.fragment.PhotosFragment;
import com.qualetor.astragale.manager.BatteryBeaconUpdate;
import com.qualetor.astragale.manager.DetectBeaconUpdate;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.astragale.utils.beacon.BeaconListenerMS;
import com.qualetor.astragale.utils.beacon.BeaconManagerMS;
import com.qualetor.astragale.utils.beacon.BeaconRangingService;
import com.qualetor.astragale.utils.location.LocationSingleton;

/**
 * Ecran principal : héberge les six écrans de l'application, lance le service beacon et la
 * localisation, et relaie les évènements beacon vers la carte des lieux et le back office.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AccueilFragment.OnAccueilFragmentListener, LieuxFragment.OnAccueilFragmentListener, BonsPlansFragment.OnBonPlanFragmentListener, BeaconListenerMS {

    // code de retour de DetailPOIActivity (100 est celui de la permission de position)
    private static final int REQUEST_POI = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnAccueil).setOnClickListener(this);
        findViewById(R.id.btnLieux).setOnClickListener(this);
        findViewById(R.id.btnVisites).setOnClickListener(this);
        findViewById(R.id.btnBonsPlans).setOnClickListener(this);
        findViewById(R.id.btnFavoris).setOnClickListener(this);
        findViewById(R.id.btnPhotos).setOnClickListener(this);

        // apres une recreation, le fragment affiche est restaure par le FragmentManager
        if (savedInstanceState == null) {
            afficherFragment(AccueilFragment.newInstance(getString(R.string.main_accueil), "Accueil"));
        }

        // message du push (MyFirebaseMessagingService)
        String push = getIntent().getStringExtra("PUSH");
        // The recreated activity keeps its launch intent, so this dialog shows again after a
        // rotation as long as the PUSH extra is there.
        if (push != null) {
            new AlertDialog.Builder(this)
                    .setMessage(push)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }

        // Runs on every onCreate. When the permission is already granted it starts the services at
        // once; otherwise the answer comes back in onRequestPermissionsResult with code 100.
        checkPermissionAndStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, so beacon callbacks reach this activity only
        // while it is resumed, and the fragment lookups below are only made then.
        BeaconManagerMS.getInstance().addListener(this);
        // Called on every resume, including the return from DetailPOIActivity or
        // CommercantActivity.
        LevelUp.getInstance().afficherLevelUpDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BeaconManagerMS.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccueil:
                afficherFragment(AccueilFragment.newInstance(getString(R.string.main_accueil), "Accueil"));
                break;
            case R.id.btnLieux:
                afficherFragment(LieuxFragment.newInstance(getString(R.string.lieux), "Lieux"));
                break;
            case R.id.btnVisites:
                // 0 is passed as the itinerary nid here. onActivityResult passes the chosen
                // nid_iti in the same slot.
                afficherFragment(ItinerairesFragment.newInstance(getString(R.string.visites), "Visites", 0));
                break;
            case R.id.btnBonsPlans:
                afficherFragment(BonsPlansFragment.newInstance(getString(R.string.main_bons_plans), "Bons plans"));
                break;
            case R.id.btnFavoris:
                // Favourites go through gotoProfil, so fragments that call gotoProfil land on the
                // same screen.
                gotoProfil();
                break;
            case R.id.btnPhotos:
                afficherFragment(PhotosFragment.newInstance(getString(R.string.main_photos), "Photos"));
                break;
        }
    }

    private void afficherFragment(Fragment fragment) {
        // replace() runs without addToBackStack, so the back key leaves the activity instead of
        // returning to the previous tab. commit() takes effect later, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * L'écran des lieux s'il est celui affiché, sinon null.
     */
    private LieuxFragment lieuxAffiche() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // isVisible() also drops a places fragment that is added but not shown yet. Callers then
        // ignore the beacon event.
        return fragment instanceof LieuxFragment && fragment.isVisible() ? (LieuxFragment) fragment : null;
    }

    /**
     * Vérifier la permission
     */
    private void checkPermissionAndStart() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {
            startLocalisationEtBeacon();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the prompt is cancelled, takes the else branch. A grant
        // only acts for code 100.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (100 == requestCode) {
                startLocalisationEtBeacon();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.container), getString(R.string.autoriserPosition), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    private void startLocalisationEtBeacon() {
        LocationSingleton.getInstance().startLocalisation(this);
        // le service appelle startForeground a partir d'Android O
        Intent service = new Intent(this, BeaconRangingService.class);
        // startForegroundService is the API 26+ call, and older devices use startService. Starting
        // an already running service calls onStartCommand again rather than making a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    @Override
    public void gotoPOI(long nid) {
        Intent i = new Intent(this, DetailPOIActivity.class);
        i.putExtra(DetailPOIActivity.POI_NID, nid);
        // Started for a result under REQUEST_POI so that onActivityResult can spot an itinerary
        // choice.
        startActivityForResult(i, REQUEST_POI);
    }

    @Override
    public void gotoCommercant(long nid) {
        Intent i = new Intent(this, CommercantActivity.class);
        // The poiNid key must match the one CommercantActivity reads, where a missing extra
        // becomes 0.
        i.putExtra("poiNid", nid);
        startActivity(i);
    }

    @Override
    public void gotoProfil() {
        afficherFragment(FavorisFragment.newInstance(getString(R.string.main_favoris), "Favoris"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // DetailPOIActivity renvoie nid_iti quand un itineraire lie a ete choisi
        if (requestCode == REQUEST_POI && resultCode == RESULT_OK && intent != null && intent.hasExtra("nid_iti")) {
            // hasExtra was already checked, so the 0 default is never used.
            afficherFragment(ItinerairesFragment.newInstance(getString(R.string.visites), "Visites", intent.getLongExtra("nid_iti", 0)));
        }
    }

    @Override
    public void scanBeacon() {
        LieuxFragment lieux = lieuxAffiche();
        if (lieux != null) {
            // When a scan is reported, all selected pins are cleared, but only if the places
            // screen is shown.
            lieux.cleanAllPinSelected();
        }
    }

    @Override
    public void detectBalise(PointOfInterest poiNearest) {
        LieuxFragment lieux = lieuxAffiche();
        if (lieux != null) {
            // Selects the pin of the nearest POI. Nothing happens on other screens, and the event
            // is not kept for later.
            lieux.selectPin(poiNearest);
        }
    }

    @Override
    public void notificationBalise(long nid, boolean isPoi, String nom, int batterie, long idBeaconDrupal) {
        // la batterie est enregistree sous l'id Drupal, la cle que sendBeaconBatteryBO recherche
        BatteryBeaconUpdate.getInstance().saveBeaconBattery(this, String.valueOf(idBeaconDrupal), batterie);
        // The battery is saved before the send, so the stored reading exists when
        // sendBeaconBatteryBO runs. The detection report carries the current time in milliseconds
        // and the same Drupal id as a string.
        BatteryBeaconUpdate.getInstance().sendBeaconBatteryBO(this);
        DetectBeaconUpdate.getInstance().sendBeaconDetectBO(this, nid, System.currentTimeMillis(), String.valueOf(idBeaconDrupal));
    }

    @Override
    public void refreshEtatLieu() {
        LieuxFragment lieux = lieuxAffiche();
        if (lieux != null) {
            // Only the places screen, when it is shown, is told to refresh its visited state.
            lieux.etatVisitedChanged();
        }
    }
}
