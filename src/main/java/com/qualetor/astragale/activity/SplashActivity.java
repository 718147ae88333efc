/*
 * Shows the splash layout, then either shows a PubDialog when the isPub string resource equals
 * "oui" or goes straight on to ChargementActivity.
 */
package com.qualetor.astragale.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.astragale.R;
import com.qualetor.astragale.dialog.PubDialog;

/**
 * Activity pour afficher la publicité
 * puis rediriger vers l'activity ChargementActivity
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        displayAd();
    }

    private void displayAd() {
        if (getString(R.string.isPub).equals("oui"))
            new PubDialog().show(getSupportFragmentManager(), "Publicité");
        else
            loadApp();
    }

    /**
     * Public so code outside this class can trigger it; finish() takes the splash off the back
     * stack, so back from ChargementActivity never returns here.
     */
    public void loadApp() {
        finish();
        startActivity(new Intent(this, ChargementActivity.class));
    }
}
