/*
 * Drives a loader view from WebView page events: the loader shows when any page starts and hides
 * when it finishes. After hiding it, the client checks the finished URL for a marker substring and
 * runs the given action when the marker is found.
 */
package web.browser.client.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages inside the WebView and shows the loader while a page loads. When a page whose
 * URL contains finalUrlPart finishes loading, onFinalPage runs (both may be null).
 */
public class ProgressWebViewClient extends WebViewClient {

    private final View loader;
    private final String finalUrlPart;
    private final Runnable onFinalPage;

    public ProgressWebViewClient(Context context, WebView webView, View loader,
                                 String finalUrlPart, Runnable onFinalPage) {
        this.loader = loader;
        this.finalUrlPart = finalUrlPart;
        this.onFinalPage = onFinalPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false makes the WebView load every link itself instead of passing it to
        // another app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Every navigation, redirects included, shows the loader again until its own finish hides
        // it.
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loader.setVisibility(View.GONE);
        // A substring match: any finished page whose URL contains the marker triggers the action,
        // and it runs again on every such finish, such as a reload.
        if (finalUrlPart != null && onFinalPage != null && url != null && url.contains(finalUrlPart)) {
            onFinalPage.run();
        }
    }
}
