/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served: the base of
 * the requests the app sends through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Empty here; the SDK's BaseReq also carries a transaction and getType.
 */
public abstract class BaseReq {
}
