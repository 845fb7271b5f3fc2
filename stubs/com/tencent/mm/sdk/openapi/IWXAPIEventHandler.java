/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served: what the
 * app's entry activity implements to receive WeChat's requests and answers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
