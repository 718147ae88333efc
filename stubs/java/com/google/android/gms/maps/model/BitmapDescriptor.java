// Stand-in for Google Play services' maps BitmapDescriptor: runs here without Play services. It
// keeps where its image comes from (a drawable resource, a file path or a bitmap) so the host
// side can tell which image a marker shows; nothing is decoded.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.Objects;

public final class BitmapDescriptor {

    private final int resourceId;
    private final String path;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, String path, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.path = path;
        this.bitmap = bitmap;
    }

    /** Stand-in addition for the host side: the drawable id, 0 when not made from a resource. */
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapDescriptor)) {
            return false;
        }
        BitmapDescriptor other = (BitmapDescriptor) o;
        return resourceId == other.resourceId && Objects.equals(path, other.path) && bitmap == other.bitmap;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, path, System.identityHashCode(bitmap));
    }

    @Override
    public String toString() {
        if (path != null) {
            return "BitmapDescriptor{path=" + path + "}";
        }
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}
