package com.soltelio.impressionidugoni.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.soltelio.impressionidugoni.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import web.browser.client.core.ProgressWebViewClient;

/**
 * Shows the page from the "url" extra with the "title" extra in the toolbar.
 */
public class Act_webview extends AppCompatActivity {
    private Toolbar toolbar;

    private String url;
    private String title;
    private WebView webView;
    private AppCompatTextView titleView;
    private ProgressWheel loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not stop onCreate; with no extras, url is null and nothing loads.
        if(getIntent().getExtras() == null) finish();

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        setContentView(R.layout.act_webview);

        toolbar = findViewById(R.id.webview_toolbar);
        webView = findViewById(R.id.webview_webview);
        loader = findViewById(R.id.webview_loader);
        titleView = findViewById(R.id.webview_toolbar_txt);

        // Impostazioni WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Progress is reported through the loader wheel.
        webView.setWebViewClient(
                new ProgressWebViewClient(this.getApplicationContext(),
                        webView,
                        loader,
                        null, null));

        // Controlla se l'URL è nullo o meno
        if(url != null){
            // A fresh start loads the URL; on recreation, the state saved in the bundle is
            // restored instead of reloading.
            if(savedInstanceState == null){
                if(!url.contains("http")){
                    url = "http://" + url;
                }
                webView.loadUrl(url);
            } else
                webView.restoreState(savedInstanceState);
        }

        titleView.setText(title);

        //Impostazioni toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Keeps the page in the bundle, for the restoreState in onCreate after a recreation
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * Reimposta l'animazione sulla chiusura della activity: da destra verso sinistra (swipe to back)
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Torna alla pagina precedente della webView se presente, altrimenti chiude l'activity
     */
    @Override
    public void onBackPressed() {
        // System back walks the page history first and closes only when it is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Controlla il click sul pulsante "indietro" nella toolbar per fare il finish() dell'activity
     * @param item il tasto selezionato
     * @return l'azione per il tasto selezionato, ossia in questo caso di eseguire l'animazione di
     * chiusura
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ripulisce il contenuto del webview
     */
    @Override
    protected void onDestroy() {
        // The field is nulled after destroy() so later null checks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Esegue le istruzioni da fare dopo il pause dell'activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers() pauses timers for every WebView in the process; onResume resumes them.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Esegue le istruzioni da fare dopo il resume dell'activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }
}
