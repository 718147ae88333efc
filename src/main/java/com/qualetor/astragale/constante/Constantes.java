package com.qualetor.astragale.constante;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the app's files and addresses of the back office.
 */
public class Constantes {

    /**
     * The app's folder on external storage, <external storage>/Android/data/<package>/, ending
     * with '/'. Its parents are created here, so callers can create it with a single mkdir().
     */
    public static String PATH_DIR(Context c) {
        File dossier = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + c.getPackageName() + "/");
        dossier.getParentFile().mkdirs();
        return dossier.getPath() + "/";
    }

    /**
     * The folder of the user's photos. Photos are saved as PATH_DIR + name, so this is the same
     * folder.
     */
    public static String PATH_DIR_PHOTO(Context c) {
        return PATH_DIR(c);
    }

    /**
     * Addresses of the back office, built from R.string.back_office_url (ending with '/').
     */
    public static class FluxBackOffice {

        // Archive of all the data, media included
        public static String ZIP_DATA_FULL(String url, String lang) {
            return url + "api/zip/full?lang=" + lang;
        }

        // Same data without the heavy media
        public static String ZIP_DATA_LIGHT(String url, String lang) {
            return url + "api/zip/light?lang=" + lang;
        }

        // Reports a beacon detection
        public static String DETECT_BEACON(String url, String idPoi, String temps, String uuidDrupal) {
            return url + "api/beacon/detect?nid=" + idPoi + "&temps=" + temps + "&beacon=" + uuidDrupal;
        }

        // Reports a beacon's battery level
        public static String UPDATE_BEACON(String url, String idBeacon, String value) {
            return url + "api/beacon/battery?beacon=" + idBeacon + "&value=" + value;
        }
    }
}
