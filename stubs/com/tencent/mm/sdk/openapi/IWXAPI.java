/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served: the members
 * the app calls on the WeChat API handle.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Part of the SDK's IWXAPI, which also has openWXApp and unregisterApp.
 */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean registerApp(String appId);

    /**
     * Sends a request to WeChat. A SendAuth.Req is answered by starting the app's
     * {package}.wxapi.WXEntryActivity with a SendAuth.Resp in the intent.
     */
    boolean sendReq(BaseReq req);

    /** Hands the answer carried by intent to handler.onResp; false if the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
