/*
 * Reports a beacon detection to the back office with one HTTP GET sent off the main thread. The
 * single shared instance checks connectivity, then starts an AsyncTask whose three string
 * parameters are, in order, the POI id, the time value and uuidDrupal. doInBackground builds the
 * request address from the back_office_url resource and reads the whole response only to log it.
 */
package com.qualetor.astragale.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.developpermode.MSFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DetectBeaconUpdate {

    private static DetectBeaconUpdate ourInstance = new DetectBeaconUpdate();

    public static DetectBeaconUpdate getInstance() {
        return ourInstance;
    }

    private DetectBeaconUpdate() {
    }

    /**
     * When isNetworkAvailable returns false nothing is sent and no error is reported. The long
     * arguments are turned into strings because the task takes only String parameters.
     */
    public void sendBeaconDetectBO(Context c, long idPoi, long temps, String uuidDrupal) {
        if(MSFunctions.isNetworkAvailable(c)) {
            SendDetectBOAsync async = new SendDetectBOAsync(c);
            async.execute(String.valueOf(idPoi), String.valueOf(temps), uuidDrupal);
        }
    }


    private class SendDetectBOAsync extends AsyncTask<String, Integer, String> {

        private Context c;

        SendDetectBOAsync(Context c) {
            this.c = c;
        }

        /**
         * Returns the POI id string on success and null when building the URL or reading the
         * response throws. onPostExecute only hands the result to the superclass.
         */
        protected String doInBackground(String... datas) {
            String idPoi = datas[0];
            String temps = datas[1];
            String uuidDrupal = datas[2];

            HttpURLConnection urlConnection = null;
            StringBuffer result = null;
            try {
                String adresse = Constantes.FluxBackOffice.DETECT_BEACON(c.getString(R.string.back_office_url), idPoi, temps, uuidDrupal);
                URL url = new URL(adresse);

                urlConnection = (HttpURLConnection) url.openConnection();

                // getInputStream sends the request. The body is then read line by line into
                // result, with line breaks dropped, for the log below.
                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                result = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }

                Log.v("WS", "response beacon >> " + result.toString());
            }catch (MalformedURLException e) {
                Log.e("WS", "malformetexception >> " + e);
                return null;
            } catch (IOException e) {
                Log.e("WS", "malformetexception >> " + e);
                return null;
            } finally {
                // The connection is released on every path, including the early null returns from
                // the catch blocks.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return idPoi;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
