/*
 * Decodes an image from the app's assets on a background thread and hands it to the callback on
 * the UI thread. It calls onError whenever the asset cannot be opened or decoded. The callback
 * must not be null, since onPostExecute calls it without checking.
 */
package com.qualetor.astragale.utils.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ReadAssetBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    Callback callbackToCall;
    Context context;
    String chemin;

    public interface Callback {
        void onError();
        void onSuccess(Bitmap bmp);
    }

    public ReadAssetBitmapTask(Context context, String chemin, Callback callbackToCall) {
        this.context = context;
        this.chemin = chemin;
        this.callbackToCall = callbackToCall;
    }

    protected Bitmap doInBackground(Void... v) {

        try {
            InputStream in;
            AssetManager am = context.getAssets();
            in = am.open(chemin);
            Bitmap img = BitmapFactory.decodeStream(in);
            in.close();
            return img;
        } catch (IOException e) {
            Log.v("TEST", "exception >> " + e);
        }
        // An IOException, such as a missing asset path, ends up here and becomes onError.
        return null;
    }

    protected void onPostExecute(Bitmap data) {
        if (data != null) {
            callbackToCall.onSuccess(data);
        } else {
            callbackToCall.onError();
        }
    }
}
