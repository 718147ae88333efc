package com.qualetor.astragale.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.SplashActivity;

/**
 * Dialog de la publicité affichée par SplashActivity.
 * A la fermeture (bouton, retour ou clic à côté) l'application est chargée.
 */
public class PubDialog extends DialogFragment {

    /**
     * Vrai une fois loadApp appelé : onCancel puis onDismiss arrivent tous deux à l'annulation
     */
    private boolean fermee = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pub, container, false);
        v.findViewById(R.id.btnFermerPub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        fermerPub();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        fermerPub();
    }

    /**
     * Passe au chargement de l'application, une seule fois
     */
    private void fermerPub() {
        if (fermee)
            return;
        fermee = true;
        ((SplashActivity) getActivity()).loadApp();
    }
}
