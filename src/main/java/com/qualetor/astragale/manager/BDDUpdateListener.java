package com.qualetor.astragale.manager;

/**
 * Told by DataBHandler when the favourites, the answers or the photos change.
 */
public interface BDDUpdateListener {
    public void onFavorisUpdate();
    public void onQuestionUpdate();
    public void onPhotoUpdate();
}
