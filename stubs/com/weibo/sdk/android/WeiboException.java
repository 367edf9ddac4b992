// Stand-in for the Sina Weibo Android SDK's request error (WeiboException). The game looks for
// error codes in its toString().
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
