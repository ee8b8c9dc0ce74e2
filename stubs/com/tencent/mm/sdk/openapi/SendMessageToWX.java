package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's SendMessageToWX (the SDK is not served): the request that
 * carries a message to share.
 */
public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /**
         * The SDK's Req also has a scene field that picks chat or Moments; this stub has none, so
         * a share never names a target.
         */
        public WXMediaMessage message;
    }
}
