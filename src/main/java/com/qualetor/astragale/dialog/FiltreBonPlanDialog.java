package com.qualetor.astragale.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualetor.astragale.R;
import com.qualetor.astragale.fragment.BonsPlansFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog de filtre des bons plans par catégorie de commerce.
 * Les cases cochées sont réécrites dans la liste de valeurs reçue, qui est
 * redonnée à chaque ouverture.
 */
public class FiltreBonPlanDialog extends DialogFragment {

    private BonsPlansFragment fragment;
    /** codes des catégories */
    private List<String> listeCat;
    /** une valeur (cochée ou non) par catégorie */
    private List<Boolean> listeCatValue;
    /** libellés des catégories */
    private List<String> listeName;

    /**
     * Initialisation du dialog
     * @param fragment le fragment à rafraîchir
     * @param listeCat les codes des catégories
     * @param listeCatValue l'état coché de chaque catégorie
     * @param listeName les libellés des catégories
     */
    public void FiltreBonPlanDialoginit(BonsPlansFragment fragment, List<String> listeCat, List<Boolean> listeCatValue, List<String> listeName) {
        this.fragment = fragment;
        this.listeCat = listeCat;
        this.listeCatValue = listeCatValue;
        this.listeName = listeName;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean[] coches = new boolean[listeCatValue.size()];
        for (int i = 0; i < coches.length; i++)
            coches[i] = listeCatValue.get(i);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filtre_bon_plan_titre)
                .setMultiChoiceItems(listeName.toArray(new CharSequence[0]), coches, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        coches[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // on garde les cases pour la prochaine ouverture et on filtre sur les catégories cochées
                        List<String> categories = new ArrayList<>();
                        for (int i = 0; i < coches.length; i++) {
                            listeCatValue.set(i, coches[i]);
                            if (coches[i])
                                categories.add(listeCat.get(i));
                        }
                        fragment.afficherBonsPlans(categories, listeCatValue);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
