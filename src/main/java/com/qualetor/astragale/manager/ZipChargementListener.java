package com.qualetor.astragale.manager;

/**
 * Follows the download and import of the data archive by ChargementZipManager. updateMax and
 * updateDownload are called from the background thread, the others from the UI thread.
 */
public interface ZipChargementListener {
    public void onPreExecuteZip();
    // Called after success or error
    public void onPostExcecuteZip();
    // Size of the archive in kB
    public void updateMax(int max);
    // kB downloaded so far
    public void updateDownload(int value);
    public void errorZip();
    public void successZip();
}
