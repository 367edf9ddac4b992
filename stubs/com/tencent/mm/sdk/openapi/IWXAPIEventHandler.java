// Stand-in for the WeChat open SDK's event handler interface (IWXAPIEventHandler): the two
// callbacks that WXEntryActivity implements.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
