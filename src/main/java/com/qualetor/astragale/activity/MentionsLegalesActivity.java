package com.qualetor.astragale.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.astragale.R;

/**
 * Activity des mentions légales, ouverte depuis l'écran A propos
 */
public class MentionsLegalesActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // le texte (R.string.mentions_legales) est posé par le layout
        setContentView(R.layout.activity_mentions_legales);

        findViewById(R.id.btnRetour).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetour)
            onBackPressed();
    }
}
