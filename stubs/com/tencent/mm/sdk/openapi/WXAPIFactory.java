package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the WeChat Open SDK's WXAPIFactory (the SDK is not served). The api it creates
 * reports WeChat as installed only when the WeChat package is, and a sent request goes to the log
 * instead of to the WeChat app.
 */
public final class WXAPIFactory {
    static final String TAG = "WeChatStandIn";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, whereas in the WeChat SDK it turns on a check of the
     * installed WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LoggingApi(context.getApplicationContext() == null ? context : context.getApplicationContext(), appId);
    }

    private static final class LoggingApi implements IWXAPI {
        private final Context context;
        private String appId;

        LoggingApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            StringBuilder line = new StringBuilder("share app=").append(appId)
                    .append(" transaction=").append(req == null ? null : req.transaction);
            if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
                WXMediaMessage message = ((SendMessageToWX.Req) req).message;
                line.append(" description=").append(message.description);
                if (message.mediaObject instanceof WXWebpageObject) {
                    line.append(" url=").append(((WXWebpageObject) message.mediaObject).webpageUrl);
                }
            }
            Log.i(TAG, line.toString());
            return true;
        }
    }
}
