/*
 * Writes a message to Android's log at the chosen level, but only while the developer-mode flag
 * read through QualetorDevelopper is set; otherwise each call does nothing.
 */
package com.qualetor.developpermode;

import android.content.Context;
import android.util.Log;

public class CustomLog {

    /**
     * The tag gets a level prefix, so a DEBUG call with tag "Net" logs under "DEBUG : Net".
     */
    public static final void show(Context ctx, TypeLog type, String tag, String message) {
        if (QualetorDevelopper.getInstance().isDevelopperMode(ctx)) {
            switch (type) {
                case VERBOSE:
                    Log.v("LOG : " + tag, message);
                    break;
                case DEBUG:
                    Log.d("DEBUG : " + tag, message);
                    break;
                case ERROR:
                    Log.e("ERROR : " + tag, message);
                    break;
                case WARNING:
                    Log.w("WARNING : " + tag, message);
                    break;
            }
        }
    }

    public enum TypeLog {VERBOSE, DEBUG, ERROR, WARNING}
}
