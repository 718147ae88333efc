/*
 * Fetches one image from a URL on a background thread and decodes it into a Bitmap. Back on the UI
 * thread it puts the image in the given ImageView, reports it to the callback, or does both.
 * doInBackground and onCancelled share the open stream through a field, so a cancel can close it.
 * Callers that start a newer load set cancelTask on the old task, which makes onPostExecute drop
 * its result rather than show a stale image.
 */
package com.qualetor.astragale.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    Callback callbackToCall;
    /**
     * Checked only in onPostExecute: setting it does not stop the download, it only discards the
     * result when the download finishes.
     */
    public boolean cancelTask;
    InputStream in;

    public interface Callback {
        void onError();
        void onSuccess(Bitmap bmp);
    }

    public DownloadImageTask(ImageView bmImage, Callback callbackToCall) {
        this.bmImage = bmImage;
        this.callbackToCall=callbackToCall;
    }

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    public DownloadImageTask(Callback callbackToCall) {
        this.callbackToCall=callbackToCall;
    }

    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used, and any further arguments are ignored.
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try {
            in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A bad URL or a network error gives null, which onPostExecute turns into onError. An
            // undecodable stream also gives null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        if(!cancelTask) {
            // A task made with the ImageView alone has no callback, and still shows its image.
            if (callbackToCall != null || bmImage != null) {
                if (result != null) {
                    if (bmImage != null) {
                        bmImage.setImageBitmap(result);
                    }
                    if (callbackToCall != null) {
                        callbackToCall.onSuccess(result);
                    }
                }
                else if (callbackToCall != null) {
                    callbackToCall.onError();
                }
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        if(in!=null) {
            try {
                in.close();
                Log.v("CANCEL", "canceled");
            }
            catch(IOException ignored) {
            }

        }
        super.onCancelled();
    }
}
