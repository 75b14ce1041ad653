/*
 * Drives the settings screen and the generic web-page screen under Robolectric. The first test
 * clicks the terms and privacy rows and reads each started intent for its target class and its url
 * and title extras. The second test starts the web screen directly with those extras. It checks
 * what the WebView loaded and what the toolbar shows, that the page is shown again after
 * recreation, and how a back press goes to the WebView history or finishes the activity.
 */
package com.soltelio.impressionidugoni.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltelio.impressionidugoni.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Act_settingsTest {

    @Test
    public void termsAndPrivacyRowsOpenTheirPages() {
        Act_settings settings = Robolectric.setupActivity(Act_settings.class);

        settings.findViewById(R.id.settings_txt_terms_conditions).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Act_webview.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://store.example/pages/termini-e-condizioni", terms.getStringExtra("url"));
        assertEquals(settings.getString(R.string.terms_conditions), terms.getStringExtra("title"));

        settings.findViewById(R.id.settings_txt_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://www.iubenda.com/privacy-policy/POLICY_ID", privacy.getStringExtra("url"));
        assertEquals(settings.getString(R.string.privacy_policy), privacy.getStringExtra("title"));
    }

    @Test
    public void webPageGetsSchemeTitleAndBackWalksHistory() {
        Intent intent = new Intent().putExtra("url", "shop.example/page").putExtra("title", "Pagina");
        ActivityController<Act_webview> controller =
                Robolectric.buildActivity(Act_webview.class, intent).setup();
        Act_webview activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview_webview);

        assertEquals("http://shop.example/page", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Pagina", ((TextView) activity.findViewById(R.id.webview_toolbar_txt)).getText().toString());

        // Once the page is in the history, a recreation (a rotation, say) shows it again.
        shadowOf(webView).pushEntryToHistory("http://shop.example/page");
        // recreate() destroys and rebuilds the activity, so both the activity and its WebView are
        // fetched again from the controller; the old references belong to the discarded instance.
        controller.recreate();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview_webview);
        assertEquals("http://shop.example/page", webView.getUrl());

        // While the WebView reports history to go back to, a back press becomes exactly one goBack
        // call and the activity stays open. Once canGoBack is false, the same press finishes the
        // activity.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
