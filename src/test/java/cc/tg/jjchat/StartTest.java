/*
 * Drives the app's start under Robolectric the way a person would: it builds SplashActivity, runs
 * the main looper until that screen starts another, and checks the guest account saved on the way.
 * The second case destroys and rebuilds CoreService (the inherited service field) before a new
 * splash screen. It expects the saved user's PKey to change while the uid stays, and exactly one
 * more login request counted by StandInServer. The third case makes StandInServer push an
 * exception, then sends a connectivity broadcast, and expects a new PKey after each. show and
 * collectTexts print the visible texts of each screen.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.tg.jjchat.manager.LastSaveStatesManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.service.CoreService;
import cc.tg.jjchat.ui.activity.MainActivity;
import cc.tg.jjchat.ui.activity.SplashActivity;
import cc.tg.jjchat.util.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The start as a person makes it: the launcher screen, the guest sign-in, the main screen.
 * Run on its own it prints the screens it passes through:
 * mvn -B test -Dtest=StartTest#guestStartReachesTheMainScreen
 */
public class StartTest extends AppTest {

    /**
     * Runs before each test, so every case has READ_PHONE_STATE granted and a device id of "35"
     * followed by the current nanoTime; the id differs from run to run.
     */
    @Before
    public void device() {
        // The phone's identity, as the device would have it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("35" + System.nanoTime());
    }

    @Test
    public void guestStartReachesTheMainScreen() throws Exception {
        // setup() takes the activity from create through resume, so whatever it posts waits on the
        // main looper until waitForNextScreen idles it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);

        Intent next = waitForNextScreen(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LocalUser user = LocalUserUtils.getDefaultUser(app);
        assertEquals(OauthType.TGJiji, user.getType());
        // The guest account is tied to this device: its openId must equal the id DeviceManager
        // reports.
        assertEquals(DeviceManager.instance(app).getDeviceId(), user.getOpenId());
        int online = new LastSaveStatesManager(app).getLastOnlineUserCount();
        // The saved count must lie in 1..499; 0 or 500 fails, and the message shows the value.
        assertTrue("online count saved: " + online, online >= 1 && online < 500);

        // The main screen is built from the very intent the splash screen started, so whatever
        // that intent carries reaches MainActivity.
        show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void secondStartGoesStraightToMainAndTheServiceSignsInAgain() throws Exception {
        // A saved user must exist before the restart; its uid, its PKey and the login count are
        // kept for comparison afterwards.
        String uid = signInGuest().getData().getUserid();
        String pkey = LocalUserUtils.getDefaultUser(app).getPKey();
        int logins = StandInServer.served("connector.entryHandler.login");

        // The next start of the app: a new service, then the launcher screen.
        service.destroy();
        // The new instance replaces the inherited service field, which the getPushClient check
        // reads at the end.
        service = Robolectric.buildService(CoreService.class).create();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForNextScreen(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A new sign-in shows up only as a changed PKey, so the test polls for it; the unchanged
        // uid proves it is the same account.
        waitFor(() -> !pkey.equals(LocalUserUtils.getDefaultUser(app).getPKey()));
        assertEquals(uid, LocalUserUtils.getDefaultUser(app).getUid());
        // Exactly one more login than before the restart: none fails, and so do two.
        assertEquals(logins + 1, StandInServer.served("connector.entryHandler.login"));
        assertNotNull(service.get().getPushClient());
    }

    @Test
    public void serviceSignsInAgainAfterAnExceptionPushAndOnConnectivity() throws Exception {
        String uid = signInGuest().getData().getUserid();
        String pkey = LocalUserUtils.getDefaultUser(app).getPKey();

        StandInServer.pushException(uid);
        waitFor(() -> !pkey.equals(LocalUserUtils.getDefaultUser(app).getPKey()));

        // This PKey is the baseline for the connectivity step, so that step must change it once
        // more on its own.
        String pkeyAfterPush = LocalUserUtils.getDefaultUser(app).getPKey();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to connected Wi-Fi before the broadcast, so anything that
        // queries ConnectivityManager on receiving it sees a connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !pkeyAfterPush.equals(LocalUserUtils.getDefaultUser(app).getPKey()));
        assertEquals(uid, LocalUserUtils.getDefaultUser(app).getUid());
    }

    /** Runs the main looper, its clock included, until the screen starts another. */
    static Intent waitForNextScreen(Activity activity) throws Exception {
        // Each poll advances the main looper clock by 100 ms, so work posted with a delay comes
        // due: a post delayed 1500 ms runs by the fifteenth poll.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // peek leaves the intent queued and get removes it, so a second call on the same activity
        // waits for a further start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Prints the screen: its class and the texts it shows. */
    static void show(Activity activity) {
        // Runs the main-looper work already due, without moving the clock, so posted view updates
        // show up in the printed texts.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view cuts off its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; TextView subclasses such as Button count as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first and in child order, so texts print in the order the views are laid out
            // in the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
