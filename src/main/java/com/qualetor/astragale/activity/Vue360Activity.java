/*
 * Shows a 360-degree view page, named by the url_vue360 extra and stored under the app's folder on
 * external storage, in a WebView with a progress dialog until a page finishes loading. Links open
 * in the same WebView. Back clears the WebView's cache and history and all web storage before
 * closing.
 */
package com.qualetor.astragale.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;

public class Vue360Activity extends AppCompatActivity {
    public String nomPage = "vue360_poi_NOMduPOI.html";

    private WebView webView;
    private Vue360Activity activity;

    private ProgressDialog publicationEnCoursDialog;
    private String urlCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vue_360);
        activity = this;

        publicationEnCoursDialog = new ProgressDialog(activity);
        publicationEnCoursDialog.setMessage("Chargement vue");
        // Cancelable, so the user can close the dialog with back while the page is still loading.
        publicationEnCoursDialog.setCancelable(true);

        String vue = getIntent().getStringExtra("url_vue360");
        String nom = getIntent().getStringExtra("nom");

        // A missing or empty url_vue360 closes the activity before the WebView is touched.
        if (vue == null || vue.equals("")) {
            finish();
            return;
        }

        nomPage = "vue360_poi_" + nom + ".html";
        webView = (WebView) findViewById(R.id.webView);

        String path = Constantes.PATH_DIR(activity) + "vue360/" + vue;
        String url = "file://" + Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/vue360/" + vue;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowContentAccess(true);
        // The page lies in shared external storage, where another app may write, so its scripts
        // get no read access to other local files. Its images and scripts still load as page
        // resources.
        if (!Build.VERSION.RELEASE.startsWith("1.") && !Build.VERSION.RELEASE.startsWith("2."))
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        publicationEnCoursDialog.show();
        webView.loadUrl(url);

        // Every link is loaded in this WebView instead of being handed to another app, and the
        // last one is kept in urlCurrent.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                urlCurrent = url;
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page; dismissing a dialog that is no longer showing has
                // no effect.
                publicationEnCoursDialog.dismiss();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Public so it can be called from outside the back key too;
     * WebStorage.getInstance().deleteAllData() clears web storage for the whole app, not just this
     * page.
     */
    public void goBack() {
        webView.stopLoading();
        webView.clearAnimation();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.removeAllViews();
        webView.freeMemory();
        webView.destroyDrawingCache();
        webView.clearFocus();
        WebStorage.getInstance().deleteAllData();

        finish();
    }
}
