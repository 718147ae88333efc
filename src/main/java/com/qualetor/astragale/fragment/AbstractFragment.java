/*
 * Base for the app's screen fragments, sharing the fields subclasses use: page title and analytics
 * screen name taken from fragment arguments, a load-automatically flag, and views for an empty
 * state and loading progress.
 */
package com.qualetor.astragale.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public abstract class AbstractFragment extends Fragment {

    protected TextView titre;
    protected String _titrePage;
    protected String _screenNameAnalytics;

    public boolean loadAuto = false;

    protected TextView emptyMessage;
    protected Button emptyBtn;
    protected View empty;


    protected ProgressBar progress;
    protected boolean firstLoad = true;


    @Override
    public void onResume() {
        super.onResume();

    }// onResume
}
