/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth), which is not served: the login callback
 * the app's QQAssistActivity implements.
 */
package com.tencent.tauth;

/**
 * Answer to Tencent.login.
 */
public interface IUiListener {

    /** The response is the JSON object of the authorisation (openid, access_token, expires_in). */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
