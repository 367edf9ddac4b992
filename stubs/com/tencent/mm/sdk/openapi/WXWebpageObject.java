// Stand-in for the WeChat open SDK's web page media object (WXWebpageObject): just the URL.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
