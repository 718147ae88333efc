package com.qualetor.astragale.utils.image;

/**
 * Told by ImageViewWS when the view is first sized.
 */
public interface MyImageLoadedListener {
    public void imageLoaded(ImageViewWS view);
}
