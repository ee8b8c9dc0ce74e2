package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's BaseReq (the SDK is not served): the request's transaction
 * tag.
 */
public abstract class BaseReq {
    public String transaction;
}
