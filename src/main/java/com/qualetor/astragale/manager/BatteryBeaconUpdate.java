package com.qualetor.astragale.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.developpermode.MSFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Cette Classe sert de gestionaire de mise a jour de la batterie d'un beacon (singleton). Elle permet de stocker en local
 * le niveau de batterie des beacons et de l'envoyer au back office.
 */
public class BatteryBeaconUpdate {


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BatteryBeaconUpdate ourInstance = new BatteryBeaconUpdate();

    public static BatteryBeaconUpdate getInstance() {
        return ourInstance;
    }

    private BatteryBeaconUpdate() {
    }

    /**
     * *** save values in local memory ***
     * @param c
     * @param idBeacon
     * @param valueBeacon
     */
    public void saveBeaconBattery(Context c, String idBeacon, int valueBeacon) {
        Log.d("WS", "save BATERY");
        // Préférence pour les local values
        SharedPreferences settings = c.getSharedPreferences(c.getString(R.string.pref_beacon), Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTentative = settings.edit();

        // One key per beacon id, so saving again keeps only the latest level.
        editorTentative.putInt(idBeacon, valueBeacon);
        editorTentative.commit();
    }

    /**
     * remove the locally stored battery value
     * @param c
     * @param idBeacon
     */
    public void removeBeaconBattery(Context c, String idBeacon) {
        Log.d("WS", "remove BATERY");
        // Status Beacon
        SharedPreferences settings = c.getSharedPreferences(c.getString(R.string.pref_beacon), Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTentative = settings.edit();

        editorTentative.remove(idBeacon);
        editorTentative.commit();
    }

    /**
     * Interroge la base de donnee, recupere une list de Beacon et envoie leur niveau de batterie au back office
     * @param c
     */
    public void sendBeaconBatteryBO(Context c) {
        // When offline, nothing is sent and every stored value stays in place for a later call.
        Log.d("WS", "SEND BATERY");
        // Si on est pas connecte
        if (!MSFunctions.isNetworkAvailable(c))
            return;
        // On recupere la liste des beacon en base
        BaseDAO bddAdd =  new BaseDAO(c);
        bddAdd.open();
        List<String> lstBeacon = bddAdd.selectListBeacon();
        bddAdd.close();

        // Status Beacon
        SharedPreferences settings = c.getSharedPreferences(c.getString(R.string.pref_beacon), Context.MODE_PRIVATE);

        // One AsyncTask is started per beacon. The removal in onPostExecute runs later on the main
        // thread, and only if the stored value is still the one sent, so a new value saved in
        // between for the same id is kept.
        for (String idBeacon : lstBeacon) {

            // Only beacons listed in the database and holding a stored value are sent. Stored
            // values for beacons missing from the database are neither sent nor removed here.
            if (settings.contains(idBeacon)) {
                // The default of 100 is never returned, because contains() was checked just above.
                int nbrValueBeacon = settings.getInt(idBeacon, 100 );

                Log.d("WS", "SEND BATERY " + idBeacon + "  value > " + nbrValueBeacon);
                // Mise a jour du beacon
                new SendBatteryBOAsync(c).execute(idBeacon, String.valueOf(nbrValueBeacon));

            }


        }


    }

    private class SendBatteryBOAsync extends AsyncTask<String, Integer, String> {

        private Context c;
        private String valueStatus;

        SendBatteryBOAsync(Context c) {
            this.c = c;
        }

        @Override
        protected String doInBackground(String... param) {

            String idBeacon = param[0];
            valueStatus = param[1];

            HttpURLConnection urlConnection = null;
            try {

                // Preparation du get de la requette WS
                URL url = new URL(Constantes.FluxBackOffice.UPDATE_BEACON(c.getString(R.string.back_office_url), idBeacon, valueStatus));
                // getInputStream() throws IOException when the server answers with an HTTP error
                // status. Only a readable response body counts as success, and its content is just
                // logged.
                urlConnection = (HttpURLConnection) url.openConnection();

                // Lecture des responses
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuffer sb = new StringBuffer();
                String l;
                while ((l = reader.readLine()) != null) {
                    sb.append(l);
                }
                Log.v("WS","response beacon >> "+ sb.toString());

                // Retour de l'appel WS
                return idBeacon;

            } catch (MalformedURLException e) {
                Log.e("WS", "malformetexception >> "+ e);
                return null;
            } catch (IOException e) {
                Log.e("WS", "malformetexception >> "+ e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }


        @Override
        protected void onPostExecute(String idBeacon) {
            super.onPostExecute(idBeacon);

            // A null result means the request failed. The stored value is then kept and sent again
            // on the next sendBeaconBatteryBO call.
            if (idBeacon == null)
                return;
            // On supprime la mise a jour du beacon, sauf si une valeur plus recente a ete stockee
            // entre-temps : elle reste pour le prochain envoi.
            SharedPreferences settings = c.getSharedPreferences(c.getString(R.string.pref_beacon), Context.MODE_PRIVATE);
            if (String.valueOf(settings.getInt(idBeacon, -1)).equals(valueStatus))
                removeBeaconBattery(c, idBeacon);
        }
    }




}
