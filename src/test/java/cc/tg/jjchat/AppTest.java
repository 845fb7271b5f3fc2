/*
 * Each test gets a freshly created CoreService whose binder is handed to Robolectric, so after its
 * singleton is cleared the app's ServiceBindHelper binds to it as on a device. Helpers sign the
 * app in as a guest and other users in as peers, and Reply and Answer turn callbacks into blocking
 * waits by idling the main looper in waitFor. serviceDisconnects and serviceReconnects reach the
 * helper's ServiceConnection by reflection to act out the service dying and returning.
 */
package cc.tg.jjchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.IInterface;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.login.AuthRequest;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.model.login.LoginRequest;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.net.DefaultPushClientFactory;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.net.push.LoginAPI;
import cc.tg.jjchat.net.push.PushClientSetter;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.CoreService;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IServiceManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the tests that run the app against the server stand-in: it starts the stand-in once,
 * and plays the host's part of bindService so that the app's own ServiceBindHelper reaches a real
 * CoreService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    /**
     * The controller of this test's CoreService; it is destroyed after each test.
     */
    protected ServiceController<CoreService> service;
    /**
     * A proxy over the service's root binder, used to look up the other binders by interface name
     * and to reconnect the app.
     */
    private IServiceManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, before any of its tests.
        StandInServer.start();
    }

    /** Each test class starts from an empty stand-in. */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void hostCoreService() throws Exception {
        // The helper is a process-wide singleton; each test is a new process for the app.
        Field helper = ServiceBindHelper.class.getDeclaredField("sServiceHelper");
        helper.setAccessible(true);
        // With the static field null, the next bind builds a new helper and connection for this
        // test's service.
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CoreService.class).setAction(IServiceManager.class.getName());
        // create() runs onCreate; the same intent then goes to onBind, so its action names
        // IServiceManager as a bind from the app would.
        service = Robolectric.buildService(CoreService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        manager = IServiceManager.Stub.asInterface(binder);
        // From here on, a bindService call for CoreService connects straight to this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), binder);
    }

    @After
    public void stopCoreService() {
        service.destroy();
    }

    /** The host drops the app's connection to CoreService, as when the service dies. */
    protected void serviceDisconnects() {
        // The connection is the one the app registered, so the app reacts as it would to a real
        // disconnect while the service itself keeps running.
        connection().onServiceDisconnected(new ComponentName(app, CoreService.class));
    }

    /** The host connects the app to CoreService again. */
    protected void serviceReconnects() {
        // Hands back the same root binder, so state kept inside CoreService survives the
        // reconnect.
        connection().onServiceConnected(new ComponentName(app, CoreService.class), manager.asBinder());
    }

    private static ServiceConnection connection() {
        try {
            Field helper = ServiceBindHelper.class.getDeclaredField("sServiceHelper");
            Field conn = ServiceBindHelper.class.getDeclaredField("mConn");
            helper.setAccessible(true);
            conn.setAccessible(true);
            // sServiceHelper is static, so get(null) reads it and mConn is read off that instance;
            // the app must already have bound, or there is no helper to read from.
            return (ServiceConnection) conn.get(helper.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds of wall time, checked between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper, which is where callbacks from other
            // threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The pause lets the other threads make progress before the next check.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Signs the app in as a new guest the way SplashActivity does: the device's id at AUTH_PAGE,
     * then ILogin.loginx. Returns the login reply.
     */
    protected LoginResp signInGuest() throws Exception {
        AuthRequest request = new AuthRequest();
        // nanoTime makes the openid new on each call, so every call signs in a different guest.
        request.setOpenid("device-" + System.nanoTime());
        AuthResp auth = new AuthenticateAPI().authenticate(request);
        Reply reply = new Reply();
        ILogin.Stub.asInterface(binder(ILogin.class))
                .loginx(OauthType.TGJiji.value, auth.getUserid(), request.getOpenid(), null, reply);
        // loginx answers through the Reply, and await turns its Bundle into a LoginResp or fails
        // the test on an error code.
        return reply.await(LoginResp.class);
    }

    /** Another user of the stand-in, signed in through the app's own push client. */
    protected static class Peer implements PushClientSetter {
        /**
         * volatile, so a client set on another thread is seen by the test thread.
         */
        public volatile PushClient client;
        public String userid;

        @Override
        public void setPushClient(PushClient client) {
            this.client = client;
        }
    }

    protected static Peer signInPeer() throws Exception {
        AuthRequest auth = new AuthRequest();
        auth.setOpenid("peer-" + System.nanoTime());
        Peer peer = new Peer();
        LoginRequest request = new LoginRequest();
        request.setType(OauthType.TGJiji);
        request.setOpenid(auth.getOpenid());
        request.setUserid(new AuthenticateAPI().authenticate(auth).getUserid());
        Answer<LoginResp> resp = new Answer<>();
        // The peer logs in on its own push client from DefaultPushClientFactory, apart from the
        // app's CoreService.
        new LoginAPI(null, new DefaultPushClientFactory(), peer).login(request, resp);
        // The userid kept is the one the login reply carries.
        peer.userid = resp.await().getData().getUserid();
        return peer;
    }

    /** A binder of CoreService, found the way screens find it. */
    protected IBinder binder(Class<? extends IInterface> clazz) throws Exception {
        return manager.findBinderByName(clazz.getName());
    }

    /** Collects one reply of a binder call. */
    protected static class Reply extends IRequestListener.Stub {
        public Bundle data;
        /**
         * Boxed, so null means that no error has arrived yet.
         */
        public Integer error;

        @Override
        public void onComplete(Bundle data) {
            this.data = data;
        }

        @Override
        public void onException(int errno, String err) {
            error = errno;
        }

        public <T extends BaseEntity> T await(Class<T> clazz) throws Exception {
            // Either a data Bundle or an error code ends the wait.
            waitFor(() -> data != null || error != null);
            if (error != null) {
                fail("error " + error);
            }
            // EntityWrapper turns the Bundle into the requested entity type.
            return new EntityWrapper(data).toEntity(clazz);
        }
    }

    /** Collects one reply of a push or web call. */
    protected static class Answer<T> implements RequestListener<T> {
        /**
         * volatile because the answer is set on another thread while await polls from the test
         * thread.
         */
        volatile T data;
        volatile Integer error;

        @Override
        public void onComplete(T data) {
            this.data = data;
        }

        @Override
        public void onException(int error, String desc) {
            this.error = error;
        }

        public T await() throws Exception {
            waitFor(() -> data != null || error != null);
            if (error != null) {
                fail("error " + error);
            }
            return data;
        }
    }
}
