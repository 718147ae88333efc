/*
 * Shows two dialogs driven by shared preferences: a cookies notice shown until its close button is
 * pressed, and a rating prompt that appears after enough launches. The rating flow mirrors
 * MSFunctions.incitationNote but uses fixed keys, "nb_ouverture_derniere_demande" for the launch
 * count and "incitation_note_etat" for the prompt state, inside the preferences file the caller
 * names.
 */
package com.qualetor.developpermode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class MessageFunction {

    /**
     * Returns true when the notice is shown on this call. The isFirstRun flag is cleared only from
     * the close button, so if the dialog is dismissed any other way it appears again next time.
     */
    public static boolean testCookiesAlert(Context context, final String pref_message_cookies, String message, String fermer){
        //test pour savoir si c'est la premiere fois qu'on lance l'application --> cookies permission
        final SharedPreferences settings = context.getSharedPreferences(pref_message_cookies, Context.MODE_PRIVATE);
        if (settings.getBoolean("isFirstRun", true)) {

            new AlertDialog.Builder(context)
                    .setTitle("Cookies")
                    .setMessage(message)
                    .setNeutralButton(fermer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            settings.edit().putBoolean("isFirstRun", false).commit();
                        }
                    })
                    .show();

            return true;
        } else {
            return false;
        }
    }

    public static void testMessageNoter(final Context context, final String pref_message, String incitationNoteText, String jyVaisText, String plusTardText, String jamaisText, final String gPlayUrl){
        //On compte le nombre d'ouverture
        SharedPreferences prefs = context.getSharedPreferences(pref_message, Context.MODE_PRIVATE);
        // The count is read before incrementing, so from an empty file the dialog first appears on
        // the sixth call (stored count 5 > 4), one call later than incitationNote.
        int nbOuverture = prefs.getInt("nb_ouverture_derniere_demande", 0);
        int state_incitationNote = prefs.getInt("incitation_note_etat", 0);

        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        mPrefsEditor.putInt("nb_ouverture_derniere_demande",nbOuverture+1);
        mPrefsEditor.commit();

        // State 0 (never answered) and 2 (postponed) allow the prompt; 1 (accepted) and 3
        // (refused) block it permanently.
        if ((state_incitationNote == 0 || state_incitationNote == 2) && nbOuverture > 4){

            final AlertDialog.Builder build = new AlertDialog.Builder(context);

            build.setMessage(incitationNoteText)
                    .setPositiveButton(jyVaisText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor mPrefsEditor = context.getSharedPreferences(pref_message, Context.MODE_PRIVATE).edit();
                            mPrefsEditor.putInt("incitation_note_etat",1);
                            mPrefsEditor.commit();

                            final Intent launchBrowser = new Intent();
                            launchBrowser.setAction(Intent.ACTION_VIEW);
                            launchBrowser.setData(Uri.parse(gPlayUrl));
                            context.startActivity(launchBrowser);
                        }
                    })
                    .setNeutralButton(plusTardText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor mPrefsEditor = context.getSharedPreferences(pref_message, Context.MODE_PRIVATE).edit();
                            // Postponing resets the count to 0, overwriting the increment
                            // committed above, so six more calls are needed before the next
                            // prompt.
                            mPrefsEditor.putInt("incitation_note_etat",2);
                            mPrefsEditor.putInt("nb_ouverture_derniere_demande",0);
                            mPrefsEditor.commit();
                        }
                    })
                    .setNegativeButton(jamaisText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor mPrefsEditor = context.getSharedPreferences(pref_message, Context.MODE_PRIVATE).edit();
                            mPrefsEditor.putInt("incitation_note_etat",3);
                            mPrefsEditor.commit();
                        }
                    });

            AlertDialog alert = build.create();
            alert.show();
        }else{
            // Writes the same nbOuverture+1 value already committed above, so the count does not
            // change here.
            mPrefsEditor = prefs.edit();
            mPrefsEditor.putInt("nb_ouverture_derniere_demande",nbOuverture+1);
            mPrefsEditor.commit();
        }
    }

}
