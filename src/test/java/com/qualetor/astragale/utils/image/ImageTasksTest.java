/*
 * Covers two background image tasks. DownloadImageTask fetches a URL from the local back office
 * that SampleData starts and sets the bitmap on an ImageView. WriteBitmapFileTask writes a bitmap
 * to a file in the app's files directory and reports through its Callback. Each test waits with
 * SampleData.attendre until the task's visible result appears.
 */
package com.qualetor.astragale.utils.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** The image download and the image cache file. */
@RunWith(RobolectricTestRunner.class)
public class ImageTasksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void leTelechargementPourUneImageSeuleLAffiche() {
        // Starts the back office that the URL below points to; the returned server is not needed
        // here.
        SampleData.backOffice();
        ImageView vue = new ImageView(app);
        new DownloadImageTask(vue).execute("http://127.0.0.1:18080/media/Photos/nef.png");
        SampleData.attendre(() -> vue.getDrawable() != null);
        assertNotNull(((BitmapDrawable) vue.getDrawable()).getBitmap());
    }

    /**
     * NATIVE mode runs the real bitmap code, so encoding the recycled bitmap fails as it would on
     * a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uneImageQuiNePeutSEncoderLaisseLeFichierEtSignaleLEchec() throws Exception {
        File fichier = new File(app.getFilesDir(), "nef.jpg");
        byte[] avant = {1, 2, 3};
        Files.write(fichier.toPath(), avant);
        Bitmap recyclee = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A recycled bitmap cannot be encoded, which drives the task to onError.
        recyclee.recycle();
        // A one-slot array lets the anonymous callback record the outcome that the test waits on.
        String[] fin = {null};
        new WriteBitmapFileTask(app, "nef.jpg", new WriteBitmapFileTask.Callback() {
            public void onSuccess() { fin[0] = "succes"; }
            public void onError() { fin[0] = "erreur"; }
        }).execute(recyclee);
        SampleData.attendre(() -> fin[0] != null);
        assertEquals("erreur", fin[0]);
        // After the failed write, the file must still hold its earlier three bytes, so the file
        // was not replaced.
        assertArrayEquals(avant, Files.readAllBytes(fichier.toPath()));
    }
}
