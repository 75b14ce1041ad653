/*
 * Hosts the checkout page in a WebView and tells its caller only whether the payment was finished.
 * ProgressWebViewClient gets the loader and the "thank_you" marker, together with a callback that
 * sets RESULT_OK and finishes. Back or the toolbar's up arrow close the screen without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Purchase;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.soltelio.impressionidugoni.R;

import web.browser.client.core.ProgressWebViewClient;

/**
 * Shows the checkout page of the "url" extra. Reaching its thank-you page closes the screen with
 * RESULT_OK; leaving before that returns nothing.
 */
public class Act_webview_checkout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview_checkout);

        Toolbar toolbar = findViewById(R.id.webview_checkout_toolbar);
        WebView webView = findViewById(R.id.webview_checkout_webview);
        ProgressWheel loader = findViewById(R.id.webview_checkout_loader);

        // Both settings are applied before loadUrl, so the first page already runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient(getApplicationContext(), webView, loader, "thank_you", () -> {
            setResult(RESULT_OK);
            finish();
        }));
        webView.loadUrl(getIntent().getStringExtra("url"));

        // getSupportActionBar only returns the toolbar once setSupportActionBar has run, so the
        // three calls below depend on this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen the same way back does, leaving the result unset.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
