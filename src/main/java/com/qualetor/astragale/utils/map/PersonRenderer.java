/*
 * Draws the map markers for clustered items. A single item gets the drawable resource matching its
 * state, with the point-of-interest name as its title. A group of six or more items is drawn as a
 * pin image with its item count written on it. Padding for the count text is converted from dp to
 * pixels once in the constructor, then chosen for each cluster by the number of digits in its
 * count.
 */
package com.qualetor.astragale.utils.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.qualetor.astragale.R;
import com.qualetor.developpermode.MSFunctions;

public class PersonRenderer extends DefaultClusterRenderer<MyItem> {
    private final IconGenerator mClusterIconGenerator;
    private int PADDING_LEFT_DIZAINE = 0;
    private int PADDING_TOP = 0;
    private int PADDING_LEFT_UNITE = 0;

    private Context _c;






    public PersonRenderer(Context c, GoogleMap map, LayoutInflater layoutI, ClusterManager<MyItem> mClusterManager) {

        super(c, map, mClusterManager);
        _c = c;

        mClusterIconGenerator =  new IconGenerator(c);
        PADDING_LEFT_DIZAINE = MSFunctions.convertDpToPixels(12,c);
        PADDING_TOP = MSFunctions.convertDpToPixels(10,c);
        PADDING_LEFT_UNITE = MSFunctions.convertDpToPixels(16,c);


    }



    @Override
    protected void onBeforeClusterItemRendered(MyItem person, MarkerOptions markerOptions) {

        // The item's current state selects which of its three resource ids becomes the marker
        // icon.
        switch(person.getEtat()) {
            case SELECTED:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(person.getProfilePhotoSelected()));
                break;
            case DETECTED:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(person.getProfilePhotoDetected()));
                break;
            case UNSELECTED:
            default:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(person.getProfilePhotoUnSelected()));
        }
        // Each item needs a point of interest here, since its name is read for the marker title.
        markerOptions.title(person.getPointOfInterest().getName());

    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {

        Drawable profilePhoto = _c.getResources().getDrawable(R.drawable.pin_cluster);

        // The icon generator is shared across clusters, so background, text style and padding are
        // all set again before each icon is made.
        mClusterIconGenerator.setBackground(profilePhoto);
        mClusterIconGenerator.setTextAppearance(R.style.clusterStyle);

        // Single-digit counts get a wider left padding to stay centred on the pin
        if(cluster.getSize()<10)
            mClusterIconGenerator.setContentPadding(PADDING_LEFT_UNITE,PADDING_TOP, 0, 0);
       else
            mClusterIconGenerator.setContentPadding(PADDING_LEFT_DIZAINE,PADDING_TOP, 0, 0);

        // For example, a cluster of 7 items uses 16 dp left and 10 dp top padding and draws "7",
        // while one of 12 items uses 12 dp left padding and draws "12".
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));

    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Only group into a cluster when it holds more than five items.
        return cluster.getSize() > 5;
    }
}
