/*
 * Shows one image in a zoomable view with its HTML description, taking the image name, source and
 * text from the extras that createInstance sets. For a POI image the name is loaded as given and
 * sharing is hidden. Any other source loads the name from the photo folder and then from the local
 * folder, and the share button sends the photo-folder file through the FileProvider.
 */
package com.qualetor.astragale.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.utils.image.WSImageViewZoom;

import java.io.File;

public class DetailPhotosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        // récupère les paramètres 
        String imagesSrc = getIntent().getStringExtra("photosUrl");
        // The key is spelled "photosDesciption" here and in createInstance, and both must stay
        // identical.
        String photosDescription = getIntent().getStringExtra("photosDesciption");
        String from = getIntent().getStringExtra("from");

        WSImageViewZoom imageView =  (WSImageViewZoom) this.findViewById(R.id.imageDiapoSlide);
        TextView description =  (TextView) this.findViewById(R.id.copyright);
        Button btnSharePhoto = (Button) this.findViewById(R.id.btnSharePhoto);

        description.setText(Html.fromHtml(photosDescription));
        // from is dereferenced without a null check, so every caller must set it.
        if(from.equals("poi")){

            // charger l'image du poi
            imageView.loadImageFromDir(imagesSrc );
            btnSharePhoto.setVisibility(View.GONE);
        }else{
            // charger l'image depuis le dossier des photos
            imageView.loadImageFromDir(Constantes.PATH_DIR_PHOTO(this) + imagesSrc);
            // charger l'image depuis le dossier local
            imageView.loadImageFromDir(Constantes.PATH_DIR(this)+ imagesSrc );
        }

        btnSharePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);

                // Sharing always builds the file from the photo folder, which is why the button is
                // hidden for POI images.
                File imageFile = new File(Constantes.PATH_DIR_PHOTO(DetailPhotosActivity.this) + imagesSrc);

                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        getBaseContext(),
                        getApplicationContext().getPackageName() + ".com.qualetor.astragale.provider",
                        imageFile));
                startActivity(Intent.createChooser(share, "Share image using"));
            }
        });




    }

    /**
     * Starts the viewer with the three extras that onCreate reads; from must be "poi" for POI
     * images.
     */
    public static void createInstance(Context ctx, String photosUrl, String from, String photosDesciption) {
        Intent intent = new Intent(ctx, DetailPhotosActivity.class);
        intent.putExtra("photosUrl", photosUrl);
        // provenance de l'image
        intent.putExtra("from", from);
        // description de l'image
        intent.putExtra("photosDesciption", photosDesciption);
        ctx.startActivity(intent);

    }
}
