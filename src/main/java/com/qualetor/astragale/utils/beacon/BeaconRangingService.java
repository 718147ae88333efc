/*
 * Runs a background Kontakt SDK scan for Eddystone beacons and turns the nearest known beacon into
 * notifications and a visited mark. onCreate creates and configures the ProximityManager.
 * onStartCommand posts a foreground notification on Android O and later and connects to the SDK,
 * and scanning begins once the SDK service reports ready. For each batch of updates, every beacon
 * is looked up in the local database as a POI or shop and the strongest match is kept. At most
 * once per TEMPS_NOTIFICATION per beacon, that match informs BeaconManagerMS listeners, posts a
 * notification and records the visit.
 */
package com.qualetor.astragale.utils.beacon;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleEddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleIBeaconListener;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.CommercantActivity;
import com.qualetor.astragale.activity.DetailPOIActivity;
import com.qualetor.astragale.activity.MainActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BeaconRangingService extends Service {

    private static final String TAG = "BEACONS";

    /*
     Bluetooth scan
     */
    private ProximityManager proximityManager;

    /*
        Gestion de la notification
     */
    private long TEMPS_NOTIFICATION = 1000 * 60 * 60;
    /**
     * Maps each beacon unique id to the time of its last notification. The map lives only as long
     * as this service object, so a newly created service notifies again at once.
     */
    private HashMap<String, Date> listeBeaconDetect = new HashMap<>();

    private Context context;

    public BeaconRangingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // Replaces the one-hour default with the time_notif_beacon resource, read as minutes: 30
        // gives 30 * 60 * 1000 = 1,800,000 ms. The product is computed in int, which holds it up
        // to about 35,791 minutes.
        TEMPS_NOTIFICATION = this.getResources().getInteger(R.integer.time_notif_beacon) * 60 * 1000;
        Log.v(TAG, "Create Service beacon");
        KontaktSDK.initialize("YOUR_KONTAKT_API_KEY");

        // The manager exists only from here on, so startBeacon and onDestroy rely on onCreate
        // having run. Only Eddystone frames reach the handling code, through the listener set
        // next.
        proximityManager = ProximityManagerFactory.create(this);

        // Set Eddystone listener
        proximityManager.setEddystoneListener(createEddystoneListener());


        proximityManager.configuration()
                .scanMode(ScanMode.BALANCED) //Change scanning mode
                .scanPeriod(ScanPeriod.RANGING)
                .activityCheckConfiguration(ActivityCheckConfiguration.DISABLED) // Disable activity check
                .forceScanConfiguration(ForceScanConfiguration.DISABLED);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Id is the last four digits of the clock plus one, so it ranges from 1 to 10000:
        // startForeground refuses 0.
        int notificationId = (int) (System.currentTimeMillis() % 10000) + 1;
        NotificationCompat.Builder mBuilder;


        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel has to exist before a builder or startForeground can
        // use its id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Chanel " + getString(R.string.app_name));
            mChannel.enableLights(true);
            mNotifyManager.createNotificationChannel(mChannel);

            // Create builder from the channel we created
            mBuilder = new NotificationCompat.Builder(this, getString(R.string.channel_id));
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        // On Android O and later the service is promoted to the foreground with the notification
        // built above. Older versions run it as a plain started service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(notificationId, mBuilder.build());
        }

        Log.v(TAG, "start command");
        // startBeacon runs on every start request, not only on the first one.
        startBeacon();

        // The Service default decides whether the system restarts this service after killing its
        // process.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "Destroy Service beacon");
        // Setting the field to null after disconnecting means nothing later uses a manager that
        // has already been released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (proximityManager != null) {
                proximityManager.disconnect();
                proximityManager = null;
            }
        }

        super.onDestroy();
    }

    /**
     * Scanning can only start once the SDK's internal service is connected, so startScanning sits
     * inside the ready callback. A failure there is logged and the service keeps running without
     * scanning.
     */
    private void startBeacon() {
        Log.v(TAG, "Start Service beacon");
        proximityManager.connect(new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                Log.v(TAG, "Service ready");
                try {
                    proximityManager.startScanning();
                } catch (Exception e) {
                    Log.e("MS", "erreur bt : " + e);
                }
            }
        });
    }

    private IBeaconListener createIBeaconListener() {
        return new SimpleIBeaconListener() {
            @Override
            public void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region) {
                Log.i(TAG, "IBeacon discovered: " + ibeacon.toString());

            }
        };
    }

    private EddystoneListener createEddystoneListener() {
        return new SimpleEddystoneListener() {
            @Override
            public void onEddystoneDiscovered(IEddystoneDevice eddystone, IEddystoneNamespace namespace) {
                Log.i(TAG, "Eddystone discovered: " + eddystone.toString());

            }

            // Runs once per batch that the SDK reports. Each beacon is matched against the
            // database, the known beacon with the highest RSSI is picked, and the notify, visit
            // and detect steps below apply to that single beacon only.
            @Override
            public void onEddystonesUpdated(List<IEddystoneDevice> eddystones, IEddystoneNamespace namespace) {
                super.onEddystonesUpdated(eddystones, namespace);
                Log.i(TAG, "Eddystone updated: ");


                // Listeners hear of every batch before any matching is done, even a batch with no
                // known beacon.
                BeaconManagerMS.getInstance().scanPoi();

                // -500 is lower than any real RSSI in dBm, so the first known beacon always
                // becomes the nearest. Ties keep the earlier beacon because the test is strictly
                // greater.
                double rssi = -500;

                PointOfInterest poiNearest = null;
                RemoteBluetoothDevice beaconNearest = null;

                for (int i = 0; i < eddystones.size(); i++) {
                    Log.w(TAG, "new beacon >> " + eddystones.get(i).getUniqueId() + "    ,    " + eddystones.get(i).getDistance() + "    ,  batterie >> " + eddystones.get(i).getBatteryPower() + "   , profile > " + eddystones.get(i).getProfile());
                    // A separate BaseDAO is opened and closed for each beacon, and it is closed
                    // before any listener or notification work happens.
                    BaseDAO maBaseSQLite = new BaseDAO(getApplicationContext());
                    maBaseSQLite.open();

                    // Look up a known POI, then a known shop, for this beacon
                    PointOfInterest poi = maBaseSQLite.selectPoiByBeacon(eddystones.get(i).getUniqueId());

                    if (poi == null) {
                        // A beacon registered to both a POI and a shop resolves to the POI.
                        poi = maBaseSQLite.selectCommercantByBeacon(eddystones.get(i).getUniqueId());
                    }
                    maBaseSQLite.close();

                    Log.d(TAG, "beacon rssi >> " + eddystones.get(i).getRssi() + "\n " +
                            "beacon distance >> " + eddystones.get(i).getProximity());


                    // Beacons not found in the database are skipped and never enter
                    // listeBeaconDetect.
                    if (poi == null) {

                    } else {
                        RemoteBluetoothDevice beacon = eddystones.get(i);

                        Log.i(TAG, "new beacon >> " + beacon.getUniqueId());

                        Log.i(TAG, "liste beacon detected >> " + listeBeaconDetect.containsKey(beacon.getUniqueId()));

                        // Keep the known beacon with the strongest signal
                        if (beacon.getRssi() > rssi) {
                            // Example: for known beacons at -80 and then -65, -80 first replaces
                            // -500, then -65 > -80 wins, so the beacon at -65 is reported.
                            rssi = beacon.getRssi();
                            beaconNearest = beacon;
                            poiNearest = poi;

                        }
                    }
                }

                // A batch without any known beacon ends here, with no notification and no
                // detectPoi call.
                if (poiNearest == null) {

                } else {
                    long nid = poiNearest.getNid();
                    boolean isPoi = poiNearest.isPoi();
                    String nom = poiNearest.getName();
                    long uuidPoi = poiNearest.getIdBeaconDrupal();

                    // Only the nearest beacon is rate limited and timed. Other known beacons in
                    // the same batch get no notification and no entry.
                    if (listeBeaconDetect.containsKey(beaconNearest.getUniqueId())) {

                        Date lastBeacon = listeBeaconDetect.get(beaconNearest.getUniqueId());
                        // A repeat needs strictly more than TEMPS_NOTIFICATION since the last
                        // notice. With 60 minutes and a notice at minute 0, a sighting at minute
                        // 30 stays silent, while one at minute 61 notifies and restarts the timer.
                        // Continuous presence therefore gives one notice per period.
                        if (lastBeacon.getTime() + TEMPS_NOTIFICATION < new Date().getTime()) {
                            listeBeaconDetect.put(beaconNearest.getUniqueId(), new Date());

                            int batterie = beaconNearest.getBatteryPower();
                            BeaconManagerMS.getInstance().notificationPoi(nid, isPoi, nom, batterie, uuidPoi);
                            // nid is narrowed to int before the call, so only its low 32 bits
                            // reach the notification id, the request code and the poiNid extra.
                            notificationPoi(nom, (int)nid, isPoi);

                            BaseDAO maBaseSQLite = new BaseDAO(getApplicationContext());
                            // setVisited runs only for a place not yet marked visited in the
                            // loaded object. refreshLieu follows only that write, so listeners
                            // refresh place state only when it changed.
                            if(!poiNearest.isVisited()) {
                                maBaseSQLite.open();
                                maBaseSQLite.setVisited(poiNearest.getNid(), poiNearest.getNidParent(), poiNearest.isPoi());
                                maBaseSQLite.close();
                                BeaconManagerMS.getInstance().refreshLieu();
                            }
                        }

                    } else {
                        // This is the first sighting of the beacon since the service object was
                        // created, so it is notified at once, with the same steps as an expired
                        // timer.
                        listeBeaconDetect.put(beaconNearest.getUniqueId(), new Date());

                        int batterie = beaconNearest.getBatteryPower();
                        BeaconManagerMS.getInstance().notificationPoi(nid, isPoi, nom, batterie, uuidPoi);
                        notificationPoi(nom, (int)nid, isPoi);

                        BaseDAO maBaseSQLite = new BaseDAO(getApplicationContext());
                        if(!poiNearest.isVisited()) {
                            maBaseSQLite.open();
                            maBaseSQLite.setVisited(poiNearest.getNid(), poiNearest.getNidParent(), poiNearest.isPoi());
                            maBaseSQLite.close();
                            BeaconManagerMS.getInstance().refreshLieu();
                        }

                    }

                    // detectPoi goes out for every batch that has a known nearest beacon, even
                    // when the timer held the notification back.
                    BeaconManagerMS.getInstance().detectPoi(poiNearest);
                }


            }


            // A lost beacon keeps its entry in listeBeaconDetect, so leaving and returning within
            // the period does not notify again.
            public void onEddystoneLost(IEddystoneDevice eddystone, IEddystoneNamespace namespace) {
                super.onEddystoneLost(eddystone, namespace);
                Log.i(TAG, "Eddystone lost: " + eddystone.toString());
            }
        };
    }


    /**
     * Starts scanning only when coarse location is granted. Otherwise it logs and returns without
     * asking for the permission.
     */
    private void checkPermissionAndStart() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "PERMISSIONS OK");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startBeacon();
            }
        } else {
            Log.v(TAG, "PERMISSION");
        }

    }


    private void notificationPoi(String nomPoi, long nidPoi, boolean isPoi) {
        // Html.fromHtml turns markup in the stored name into styled text before it fills the
        // immediate_beacon_ligth format string.
        String msg = getString(R.string.immediate_beacon_ligth, Html.fromHtml(nomPoi));

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        // If Android Oreo and above we need chanel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String appName = getString(R.string.app_name);
            String channelDescription = "Chanel " + getString(R.string.app_name);

            // These notices use their own fixed channel id, separate from the channel_id resource
            // used for the foreground notice.
            NotificationChannel mChannel = new NotificationChannel("3000", appName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mNotifyManager.createNotificationChannel(mChannel);
            // Create builder from the channel we created
            mBuilder = new NotificationCompat.Builder(this, "3000");
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        Log.v("TEST", "NOTI");

        // Auto cancel removes the notice when it is tapped. setTimeoutAfter removes it after
        // 60,000 ms on Android O and later, and older versions ignore it.
        mBuilder.setSmallIcon(R.drawable.ic_push)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setTimeoutAfter(60000)
                .setContentText(msg);

        Log.v(TAG, "poi detect >> " + nomPoi + " : " + nidPoi + " : " + isPoi);
        Intent notificationIntent;
        // POIs open the detail screen and shops open the shop screen, both with the id in the
        // poiNid extra.
        if (isPoi) {
            notificationIntent = new Intent(context, DetailPOIActivity.class);
            notificationIntent.putExtra("poiNid", nidPoi);
        } else {
            notificationIntent = new Intent(context, CommercantActivity.class);
            notificationIntent.putExtra("poiNid", nidPoi);
        }

        // Request code per nid: with one shared code, FLAG_UPDATE_CURRENT would give every
        // notification still shown the extras of the latest one.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, (int) nidPoi, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);


        // Request code 0 cannot clash with a per-nid intent whose nid is also 0, because the
        // target class differs and intent identity includes the component.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.addAction(R.drawable.ic_push, getString(R.string.open_app), pi)
         .addAction(R.drawable.ic_push, getString(R.string.read_poi), pendingIntent);

        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the nid, so a new notice for the same place replaces the old one,
        // while notices for different places stack.
        mNotificationManager.notify((int) nidPoi, mBuilder.build());
        Log.v(TAG, "NOTIF PUSH");
    }
}
