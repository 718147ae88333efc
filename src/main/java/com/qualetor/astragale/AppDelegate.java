/*
 * Runs once per app process: it makes sure a default configuration row exists, computes the
 * player's level from stored progress, and registers as a LevelUp listener. It also builds an SNS
 * client and, once Firebase delivers a messaging token, registers that token with SNS on a
 * background thread. State is shared through statics. tokenFCM is written by the Firebase callback
 * and read by registerInBackground. amazonSNSClient must be built by initializeAmazon before
 * registration runs. lastLevel, fixed at startup, and currentLevel, updated by levelUp, allow the
 * level to be compared over time. Other helpers give a singleton instance(), a lazily loaded
 * typeface and analytics object, a list of activities finished together, and the creation of media
 * folders with a recursive copy of an asset tree.
 */
package com.qualetor.astragale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.developpermode.CustomLog;
import com.qualetor.developpermode.QualetorDevelopper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GESTION COMMUNE
 *
 */
public class AppDelegate extends Application implements LevelUp.LevelUpdated {


    private static final String TAG_FIREBASE = "Firebase";


    // **** VARIABLE AMAZON

    private String amazonToken;
    /**
     * Endpoint ARN written by the registerInBackground worker thread after SNS creates the
     * endpoint; it stays null until that succeeds.
     */
    private String amazonSNSEndPoint;
    private BasicAWSCredentials awsCreds;
    private CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Static so the static registerInBackground can use it; it is null until initializeAmazon
     * runs.
     */
    private static AmazonSNSClient amazonSNSClient;
    /**
     * Starts as an empty string rather than null so the equals check in registerInBackground can
     * run before any token arrives; empty means no token yet.
     */
    private static String tokenFCM = "";

    // Variables
    private ArrayList<Activity> storedActivities = new ArrayList<>();

    // Singleton
    private static AppDelegate _instance;
    // Typefaces
    private Typeface TF_REGULAR;

    // Version
    private static String APP_VERSION;

    /**
     * Level computed at startup; levelUp never changes it, so it stays the baseline that
     * currentLevel is compared against.
     */
    public static int lastLevel;
    public static int currentLevel;


    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so instance() already works for the Firebase callback and for CustomLog inside
        // registerInBackground.
        _instance = this;

        BaseDAO bdd = new BaseDAO(this);
        bdd.open();

        // Creates the default configuration only on first launch, when no configuration row exists
        // yet.
        if(bdd.selectUniqueConfiguration()==null){
            //on peut creer la config par defaut
            bdd.createConfig();
        }

        bdd.close();

        long xpTotal=0;
        int viewedPOI;
        int level =1;
        int photo;
        int point_question=0;

        // The database is opened a second time to read the progress counters used for experience.
        bdd.open();
        photo=bdd.getNbPhotos();
        viewedPOI=bdd.getNbPoiVisited();
        List<Question> allQuestion = bdd.selectAllQuestion();
        bdd.close();

        // A question adds its value only when the user's answer equals the real one; wrong or
        // unanswered questions add nothing.
        for(int i=0; i<allQuestion.size();i++){
            Question q = allQuestion.get(i);
            if(q.getAnwserUser()==q.getAnwserReal())
                point_question+=q.getValue();
        }

        // Photos are worth 10 each and visited points of interest 100 each. For example, 3 photos,
        // 1 POI and 20 question points give 30 + 100 + 20 = 150.
        xpTotal = (photo * 10) + (viewedPOI * 100) + point_question;

        // Thresholds: under 100 gives level 1, 100 to 299 gives level 2, 300 to 999 gives level 3,
        // 1000 and above gives level 4. The example total of 150 gives level 2, and exactly 300
        // gives level 3.
        if (xpTotal < 100)
            level = 1;
        else if (xpTotal < 300)
            level = 2;
        else if (xpTotal < 1000)
            level = 3;
        else
            level = 4;

        AppDelegate.lastLevel=level;

        // After this, each LevelUp notification calls levelUp, which recomputes currentLevel with
        // the same formula.
        LevelUp.getInstance().addLoadListener(this);


        // *************** CODE ENREGIS CLIENT AMAZON ***************

        //Cree les instances d'access pour les services AWS
        // le contenu est dans le fichier string.xml
        this.initializeAmazon();

        // ****  FIREBASE ***
        // notification push
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the token is not stored, so no SNS registration happens
                        // during this launch.
                        if (!task.isSuccessful()) {
                            Log.w(TAG_FIREBASE, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String tokenFCM = task.getResult().getToken();

                        // Log
                        Log.v(TAG_FIREBASE, "Token FCM : " + tokenFCM);

                        // The token must be stored before the next call, because
                        // registerInBackground reads the static field rather than taking the token
                        // as a parameter.
                        AppDelegate.setFCMToken(tokenFCM);
                        // The application instance serves as the Context for reading the ARN
                        // string resources.
                        AppDelegate.registerInBackground(AppDelegate.instance());


                    }
                });


        // ***********************************

        // init Beacon
        KontaktSDK.initialize(this);


        // Récupère la version de l'application dans l'android manifest
        try {
            // Reads versionName from the installed package info.
            APP_VERSION = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback version used only if the package cannot be found.
            APP_VERSION="1.2";
        }
    }


    // **** FIREBASE ***
    // Récupere le FCM token
    public String getFCMToken(){
        // Returns an empty string until the Firebase callback has delivered a token.
        return AppDelegate.tokenFCM;
    }

    public static void setFCMToken(String tokenFCM) {
        AppDelegate.tokenFCM = tokenFCM;
    }


    // **** FIREBASE ANALYTICS ****
    private  FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Synchronized lazy creation, so concurrent first callers share a single analytics object.
     */
    public synchronized FirebaseAnalytics getFireBaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        return mFirebaseAnalytics;
    }

    public AmazonSNSClient getAmazonClientSNS(){
        return amazonSNSClient;
    }

    public String getAmazonSNSEndpoint(){
        return this.amazonSNSEndPoint;
    }

    public AWSCredentials getAmazonBasicCredential(){
        return this.awsCreds;
    }

    public String getAmazonToken(){
        return this.amazonToken;
    }


    /**
     * Builds credentials from the key pair stored in string resources and creates the shared SNS
     * client; the client's region is set later, in registerInBackground.
     */
    public void initializeAmazon(){
        // Initialise les identifiants AWS et le client SNS
        awsCreds =  new BasicAWSCredentials(
                getString(R.string.aws_access_key),
                getString(R.string.aws_secret_key));

        amazonSNSClient = new AmazonSNSClient(awsCreds);
    }

    /**
     * The worker thread first checks the token, then creates a platform endpoint in EU_WEST_1 and
     * stores its ARN. It then subscribes that endpoint to the general topic, and also to the debug
     * topic in developer mode. It returns an empty string on success or an error message;
     * onPostExecute does nothing with either.
     */
    public static void registerInBackground(final Context ctx) {
        new AsyncTask<Void, Void, String >() {
            @Override
            protected String doInBackground(Void... params) {
                CustomLog.show(instance(), CustomLog.TypeLog.DEBUG, "AMAZON", "Registrer for Push Notitications");
                Log.d("AMAZON", "PUUUSH >> ");
                String msg = "";
                // With no token yet, it returns before any network call is made.
                if (AppDelegate.tokenFCM.equals("")) {
                    return "Error token FCM";
                }
                try {

                    CreatePlatformEndpointRequest cpe = new CreatePlatformEndpointRequest();
                    cpe.setToken(AppDelegate.tokenFCM);
                    cpe.setPlatformApplicationArn(ctx.getString(R.string.sns_platform_application_arn));

                    // The region is set on the shared client before every endpoint request.
                    amazonSNSClient.setRegion(Region.getRegion(Regions.EU_WEST_1));
                    CreatePlatformEndpointResult result = amazonSNSClient.createPlatformEndpoint(cpe);

                    String endpointArn = result.getEndpointArn();
                    Log.i("AMAZON", "REG data on server: regId=" + AppDelegate.tokenFCM
                            + " endpointArn=" + endpointArn);
                    // Stored on the singleton so both subscribe requests and getAmazonSNSEndpoint
                    // can read the same ARN.
                    AppDelegate.instance().amazonSNSEndPoint = endpointArn;


                    //***********

                    //Creation d'une demande de souscription au service SNSClient
                    SubscribeRequest subReq = new SubscribeRequest();
                    //Ajout du Topic
                    subReq.setTopicArn(ctx.getString(R.string.sns_topic_all));
                    //ajouter l'endpooint corresponsant au regID du mobile et ses information de connection annuaire
                    subReq.setEndpoint(AppDelegate.instance().amazonSNSEndPoint);
                    //Ajout du protocole de communication
                    subReq.setProtocol("application");

                    SubscribeResult resultSub = amazonSNSClient.subscribe(subReq);
                    Log.d("AMAZON", "RESULT >> " + resultSub);

                    // In developer mode the same endpoint gets a second subscription to the debug
                    // topic.
                    if(QualetorDevelopper.getInstance().isDevelopperMode(instance())){
                        SubscribeRequest subReq2 = new SubscribeRequest();
                        //ajouter l'endpooint corresponsant au regID du mobile et ses information de connection annuaire
                        subReq2.setTopicArn(ctx.getString(R.string.sns_topic_debug));
                        subReq2.setEndpoint(AppDelegate.instance().amazonSNSEndPoint);
                        subReq2.setProtocol("application");

                        SubscribeResult resultSub2 = amazonSNSClient.subscribe(subReq2);
                        Log.d("AMAZON", "RESULT DEBUG >> " + resultSub2);
                    }


                } catch (Exception ex) {
                    // Any exception stops the remaining steps. If the failure comes during
                    // subscription, the endpoint ARN has already been stored.
                    String resultat = "Error :" + ex.getMessage();
                    Log.e("WS", ex.getMessage());
                    return resultat;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
            }
        }.execute(null, null, null);
    }

    // Gérer les typefaces
    public synchronized Typeface getTF_REGULAR() {
        // Synchronized lazy load of the bundled font, so the asset is read once and then reused.
        if (TF_REGULAR == null) {
            TF_REGULAR = Typeface.createFromAsset(getAssets(), "fonts/Pistara.otf");
        }

        return TF_REGULAR;
    }

    public static AppDelegate instance() {
        return _instance;
    }


    // Fermer les activités
    public void closeAll() {
        // Exceptions are swallowed per activity, so one failing finish() does not stop the others;
        // the list is emptied afterwards.
        for(Activity ac : storedActivities) {
            try {
                ac.finish();
            } catch(Exception e) {}
        }
        storedActivities.clear();
    }


    // Sauvegarde de l'activité
    public void storeActivity(Activity ac) {
        storedActivities.add(ac);
    }


    // Récupérer la version de l'application
    static public String getAppVersion() {
        return APP_VERSION;
    }

    /**
     * Créer les dossiers médias de l'application
     */
    public void creerDossiersMultimedia() {

        // mkdir creates only this single level and returns false if the folder already exists; the
        // result is ignored.
        File dir = new File(Constantes.PATH_DIR(_instance));
        dir.mkdir();

        //On crée le dossier vue360
        File contenuVue360 = new File(Constantes.PATH_DIR(_instance) + "vue360");
        // mkdir returns true only when it creates the folder, so the assets are copied on the
        // first call only; later calls find the folder and skip the copy.
        if(contenuVue360.mkdir()){//SI la création ce passe bien, on copie le contenu des assets dans ce dossier
            copyAssetFolder(getAssets(), "vue360", Constantes.PATH_DIR(_instance)+"vue360");
        }


        //On crée les différents dossiers
        File dir_video = new File(Constantes.PATH_DIR(_instance) + "video");
        dir_video.mkdir();
        File dir_audio = new File(Constantes.PATH_DIR(_instance) + "audio");
        dir_audio.mkdir();
        File dir_photo = new File(Constantes.PATH_DIR(_instance) + "photo");
        dir_photo.mkdir();
        File dir_plan = new File(Constantes.PATH_DIR(_instance) + "plan");
        dir_plan.mkdir();

    }


    /*****************************************************************************************
     * COPIE D'UN DOSSIER DES ASSETS VERS LE STOCKAGE DE L'APPAREIL
     *****************************************************************************************/

    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        // Walks the asset tree recursively. It returns true only if every nested copy succeeds,
        // and false on any exception.
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;

            // mkdirs creates every missing parent of the target, so nested calls work even when
            // their parents are new.
            new File(toPath).mkdirs();

            // Names containing a dot are copied as files and the rest are treated as folders. For
            // example, "vue360/a/b.jpg" recurses into "a", then copies "b.jpg".
            for (String file : files)
                if (file.contains("."))
                    res &= copyAsset(assetManager,
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
                else
                    res &= copyAssetFolder(assetManager,
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a single asset to a file, returning true on success and false on any exception.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            // FileOutputStream truncates an existing file, so an earlier copy is overwritten.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing again after a successful copy does nothing; after a failure it releases the
            // files.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
        // written, so a final 300-byte chunk writes 300 bytes, not 1024.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void levelUp(int addPts) {
        Log.d("WS", "test level up");
        long xpTotal=0;
        int viewedPOI;
        int level =1;
        int photo;
        int point_question=0;

        BaseDAO bdd = new BaseDAO(this);
        bdd.open();
        photo=bdd.getNbPhotos();
        viewedPOI=bdd.getNbPoiVisited();
        List<Question> allQuestion = bdd.selectAllQuestion();
        bdd.close();

        for(int i=0; i<allQuestion.size();i++){
            Question q = allQuestion.get(i);
            if(q.getAnwserUser()==q.getAnwserReal())
                point_question+=q.getValue();
        }

        xpTotal = (photo * 10) + (viewedPOI * 100) + point_question;

        if (xpTotal < 100)
            level = 1;
        else if (xpTotal < 300)
            level = 2;
        else if (xpTotal < 1000)
            level = 3;
        else
            level = 4;
        // Only currentLevel changes, so the log below compares the level at startup with the level
        // now.
        AppDelegate.currentLevel=level;

        Log.v("WS points", "avant >> "+AppDelegate.lastLevel+"  apres > "+AppDelegate.currentLevel);

    }
}
