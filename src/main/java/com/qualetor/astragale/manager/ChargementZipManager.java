/*
 * Downloads a zip of back-office data, unpacks it into a waiting folder, copies its media into the
 * app's folders, parses its JSON feeds into model lists and writes those lists to the local
 * database. A single shared instance holds the paths and URL that chargerDonnees sets, and the
 * inner AsyncTask reads them afterwards, so that call must come first. The loading flag blocks a
 * second start until the running task finishes. Progress and outcome reach screens through
 * registered ZipChargementListener callbacks, and the task's result code is 0 on success and -1 on
 * any failure.
 */
package com.qualetor.astragale.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.Configuration;
import com.qualetor.astragale.BDD.object.IsPoiOfIti;
import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.BDD.object.POITab;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.BDD.object.Produit;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.utils.parsing.BonPlanParsage;
import com.qualetor.astragale.utils.parsing.CommerceParsage;
import com.qualetor.astragale.utils.parsing.ItiParsage;
import com.qualetor.astragale.utils.parsing.LieuxParsage;
import com.qualetor.astragale.utils.parsing.MSParsing;
import com.qualetor.astragale.utils.parsing.ProduitParsage;
import com.qualetor.developpermode.MSFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONArray;
import org.json.JSONException;

public class ChargementZipManager {
    private static final String TAG = "AC_ZIP";
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it, so every screen shares the same paths, flag and listeners.
     */
    private static ChargementZipManager ourInstance = new ChargementZipManager();
    /**
     * Set true in onPreExecute and cleared as the very last step of onPostExecute; chargerDonnees
     * does nothing while it is true.
     */
    private boolean loading = false;
    /**
     * File that receives the downloaded bytes, placed inside the waiting folder so the final
     * cleanup removes it too.
     */
    private File cheminZip;
    /**
     * Extraction root; every zip entry must resolve inside it, and the media and JSON paths below
     * are read relative to it.
     */
    private String destination = "";
    /**
     * Waiting folder holding both the zip and its extracted tree; doInBackground deletes it
     * recursively after the parsing stage, whether that stage passes or fails.
     */
    private String cheminAttente = "";
    /**
     * Final media folders for audio, photos, videos, 360 views and plans; files copied there
     * outlive the waiting folder's deletion.
     */
    private String cheminAudio = "";
    private String cheminPhotos = "";
    private String cheminVideo = "";
    private String cheminVue = "";
    private String cheminPlan = "";

    /**
     * Feed URL picked by chargerDonnees from the full flag, read by doInBackground.
     */
    private String urlString = "";

    /**
     * Listeners are notified from two threads. updateMax and updateDownload run on the background
     * thread, and the other callbacks run on the UI thread. Each loop walks a snapshot of the list,
     * so a screen may add or remove itself meanwhile.
     */
    private final Collection<ZipChargementListener> listeners = new CopyOnWriteArrayList<>();


    private ChargementZipManager() {

    }

    /**
     * Prepares folders and the feed URL, then starts a new background task; it returns at once and
     * is ignored while a load runs. AsyncTask.execute must be called on the UI thread, so this
     * method must be too. The Context goes to the task, which later opens the database with it.
     */
    public void chargerDonnees(Context c, boolean full) {
        if (!loading) {
            // The base data folder must exist before the waiting folder below it can be made,
            // since mkdir creates only the last level.
            File file = new File(Constantes.PATH_DIR(c));
            if (!file.isDirectory()) {
                Log.v(TAG, " dossier existe pas");
                boolean isMkdir = file.mkdir();
                Log.v(TAG, " creation dosier >> " + Constantes.PATH_DIR(c) + " : " + isMkdir);

            } else {
                Log.v(TAG, " dossier existe !!");
            }

            // All paths are rebuilt from PATH_DIR(c) on each start, before the task reads them.
            cheminZip = new File(Constantes.PATH_DIR(c) + "/zip_attente/", "data.zip");
            destination = Constantes.PATH_DIR(c) + "/zip_attente/data";
            cheminAttente = Constantes.PATH_DIR(c) + "/zip_attente";
            cheminAudio = Constantes.PATH_DIR(c) + "audio";
            cheminPhotos = Constantes.PATH_DIR(c) + "photo";
            cheminPlan = Constantes.PATH_DIR(c) + "plan";
            cheminVideo = Constantes.PATH_DIR(c) + "video";
            cheminVue = Constantes.PATH_DIR(c) + "vue360";


            File dirAttente = new File(cheminAttente);
            // mkdir also returns false when the folder already exists, so the warning alone does
            // not mean failure; the following log reports whether it really exists.
            boolean attente = dirAttente.mkdir();
            if (!attente) {
                Log.w(TAG, "directory not created");
            } else {
                Log.w(TAG, "directory attente created !!");
            }
            Log.w(TAG, "directory attente ("+cheminAttente+"): " + dirAttente.exists());




            // full selects the complete data zip, otherwise the light one; both use the
            // back-office base URL resource and the current language.
            if (full) {
                urlString = Constantes.FluxBackOffice.ZIP_DATA_FULL(c.getString(R.string.back_office_url), MSFunctions.getLangueCurrent());
            } else {
                urlString = Constantes.FluxBackOffice.ZIP_DATA_LIGHT(c.getString(R.string.back_office_url), MSFunctions.getLangueCurrent());
            }
            // A fresh task is built each time because an AsyncTask instance can be executed only
            // once.
            new ChargementAsync().execute(c);
        }
    }


    public static ChargementZipManager getInstance() {
        return ourInstance;
    }

    /**
     * Copies only the regular files found directly in pathFrom into pathTo, flat, without entering
     * subfolders, which is why the Vues loop calls it once per subfolder. A missing source folder
     * returns quietly, and the target folder is not created here. A file that fails to copy is
     * logged and skipped, and the rest still go.
     */
    private void copyFile(String pathFrom, String pathTo) {
        String assetFileName;

        File dir = new File(pathFrom);
        if (!dir.exists())
            return;
        File[] assetNames = dir.listFiles();

        Log.d(TAG, "copy from zip >> " + pathFrom + " (" + assetNames.length + ")");
        for (int i = 0; i < assetNames.length; i++) {

            assetFileName = assetNames[i].getName();
            Log.d(TAG, "FileName:" + assetFileName);
            if (assetNames[i].isFile()) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    File toPathFile = new File(pathTo, assetFileName);


                    // FileOutputStream truncates any file of the same name, so a newer zip
                    // replaces earlier media with the same name.
                    out = new FileOutputStream(toPathFile);
                    in = new FileInputStream(assetNames[i]);

                    MSFunctions.copyFile(in, out);

                } catch (IOException e) {
                    Log.e(TAG, "Failed to copy asset file: " + assetFileName, e);
                } finally {
                    // Each stream is closed in its own try so a failure closing one still lets the
                    // other close.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
            }
        }
    }


    /**
     * Lists are filled on the worker thread in doInBackground and read on the UI thread in
     * onPostExecute. listeTab, listeButton and listeAssoItiPois have no feed file of their own;
     * the POI and itinerary parse methods fill them as a side effect.
     */
    private class ChargementAsync extends AsyncTask<Context, Integer, Integer> {
        private List<PointOfInterest> listePOIs = new ArrayList<>();
        private List<POITab> listeTab = new ArrayList<>();
        private List<POIButton> listeButton = new ArrayList<>();
        private List<Itinary> listeItis = new ArrayList<>();
        private List<IsPoiOfIti> listeAssoItiPois = new ArrayList<>();
        private List<Question> listeQuestions = new ArrayList<>();
        private List<Commercant> listeCommercants = new ArrayList<>();
        private List<BonPlan> listeBonPlen = new ArrayList<>();
        private List<Produit> listeProduits = new ArrayList<>();

        /**
         * Byte count of the last chunk read in the download loop; -1 ends the loop.
         */
        int count;

        /**
         * Kept from doInBackground so onPostExecute can open the database with it.
         */
        Context c;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            preExecute();
        }

        @Override
        protected Integer doInBackground(Context... params) {
            c = params[0];

            URL url = null;
            try {
                Log.d("WS", "url : " + urlString);
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return -1;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }

            try {
                // getContentLength gives -1 when the server sends no length, and integer division
                // then makes the maximum 0.
                int tailleContenu = connection.getContentLength();
                long total = 0;
                // Sizes are reported in thousands of bytes: a 2,500,000-byte body gives a maximum
                // of 2500.
                updateMax(tailleContenu / 1000);

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(connection.getInputStream());

                // Output stream to write file
                OutputStream output = new FileOutputStream(cheminZip);

                // Bytes are moved in chunks of 1024; each chunk is written and then reported.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);

                    // Running total in thousands of bytes, truncated: after 153,600 bytes
                    // listeners receive 153.
                    final int koTelecharges = (int) (total / 1000);
                    updateDownload(koTelecharges);
                    Log.v(TAG, "zip percent : " + koTelecharges);

                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } finally {
                // The connection is released on both the success and the IOException path.
                connection.disconnect();
            }

            try {
                ZipFile zipFile = new ZipFile(cheminZip);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword("");
                }
                // Every entry is checked before anything is extracted, so one bad name such as
                // "../x" fails the whole zip with -1 and writes no file.
                for (Object o : zipFile.getFileHeaders()) {
                    FileHeader header = (FileHeader) o;
                    if (!estDansDestination(header.getFileName())) {
                        throw new ZipException("invalid entry: " + header.getFileName());
                    }
                }
                zipFile.extractAll(destination);

            } catch (ZipException e) {
                Log.e(TAG, "exception dezip >> " + e);
                return -1;
            } catch (IOException e) {
                Log.e(TAG, "exception dezip >> " + e);
                return -1;
            }
            Log.e(TAG, "dezipOK >> ");

            // Zip subfolders map to the media folders: Audio, Photos, Plan/Android and Videos.
            copyFile(destination + "/Audio", cheminAudio);
            copyFile(destination + "/Photos", cheminPhotos);
            copyFile(destination + "/Plan/Android", cheminPlan);
            copyFile(destination + "/Videos", cheminVideo);

            // Each child of Vues is taken as one view folder; its top-level files and its cubic,
            // media/photos and thumbs subfolders are merged into shared vue360 targets, so
            // same-named files from two views overwrite each other, the later one winning.
            File dossierVues = new File(destination + "/Vues");

            if (dossierVues.exists()) {
                File[] assetVues = dossierVues.listFiles();

                String assetFileName;
                for (int i = 0; i < assetVues.length; i++) {
                    assetFileName = assetVues[i].getName();
                    copyFile(destination + "/Vues/" + assetFileName, cheminVue);
                    copyFile(destination + "/Vues/" + assetFileName + "/cubic", cheminVue + "/cubic");
                    copyFile(destination + "/Vues/" + assetFileName + "/media/photos", cheminVue + "/media/photos");
                    copyFile(destination + "/Vues/" + assetFileName + "/thumbs", cheminVue + "/thumbs");
                }

            }

            try {
                // Places come first in listePOIs, and the POIs from poi_api.json are appended
                // after them.
                File f = new File(destination + "/lieux_api.json");
                InputStream lieu_in = new BufferedInputStream(new FileInputStream(f));


                int size = lieu_in.available();
                byte[] buffer = new byte[size];
                lieu_in.read(buffer);
                lieu_in.close();

                // The whole file is decoded as UTF-8 and must hold one JSON array; any exception,
                // including a missing file, is caught below.
                String lieux_entree = new String(buffer, "UTF-8");
                JSONArray lieux_json_array = new JSONArray(lieux_entree);
                Log.d(TAG, "LIEUX >> " + lieux_entree);

                List<PointOfInterest> lieux = parseJSONReceivedLieux(lieux_json_array);
                listePOIs.addAll(lieux);
            } catch (Exception e) {
                // Removes the zip and extracted tree before reporting failure.
                deleteDir(new File(cheminAttente));
                Log.e(TAG, "exception lieu >> " + e);
                return -1;
            }
            try {
                File f = new File(destination + "/poi_api.json");
                InputStream poi_in = new BufferedInputStream(new FileInputStream(f));
                int size = poi_in.available();
                byte[] buffer = new byte[size];
                poi_in.read(buffer);
                poi_in.close();

                String poi_entree = new String(buffer, "UTF-8");
                JSONArray poi_json_array = new JSONArray(poi_entree);

                // Parsing these POIs also collects their tabs and buttons into listeTab and
                // listeButton.
                List<PointOfInterest> pois = parseJSONReceivedPois(poi_json_array);
                listePOIs.addAll(pois);
            } catch (Exception e) {
                Log.e(TAG, "exception poi >> " + e);
                deleteDir(new File(cheminAttente));
                return -1;
            }

            try {
                File f = new File(destination + "/itineraire_api.json");
                InputStream flux_itineraire_in = new BufferedInputStream(new FileInputStream(f));
                int size = flux_itineraire_in.available();
                byte[] buffer = new byte[size];
                flux_itineraire_in.read(buffer);
                flux_itineraire_in.close();

                String iti_entree = new String(buffer, "UTF-8");
                JSONArray iti_json_array = new JSONArray(iti_entree);

                // Parsing itineraries also collects their itinerary-POI links into
                // listeAssoItiPois.
                listeItis.addAll(parseJSONReceivedIti(iti_json_array));
            } catch (Exception e) {
                Log.e(TAG, "exception iti >> " + e);
                deleteDir(new File(cheminAttente));
                return -1;
            }

            try {
                File f = new File(destination + "/questions_api.json");
                InputStream flux_question_in = new BufferedInputStream(new FileInputStream(f));
                int size = flux_question_in.available();
                byte[] buffer = new byte[(size)];
                flux_question_in.read(buffer);
                flux_question_in.close();

                String question_entree = new String(buffer, "UTF-8");
                // Only this feed accepts an empty file: it then adds no questions instead of
                // failing on an empty JSON array.
                if (!question_entree.equals("")) {
                    JSONArray question_json_array = new JSONArray(question_entree);

                    List<Question> questions = parseJSONReceivedQuestion(question_json_array);
                    listeQuestions.addAll(questions);
                }
            } catch (Exception e) {
                Log.e(TAG, "exception questino >> " + e);
                deleteDir(new File(cheminAttente));
                return -1;
            }

            try {
                File f = new File(destination + "/commerces_api.json");
                InputStream flux_commercants_in = new BufferedInputStream(new FileInputStream(f));
                int size = flux_commercants_in.available();
                byte[] buffer = new byte[size];
                flux_commercants_in.read(buffer);
                flux_commercants_in.close();

                String commercants_entree = new String(buffer, "UTF-8");
                // Merchants, deals and products follow the same pattern: read the whole file,
                // parse one array, append what the parser returns.
                JSONArray commercants_json_array = new JSONArray(commercants_entree);

                List<Commercant> commercant = parseJSONReceivedCommercants(commercants_json_array);

                listeCommercants.addAll(commercant);

            } catch (Exception e) {
                Log.e(TAG, "exception commercants >> " + e);
                deleteDir(new File(cheminAttente));
                return -1;
            }

            try {
                File f = new File(destination + "/bon_plans.json");
                InputStream flux_bonplans_in = new BufferedInputStream(new FileInputStream(f));
                int size = flux_bonplans_in.available();
                byte[] buffer = new byte[size];
                flux_bonplans_in.read(buffer);
                flux_bonplans_in.close();

                String bonplans_entree = new String(buffer, "UTF-8");
                JSONArray bonplans_json_array = new JSONArray(bonplans_entree);

                List<BonPlan> bonPlen = parseJSONReceivedBonPlans(bonplans_json_array);
                listeBonPlen.addAll(bonPlen);

            } catch (Exception e) {
                Log.e(TAG, "exception bonplan >> " + e);
                deleteDir(new File(cheminAttente));
                return -1;
            }

            try {
                File f = new File(destination + "/produits_api.json");
                InputStream flux_produits_in = new BufferedInputStream(new FileInputStream(f));
                int size = flux_produits_in.available();
                byte[] buffer = new byte[size];
                flux_produits_in.read(buffer);
                flux_produits_in.close();

                String produits_entree = new String(buffer, "UTF-8");
                JSONArray produits_json_array = new JSONArray(produits_entree);

                List<Produit> produit = parseJSONReceivedProduits(produits_json_array);

                listeProduits.addAll(produit);
            } catch (Exception e) {
                Log.e(TAG, "exception produits >> " + e);
                deleteDir(new File(cheminAttente));
                return -1;
            }
            // On success the waiting folder goes too; media already copied elsewhere stays, and
            // the parsed lists wait in memory for onPostExecute.
            deleteDir(new File(cheminAttente));
            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Log.v(TAG, "result >> " + result);

            if (result == 0) {
                Log.v(TAG, "chargement flux ok poi >> " + listePOIs.size());
                Log.v(TAG, "chargement flux ok tab >> " + listeTab.size());
                Log.v(TAG, "chargement flux ok asso >> " + listeAssoItiPois.size());
                Log.v(TAG, "chargement flux ok question >> " + listeQuestions.size());
                Log.v(TAG, "chargement comemrca >> " + listeCommercants.size());

                // The database is opened here on the UI thread, after all parsing passed, so a
                // failed load writes nothing to it.
                BaseDAO bd = new BaseDAO(c);
                bd.open();
                bd.insertOrUpdatePoiList(listePOIs);
                bd.insertTabList(listeTab);
                bd.insertButtonList(listeButton);
                bd.insertItinaryList(listeItis);
                bd.insertItinaryPoiAssoList(listeAssoItiPois);
                bd.insertOrUpdateQuestionList(listeQuestions);
                bd.insertBonsPlansList(listeBonPlen);
                bd.insertCommercantsList(listeCommercants);
                bd.insertProduitsList(listeProduits);

                // The configuration row is read, its zip update date set, and written back before
                // closing.
                Configuration config = bd.selectUniqueConfiguration();
                config.setLastUpdateZip(new Date());
                bd.updateConfig(config);

                bd.close();

                ChargementZipManager.this.success();
            } else {
                ChargementZipManager.this.error();
            }
            postExecute();

            loading = false;
        }

        /**
         * Canonical paths resolve "." and ".." segments, so traversal in an entry name shows up in
         * the result. Equality accepts the root itself, and the added separator stops a sibling
         * from passing: with base /x/data, entry "../data2/a" gives /x/data2/a, which starts with
         * "/x/data" but not "/x/data/", so it is rejected.
         */
        private boolean estDansDestination(String nomEntree) throws IOException {
            String base = new File(destination).getCanonicalPath();
            String cible = new File(destination, nomEntree).getCanonicalPath();
            return cible.equals(base) || cible.startsWith(base + File.separator);
        }

        /**
         * Deletes depth-first: children first, then the folder once empty. It stops at the first
         * child that fails and returns false, leaving the rest in place. A plain file goes
         * straight to delete.
         */
        public boolean deleteDir(File dir) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            // The directory is now empty so delete it
            return dir.delete();
        }

        /**
         * Each parse method walks the array by index; optJSONObject yields null for non-object
         * elements, and whatever the item parser returns as null is dropped, so the result can be
         * shorter than the array.
         */
        public List<PointOfInterest> parseJSONReceivedLieux(JSONArray articles) throws JSONException {
            List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

            for (int i = 0; i < articles.length(); i++) {
                PointOfInterest poi = LieuxParsage.ajouterItem(articles.optJSONObject(i));

                if (poi != null) {
                    pois.add(poi);
                }
            }
            return pois;
        }

        /**
         * Besides the POIs it returns, this adds each kept POI's tabs and buttons to the task's
         * lists, so they are inserted in onPostExecute along with the POIs.
         */
        public List<PointOfInterest> parseJSONReceivedPois(JSONArray articles) throws JSONException {
            List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

            for (int i = 0; i < articles.length(); i++) {
                PointOfInterest poi = MSParsing.POIParsage.ajouterItem(articles.optJSONObject(i));

                if (poi != null) {
                    pois.add(poi);
                    listeTab.addAll(poi.getTabs());
                    listeButton.addAll(poi.getButtons());
                }
            }
            return pois;
        }

        /**
         * Also collects every kept itinerary's itinerary-POI links into listeAssoItiPois.
         */
        public List<Itinary> parseJSONReceivedIti(JSONArray articles) throws JSONException {
            List<Itinary> iti = new ArrayList<Itinary>();

            for (int i = 0; i < articles.length(); i++) {
                Itinary itineraire = ItiParsage.ajouterItem(articles.optJSONObject(i));

                if (itineraire != null) {
                    iti.add(itineraire);
                    listeAssoItiPois.addAll(itineraire.getListAssoItiPoi());
                }
            }
            return iti;
        }

        /**
         * Used only when questions_api.json is not empty.
         */
        public List<Question> parseJSONReceivedQuestion(JSONArray articles) throws JSONException {
            List<Question> questions = new ArrayList<Question>();

            for (int i = 0; i < articles.length(); i++) {
                Question question = MSParsing.QuestionParsage.ajouterItem(articles.optJSONObject(i));
                if (question != null) {
                    questions.add(question);
                }
            }
            return questions;
        }

        /**
         * Entries the merchant parser rejects with null are dropped.
         */
        public List<Commercant> parseJSONReceivedCommercants(JSONArray articles) throws JSONException {
            List<Commercant> commercants = new ArrayList<Commercant>();

            for (int i = 0; i < articles.length(); i++) {
                Commercant comerce = CommerceParsage.ajouterItem(articles.optJSONObject(i));

                if (comerce != null) {
                    commercants.add(comerce);
                }
            }
            return commercants;
        }

        /**
         * Entries the deal parser rejects with null are dropped.
         */
        public List<BonPlan> parseJSONReceivedBonPlans(JSONArray articles) throws JSONException {
            List<BonPlan> bplans = new ArrayList<BonPlan>();

            for (int i = 0; i < articles.length(); i++) {
                BonPlan bplan = BonPlanParsage.ajouterItem(articles.optJSONObject(i));

                if (bplan != null) {
                    bplans.add(bplan);
                }
            }
            return bplans;
        }

        /**
         * Entries the product parser rejects with null are dropped.
         */
        public List<Produit> parseJSONReceivedProduits(JSONArray articles) throws JSONException {
            List<Produit> produits = new ArrayList<Produit>();

            for (int i = 0; i < articles.length(); i++) {
                Produit produit = ProduitParsage.ajouterItem(articles.optJSONObject(i));

                if (produit != null) {
                    produits.add(produit);
                }
            }
            return produits;
        }
    }

    /**
     * Returns a copy as an array, so callers may change it without touching the registered
     * listeners.
     */
    public ZipChargementListener[] getListeners() {
        return listeners.toArray(new ZipChargementListener[0]);
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice per event.
     */
    public void addLoadListener(ZipChargementListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes one occurrence of the listener.
     */
    public void removeLoadListener(ZipChargementListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called from onPostExecute when the result is not 0, before onPostExcecuteZip.
     */
    private void error() {
        for (ZipChargementListener listener : listeners)
            listener.errorZip();
    }

    /**
     * Called only after the database writes and the configuration update are done.
     */
    private void success() {
        for (ZipChargementListener listener : listeners)
            listener.successZip();
    }

    private void preExecute() {
        for (ZipChargementListener listener : listeners)
            listener.onPreExecuteZip();
    }

    private void postExecute() {
        for (ZipChargementListener listener : listeners)
            listener.onPostExcecuteZip();
    }

    /**
     * koTelecharges is the running total in thousands of bytes, on the same scale as updateMax.
     */
    private void updateDownload(int koTelecharges) {
        for (ZipChargementListener listener : listeners)
            listener.updateDownload(koTelecharges);
    }

    /**
     * Sent once per download, before the first chunk is read; 0 when the server gives no length.
     */
    private void updateMax(int max) {
        for (ZipChargementListener listener : listeners)
            listener.updateMax(max);
    }



}
