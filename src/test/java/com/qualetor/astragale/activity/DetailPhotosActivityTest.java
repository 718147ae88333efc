/*
 * Two Robolectric tests open the photo viewer from its two entry points and check what it shows
 * and whether it offers sharing. The first writes an 8×8 JPEG into Constantes.PATH_DIR and records
 * it as a Photo of POI 101. It then opens the photo from MainActivity's Photos grid and follows
 * the share button to a chooser, whose send intent carries a content Uri that the app's provider
 * resolves back to that file. The second opens the viewer from DetailPOIActivity's image tab for
 * POI 101, where the share button is hidden. Each test starts with SampleData.importer and is
 * undone by SampleData.reinitialiser.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.constante.Constantes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/** The photo viewer (DetailPhotosActivity), from the Photos screen and from a POI's image. */
@RunWith(RobolectricTestRunner.class)
public class DetailPhotosActivityTest {

    /**
     * Application context used for the DAO, for PATH_DIR and for the content resolver query, so
     * all of them see the same app storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        // Runs after every test, pairing with the SampleData.importer call that each test makes
        // first.
        SampleData.reinitialiser();
    }

    @Test
    public void unePhotoEnregistreeSAfficheEtSePartage() throws Exception {
        SampleData.importer(app);
        // a photo as DetailPOIActivity saves it: the file in PATH_DIR, its name in the database
        File fichier = new File(Constantes.PATH_DIR(app) + "image_poi_1.jpg");
        // The stream is closed before the database row is written, so fichier.length() compared at
        // the end of the test is the full written size.
        try (FileOutputStream out = new FileOutputStream(fichier)) {
            // Any decodable image is enough; an 8×8 bitmap at JPEG quality 90 keeps the file
            // small.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.setIdPoi(101);
        photo.setNamePOI("Portail roman");
        photo.setDate(new Date());
        // Only the file name goes in the row, not the full path, matching how the comment above
        // says the app saves photos.
        photo.setPath(fichier.getName());
        // The DAO is opened before the insert and closed right after, before any activity reads
        // the table.
        BaseDAO dao = new BaseDAO(app);
        dao.open();
        dao.insertPhoto(photo);
        dao.close();

        // opened from the Photos screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPhotos).performClick();
        // Runs the posted main-thread work so the Photos screen and its grid exist before the grid
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grille = main.findViewById(R.id.listview);
        // Position 0 is expected to be the photo inserted above; getView builds an item view for
        // performItemClick to pass to the listener.
        grille.performItemClick(grille.getAdapter().getView(0, null, grille), 0, 0);
        // Under Robolectric the click only records the intent, so the viewer is built from that
        // intent as the real launch would do.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DetailPhotosActivity a = Robolectric.buildActivity(DetailPhotosActivity.class, intent).setup().get();

        assertEquals("Portail roman", ((TextView) a.findViewById(R.id.copyright)).getText().toString());
        ImageView image = a.findViewById(R.id.imageDiapoSlide);
        // The test only completes once the ImageView has been given a drawable for the photo.
        SampleData.attendre(() -> image.getDrawable() != null);

        View partager = a.findViewById(R.id.btnSharePhoto);
        assertEquals(View.VISIBLE, partager.getVisibility());
        // Sharing wraps an ACTION_SEND intent in a chooser: the outer intent is ACTION_CHOOSER and
        // the send intent sits in EXTRA_INTENT.
        partager.performClick();
        Intent choix = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent partage = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, partage.getAction());
        Uri uri = partage.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The provider authority is the package name followed by
        // ".com.qualetor.astragale.provider".
        assertEquals(app.getPackageName() + ".com.qualetor.astragale.provider", uri.getAuthority());
        // the provider finds the saved file behind the Uri
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            // The query uses a null projection; the DISPLAY_NAME and SIZE columns must match the
            // name and byte length of the JPEG written above.
            assertTrue(c.moveToFirst());
            assertEquals(fichier.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(fichier.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void uneImageDePoiSOuvreSansPartage() {
        SampleData.importer(app);
        Intent intent = new Intent(app, DetailPOIActivity.class).putExtra(DetailPOIActivity.POI_NID, 101L);
        DetailPOIActivity poi = Robolectric.buildActivity(DetailPOIActivity.class, intent).setup().get();
        poi.findViewById(R.id.imageOnglet).performClick();
        Intent vers = shadowOf(poi).getNextStartedActivity();
        // The image tab passes an absolute path under PATH_DIR in "photosUrl", not a photo row
        // from the database.
        assertEquals(Constantes.PATH_DIR(app) + "photo/portail.png", vers.getStringExtra("photosUrl"));

        DetailPhotosActivity a = Robolectric.buildActivity(DetailPhotosActivity.class, vers).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btnSharePhoto).getVisibility());
        assertEquals("Histoire", ((TextView) a.findViewById(R.id.copyright)).getText().toString());
        ImageView image = a.findViewById(R.id.imageDiapoSlide);
        SampleData.attendre(() -> image.getDrawable() != null);
    }
}
