// Stand-in for Firebase Instance ID: runs here without Google Play services or a Firebase
// project. The token is this installation's id: a random UUID made on first use and kept in the
// application's SharedPreferences, so it stays the same until the app's data is cleared.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "id";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * The caller passes no context, so the application is read from
     * android.app.ActivityThread.currentApplication() by reflection; it is set before
     * Application.onCreate, on a device and under Robolectric.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Application application;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to read the installation id from", e);
        }
        if (application == null) {
            throw new IllegalStateException("no application to read the installation id from");
        }
        // One instance per application (a host test runs several applications in one process).
        if (instance == null || instance.context != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(installationId()));
    }

    private synchronized String installationId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
