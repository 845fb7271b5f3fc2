/*
 * Signs in through the login binder and checks what a guest sign-in stores: the default local user
 * with its id and type, and the profile nickname from the response. The second test turns
 * StandInServer's connector off, expects the login to fail with error -1 in the Reply, and expects
 * no default user to be stored.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.service.interfaces.ILogin;

import org.junit.Test;

import standin.StandInServer;

/** Sign-in through CoreService's login binder against the server stand-in. */
public class SignInTest extends AppTest {

    @Test
    public void guestSignInStoresTheUserAndProfile() throws Exception {
        LoginResp resp = signInGuest();

        String uid = resp.getData().getUserid();
        LocalUser user = new DefaultLocalUserManager(app).getDefaultUser();
        assertEquals(uid, user.getUid());
        // A guest account is stored with type TGJiji.
        assertEquals(OauthType.TGJiji, user.getType());
        ContentValues profile = ProfilesUtils.getProfile(app, uid);
        assertNotNull(resp.getData().getNickname());
        assertEquals(resp.getData().getNickname(), profile.getAsString("nickname"));
    }

    @Test
    public void refusedGateAnswerReachesTheCallerAsMinusOne() throws Exception {
        // The connector stays down only inside the try; finally raises it again so later tests can
        // sign in even when an assertion here fails.
        StandInServer.setConnectorUp(false);
        try {
            ILogin login = ILogin.Stub.asInterface(binder(ILogin.class));
            Reply reply = new Reply();
            login.login("nobody", "secret1", reply);
            // A failed login sets Reply.error rather than data, so the test waits for either
            // field.
            waitFor(() -> reply.error != null || reply.data != null);
            assertEquals(Integer.valueOf(-1), reply.error);
            assertNull(new DefaultLocalUserManager(app).getDefaultUser());
        } finally {
            StandInServer.setConnectorUp(true);
        }
    }
}
