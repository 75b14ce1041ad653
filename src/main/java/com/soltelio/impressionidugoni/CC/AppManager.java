/*
 * Holds the Storefront address and token in one process-wide instance. Both start empty. The first
 * getStorefrontUrl that finds no address fills them through AppUtils.initializeSettings, and
 * initialize empties them again.
 */
package com.soltelio.impressionidugoni.CC;

import android.content.Context;

/**
 * The settings the running app uses: the shop's Storefront address and access token.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private String storefrontUrl;
    private String storefrontToken;

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Forgets the settings of an earlier start; they are loaded again by
     * AppUtils.initializeSettings, or on the next request.
     */
    public void initialize() {
        storefrontUrl = null;
        storefrontToken = null;
    }

    void setStorefront(String url, String token) {
        storefrontUrl = url;
        storefrontToken = token;
    }

    /**
     * The Storefront GraphQL endpoint, read on each request: the "storefront.url" system property
     * (runs and tests on this machine), else the shop's own address.
     */
    public String getStorefrontUrl(Context context) {
        if (storefrontUrl == null) AppUtils.initializeSettings(context);
        return System.getProperty("storefront.url", storefrontUrl);
    }

    /**
     * The lazy load in getStorefrontUrl also fills the token, so this returns null until
     * getStorefrontUrl or AppUtils.initializeSettings has run once.
     */
    public String getStorefrontToken() {
        return storefrontToken;
    }
}
