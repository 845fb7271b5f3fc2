package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.model.login.AuthRequest;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.service.interfaces.ILogin;

import org.junit.Test;

import standin.StandInServer;

/** Sign-in through CoreService's login binder against the server stand-in. */
public class SignInTest extends AppTest {

    private AuthResp auth;

    @Test
    public void guestSignInStoresTheUserAndProfile() throws Exception {
        AuthRequest request = new AuthRequest();
        request.setOpenid("device-" + System.nanoTime());
        new AuthenticateAPI().authenticate(request, new RequestListener<AuthResp>() {
            @Override
            public void onComplete(AuthResp resp) {
                auth = resp;
            }

            @Override
            public void onException(int error, String errorDesc) {
            }
        });
        waitFor(() -> auth != null);

        ILogin login = ILogin.Stub.asInterface(binder(ILogin.class));
        Reply reply = new Reply();
        login.loginx(OauthType.TGJiji.value, auth.getUserid(), request.getOpenid(), null, reply);
        LoginResp resp = reply.await(LoginResp.class);

        assertEquals(auth.getUserid(), resp.getData().getUserid());
        LocalUser user = new DefaultLocalUserManager(app).getDefaultUser();
        assertEquals(auth.getUserid(), user.getUid());
        assertEquals(request.getOpenid(), user.getOpenId());
        ContentValues profile = ProfilesUtils.getProfile(app, auth.getUserid());
        assertEquals(resp.getData().getNickname(), profile.getAsString("nickname"));
        assertNotNull(profile.getAsString("nickname"));
    }

    @Test
    public void refusedGateAnswerReachesTheCallerAsMinusOne() throws Exception {
        StandInServer.setConnectorUp(false);
        try {
            ILogin login = ILogin.Stub.asInterface(binder(ILogin.class));
            Reply reply = new Reply();
            login.login("nobody", "secret1", reply);
            waitFor(() -> reply.error != null || reply.data != null);
            assertEquals(Integer.valueOf(-1), reply.error);
            assertNull(new DefaultLocalUserManager(app).getDefaultUser());
        } finally {
            StandInServer.setConnectorUp(true);
        }
    }
}
