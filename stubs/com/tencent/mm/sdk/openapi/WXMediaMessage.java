package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's WXMediaMessage (the SDK is not served): a description and
 * the shared object.
 */
public class WXMediaMessage {
    /**
     * The SDK's WXMediaMessage also carries a title and thumbnail data, which this stub lacks.
     */
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
