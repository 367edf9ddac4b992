// Stand-in for the Sina Weibo Android SDK's status API (api.StatusesAPI): there is no Weibo
// service, so upload answers the listener once, with onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void upload(String status, String imagePath, String lat, String lon,
            RequestListener listener) {
        if (listener != null) {
            listener.onError(new WeiboException("stand-in: no Weibo service"));
        }
    }
}
