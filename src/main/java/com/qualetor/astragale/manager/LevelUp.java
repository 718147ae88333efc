/*
 * Keeps a process-wide list of level-up listeners and shows a dialog once each time the level
 * stored in AppDelegate rises. levelUp(int) passes the point count to each registered listener in
 * registration order. afficherLevelUpDialog compares AppDelegate.lastLevel with currentLevel, then
 * copies currentLevel into lastLevel so the same rise is shown only once.
 */
package com.qualetor.astragale.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.R;

import java.util.ArrayList;
import java.util.Collection;

public class LevelUp {

    private static LevelUp ourInstance = new LevelUp();

    public static LevelUp getInstance() {
        return ourInstance;
    }

    private LevelUp() {
    }

    private final Collection<LevelUpdated> listeners = new ArrayList<>();

    /**
     * Returns a snapshot array, so callers can iterate it while listeners are added or removed.
     */
    public LevelUpdated[] getListeners() {
        return listeners.toArray(new LevelUpdated[listeners.size()]);
    }

    /**
     * Interface to warn the listeners of the changes
     */
    public interface LevelUpdated {
        public void levelUp(int ptsToAdd);
    }

    public void addLoadListener(LevelUpdated listener) {
        listeners.add(listener);
    }

    public void removeLoadListener(LevelUpdated listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners must not add or remove listeners inside this callback, because the loop walks the
     * live ArrayList and its iterator throws ConcurrentModificationException on such changes.
     */
    public void levelUp(int addPts) {
        Log.d("WS", "test level up into listener");
        for (LevelUpdated listener : listeners) {
            listener.levelUp(addPts);
        }
    }

    public void afficherLevelUpDialog(Context c){
        int lastLevel = AppDelegate.lastLevel;
        int nowLevel = AppDelegate.currentLevel;

        if (lastLevel < nowLevel) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(c);

            builder .setMessage(c.getString(R.string.levelup_message))
                    .setPositiveButton("OK", null)
                    .create()
                    .show();

            // If lastLevel is already equal or higher, nothing is shown and nothing is updated.
            AppDelegate.lastLevel = AppDelegate.currentLevel;
        }
    }

}
