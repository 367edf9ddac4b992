// Stand-in for the WeChat open SDK's base request type (BaseReq): holds the transaction id.
package com.tencent.mm.sdk.openapi;

public class BaseReq {

    public String transaction;
}
