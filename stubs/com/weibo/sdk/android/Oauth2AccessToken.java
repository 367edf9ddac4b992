// Stand-in for the Sina Weibo Android SDK's access token (Oauth2AccessToken): valid when the
// token text is non-empty; the expiry is kept but not checked.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

    private final String token;
    private final String expiresIn;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty();
    }
}
