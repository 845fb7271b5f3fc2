/*
 * Login and sign-up calls that also control which PushClient the other APIs use. login first
 * connects to a gate server and asks it for an entry host and port. It then replaces the client
 * with one for that entry and sends the real login through it. A PushClientSetter is told about
 * each new client, and logout closes the client and reports null to the same setter.
 */
package cc.tg.jjchat.net.push;

import android.text.TextUtils;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.model.NullEntity;
import cc.tg.jjchat.model.connector.QueryEntryRequest;
import cc.tg.jjchat.model.connector.QueryEntryResp;
import cc.tg.jjchat.model.login.LoginRequest;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.model.login.SignUpResp;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.PushClientFactory;
import cc.tg.jjchat.net.RequestListener;

public class LoginAPI extends AbsPushAPI {    
    /**
     * Callback for the gate query. It keeps the original login request and listener so it can send
     * the login once the entry server is known.
     */
    private class QueryEntryListener implements RequestListener<QueryEntryResp> {
        private final LoginRequest mRequest;
        private final RequestListener<LoginResp> mListener;

        QueryEntryListener(LoginRequest request, RequestListener<LoginResp> listener) {
            mRequest = request;
            mListener = listener;
        }

        @Override
        public void onComplete(QueryEntryResp data) {
            if (data.getCode().intValue() == 200) {
                PushClient client = createClient(data.getHost(), data.getPort());
                // The swap must happen before the request below, because request sends on whatever
                // client is current. The swap also closes the gate client.
                LoginAPI.this.setClient(client);
                notifyClientChanged(client);
                request("connector.entryHandler.login", mRequest, mListener, LoginResp.class);
            } else {
                // On a non-200 gate reply the gate client is closed. The caller then gets a normal
                // completion carrying code -1 rather than an onException.
                LoginAPI.this.setClient(null);
                LoginResp failedResp = new LoginResp();
                failedResp.setCode(-1);
                mListener.onComplete(failedResp);
            }
        }

        @Override
        public void onException(int error, String errorDesc) {
            mListener.onException(error, errorDesc);
        }
    }

    public LoginAPI(PushClientFactory factory, PushClientSetter setter) {
        super(factory, setter);
    }
    
    public LoginAPI(PushClient client, PushClientFactory factory, PushClientSetter setter) {
        super(client, factory, setter);
    }

    /**
     * 获取随机UserID
     * @param cb
     */
    public void signUp(RequestListener<SignUpResp> cb) {
        request("connector.entryHandler.getjijiUID", null, cb, SignUpResp.class);
    }
    
    public void login(LoginRequest request, RequestListener<LoginResp> listener) {  
        // Builds the gate client on port 3014 through the factory. Without a factory this is null,
        // and the query below ends in onException(-1, ...).
        setClient(createClient(ServerConstants.AweServer.Host.GATE, 3014));
        QueryEntryListener entryListener = new QueryEntryListener(request, listener);
        QueryEntryRequest entryRequest = new QueryEntryRequest();
        // The entry username is the first non-empty value among openid, userid and username, in
        // that order. If all three are empty the call throws, but only after the gate client has
        // already been set.
        if (!TextUtils.isEmpty(request.getOpenid())) {
            entryRequest.setUsername(request.getOpenid());
        } else if (!TextUtils.isEmpty(request.getUserid())) {
            entryRequest.setUsername(request.getUserid());
        } else if(!TextUtils.isEmpty(request.getUsername())){
            entryRequest.setUsername(request.getUsername());
        } else {
            throw new IllegalArgumentException("LoginRequest is invalid");
        }
        
        request("gate.gateHandler.queryEntry", entryRequest, entryListener, QueryEntryResp.class);
    }
    
    public void logout() {
        // Reporting null lets other holders drop their reference to the closed client.
        setClient(null);
        notifyClientChanged(null);
    }
    
    public void registerExceptionEvent(EventListener<NullEntity> listener) {
        registerEvent("exception", listener, NullEntity.class);
    }
}
