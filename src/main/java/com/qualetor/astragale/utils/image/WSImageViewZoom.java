/*
 * Zoomable image view that shows a picture fetched by URL, through a cache-then-download path, or
 * from a file on disk. setImageFromUrl decodes straight from the network with decodeResource and
 * resets the zoom once the image is shown, unless cancelImageFromUrl has set WScancel.
 * loadImageByUrl follows the same cache lookup, download and cache write as ImageViewWS and uses
 * url to drop results of superseded requests. Unlike ImageViewWS, it has no fade-in and no
 * fallback image.
 */
package com.qualetor.astragale.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WSImageViewZoom extends ImageViewTouch {

    private WSImageViewZoom WSImageCourante;
    /**
     * Read by every getImageTask when it finishes; while it is true, finished loads are not shown.
     */
    private Boolean WScancel = false;
    private String url="";

    private boolean cache = true;
    private WSImageViewZoom self;
    private DownloadImageTask downloadImageTask;
    private Context context;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public WSImageViewZoom(Context context) {
        super(context, null);
        this.context = context;
        WSImageCourante = this;
        self=this;
    }

    public WSImageViewZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WSImageCourante = this;
        self=this;
    }


    public void setImageFromUrl(String url) {
        this.url=url;
        new getImageTask().execute(new String[]{url});
    }

    public String getUrl(){
        return url;
    }

    public void cancelImageFromUrl(){
        WScancel = true;
    }

    /**
     * Returns null only when something throws; a null bitmap from decodeResource is still wrapped
     * in a drawable.
     */
    public Drawable LoadImageFromWebOperations(String url) {
        try {

            Bitmap bmp;
            bmp = decodeResource(url);
            return new BitmapDrawable(Resources.getSystem(),bmp);
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }

    }

    /**
     * decodes the image at the given url, raising the sample size after each out-of-memory error
     * */
    private static Bitmap decodeResource(String url) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable=true;
        o.inSampleSize = 1;
        boolean erreur = true;
        Bitmap bitmap = null;
        // Up to 32 attempts: each failed one, whether out of memory or an I/O error, retries with
        // a sample size one higher.
        while (o.inSampleSize <= 32 && erreur) {
            try {

                // The URL is fetched again on each attempt, because a consumed stream cannot be
                // decoded twice.
                InputStream is = (InputStream) new URL(url).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(is, null,o);
                } finally {
                    is.close();
                }
                Log.d("TEST","Decoded successfully for sampleSize " + o.inSampleSize);
                // Only a completed decode ends the loop, and a null result from decodeStream also
                // counts as done.
                erreur = false;
            } catch (OutOfMemoryError outOfMemoryError) {
                erreur = true;
                Log.e("TEST","outOfMemoryError while reading file for sampleSize " + o.inSampleSize+" retrying with higher value");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: out of memory at sizes 1 and 2 and success at 3 returns the bitmap decoded
            // with sample size 3.
            o.inSampleSize++;
        }

        // Null if all 32 attempts failed.
        return bitmap;
    }

    private class getImageTask extends AsyncTask<String, Void, Integer> {

        // Each task keeps the image it loaded, so a task that overlaps another shows its own.
        private Drawable WSimg ;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (WSImageCourante.WScancel == false) {
                if (WSimg != null) {
                    WSImageCourante.setImageDrawable(WSimg);
                    // Resets the zoom so the new image starts at scale 1.
                    WSImageCourante.zoomTo(1);
                }
            } else {
                if (WSimg != null) {
                }
            }

        }

        @Override
        protected Integer doInBackground(String... params) {

            if (params[0].toString() != null) {
                // Runs on the background thread, which keeps the network fetch and decode off the
                // UI thread.
                WSimg = LoadImageFromWebOperations(params[0].toString());
            }
            return 0;
        }

    }

    public void loadImageFromDir(final  String path){
        new LoadPhoto().execute(path);
    }

    public void loadImageByUrl(String u, final String nomImage, boolean enCache) {
        cache=enCache;
        final String affectedUrl = u;
        if (downloadImageTask != null) {
            // Marks the previous download as stale, so its late result is dropped.
            downloadImageTask.cancelTask = true;
        }
        url = u;
        //Affichage de l'image
        if (!"".equals(affectedUrl)) {
            new ReadBitmapFileTask(context, nomImage, new ReadBitmapFileTask.Callback() {
                @Override
                public void onSuccess(Bitmap data) {
                    self.setImageBitmap(data);
                }

                @Override
                public void onError() {
                    downloadImageTask = new DownloadImageTask(new DownloadImageTask.Callback() {
                        @Override
                        public void onSuccess(final Bitmap result) {
                            // A bitmap for a superseded URL is freed instead of shown.
                            if (affectedUrl.equals(self.url)) {
                                self.setImageBitmap(result);
                                if (cache) {
                                    new WriteBitmapFileTask(context, nomImage).execute(result);
                                }
                            } else {
                                result.recycle();
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    downloadImageTask.execute(affectedUrl);
                }
            }).execute();
        }
    }

    private class LoadPhoto extends AsyncTask<String, Integer, Integer> {

        Bitmap myBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("WS[IMAGE]", "load debut >> ");
        }

        @Override
        protected Integer doInBackground(String... params) {
            String path = params[0];

            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds=false;
            options.inPreferredConfig=Bitmap.Config.RGB_565;
            // Decodes at full resolution, whereas ImageViewWS takes the sample size from its
            // caller.
            options.inSampleSize=1;
            options.inDither=true;

            File file = new File(path);

            if (file.exists()) {
                myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            String TAG="TEST";
            Log.v("WS[IMAGE]", "load fin >> ");
            // Runs even when the file was missing or undecodable, and in that case sets a null
            // bitmap.
            self.setImageBitmap(myBitmap);
            Log.v(TAG, "post execute");

        }

    }
}
