/*
 * Saves a bitmap as a JPEG file in the app's internal files folder, or the external one when
 * asked, on a background thread. It can report success or failure on the UI thread. The image
 * views use it to cache downloads under the name that ReadBitmapFileTask later reads.
 */
package com.qualetor.astragale.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

public class WriteBitmapFileTask extends AsyncTask<Bitmap, Void, Boolean> {
    Context context;
    String filename;
    Callback callbackToCall;
    Boolean useExternalStorage=false;

    public WriteBitmapFileTask(Context context, String fileName) {
        this.context = context;
        this.filename= fileName;
        this.callbackToCall = null;
    }
    public WriteBitmapFileTask(Context context, String fileName, Callback callbackToCall) {
        this.context = context;
        this.filename= fileName;
        this.callbackToCall = callbackToCall;
    }

    public WriteBitmapFileTask(Context context, String fileName, Boolean useExternalStorage) {
        this.context = context;
        this.filename= fileName;
        this.callbackToCall = null;
        this.useExternalStorage=useExternalStorage;
    }
    public WriteBitmapFileTask(Context context, String fileName, Boolean useExternalStorage, Callback callbackToCall) {
        this.context = context;
        this.filename= fileName;
        this.callbackToCall = callbackToCall;
        this.useExternalStorage = useExternalStorage;
    }

    protected Boolean doInBackground(Bitmap... data) {
        Bitmap bitmap = data[0];
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        try {
            // Quality 100 keeps the most detail, and JPEG drops any transparency the bitmap had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        } catch (Exception ExceptionSaveImage) {
            // Nothing is written, so an earlier file stays as it was.
            return false;
        }
        byte[] bitmapdata = blob.toByteArray();
        try {
            File folder;
            if (useExternalStorage){
                folder = context.getExternalFilesDir(null);
            }
            else {
                folder = context.getFilesDir();
            }
            File file = new File(folder, filename);
            // Mode rws makes each write reach the storage device, content and metadata, before it
            // returns.
            RandomAccessFile out = new RandomAccessFile(file, "rws");
            try {
                // Truncating first stops a smaller new image from leaving bytes of an older,
                // larger file at its end.
                out.setLength(0);
                out.write(bitmapdata);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Any exception while opening or writing the file becomes false, so the callback gets
            // onError.
            return false;
        }
    }

    protected void onPostExecute(Boolean result) {
        // Without a callback, the result is simply dropped.
        if (callbackToCall != null){
            if (result) {
                callbackToCall.onSuccess();
            } else {
                callbackToCall.onError();
            }
        }
    }

    public interface Callback {
        void onSuccess();
        void onError();
    }
}
