// Stand-in for Google Play services' maps CameraUpdate: runs here without Play services. A move
// of the camera, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MAX_ZOOM = 21;

    /** New target, or null to keep the current one. */
    private final LatLng target;
    /** New zoom, or NaN to keep the current one. */
    private final float zoom;
    /** Bounds to frame, or null. */
    private final LatLngBounds bounds;
    /** Size (px) the bounds are fitted in; width < 0 means the map's own size. */
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this move, from the current one and the map's size less its padding (px).
     * Framing bounds puts the camera at their centre with the largest zoom at which they fit in
     * the given size less the padding on each side; when the map has no size yet the zoom is kept.
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (bounds != null) {
            int w = width < 0 ? mapWidth : width;
            int h = width < 0 ? mapHeight : height;
            float fitted = w > 0 && h > 0 ? fitZoom(w - 2 * padding, h - 2 * padding) : current.zoom;
            return new CameraPosition(bounds.getCenter(), fitted);
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : Math.max(0, Math.min(MAX_ZOOM, zoom)));
    }

    /** Web Mercator: the world is 256 * 2^zoom px wide. */
    private float fitZoom(int w, int h) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2(Math.max(1, w) / 256.0 / (lngSpan / 360));
        double zoomY = log2(Math.max(1, h) / 256.0 / latSpan);
        return (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
