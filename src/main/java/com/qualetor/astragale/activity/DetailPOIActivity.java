/*
 * Shows one point of interest loaded from the local database by the nid passed in the launching
 * intent. Its tabs go into a content pager, with a "more" page when the POI has buttons and a
 * related-itinerary page when it has itineraries, and a second pager shows the matching titles. A
 * parent POI is treated as locked: it gets a single presentation tab and no action menu. The
 * favorite button writes its new state straight back to the database. The photo button checks the
 * camera permission, creates a target file whose path is kept in currentPhotoPath across
 * recreation, and starts the camera; on success SauverPhoto copies the file and records a Photo
 * row. Tab fragments ask for text to be read aloud, which is split into sentences that the
 * text-to-speech callback speaks one after another.
 */
package com.qualetor.astragale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.POITab;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.SectionsPagerAdapter;
import com.qualetor.astragale.adapter.SectionsTitrePagerAdapter;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.fragment.sousFragment.ItiPoiFragment;
import com.qualetor.astragale.fragment.sousFragment.TabPoiFragment;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.developpermode.MSFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * activity détails d'un poi
 * Onglet, video, images, audios, 360°, actions
 *
 */


public class DetailPOIActivity extends AppCompatActivity implements  View.OnClickListener, ViewPager.OnPageChangeListener, ItiPoiFragment.OnItiPoiFragmentListener, TabPoiFragment.OnTabInteraction {

    /**
     * Intent extra key for the POI nid; onCreate reads it with a default of 0, and tabs are built
     * only when the value is above 0.
     */
    public static final String POI_NID = "poiNid";
    /**
     * Request code for the camera launched by checkPermissionAndStart; onActivityResult saves the
     * photo only for this code with RESULT_OK.
     */
    public static final int CAMERA_REQUEST = 5230 ;
    public static final int TYPE_DETAIL_NORMAL = 0;
    public static final int TYPE_DETAIL_ITINERAIRE = 1;
    /**
     * Intent extra key for the display mode; TYPE_DETAIL_ITINERAIRE hides the related itineraries
     * and the locked-POI dialog, and any value other than TYPE_DETAIL_NORMAL does the same.
     */
    public static final String TYPE_DETAIL = "typeDetail";

    /** Declaring the action buttons */
    private FloatingActionButton btnActionFav;
    private FloatingActionsMenu btnActionMenu;
    private FloatingActionButton btnActionPhoto;
    private Button btnBack;

    /**
     * Nid of the displayed POI; it is also the key for favorite updates and for photos saved by
     * SauverPhoto.
     */
    private long idPoi;
    private String nomPoi;
    /**
     * Statut du POI en favoris ou non
     */
    private boolean isFavorite = false;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    protected ViewPager mTitrePager;
    protected ViewPager mViewPager;


    /**
     * The adapters that will provide
     * the sections of the activity.
     */
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected SectionsTitrePagerAdapter mSectionsTitrePagerAdapter;

    /**
     * Photo folder from Constantes, created in bindActivity; the request-code-100 capture path
     * builds its file name inside it.
     */
    private String          dir;
    int                     TAKE_PHOTO_CODE = 0;
    /**
     * Millisecond timestamp used as the file name by the request-code-100 capture path.
     */
    public long             count = 0;

    private TextView        titre;
    Button btnLecture;

    private int type;

    /**
     * Engine created in onCreate and shut down in onDestroy; its initialisation completes
     * asynchronously in onInit.
     */
    TextToSpeech tts;
    /**
     * Sentences of the text being read, filled by onStartLectureAudio only when empty and emptied
     * by onPauseLectureAudio.
     */
    ArrayList<String> listePhrases = new ArrayList<String>(0);
    /**
     * Index into listePhrases of the sentence being spoken; onDone advances it and resets it to 0
     * after the last sentence.
     */
    int indexPhrase=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_poi);
        // Restored before anything else, so that a camera result delivered to a recreated activity
        // still finds the file SauverPhoto must copy.
        if (savedInstanceState != null)
            currentPhotoPath = savedInstanceState.getString(PHOTO_PATH);
        idPoi = getIntent().getLongExtra(POI_NID, 0);
        type = getIntent().getIntExtra(TYPE_DETAIL, TYPE_DETAIL_NORMAL);
        // Views must be bound first, because afficherOnglets writes into the title view, the
        // pagers and the favorite button.
        bindActivity();
        if (idPoi > 0)
            afficherOnglets(idPoi);

        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Reading is in French; when the language is missing or unsupported, the
                    // progress listener below is never set, so sentences are not chained.
                    int result = tts.setLanguage(Locale.FRANCE);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        // Langue française non supportée
                        Log.e("error", "This Language is not supported");
                    }else{

                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                            @Override
                            public void onStart(String utteranceId) {
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                String msg = "on done yext : "+utteranceId;
                                Log.v("TEST",msg);
                                // Text-to-speech calls back on its own thread; the sentences, their
                                // index and the button belong to the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // lecture de la phrase suivante
                                        if(indexPhrase<listePhrases.size()-1){
                                            indexPhrase++;
                                            // QUEUE_FLUSH drops anything still queued, so only the
                                            // next sentence is pending at any time.
                                            tts.speak(listePhrases.get(indexPhrase), TextToSpeech.QUEUE_FLUSH, null, "myUtteranceId");
                                        }else{
                                            indexPhrase=0;
                                            if(btnLecture!=null){
                                                btnLecture.setBackgroundResource(R.drawable.btn_poi_lecture);
                                            }
                                        }
                                    }
                                });

                            }
                        });

                    }

                } else {
                    Log.e("error", "Initilization Failed!");
                }

            }
        });
    }

    private void bindActivity() {

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTitrePager = (ViewPager) findViewById(R.id.titrePager);

        btnActionFav = (FloatingActionButton) findViewById(R.id.btnFavoris);
        btnActionPhoto = (FloatingActionButton) findViewById(R.id.btnPhoto);
        btnActionMenu = (FloatingActionsMenu) findViewById(R.id.right_labels);
        btnBack = (Button) findViewById(R.id.btnRetour);

        titre = (TextView) findViewById(R.id.main_textview_title);

        // mSectionsTitrePagerAdapter has not been assigned yet at this point; afficherOnglets sets
        // the real title adapter once the tab titles are known.
        mTitrePager.setAdapter(mSectionsTitrePagerAdapter);
        mTitrePager.setClipToPadding(false);
        // With clipping off, the 170-pixel right padding leaves room for the following title to
        // show beside the current one.
        mTitrePager.setPadding(0, 0, 170, 0);


        // Both pagers report to this activity, and onPageSelected copies the selected position to
        // the other pager.
        mTitrePager.addOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);

        // listeners des boutons
        btnActionFav.setOnClickListener(this);
        btnActionPhoto.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // When the isCommercant string resource is "oui", the favorite button is hidden.
        if (getString(R.string.isCommercant).equals("oui")){
            btnActionFav.setVisibility(View.GONE);
        }

        dir = Constantes.PATH_DIR_PHOTO(this);
        // mkdirs also creates missing parent folders; its result, false when the folder already
        // exists, is ignored.
        new File(dir).mkdirs();

    }

    /**
     * Crée les onglets pour le poi passé en paramètre
     * @param id le nid du POI
     */
    private void afficherOnglets(long id){

        // Chargement en base des données du POI
        BaseDAO dataBaseDAO = new BaseDAO(this);
        // The connection is opened for the four reads below and closed before any view is touched.
        dataBaseDAO.open();
        PointOfInterest lieuPOi = dataBaseDAO.selectPoiByNid(id);
        Log.e("WS","earphone afficher onglet >> "+lieuPOi.isEarphone());

        // Chargement ONGLETS
        List<POITab> tabPOiList = dataBaseDAO.selectTabByPoi(id);
        ArrayList buttons = dataBaseDAO.selectButtonByPoi(id);
        Log.e("WS","nb boutons >> "+buttons.size());
        ArrayList itineraries = dataBaseDAO.selectItinaryByPoi(id);
        dataBaseDAO.close();

        // AFFICHER les donnees generales du POI

        //titre
        nomPoi = lieuPOi.getName();
        setTitle(nomPoi);


        // RECUPERER LES ETATS ACCESSIBILITES
        AccessibilityManager am = (AccessibilityManager) DetailPOIActivity.this.getSystemService(ACCESSIBILITY_SERVICE);
        // Both accessibility and explore-by-touch must be on for the adapter's accessibility flag
        // to be true.
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        titre.setText(Html.fromHtml(nomPoi));

        // S'IL EST VERROUILLE
        Log.v("WS","lieuPOi >> "+lieuPOi.isParent());
        // A parent POI is shown as locked: one presentation tab built from the POI's own
        // description and image, with every media field empty and index 0, is appended to the tabs
        // read from the database.
        if (lieuPOi.isParent()) {
            btnActionMenu.setVisibility(View.GONE);

            POITab tabItem = new POITab();
            tabItem.setVideo("");
            tabItem.setDescription(lieuPOi.getDescription());
            tabItem.setView360("");
            tabItem.setAudio("");
            tabItem.setHeadImageUrl("");
            tabItem.setImageUrl(lieuPOi.getImageUrl());
            tabItem.setIndex(0);
            tabItem.setTitle(getString(R.string.presentation));
            tabItem.setLexique("");
            tabPOiList.add(tabItem);

            // The locked-POI dialog appears only when the detail was opened normally, not from an
            // itinerary.
            if(type == TYPE_DETAIL_NORMAL) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.locked_poi_title))
                        .setMessage(getString(R.string.locked_poi_description))
                        .setNegativeButton(getString(R.string.ok), null)
                        .create().show();
            }
            btnActionMenu.setVisibility(View.GONE);
        } else {
            // PAS VERROUILLE
            if (lieuPOi.isFavorite()) {
                this.isFavorite = true;
                this.btnActionFav.setColorNormalResId(R.color.color_tertiaire);
                this.btnActionFav.setColorPressedResId(R.color.color_tertiaire_pressed);

            } else {
                this.isFavorite = false;
                this.btnActionFav.setColorNormalResId(R.color.color_disabled);
                this.btnActionFav.setColorPressedResId(R.color.color_disabled_pressed);
            }
            Log.e("WS","itinaries >> "+itineraries);
            // When opened from an itinerary, the related itineraries list is emptied, so no
            // itinerary page or title is added below.
            if(type != TYPE_DETAIL_NORMAL){
                // detail ouvert depuis un itineraire : pas d'itineraires associes affiches
                itineraries.clear();
            }
        }

        // With no tab at all, neither pager gets an adapter and both stay empty.
        if(tabPOiList.size()>0){

            Log.w("WS", "itinaries >> " + itineraries.size());
            Log.w("WS", "access >> " + isAccessibilityEnabled);

            // AFFICHAGE DES SECTIONS DU POI
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), tabPOiList, lieuPOi, buttons, itineraries, isAccessibilityEnabled && isExploreByTouchEnabled);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            List<String> titres = new ArrayList<String>();

            // Titles follow the page order: tab titles, then "more" if there are buttons, then the
            // itinerary title; for example 2 tabs, 1 button and 3 itineraries give 4 titles, the
            // last one plural.
            for (int i = 0; i < tabPOiList.size(); i++) {
                titres.add(tabPOiList.get(i).getTitle());
            }

            // si il y a au moins un bouton
            if (buttons.size() > 0) {
                titres.add(getString(R.string.more));
            }

            if(itineraries.size()>0){
                // The plural title is used when there is more than one itinerary, the singular one
                // otherwise.
                String itiTitre = getString(itineraries.size() > 1 ? R.string.itineraries_related : R.string.itinerary_related);
                titres.add(itiTitre);
            }

            mSectionsTitrePagerAdapter = new SectionsTitrePagerAdapter(getSupportFragmentManager(), titres);
            mTitrePager.setAdapter(mSectionsTitrePagerAdapter);

        }
    }


    /**
     * acton des boutons
     * @param v the view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The flag is flipped and recoloured first, and the new value is then written to the
            // database, one write per click.
            case R.id.btnFavoris:
                if (this.isFavorite) {
                    this.btnActionFav.setColorNormalResId(R.color.color_disabled);
                    this.btnActionFav.setColorPressedResId(R.color.color_disabled_pressed);
                    this.isFavorite = false;
                } else {
                    this.btnActionFav.setColorNormalResId(R.color.color_tertiaire);
                    this.btnActionFav.setColorPressedResId(R.color.color_tertiaire_pressed);
                    this.isFavorite = true;
                }

                BaseDAO dataBaseDAO = new BaseDAO(this);
                dataBaseDAO.open();
                dataBaseDAO.updateFavoris(idPoi,isFavorite);
                dataBaseDAO.close();
                break;

            case R.id.btnPhoto:
                // prise de photo
                checkPermissionAndStart();

                break;

            case R.id.btnRetour:
                onBackPressed();
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a camera result with RESULT_OK for CAMERA_REQUEST starts SauverPhoto, with no
        // argument, so it copies the file named by currentPhotoPath.
        if (resultCode != Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                new SauverPhoto().execute();

            }
        }
    }

    private void checkPermissionAndStart(){
        Log.e("TEST","photo permission : ");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With the permission granted, the file is created and the camera started, and the method
        // returns; otherwise it asks for the permission with code 102, whose grant calls this
        // method again.
        if (ContextCompat.checkSelfPermission(DetailPOIActivity.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                  Log.e("TEST","exception photo : "+ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The same provider authority is built in onRequestPermissionsResult and in
                    // DetailPhotosActivity's share button.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".com.qualetor.astragale.provider",
                            photoFile);

                   Log.e("TEST","photo uri : "+photoURI);
                    // With EXTRA_OUTPUT the camera app writes the full image into the given file
                    // instead of returning a thumbnail in the result intent.
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(camera , CAMERA_REQUEST);
                    return;
                }
        }
        ActivityCompat.requestPermissions(DetailPOIActivity.this,  new String[]{Manifest.permission.CAMERA}, 102);
    }
    /**
     * Set by createImageFile, kept by onSaveInstanceState and read by SauverPhoto when it runs
     * without a Uri.
     */
    String currentPhotoPath;
    private static final String PHOTO_PATH = "currentPhotoPath";

    /**
     * The activity may be recreated while the camera app is open; the path of the file it writes
     * is kept for SauverPhoto.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, currentPhotoPath);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique part between this prefix and ".jpg", so two photos taken in
        // the same second still get separate files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app-specific pictures folder on external storage.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // chemin utilise lors de la sauvegarde de la photo
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100: the file is named dir + millis + ".jpg" and the capture replies with
        // TAKE_PHOTO_CODE. Code 102, asked by checkPermissionAndStart, takes the photo once granted.
        // Codes 102 and 200 show a message when the permission is refused.
        if(100 == requestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // For example, a count of 1000 gives the path dir + "1000.jpg".
                count = new Date().getTime();
                String imagePath = dir + count + ".jpg";
                File newfile = new File(imagePath);
                try {
                    newfile.createNewFile();
                } catch (IOException e) {
                }
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".com.qualetor.astragale.provider",
                        newfile);
                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Lets the camera app read the provider Uri it receives.
                photoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(photoCaptureIntent, TAKE_PHOTO_CODE);
            }else{
                Snackbar.make(findViewById(R.id.viewA), getString(R.string.autoriserPhoto), Snackbar.LENGTH_LONG).show();
            }
        }else if(102 == requestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndStart();
            } else {
                Snackbar.make(findViewById(R.id.viewA), getString(R.string.autoriserPhoto), Snackbar.LENGTH_LONG).show();
            }
        }else if(200 == requestCode){
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Snackbar.make(findViewById(R.id.viewA), getString(R.string.autoriserContact), Snackbar.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Copies the captured image into the Constantes.PATH_DIR folder under the name "image_poi_" +
     * millis + ".jpg", then inserts a Photo row for this POI. doInBackground returns 0 on success
     * and -1 when opening, reading or writing a file fails; only 0 shows the saved message.
     */
    private class SauverPhoto extends AsyncTask<Uri,Integer, Integer> {
        private long idPhoto=0;
        String base64;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(Uri... params) {

            String fichierPhoto = "image_poi_" + new Date().getTime() + ".jpg";

           File tmpFicPhoto;
            // With no Uri the file is the one the camera wrote to, from currentPhotoPath; with a
            // Uri, getPath resolves it through the media store.
            if(params.length==0){
                Log.v("TEST","Save image : 0");
                tmpFicPhoto= new File(currentPhotoPath);
            }else{
                Log.v("TEST","Save image : "+params[0]);

                tmpFicPhoto = new File(getPath(params[0],DetailPOIActivity.this));
                Log.v("TEST","Save image temp : "+tmpFicPhoto);
            }

            File folder = new File(Constantes.PATH_DIR(DetailPOIActivity.this));
            if (folder.isDirectory()) {
                Log.v("TEST","directory image existe");
            }else {
                Log.v("TEST","directory image existe pas");
                // mkdir creates only the last folder level, so its parent must already exist.
                folder.mkdir();
            }

            try // catches IOException below
            {
                File outFile = new File(Constantes.PATH_DIR(DetailPOIActivity.this) + fichierPhoto);
                FileInputStream inStream = new FileInputStream(tmpFicPhoto);
                FileOutputStream outStream = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0){

                    outStream.write(buffer, 0, length);

                }

                inStream.close();
                outStream.close();

                System.out.println("File copied.");

                MSFunctions.deleteTempFile(getApplicationContext());

                Log.d("CameraDemo", "Pic saved");

                // enregistrer la photo en base
                Photo photo = new Photo();
                // The POI id and name come from the activity fields set when the detail was
                // opened.
                photo.setIdPoi(idPoi);
                photo.setNamePOI(nomPoi);
                photo.setDate(new Date());
                // Only the file name is stored, not the folder; readers prepend the folder
                // themselves.
                photo.setPath(fichierPhoto);

                // enregistrement en base
                BaseDAO dataBaseDAO = new BaseDAO(DetailPOIActivity.this);
                dataBaseDAO.open();
                dataBaseDAO.insertPhoto(photo);
                dataBaseDAO.close();
            } catch (FileNotFoundException error) {
                Log.e("TEST", error.getMessage() + " in the specified directory.");
                return -1;
            } catch (IOException e) {
                Log.e("TEST", e.getMessage());
                return -1;

            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {

            if(result==0){
                Snackbar.make(findViewById(R.id.viewA), getString(R.string.photo_saved), Snackbar.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to analytics as "detail_poi".
        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(this, "detail_poi", null /* class override */);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // LevelUp is asked to show its dialog on every resume, including the return from the
        // camera.
        LevelUp levelup = LevelUp.getInstance();
        levelup.afficherLevelUpDialog(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // ViewPager ignores a request for the page it already shows, so mirroring the position to
        // both pagers does not loop between them.
        mTitrePager.setCurrentItem(position);
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // renvoie le nid de l'itineraire a l'activite appelante
    @Override
    public void gotoItiMasque(long nid) {

        // The launching intent is reused as the result, with the itinerary nid added under
        // "nid_iti", before the activity closes.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("nid_iti", nid);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void onStartLectureAudio(String text,Button btnLectureAudio) {
        // Kept so that onDone can restore the play icon after the last sentence.
        btnLecture = btnLectureAudio;
        // The text is split only when no sentences are held, so a later press resumes from the
        // current sentence instead of restarting the text.
        if(listePhrases.size()==0){
            String textTmp;
            if (text == null || "".equals(text)) {
                textTmp = getString(R.string.content_not_available);
            }else{
                textTmp = text;
            }

            // Splits on every period; for "A. B. C" the sentences are "A", " B" and " C", and
            // trailing empty pieces are dropped by split.
            String[] items = textTmp.split("\\.");
            listePhrases = new ArrayList<String>(Arrays.asList(items));
        }

        // One button toggles: while speaking it stops without resetting the index, otherwise it
        // speaks the current sentence and shows the pause icon.
        if(tts.isSpeaking()){
            tts.stop();
            btnLectureAudio.setBackgroundResource(R.drawable.btn_poi_lecture);
        }else{
            Log.v("TEST","phrase : "+listePhrases.get(indexPhrase));
            tts.speak(listePhrases.get(indexPhrase), TextToSpeech.QUEUE_FLUSH, null, "myUtteranceId");
            btnLectureAudio.setBackgroundResource(R.drawable.btn_poi_lecture_pause);
        }
    }

    @Override
    public void onPauseLectureAudio(Button btnLectureAudio) {
        if(tts!=null) {
            tts.stop();
            btnLectureAudio.setBackgroundResource(R.drawable.btn_poi_lecture);
            // Clearing the sentences and the index makes the next start split its text again from
            // the first sentence.
            listePhrases.clear();
            indexPhrase=0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(tts !=null){
            // Releases the speech engine together with the activity.
            tts.shutdown();
        }
    }

    /**
     * Queries the media store's DATA column for the Uri and returns the file path from the first
     * row; SauverPhoto calls it when given a Uri.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
