/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served: the base of
 * the answers WeChat hands back to the app's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

    /** Values of errCode. */
    public interface ErrCode {
        /**
         * Three of the WeChat SDK's codes; the SDK also has ERR_COMM, ERR_SENT_FAILED and
         * ERR_UNSUPPORT.
         */
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    /** Writes this answer into the extras of the intent that carries it. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
    }

    /** Reads the answer back from the extras written by toBundle. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
    }
}
