/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served: WeChat is
 * taken as installed, and a sign-in request is granted at once with a code of its own making,
 * delivered to the app's entry activity as the WeChat app would.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class WXAPIFactory {

    private static final String KEY_RESP_TYPE = "_wxapi_command_type";
    private static final int TYPE_SENDAUTH = 1;

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored; the SDK keeps the app id and can check WeChat's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context);
    }

    private static class StandInWXAPI implements IWXAPI {

        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true, whereas the SDK asks whether WeChat is installed.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Requests other than sign-in are refused, which the SDK would pass to WeChat.
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = UUID.randomUUID().toString().replace("-", "");
            resp.state = ((SendAuth.Req) req).state;

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            extras.putInt(KEY_RESP_TYPE, TYPE_SENDAUTH);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(KEY_RESP_TYPE) != TYPE_SENDAUTH) {
                return false;
            }
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
    }
}
