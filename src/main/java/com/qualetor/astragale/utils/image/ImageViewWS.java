/*
 * Image view that loads its picture from a local cache file, the network, an asset or a path on
 * disk, and fades it in. It can also set its height from the image's aspect ratio, or draw the
 * image cropped to a circle. URL loads go through ReadBitmapFileTask first and fall back to
 * DownloadImageTask, whose result is cached with WriteBitmapFileTask. The url field records the
 * latest request, so a slower older download is recycled instead of shown. Listeners are told when
 * the view gets its first size.
 */
package com.qualetor.astragale.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.qualetor.astragale.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ImageViewWS extends ImageView {
    /**
     * When true, onMeasure derives the height from the width and the drawable's aspect ratio.
     */
    private boolean redimmensionner=false;
    /**
     * When true, onDraw paints the drawable as a circle instead of using the normal ImageView
     * drawing.
     */
    private boolean circle=false;
    /**
     * Read when a download finishes, so a later loadImageByUrl call can change whether an earlier
     * download gets cached.
     */
    private boolean cache=true;

    private AlphaAnimation animation;

    private final Collection<MyImageLoadedListener> listeners = new ArrayList<MyImageLoadedListener>();
    ImageViewWS self;
    private DownloadImageTask downloadImageTask;
    /**
     * URL of the most recent loadImageByUrl call; download callbacks compare against it to drop
     * stale results.
     */
    private String url;
    private Context context;

    private void animationApparition(){
        // Rebuilt on each load, so every new image fades from transparent to opaque over 300 ms.
        animation = new AlphaAnimation(0.0f, 1.0f) ;
        animation.setDuration(300);
    }

    public MyImageLoadedListener[] getListeners() {
        return listeners.toArray(new MyImageLoadedListener[0]);
    }

    public void addLoadListener(MyImageLoadedListener listener) {
        listeners.add(listener);
    }

    public void removeLoadListener(MyImageLoadedListener listener) {
        listeners.remove(listener);
    }

    public ImageViewWS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        self=this;
    }

    public ImageViewWS(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        self=this;
    }

    public ImageViewWS(Context context) {
        super(context);
        this.context=context;
        self=this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.v("WS[IMAGE]", "on size changed >> "+oldw);
        // An old width of 0 means the view is getting its first size, so listeners fire then and
        // again only if the width returns from 0.
        if(oldw==0){
            for (MyImageLoadedListener hl : listeners)
                hl.imageLoaded(self);
        }
    }

    public void loadImageByUrl(String u, final String nomImage, boolean enCache, boolean defaut) {
        cache=enCache;
        final String affectedUrl = u;
        final boolean affectedDefaut=defaut;
        animationApparition();
        if (downloadImageTask != null) {
            // Marks the previous download as stale, so its late result is neither shown nor
            // reported.
            downloadImageTask.cancelTask = true;
        }
        url = u;
        //Affichage de l'image
        if (!"".equals(affectedUrl)) {
            // The cached file named nomImage is tried first, and the network is used only when
            // that file cannot be read.
            new ReadBitmapFileTask(context, nomImage, new ReadBitmapFileTask.Callback() {
                @Override
                public void onSuccess(Bitmap data) {
                    setImageBitmap(data);
                    startAnimation(animation);
                }

                @Override
                public void onError() {
                    downloadImageTask = new DownloadImageTask(new DownloadImageTask.Callback() {
                        @Override
                        public void onSuccess(final Bitmap result) {
                            // If another loadImageByUrl ran meanwhile, this bitmap is freed rather
                            // than overwriting the newer image.
                            if (affectedUrl.equals(url)) {
                                self.setImageBitmap(result);
                                if (cache) {
                                    new WriteBitmapFileTask(context, nomImage).execute(result);
                                }
                                startAnimation(animation);
                            } else {
                                result.recycle();
                            }
                        }

                        @Override
                        public void onError() {
                            String TAG = "TEST";
                            Log.w(TAG, "error image load >> ");
                            // When no default was requested, a failed load hides the view
                            // entirely.
                            if (affectedDefaut) {
                                self.setImageResource(R.drawable.imagedefaut);
                            } else {
                                self.setVisibility(View.GONE);
                            }
                        }
                    });
                    downloadImageTask.execute(affectedUrl);
                }
            }).execute();
        }
    }

    public void loadImageFromAsset(String chemin){
        animationApparition();
        new ReadAssetBitmapTask(context,chemin,new ReadAssetBitmapTask.Callback() {
            @Override
            public void onSuccess(Bitmap bmp) {
                setImageBitmap(bmp);
                startAnimation(animation);
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    public void loadImageFromDir(final  String path, int size, String url, String nom, boolean defaut){
        animationApparition();
        Log.d("TEST","url image >> "+url);
        Log.d("TEST","path image >> "+path);
        // Arguments go as strings in the order LoadPhoto reads them: path, sample size, url, name.
        new LoadPhoto(defaut).execute(path,size+"",url,nom);
    }

    private class LoadPhoto extends AsyncTask<String, Integer, Integer> {

        Bitmap myBitmap;
        String url;
        String name;
        boolean defaut;

        public LoadPhoto(boolean defaut){
            this.defaut=defaut;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("WS[IMAGE]", "load debut >> ");
        }

        @Override
        protected Integer doInBackground(String... params) {
            String path = params[0];
            url = params[2];
            name=params[3];


            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds=false;
            // Two bytes per pixel instead of four, which halves memory at the cost of colour
            // depth.
            options.inPreferredConfig=Bitmap.Config.RGB_565;
            // The size given to loadImageFromDir becomes the sample size: for example, 4 decodes a
            // 2000×1000 file at about 500×250.
            options.inSampleSize=Integer.parseInt(params[1]);
            options.inDither=true;


            File file = new File(path);

            // A missing file, or one that fails to decode, leaves myBitmap null.
            if (file.exists()) {
                myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v("WS[IMAGE]", "load fin >> ");
            // Falls back to the URL with caching off, so the downloaded copy is not written to the
            // cache.
            if(myBitmap==null)self.loadImageByUrl(url,name,false, defaut);
            else self.setImageBitmap(myBitmap);
            Log.v("TEST", "post execute");

        }

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(redimmensionner){
            final Drawable d = getDrawable();
            if(d != null){
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                // Example: a width of 300 with a 400×200 drawable gives ceil(300×200/400) = 150.
                final int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRedimensionnement(boolean redi){
        this.redimmensionner=redi;
    }

    public void setCircle(boolean circle){
        this.circle=circle;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if(circle){
            Log.v("WS", "on draw");
            Paint paint = new Paint();
            Drawable drawable = getDrawable();

            if (drawable == null) return;
            // A drawable with a zero dimension has no image to crop, so nothing is drawn.
            if (drawable.getIntrinsicHeight() == 0 || drawable.getIntrinsicWidth() == 0) return;
            int w = getWidth();
            // Only a BitmapDrawable works here, such as the one setImageBitmap creates.
            Bitmap fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (fullSizeBitmap == null) return;
            // Cropping uses the view width for both sides, so the circle is width×width, drawn
            // from the top-left corner.
            canvas.drawBitmap(createCroppedBitmap(w, fullSizeBitmap), 0, 0, paint);
        }else{
            super.onDraw(canvas);
        }

    }

    private Bitmap createCroppedBitmap(int w, Bitmap original) {
        int s = w;
        // The image is scaled to an s×s square first, so a non-square image is stretched before
        // cropping.
        if (s != original.getWidth() || s != original.getHeight())
            original = Bitmap.createScaledBitmap(original, s, s, false);

        Bitmap output = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);
        Rect r = new Rect(0, 0, original.getWidth(), original.getHeight());
        RectF rectF = new RectF(r);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setFilterBitmap(true);

        // The white oval fills the whole square and marks which pixels to keep.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the bitmap only where the oval was drawn, which leaves the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, r, r, paint);

        return output;
    }


}
