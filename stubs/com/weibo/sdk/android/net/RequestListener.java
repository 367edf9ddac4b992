// Stand-in for the Sina Weibo Android SDK's request callback (net.RequestListener): the three
// callbacks that StatusUploadListener and FollowListener implement.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
