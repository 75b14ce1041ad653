package com.soltelio.impressionidugoni.CC;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soltelio.impressionidugoni.Activities.Act_webview;
import com.soltelio.impressionidugoni.R;

/**
 * App-wide helpers: web pages, screen tracking and the data stored for the session.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Opens the given page in Act_webview, with the title in its toolbar.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, Act_webview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Records the screen the user is on. No analytics service is linked, so the name goes to the
     * log.
     */
    public static void trackScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen: " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    public static void setScreenName(Activity activity, String screenName) {
        trackScreen(activity, screenName);
    }
}
