/*
 * Holds the developer-mode switch as a process-wide singleton, persisted as the int 1 under a
 * fixed key in a private preferences file. becomeDevelopper asks for a password and sets the flag,
 * initBtn shows the flag on an icon, and isDevelopperMode reads it for callers such as CustomLog.
 */
package com.qualetor.developpermode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class QualetorDevelopper {

    private static final String PREF_NAME="developerModeWS";
    private static final String DEV_ETAT="iamdev";
    /**
     * Set by initBtn and updated by becomeDevelopper after a correct password, so initBtn must run
     * first on this instance.
     */
    private ImageView _iconEtat;

    private static final QualetorDevelopper ourInstance = new QualetorDevelopper();

    public static QualetorDevelopper getInstance() {
        return ourInstance;
    }

    private QualetorDevelopper() {
    }

    public void becomeDevelopper(final Activity activity){
        final SharedPreferences get_developer = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        //On test si on est déjà passé en mode dev
        int is_dev = get_developer.getInt(DEV_ETAT, 0);
        // Only the exact value 1 counts as developer mode; the default 0 or any other value leaves
        // the password dialog available.
        if (is_dev == 1){
            Toast.makeText(activity, "Vous êtes déjà développeur !", Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            final EditText input = new EditText(activity);

            alert.setMessage("Mot de passe Acme");
            alert.setTitle("Mode développeur");
            alert.setView(input);

            alert.setPositiveButton("GO !", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();

                    // The input must equal the fixed string exactly, with no trimming or case
                    // folding.
                    if (value.equals("<DEVELOPER_PASSWORD>")){
                        SharedPreferences.Editor editor = get_developer.edit();
                        editor.putInt(DEV_ETAT, 1); // value to store
                        // apply() writes to disk in the background, but the in-memory preferences
                        // update at once, so isDevelopperMode sees the change immediately.
                        editor.apply();

                        _iconEtat.setImageResource(R.drawable.check);
                    } else {
                        Toast.makeText(activity, "Ce n'est pas le bon mot de passe...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                // Cancelling only closes the dialog and leaves the flag unchanged.
                public void onClick(DialogInterface dialog, int whichButton) {}
            });

            alert.show();
        }
    }

    public void initBtn(Activity activity, ImageView iconEtat) {
        _iconEtat =iconEtat;

        final SharedPreferences sharedPreferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int is_dev = sharedPreferences.getInt(DEV_ETAT, 0);

        if (is_dev == 1){
            _iconEtat.setImageResource(R.drawable.check);
        } else {
            _iconEtat.setImageResource(R.drawable.close);
        }
    }


    public boolean isDevelopperMode(Context context){
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int is_dev = sharedPreferences.getInt(DEV_ETAT, 0);
        if (is_dev == 1) {
            return true;
        } else {
            return false;
        }
    }
}
