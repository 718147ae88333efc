// Stand-in for Firebase Analytics: runs here without Google Play services or a Firebase project,
// and sends nothing. A screen set as current is written to the log (tag FirebaseAnalytics).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final Context application;

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    /** One instance per application (a host test runs several applications in one process). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** classOverride null means the activity's own class name. */
    public void setCurrentScreen(Activity activity, String screenName, String classOverride) {
        Log.i(TAG, "screen: " + screenName + " ("
                + (classOverride != null ? classOverride : activity.getClass().getSimpleName()) + ")");
    }
}
