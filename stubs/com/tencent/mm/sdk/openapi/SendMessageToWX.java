// Stand-in for the WeChat open SDK's "send a message to WeChat" request holder (SendMessageToWX):
// the nested Req with the fields and scene constants that WeChatShare sets.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to the timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
