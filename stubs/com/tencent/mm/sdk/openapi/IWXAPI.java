// Stand-in for the WeChat open SDK's API handle (IWXAPI, old com.tencent.mm.sdk.openapi layout):
// only the calls the game makes. See WXAPIFactory for what the stand-in answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean openWXApp();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
