/*
 * Reads a whole file from the app's internal files folder, or its external one when asked, and
 * decodes it as a bitmap in the background. It reports the result through the callback on the UI
 * thread. The image views use it as the cache lookup before downloading, paired with
 * WriteBitmapFileTask, which writes to the same folders under the same file name.
 */
package com.qualetor.astragale.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.RandomAccessFile;

public class ReadBitmapFileTask extends AsyncTask<Void, Void, Bitmap> {
    Context context;
    String filename;
    Callback callbackToCall;
    Boolean useExternalStorage=false;

    public ReadBitmapFileTask(Context context, String fileName, Callback callbackToCall) {
        this.context = context;
        this.filename= fileName;
        this.callbackToCall = callbackToCall;
    }

    public ReadBitmapFileTask(Context context, String fileName, Boolean useExternalStorage, Callback callbackToCall) {
        this.context = context;
        this.filename= fileName;
        this.callbackToCall = callbackToCall;
        this.useExternalStorage = useExternalStorage;
    }

    protected Bitmap doInBackground(Void... data) {

        try {
            File folder;
            if (useExternalStorage){
                folder = context.getExternalFilesDir(null);
            }
            else {
                folder = context.getFilesDir();
            }
            File file = new File(folder, filename);
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            // The buffer holds the whole file, so the file must fit in memory and its length must
            // fit the int cast.
            byte[] buffer = new byte[(int) reader.length()];

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inPurgeable = true;
            reader.read(buffer, 0, (int) reader.length());
            Bitmap b = BitmapFactory.decodeByteArray(buffer, 0, (int) reader.length(),options);
            reader.close();
            return b;
        } catch (Exception e) {
            // A missing file, a read error or any other exception is reported as onError, which
            // the image views treat as a cache miss.
            return null;
        }
    }

    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            callbackToCall.onSuccess(result);
        } else {
            callbackToCall.onError();
        }
    }

    public interface Callback {
        void onSuccess(Bitmap result);
        void onError();
    }
}
