// Stand-in for the Google Maps Android utility library's ClusterItem: an item that
// ClusterManager places on the map at its position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
