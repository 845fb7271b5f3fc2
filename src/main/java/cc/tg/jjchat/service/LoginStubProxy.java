/*
 * Serves the login binder and allows only one in-flight login per user. A login for a user already
 * being logged on is dropped, guarded by synchronized state holding the last request and a busy
 * flag. Any reply carrying offline messages stores them as unread incoming chats. A 200 reply also
 * registers the default local user and profile, triggers an MUD list sync, and broadcasts a
 * user-change action when the signed-in user differs. The last request is kept after completion so
 * the socket-exception handler registered in notifyClientChanged can log on again with it; logout
 * clears it.
 */
package cc.tg.jjchat.service;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.manager.Profile;
import cc.tg.jjchat.model.NullEntity;
import cc.tg.jjchat.model.login.LoginRequest;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.model.login.OfflineMessage;
import cc.tg.jjchat.net.DefaultPushClientFactory;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushClientFactory;
import cc.tg.jjchat.net.PushEvent;
import cc.tg.jjchat.net.push.LoginAPI;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.util.TimeStampUtils;

import java.util.List;

class LoginStubProxy extends BinderProxy<ILogin.Stub> {
    private static final String TAG = "Jiji/LoginStub";
    /**
     * The last login attempted, kept after success or failure so a reconnect can replay it; only
     * logout sets it back to null.
     */
    private LoginRequest mLastRequest;
    /**
     * True from beginLoggingOn until the login reply or error arrives.
     */
    private boolean mIsLoggingOn;

    public LoginStubProxy(CoreService service) {
        super(service);
        mIsLoggingOn = false;
    }

    @Override
    public ILogin.Stub createBinder() {
        return new LoginStub();
    }

    private LoginAPI createAPI() {
        CoreService service = getService();
        PushClientFactory factory = new DefaultPushClientFactory();
        return new LoginAPI(service.getPushClient(), factory, service);
    }

    /**
     * The check and the set happen under one lock, so two concurrent logins for the same user
     * cannot both start. A request for a different user passes and replaces mLastRequest even
     * while another login is in flight.
     */
    private synchronized boolean beginLoggingOn(LoginRequest request) {
        if (isLoggingOn(request)) {
            return false;
        }
        mIsLoggingOn = true;
        mLastRequest = request;
        return true;
    }

    private synchronized boolean isLoggingOn(LoginRequest request) {
        return mIsLoggingOn && isSameUser(request);
    }

    /**
     * Requests match when the stored one has a non-empty userid equal to the new one's, or a
     * non-empty username equal to it. For example, a stored OAuth request with userid u1 matches a
     * new loginx for u1 but not a password login naming u1 as username.
     */
    private synchronized boolean isSameUser(LoginRequest request) {
        return mLastRequest != null
                && (!TextUtils.isEmpty(mLastRequest.getUserid()) && mLastRequest.getUserid().equals(request.getUserid())
                || !TextUtils.isEmpty(mLastRequest.getUsername()) && mLastRequest.getUsername().equals(request.getUsername()));
    }

    private synchronized void endLoggingOn(boolean clearCache) {
        mIsLoggingOn = false;
        if (clearCache) {
            mLastRequest = null;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean notifyClientChanged() {
        // on a socket exception, log on again with the last request
        createAPI().registerExceptionEvent(new EventListener<NullEntity>() {
            @Override
            public void receiveData(PushEvent<NullEntity> data) {
                try {
                    // wait a second before retrying
                    Thread.sleep(1000);
                    // The busy flag is cleared first, or beginLoggingOn would reject the replay as
                    // a duplicate of the same user's request; the stored request itself is kept.
                    endLoggingOn(false);
                    LoginRequest lastRequest = getLastLoginRequest();
                    if (lastRequest != null) {
                        // No remote listener is passed, since the retry is started by the service
                        // and not by a caller.
                        doLogin(lastRequest, null);
                    }
                    Log.d(TAG, "### oops` socket exception occur...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    class LoginStub extends ILogin.Stub {

        @Override
        public void signUp(IRequestListener cb) {
            createAPI().signUp(new SimpleRequestListener<>(cb));
        }

        @Override
        public void loginx(int type, String userid, String openid, String token, IRequestListener cb) {
            LoginRequest request = new LoginRequest();
            // Any type value not matching the three OAuth providers falls back to TGJiji.
            if (type == OauthType.SinaWeibo.value) {
                request.setType(OauthType.SinaWeibo);
            } else if (type == OauthType.TencentQQ.value) {
                request.setType(OauthType.TencentQQ);
            } else if (type == OauthType.WeChat.value) {
                request.setType(OauthType.WeChat);
            } else {
                request.setType(OauthType.TGJiji);
            }
            request.setUserid(userid);
            request.setOpenid(openid);
            request.setToken(token);
            doLogin(request, cb);
        }

        @Override
        public void login(String username, String password, IRequestListener cb) {
            LoginRequest request = new LoginRequest();
            request.setUsername(username);
            request.setPassword(password);
            doLogin(request, cb);
        }

        @Override
        public void logout() {
            createAPI().logout();
            // Clearing the cached request means a later socket exception has nothing to replay.
            endLoggingOn(true);
        }
    }

    private void doLogin(final LoginRequest request, IRequestListener cb) {
        // If a login for the same user is already running, this returns without contacting the
        // server.
        if (beginLoggingOn(request)) {
            createAPI().login(request, new SimpleRequestListener<LoginResp>(cb) {
                @Override
                public void onComplete(LoginResp resp) {
                    // The busy flag is cleared before any processing, so a new login for this user
                    // may start even while this reply is still being handled.
                    endLoggingOn(false);
                    // Attaching the request lets updateLocalUser copy the credentials that were
                    // actually sent.
                    resp.setSource(request);
                    if (resp.getData() != null && resp.getData().getMsg() != null) {
                        List<OfflineMessage> messages = resp.getData().getMsg();
                        for (OfflineMessage msg : messages) {
                            // Each offline message is stored with the local time as its timestamp,
                            // whatever the reply code.
                            IncomingChatsUtils.insert(getService(), Sessions.Chats.RECORD_TYPE_MSGIN, msg.getFoid(), msg.getToid(), msg.getMsg(), TimeStampUtils.now(), Sessions.Chats.STATUS_UNREAD);
                        }
                    }
                    if (resp.getCode().intValue() == 200) {
                        // Read before updateLocalUser replaces the default user, so the comparison
                        // sees the previously signed-in account.
                        String prevSignInUser = LocalUserUtils.getDefaultUID(getService());
                        // update local user info
                        updateLocalUser(resp);
                        // sync data after logging on
                        syncDataAfterLoggedOn(resp.getData().getUserid());
                        // broadcast change user...
                        if (prevSignInUser == null || !prevSignInUser.equals(resp.getData().getUserid())) {
                            Utils.sendReceipt(getService(), "cc.tg.jjchat.action.USER_CHANGED");
                            Log.d(TAG, "switched another user...");
                        }
                    }

                    super.onComplete(resp);
                }

                @Override
                public void onException(int errorCode, String errorDesc) {
                    endLoggingOn(false);
                    super.onException(errorCode, errorDesc);
                }
            });
        }
    }

    private void updateLocalUser(final LoginResp resp) {
        LocalUser user = new LocalUser();
        // Type, openid, token, username and password come from the request attached in onComplete;
        // uid and key come from the server reply.
        user.setType(resp.getSource().getType());
        user.setOpenId(resp.getSource().getOpenid());
        user.setToken(resp.getSource().getToken());
        user.setUserName(resp.getSource().getUsername());
        user.setPassword(resp.getSource().getPassword());

        user.setUid(resp.getData().getUserid());
        user.setPKey(resp.getData().getPkey());

        Integer isCompleted = resp.getData().getIscompleted();
        // A null iscompleted or any value other than 1 marks the profile as incomplete.
        user.setProfileCompleted(isCompleted != null && isCompleted == 1);

        user.setDefault(true);
        DefaultLocalUserManager userManager = new DefaultLocalUserManager(getService());
        userManager.register(user);

        Profile profile = new Profile();
        profile.setNickname(resp.getData().getNickname());
        profile.setAvatar(resp.getData().getAvatar());
        profile.setEmotional(resp.getData().getEmotional());
        profile.setSex(resp.getData().getSex());
        DefaultProfileManager profileManager = new DefaultProfileManager(getService());
        profileManager.updateDefaultUserProfile(profile);

        ContentValues values = new ContentValues();
        values.put("uid", resp.getData().getUserid());
        values.put("nickname", resp.getData().getNickname());
        values.put("avatar", resp.getData().getAvatar());
        values.put("signature", "");
        ProfilesUtils.insertOrUpdateProfile(getService(), values);
    }

    private void syncDataAfterLoggedOn(String uid) {
        // The MUD proxy is looked up by interface and cast to its concrete types so list can be
        // called directly in process, with a null listener.
        MUDStubProxy mudProxy = (MUDStubProxy) getService().findProxyByClass(IMud.class);
        MUDStubProxy.MUDStub mud = (MUDStubProxy.MUDStub) mudProxy.getBinder();
        mud.list(null);
    }

    private synchronized LoginRequest getLastLoginRequest() {
        return mLastRequest;
    }
}
