package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's WXWebpageObject (the SDK is not served): a shared web page
 * link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
