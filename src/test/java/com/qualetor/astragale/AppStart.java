/*
 * Launches the app and saves a picture of the screen it settles on. The back office and SNS
 * servers are started first. The code then loops: it sets up the activity named by the current
 * intent, runs the main looper until it is quiet, and takes the next intent started by that
 * activity or by the application. When no intent follows, the activity's window and any other
 * shown windows are drawn onto one bitmap, their texts are printed, and the bitmap is written as a
 * PNG named after the activity.
 */
package com.qualetor.astragale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backoffice.BackOfficeServer;
import sns.SnsServer;

/**
 * The app's start in its host, not a test (no assertion, out of the default test run):
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates the Application (AppDelegate); this launches the manifest's launcher
 * activity, follows the activities the app starts itself, lets its main looper and background
 * tasks run, then draws the screen it rests on into target/screens/ and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Each server is started only if nothing listens on its port yet, so a server left running
        // in the same process is reused.
        if (!BackOfficeServer.isListening(BackOfficeServer.PORT))
            BackOfficeServer.start(BackOfficeServer.PORT, new File(BackOfficeServer.DATA));
        if (!BackOfficeServer.isListening(18443))
            SnsServer.start(18443, new File("stubs/sns/keystore.p12"));

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The class named by the intent's component is loaded, checked to be an Activity and
            // taken through setup() with that intent, so the intent's extras reach onCreate.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            laisserTourner();
            // Activities started from the application context are recorded on the application's
            // shadow, not on the activity's, so both are checked. The loop ends on the first
            // screen that starts nothing.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null)
                intent = shadowOf(app).getNextStartedActivity();
        }

        View decor = activity.getWindow().getDecorView();
        // A window that has not been laid out has width 0, so the picture falls back to 1080 by
        // 1920.
        int largeur = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int hauteur = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap image = Bitmap.createBitmap(largeur, hauteur, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        List<View> racines = fenetres();
        // Removing the activity's window and reinserting it at the front means it is drawn first,
        // with dialogs over it, and never twice.
        racines.remove(decor);
        racines.add(0, decor);
        for (View racine : racines) {
            if (racine.getWidth() == 0) {
                // A root that was never laid out is measured within the screen size and laid out
                // at the size it asks for.
                racine.measure(View.MeasureSpec.makeMeasureSpec(largeur, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(hauteur, View.MeasureSpec.AT_MOST));
                racine.layout(0, 0, racine.getMeasuredWidth(), racine.getMeasuredHeight());
            }
            // a dialog's window stands centred over the activity's
            int x = racine == decor ? 0 : (largeur - racine.getWidth()) / 2;
            // For example, a dialog 800 by 600 on a 1080 by 1920 screen is drawn at x = (1080 -
            // 800) / 2 = 140 and y = (1920 - 600) / 2 = 660.
            int y = racine == decor ? 0 : (hauteur - racine.getHeight()) / 2;
            canvas.save();
            canvas.translate(x, y);
            racine.draw(canvas);
            canvas.restore();
            imprimerTextes(racine);
        }
        File dossier = new File("target/screens");
        dossier.mkdirs();
        File png = new File(dossier, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Runs the main looper while background tasks post to it, until it stays quiet for a second. */
    private static void laisserTourner() throws InterruptedException {
        // calme holds the last time the looper had work. The loop ends after 1000 ms without work
        // or after 20 s in all, whichever comes first.
        long calme = System.currentTimeMillis();
        long limite = calme + 20000;
        while (System.currentTimeMillis() - calme < 1000 && System.currentTimeMillis() < limite) {
            // Each pass sleeps 50 ms, which gives background threads time to post before the
            // looper is checked again.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                calme = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /** The root views of the windows shown. */
    @SuppressWarnings("unchecked")
    private static List<View> fenetres() throws Exception {
        // WindowManagerGlobal's hidden mViews list holds the root view of each window added in the
        // process, dialogs included. It is read by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field vues = global.getDeclaredField("mViews");
        vues.setAccessible(true);
        List<View> racines = new ArrayList<>();
        for (View v : (List<View>) vues.get(instance))
            if (v.isShown())
                racines.add(v);
        return racines;
    }

    private static void imprimerTextes(View vue) {
        // Hidden subtrees are skipped, and texts are printed depth first in child order.
        if (!vue.isShown())
            return;
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0)
            System.out.println("  " + ((TextView) vue).getText());
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++)
                imprimerTextes(((ViewGroup) vue).getChildAt(i));
    }
}
