// Stand-in for the WeChat open SDK's base response type (BaseResp): errCode 0 means success.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public int errCode;
}
