// Stand-in for the Sina Weibo Android SDK's friendship API (api.FriendshipsAPI): there is no
// Weibo service, so create (follow a user) answers the listener once, with onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI {

    private final Oauth2AccessToken accessToken;

    public FriendshipsAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void create(long uid, String screenName, RequestListener listener) {
        if (listener != null) {
            listener.onError(new WeiboException("stand-in: no Weibo service"));
        }
    }
}
