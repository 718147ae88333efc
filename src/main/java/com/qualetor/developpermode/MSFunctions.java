/*
 * Collects static device helpers: connectivity, Bluetooth and location checks, memory, storage and
 * screen metrics, dp/px conversion, stream copying, a temporary file path, and two user-facing
 * flows. mailForBug pulls the connectivity, memory, storage, Bluetooth and location helpers
 * together into a bug-report email. incitationNote keeps a launch counter and a prompt state in
 * shared preferences to decide when to ask for a rating. The methods hold no state of their own;
 * persistent state lives in the preferences file and keys the caller passes in.
 */
package com.qualetor.developpermode;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;
import java.util.TimeZone;

public class MSFunctions {

    /**
     * Distinct codes returned by isConnectionAvailable; mailForBug compares against them to pick
     * its connectivity label.
     */
    public static final int CONNECTION_OFF = 21;
    public static final int CONNECTION_3G = 22;
    public static final int CONNECTION_WIFI = 23;

    /**
     * Reads the stream line by line and joins the lines with no separator, because readLine drops
     * line endings: "a\nb" becomes "ab". Bytes are decoded with the platform default charset, and
     * the stream is closed only after the whole read succeeds.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Returns false both when Bluetooth is off and when getDefaultAdapter reports no adapter at
     * all.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) { //no bluetooth
            return false;
        }
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * True if either the GPS or the network provider is on. Each provider is queried in its own
     * try block, so an exception from one is printed and treated as disabled without stopping the
     * other check.
     */
    public static boolean isLocationEnabled(Context c) {
        LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Returns the default locale's language code, for example "fr" for French.
     */
    public static String getLangueCurrent() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Wi-Fi is checked before mobile, so a device connected to both reports CONNECTION_WIFI.
     */
    public static int isConnectionAvailable(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A device without Wi-Fi or without a mobile radio has no NetworkInfo for it.
        if (mWifi != null && mWifi.isConnected()) {
            return CONNECTION_WIFI;
        }else if(mMobile != null && mMobile.isConnected()) {
            return CONNECTION_3G;
        } else {
            return CONNECTION_OFF;
        }
    }

    /**
     * Unlike isConnectionAvailable, this looks only at the active network; having no active
     * network yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Envoie un mail afin de reporter un bug
     *
     * @param c       context
     * @param version version de l'application
     */
    public static void mailForBug(Context c, final String version, final String nomApp, final String IdAmazon, final String IdIOSNotif, final boolean locationKO,final boolean scanKO,final boolean bleKO) {

        // Model, SDK level and release name come from Build; language and country come from the
        // context's configuration locale, in display form rather than as codes.
        final String modele = android.os.Build.MODEL;
        final String sdk = String.valueOf(android.os.Build.VERSION.SDK_INT);
        final String release = android.os.Build.VERSION.RELEASE;

        final Locale locale = c.getResources().getConfiguration().locale;

        final String langue = locale.getDisplayLanguage();
        final String pays = locale.getDisplayCountry();

        final TimeZone tz = TimeZone.getDefault();

        // Short, non-daylight name of the default time zone, such as "CET", sent together with its
        // identifier, such as "Europe/Paris".
        final String fuseau = tz.getDisplayName(false, TimeZone.SHORT);
        final String fuseauId = tz.getID();

        // Each branch queries isConnectionAvailable again; the "Inconnu" default stays only if
        // none of the three results matches the constant it is compared with.
        String typeConnectivity = "Inconnu";
        if (MSFunctions.isConnectionAvailable(c) == MSFunctions.CONNECTION_OFF)
            typeConnectivity = "OFF";
        else if (MSFunctions.isConnectionAvailable(c) == MSFunctions.CONNECTION_3G)
            typeConnectivity = "3G";
        else if (MSFunctions.isConnectionAvailable(c) == MSFunctions.CONNECTION_WIFI)
            typeConnectivity = "Wi-fi";

        // Total memory is in megabytes from /proc/meminfo, or -1 if that file cannot be read; free
        // memory is in megabytes from ActivityManager.
        final long memTotal = MSFunctions.getTotalMemory();
        final long memLibre = MSFunctions.getAvailableMemory(c);

        final String espaceLibre = getFreeSpace(c);

        // The twenty values fill the placeholders of R.string.body_mail_bug in this exact order,
        // so adding or reordering a field means changing the string resource to match; booleans
        // are passed as "true" or "false".
        String body = c.getString(R.string.body_mail_bug, nomApp, version, modele, sdk, release, typeConnectivity, String.valueOf(memTotal), String.valueOf(memLibre), langue, pays, fuseau, fuseauId, espaceLibre, IdAmazon, IdIOSNotif, String.valueOf(isBluetoothEnabled()), String.valueOf(isLocationEnabled(c)), String.valueOf(locationKO), String.valueOf(scanKO), String.valueOf(bleKO));
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type asks for apps that handle email messages, and
        // FLAG_ACTIVITY_NEW_TASK lets the send screen start even when c is not an Activity.
        emailIntent.setType("message/rfc822");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[" + nomApp + "] Signaler un problème");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"bugs@acme.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        c.startActivity(emailIntent);
    }

    /**
     * Retourne le type de connexion réseau
     *
     * @param context context
     * @return type do connexion réseau
     */
    public static String getBearer(Context context) {
        // Maps the active network's legacy type constant to a label; no active network, or a type
        // not listed, gives "Inconnu".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return "Inconnu";
        }

        switch (activeNetworkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            case ConnectivityManager.TYPE_WIFI:
                return "Wi-fi";
            case ConnectivityManager.TYPE_MOBILE_MMS:
                return "MMS-specific Mobile";
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "SUPL-specific Mobile";
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return "DUN-specific Mobile";
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "High Priority Mobile";
            case ConnectivityManager.TYPE_WIMAX:
                return "WiMAX";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "Bluetooth";
            case ConnectivityManager.TYPE_DUMMY:
                return "Dummy";
            case ConnectivityManager.TYPE_ETHERNET:
                return "Ethernet";
            default:
                return "Inconnu";
        }
    }

    public static String getFreeSpace(Context c) {
        // Measures free space on the data partition.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000
        // free blocks is 4,096,000,000, past the int range.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        // formatFileSize turns the byte count into a readable string with a unit, so the result is
        // meant for display, not arithmetic.
        return Formatter.formatFileSize(c, bytesAvailable);
    }

    public static long getAvailableMemory(Context c) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        // availMem is in bytes; dividing by 1,048,576 gives whole megabytes, so 2,147,483,648
        // bytes becomes 2048.
        return memInfo.availMem / (1024 * 1024);
    }

    /**
     * Retourne la mémoire totale de l'appareil
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine;
        String[] fields;
        long initial_memory = -1;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            // The first line carries the total, e.g. "MemTotal: 3854000 kB", which splits on
            // whitespace into ["MemTotal:", "3854000", "kB"].
            firstLine = bufferedReader.readLine();

            fields = firstLine.split("\\s+");
            for (String num : fields) {
                // Logs each field at info level, using the whole first line as the tag.
                Log.i(firstLine, num + "\t");
            }

            // The kilobyte count is multiplied by 1024 as a long to get bytes, then divided by
            // 1,048,576: 3854000 kB gives 3,946,496,000 bytes and 3763 MB.
            initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;
            bufferedReader.close();
            return initial_memory / (1024 * 1024);
        } catch (IOException e) {
            // Only an IOException while opening or reading the file maps to -1.
            return -1;
        }
    }

    /**
     * Retourne la taille en DP par rapport aux PX
     *
     * @param px      --> Valeur en PX à convertir en DP
     * @param context --> Context
     */
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so the divisor is the screen's scale factor: at 480 dpi it
        // is 3.0 and 90 px rounds to 30 dp.
        int dp = Math.round(px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Retourne la taille en PX par rapport aux DP
     *
     * @param dp  --> Valeur en DP à convertir en PX
     * @param context --> Context
     */
    public static int convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp: at 420 dpi the factor is 2.625, so 16 dp becomes 42 px.
        int px = Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static int getWidthScreen(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeightScreen(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static void incitationNote(final Context context, final String pref_name, final String nbOuverture_lastQuery, final String state_incitation_note, String incitationText, String jyVaisText, String plusTardText, String jamaisText, final String appGoogle) {

        //On compte le nombre d'ouverture
        SharedPreferences prefs = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        int nb_ouverture = prefs.getInt(nbOuverture_lastQuery, 0);
        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        // Each call first increments and commits the open counter; commit writes synchronously, so
        // the re-read from the same preferences file below sees the new value.
        mPrefsEditor.putInt(nbOuverture_lastQuery, ++nb_ouverture);
        mPrefsEditor.commit();

        //On récupère le nombre de fois qu'on a ouvert l'app
        SharedPreferences nbFoisOpen = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        // State values: 0 never answered, 1 accepted, 2 postponed, 3 refused; only 0 and 2 allow
        // the prompt.
        int state_note = nbFoisOpen.getInt(state_incitation_note, 0);
        int nb_ouverture_lastQuery = nbFoisOpen.getInt(nbOuverture_lastQuery, 0);

        // The count is read after the increment, so starting from an empty file the dialog first
        // appears on the fifth call (count 5 > 4).
        if ((state_note == 0 || state_note == 2) && nb_ouverture_lastQuery > 4) {
            final AlertDialog.Builder build = new AlertDialog.Builder(context);

            build.setMessage(incitationText)
                    .setPositiveButton(jyVaisText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor mPrefsEditor = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
                            // Accepting stores state 1, which blocks all later prompts, then opens
                            // appGoogle as a URI with ACTION_VIEW.
                            mPrefsEditor.putInt(state_incitation_note, 1);
                            mPrefsEditor.commit();

                            final Intent launchBrowser = new Intent();
                            launchBrowser.setAction(Intent.ACTION_VIEW);
                            launchBrowser.setData(Uri.parse(appGoogle));
                            context.startActivity(launchBrowser);
                        }
                    })
                    .setNeutralButton(plusTardText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor mPrefsEditor = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
                            // Postponing stores state 2 and resets the counter, so the prompt
                            // returns after five more calls.
                            mPrefsEditor.putInt(state_incitation_note, 2);
                            mPrefsEditor.putInt(nbOuverture_lastQuery, 0);
                            mPrefsEditor.commit();
                        }
                    })
                    .setNegativeButton(jamaisText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor mPrefsEditor = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
                            // Refusing stores state 3, which the check above excludes from then
                            // on.
                            mPrefsEditor.putInt(state_incitation_note, 3);
                            mPrefsEditor.commit();
                        }
                    });

            AlertDialog alert = build.create();
            alert.show();
        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read; the
     * caller owns closing both streams.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns image.tmp inside a folder named after the package on external storage, creating the
     * folder if absent; the file itself is not created here.
     */
    public static File getTempFile(Context c) {
        File file;
        File sdDirectory = new File(Environment.getExternalStorageDirectory(), c.getPackageName() + "");
        if (!sdDirectory.exists()) {
            sdDirectory.mkdir();
        }

        file = new File(sdDirectory, "image.tmp");
        return file;
    }

    /**
     * Resolves the same path as getTempFile, which may create the folder, and deletes the file
     * only if it exists.
     */
    public static void deleteTempFile(Context c) {
        File file = getTempFile(c);

        if (file.exists()) {
            file.delete();
        }
    }
}
