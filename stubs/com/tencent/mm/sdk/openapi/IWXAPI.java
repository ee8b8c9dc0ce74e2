package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's IWXAPI (the SDK is not served and needs the WeChat app):
 * WXAPIFactory hands out the one implementation, which writes each share to the log.
 */
public interface IWXAPI {
    /**
     * Declares only these three methods, whereas the WeChat SDK's IWXAPI has more, such as
     * handleIntent and openWXApp.
     */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
