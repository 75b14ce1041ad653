// Stand-in for the CMS client SDK's token store (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.auth.token;

import android.content.Context;

/**
 * Keeps the SDK's auth token in its own preferences.
 */
public class TokenStore {

    private static final String PREFERENCES = "cms_sdk";

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove("token").apply();
    }
}
