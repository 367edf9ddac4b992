// Stand-in for the Sina Weibo Android SDK's entry point (Weibo): sign-in is never available, so
// authorize answers the listener with onCancel() at once.
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

    private static Weibo instance;

    private final String appKey;
    private final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
