/*
 * End-to-end tests of finding people on MainActivity and NewMainActivity against the server
 * StandInServer runs. The helpers build the scene: peerIn signs in a peer and explores a province,
 * fixAt plants the device's last known GPS fix, setMode writes the single (0) or group (1) mode,
 * and signInMember signs the app user in through QQ with a completed profile. Because fix and mode
 * are read when an activity starts, they are set before it is built. Each test then drives the
 * main looper with settle until views or server counts reach a condition, and checks tips views,
 * camera target, the started ChatActivity intent, session rows and the peer's fans.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.tg.jjchat.database.MapUtils;
import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.LastSaveStatesManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.friendship.FellowInfo;
import cc.tg.jjchat.model.friendship.FriendshipsRequest;
import cc.tg.jjchat.model.friendship.FriendshipsResp;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.model.login.OAuthRequest;
import cc.tg.jjchat.model.mud.MUDEvent;
import cc.tg.jjchat.model.profile.PortraitRequest;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.ExploreResp;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.net.push.FriendshipsAPI;
import cc.tg.jjchat.net.push.MUDAPI;
import cc.tg.jjchat.net.push.WorldExploreAPI;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.activity.MainActivity;
import cc.tg.jjchat.ui.activity.NewMainActivity;
import cc.tg.jjchat.ui.activity.NewOauthActivity;
import cc.tg.jjchat.ui.activity.NewProfileActivity;
import cc.tg.jjchat.util.SyncException;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Finding people on the map: locate, province, explore2, tips, random roll, fate shuffle. */
public class MapTest extends AppTest {

    /** Runs the main looper and its clock (camera moves and animations take time) until true. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // A 15-second wall-clock deadline, however far the looper clock has been advanced.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock forward 50 ms, so delayed posts, camera
            // moves and animations run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Boolean.TRUE.equals treats a null result from the condition as false rather than
            // throwing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // A short real sleep gives work on other threads, such as network replies, time to
            // arrive between passes.
            Thread.sleep(10);
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("timed out");
    }

    /** A peer who has explored the province, which makes it the peer's province. */
    private static Peer peerIn(int pid) throws Exception {
        Peer peer = signInPeer();
        ExploreRequest request = new ExploreRequest();
        request.setPid(pid);
        // Page 0 of the discovery results; the peer's content is not used, only that the server
        // received the explore.
        request.setP(0);
        Answer<ExploreResp> explored = new Answer<>();
        new WorldExploreAPI(peer.client).startDiscovery(request, explored);
        // 404 when nobody else is there yet; the province is kept all the same.
        waitFor(() -> explored.data != null || explored.error != null);
        // The peer is returned whether the explore answered with data or with an error.
        return peer;
    }

    /** The peer's portrait, uploaded from the peer's own device to the avatar page. */
    private static void portrait(Peer peer) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 16 by 16 RGB image encoded to PNG in memory gives the upload real image bytes.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        PortraitRequest request = new PortraitRequest();
        request.setUserid(peer.userid);
        request.setAvatar(png.toByteArray());
        request.setKey("key");
        HttpPost post = new HttpPost(ServerConstants.WebServer.SERVICE_ROOT + "?op=user&act=avatar");
        post.setEntity(request.getHttpEntity());
        // The reply body is drained so the connection is released; its status is not checked here.
        new DefaultHttpClient().execute(post).getEntity().consumeContent();
    }

    /** The device's next fix: the given spot, with province and city in its extras. */
    private void fixAt(String province, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The extras carry the province name the screen uses, and the city is that name with 城
        // appended.
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("province", province);
        extras.putString("city", province + "城");
        fix.setExtras(extras);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the last known location is set, so it must be in place before the activity starts
        // and asks for a fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    private static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private boolean areasSynced() {
        try {
            // 34 areas is the full set a sync stores; while the table is empty rand throws
            // MissingResourceException, which counts as not yet synced.
            return MapUtils.rand(app).size() == 34;
        } catch (MissingResourceException none) {
            return false;
        }
    }

    private void setMode(int type) {
        // commit writes at once, so the mode is stored before the next activity reads the
        // "Settings" preferences.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("type", type).commit();
    }

    /**
     * The app user signed in with QQ and with a completed profile, the user that may join groups,
     * chat and follow (a guest is sent to the sign-in screen instead).
     */
    private String signInMember() throws Exception {
        OAuthRequest auth = new OAuthRequest();
        // nanoTime makes the openid unique per call, so each test signs in as a new account.
        auth.setOpenid("qq-" + System.nanoTime());
        auth.setRegtype(OauthType.TencentQQ.value);
        auth.setToken("qq-token");
        AuthResp authResp = new AuthenticateAPI().authenticate(auth);
        Reply reply = new Reply();
        // Login goes through the ILogin service binder; the Reply is filled asynchronously and
        // await blocks until a LoginResp arrives.
        ILogin.Stub.asInterface(binder(ILogin.class)).loginx(OauthType.TencentQQ.value,
                authResp.getUserid(), auth.getOpenid(), auth.getToken(), reply);
        String uid = reply.await(LoginResp.class).getData().getUserid();
        // The profile as the tags screens leave it once the user has completed it.
        LocalUser user = LocalUserUtils.getDefaultUser(app);
        user.setProfileCompleted(true);
        new DefaultLocalUserManager(app).register(user);
        // Confirms the re-registered user now reads as completed, since joining, chatting and
        // following depend on it.
        assertTrue(LocalUserUtils.isDefaultUserProfileCompleted(app));
        return uid;
    }

    /** Starts MainActivity with the fix in the province and waits for the tips of the mode. */
    private MainActivity mapWithTips(int mode, String province, double lat, double lon) throws Exception {
        setMode(mode);
        fixAt(province, lat, lon);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mode 0 waits for the single tips and any other mode for the group tips.
        settle(() -> shown(activity, mode == 0 ? R.id.single_tips : R.id.group_tips));
        return activity;
    }

    private static Intent startedChat(Activity activity) throws Exception {
        // peek leaves the intent queued so that getNextStartedActivity below can take it.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The user ids who follow the peer (first page), as the stand-in tells the peer (helike). */
    private static List<String> fansOf(Peer peer) throws Exception {
        FriendshipsRequest request = new FriendshipsRequest();
        request.setP(0);
        Answer<FriendshipsResp> resp = new Answer<>();
        new FriendshipsAPI(peer.client).showFans(request, resp);
        List<String> uids = new ArrayList<>();
        if (resp.await().getData() != null) { // none: 201
            // resp.data is the same reply await returned above, already known to hold a list.
            for (FellowInfo fellow : resp.data.getData()) {
                uids.add(fellow.getUserid());
            }
        }
        return uids;
    }

    private ContentValues session(String sid) {
        try (Cursor c = app.getContentResolver().query(Sessions.Directory.CONTENT_URI,
                new String[] {"mode", "alias", "first_uid", "thumbnail"}, "sid=?", new String[] {sid}, null)) {
            // null when the directory has no row for the session id; callers assert it is
            // non-null.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            // Copies the four queried columns into values so the cursor can close before the row
            // is checked.
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    @Test
    public void fixInANewProvinceSyncsAreasAndFindsItsPeopleInEitherMode() throws Exception {
        signInGuest();
        // Five peers in province 44, which the group tips later show as "5人".
        for (int i = 0; i < 5; i++) {
            peerIn(44);
        }
        fixAt("广东省", 23.13, 113.26);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The single tips appearing also means the fix's province was resolved, which needed the
        // area table synced.
        settle(() -> shown(activity, R.id.single_tips));
        assertEquals(44, MapUtils.getAreaIdByName(app, "广东省"));
        assertFalse(shown(activity, R.id.group_tips));
        // The fix's pin and the discovery result of its province are the same spot.
        LatLng pin = map(activity).getMapScreenMarkers().get(0).getPosition();
        LatLng target = map(activity).getCameraPosition().target;
        assertEquals(23.13, pin.latitude, 1e-4);
        assertEquals(pin.latitude, target.latitude, 1e-4);
        assertEquals(pin.longitude, target.longitude, 1e-4);

        // The single-mode button switches to group mode: the province, its head count.
        activity.findViewById(R.id.btn_single).performClick();
        assertTrue(shown(activity, R.id.group_tips));
        assertFalse(shown(activity, R.id.single_tips));
        assertEquals("广东", ((TextView) activity.findViewById(R.id.grouptips_title)).getText().toString());
        assertEquals("5人", ((TextView) activity.findViewById(R.id.grouptips_content)).getText().toString());
        // With five members the fourth portrait slot is shown.
        assertTrue(shown(activity, R.id.grouptips_iamgeview_04));

        // The mode and the spot are kept for the next start.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // btn_group visible and btn_single hidden means the new screen started in group mode.
        assertTrue(shown(again, R.id.btn_group));
        assertFalse(shown(again, R.id.btn_single));
        // The restored camera target is the earlier fix, 23.13 and 113.26.
        assertEquals(23.13, map(again).getCameraPosition().target.latitude, 1e-4);
        assertEquals(113.26, map(again).getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void randomRollHopsTheCameraAndStopsOnAMatch() throws Exception {
        signInGuest();
        // A peer in province 31 gives the roll someone to match.
        peerIn(31);
        // The matched ringtone: Robolectric's player needs to be told what the sound is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is disabled until the screen is ready to roll.
        settle(() -> activity.findViewById(R.id.btn_random).isEnabled());

        // No areas yet: the first roll syncs them.
        activity.findViewById(R.id.btn_random).performClick();
        // This first click only loads the areas; the second click below performs the roll.
        settle(this::areasSynced);
        settle(() -> activity.findViewById(R.id.btn_random).isEnabled());

        activity.findViewById(R.id.btn_random).performClick();
        assertTrue(shown(activity, R.id.match_relativeLayout));
        // Every camera target seen across settle passes is collected; at least three distinct ones
        // show the camera hopped before stopping.
        Set<LatLng> hops = new HashSet<>();
        settle(() -> {
            hops.add(map(activity).getCameraPosition().target);
            return shown(activity, R.id.single_tips);
        });
        assertTrue("hops: " + hops.size(), hops.size() >= 3);
        // The province saved for the match gives the area whose stored point must be the final
        // camera target, with lonLat[1] as latitude and lonLat[0] as longitude.
        String province = new LastSaveStatesManager(app).getLastLocation(null);
        float[] lonLat = MapUtils.getLatLngByAreaId(app, MapUtils.getAreaIdByName(app, province));
        assertEquals(lonLat[1], map(activity).getCameraPosition().target.latitude, 1e-4);
        assertEquals(lonLat[0], map(activity).getCameraPosition().target.longitude, 1e-4);
        assertTrue(shown(activity, R.id.mark_img));
        assertFalse(shown(activity, R.id.match_relativeLayout));
        // The roll's end enables the button again for another roll.
        assertTrue(activity.findViewById(R.id.btn_random).isEnabled());
    }

    @Test
    public void groupTipsJoinTheProvinceGroup() throws Exception {
        signInMember();
        peerIn(32); // never uploads a portrait: the server's default stands in
        for (int i = 0; i < 3; i++) {
            portrait(peerIn(32)); // the group's picture is made of its first four portraits
        }
        // Four peers in province 32 plus the member's own fix in 江苏省.
        MainActivity activity = mapWithTips(1, "江苏省", 32.06, 118.80);

        activity.findViewById(R.id.group_tips).performClick();
        Intent chat = startedChat(activity);
        // The group session id is "g_" plus province id 32, mode 1 means a group, and the name is
        // the short province name with 部落.
        assertEquals("g_32", chat.getStringExtra(ChatActivity.EXTRA_SESSION_ID));
        assertEquals(1, chat.getIntExtra(ChatActivity.EXTRA_SESSION_MODE, -1));
        assertEquals("江苏部落", chat.getStringExtra(ChatActivity.EXTRA_SESSION_NAME));
        ContentValues row = session("g_32");
        assertNotNull(row);
        assertEquals(Integer.valueOf(1), row.getAsInteger("mode"));
        assertEquals("江苏部落", row.getAsString("alias"));
        // The thumbnail URI names a file on disk that must be non-empty, the picture built from
        // the members' portraits.
        assertTrue(new File(URI.create(row.getAsString("thumbnail"))).length() > 0);
    }

    @Test
    public void singleTipsOpenAPrivateChatThatSaysHi() throws Exception {
        signInMember();
        Peer peer = peerIn(33);
        final String[] heard = new String[1];
        final boolean[] roomMade = new boolean[1];
        // Records the text of the chat message the peer receives and whether the peer got a
        // room-creation event.
        new MUDAPI(peer.client).registerChatEvent(event -> heard[0] = event.getData().getBody().getMsg());
        peer.client.registerEvent("onMudCreate", event -> roomMade[0] = true, MUDEvent.class);
        MainActivity activity = mapWithTips(0, "浙江省", 30.27, 120.16);
        // The tips asked the stand-in for a room with the match; a moment for its answer to land.
        settle(() -> roomMade[0]);
        long landed = System.currentTimeMillis() + 300;
        settle(() -> System.currentTimeMillis() > landed);

        activity.findViewById(R.id.single_tips).performClick();
        Intent chat = startedChat(activity);
        String sid = chat.getStringExtra(ChatActivity.EXTRA_SESSION_ID);
        assertNotNull(sid);
        assertEquals(0, chat.getIntExtra(ChatActivity.EXTRA_SESSION_MODE, -1));
        assertEquals(peer.userid, chat.getStringExtra(ChatActivity.EXTRA_FIRST_UID));
        // EXTRA_SAY_HI set is what makes the chat screen send its greeting.
        assertTrue(chat.getBooleanExtra(ChatActivity.EXTRA_SAY_HI, false));
        ContentValues row = session(sid);
        assertNotNull(row);
        assertEquals(Integer.valueOf(0), row.getAsInteger("mode"));
        assertEquals(peer.userid, row.getAsString("first_uid"));

        // Opening the chat with this intent sends the greeting the peer must receive as "Hi!".
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        settle(() -> heard[0] != null);
        assertEquals("Hi!", heard[0]);
    }

    @Test
    public void followBoxFollowsAndUnfollowsTheMatch() throws Exception {
        String me = signInMember();
        Peer peer = peerIn(34);
        MainActivity activity = mapWithTips(0, "安徽省", 31.82, 117.23);
        CheckBox follow = (CheckBox) activity.findViewById(R.id.singletips_favoriteCheckBox);

        follow.performClick();
        // Both sides are checked: the local friendship table first, then the peer's fans list on
        // the server.
        settle(() -> FriendshipsUtils.isFollowed(app, peer.userid, me));
        assertTrue(fansOf(peer).contains(me));

        follow.performClick();
        // The second click reverses the follow in the local table and on the server.
        settle(() -> !FriendshipsUtils.isFollowed(app, peer.userid, me));
        assertFalse(fansOf(peer).contains(me));
    }

    @Test
    public void fateShuffleShowsSomeoneToChatWithAndFollow() throws Exception {
        String me = signInMember();
        peerIn(35);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Clicking btn_group switches to single mode, the fate shuffle.
        activity.findViewById(R.id.btn_group).performClick(); // to single mode: the fate shuffle
        assertTrue(shown(activity, R.id.btn_single));
        settle(() -> activity.findViewById(R.id.btn_random).isEnabled());

        // No areas yet: the first shuffle syncs them.
        activity.findViewById(R.id.btn_random).performClick();
        // As with the random roll, the first click only loads the areas.
        settle(this::areasSynced);
        settle(() -> activity.findViewById(R.id.btn_random).isEnabled());

        activity.findViewById(R.id.btn_random).performClick();
        settle(() -> shown(activity, R.id.single_tips) && shown(activity, R.id.singletips_favoriteCheckBox));

        activity.findViewById(R.id.single_tips).performClick();
        Intent chat = startedChat(activity);
        String match = chat.getStringExtra(ChatActivity.EXTRA_FIRST_UID);
        // The match's profile, with a nickname, is stored locally before the chat opens.
        assertNotNull(ProfilesUtils.getProfile(app, match).getAsString("nickname"));
        assertTrue(chat.getBooleanExtra(ChatActivity.EXTRA_SAY_HI, false));
        // The chat's session row names the same match as its first user.
        assertEquals(match, session(chat.getStringExtra(ChatActivity.EXTRA_SESSION_ID)).getAsString("first_uid"));

        CheckBox follow = (CheckBox) activity.findViewById(R.id.singletips_favoriteCheckBox);
        follow.performClick();
        settle(() -> FriendshipsUtils.isFollowed(app, match, me));
        follow.performClick();
        settle(() -> !FriendshipsUtils.isFollowed(app, match, me));
    }

    @Test
    public void newMainActivityOwnTipsOpenTheProfile() throws Exception {
        signInMember();
        setMode(0);
        fixAt("湖北省", 30.59, 114.30);
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        settle(() -> shown(activity, R.id.single_tips));
        // No peer is placed in this province, and the tips carry no follow box.
        assertFalse(shown(activity, R.id.singletips_favoriteCheckBox));

        activity.findViewById(R.id.single_tips).performClick();
        // Tapping these tips opens NewProfileActivity instead of a chat.
        assertEquals(NewProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapScreensFindPeopleAfterTheServiceReconnects() throws Exception {
        signInMember();
        peerIn(41);
        MainActivity main = mapWithTips(0, "河南省", 34.76, 113.65);
        NewMainActivity other = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Both screens are ready before the service connection drops and comes back.
        settle(() -> other.findViewById(R.id.btn_random).isEnabled());
        serviceDisconnects();
        serviceReconnects();

        // Snapshot of how many room-create requests the server has handled; the count must grow
        // after btn_home, so the screen sent a new request over the reconnected service.
        int rooms = StandInServer.served("connector.mudHandler.create");
        main.findViewById(R.id.btn_home).performClick();
        settle(() -> shown(main, R.id.single_tips) && StandInServer.served("connector.mudHandler.create") > rooms);

        other.findViewById(R.id.btn_random).performClick();
        // The second screen must also find someone after the reconnect, with the follow box shown.
        settle(() -> shown(other, R.id.single_tips) && shown(other, R.id.singletips_favoriteCheckBox));
    }

    @Test
    public void newMainActivityRollWithNobodyAroundEndsAndFreesTheButtons() throws Exception {
        StandInServer.stop();
        // A freshly restarted server holds no peers, so the roll below can find nobody.
        StandInServer.start(); // nobody else anywhere
        signInGuest();
        setMode(1);
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View random = activity.findViewById(R.id.btn_random);
        settle(random::isEnabled);

        // No areas yet: the roll syncs them instead.
        random.performClick();
        settle(this::areasSynced);
        settle(random::isEnabled);

        // Nobody to find: the server says so and the roll ends.
        random.performClick();
        // The roll ends with the button enabled again even though no match came.
        settle(random::isEnabled);
        // The match overlay is hidden again once the roll ends.
        assertFalse(shown(activity, R.id.match_relativeLayout));
    }

    @Test
    public void guestIsSentToSignInFromTheTipsAndNothingIsSent() throws Exception {
        signInGuest();
        Peer peer = peerIn(36);
        setMode(0);
        fixAt("江西省", 28.68, 115.86);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle(() -> shown(activity, R.id.single_tips));
        CheckBox follow = (CheckBox) activity.findViewById(R.id.singletips_favoriteCheckBox);

        // A guest's click on the follow box opens sign-in instead of following.
        follow.performClick();
        assertEquals(NewOauthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume(); // back from the sign-in screen: the box is unchecked
        assertFalse(follow.isChecked());
        // Tapping the single tips as a guest also opens sign-in and starts no chat.
        activity.findViewById(R.id.single_tips).performClick();
        assertEquals(NewOauthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_single).performClick(); // a group of one: one portrait
        assertTrue(shown(activity, R.id.grouptips_iamgeview_01));
        assertFalse(shown(activity, R.id.grouptips_iamgeview_02));
        // Tapping the group tips as a guest opens sign-in too.
        activity.findViewById(R.id.group_tips).performClick();
        assertEquals(NewOauthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The peer has no fans, so no follow request reached the server.
        assertTrue(fansOf(peer).isEmpty());
    }

    @Test
    public void newMainActivityGroupTipsShowAProvinceOfTwo() throws Exception {
        signInMember();
        peerIn(37);
        // Two peers in province 37, so the group has two members.
        peerIn(37);
        setMode(1);
        fixAt("山东省", 36.65, 117.12);
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        settle(() -> shown(activity, R.id.group_tips));
        // Two members show two portrait slots and no third.
        assertTrue(shown(activity, R.id.grouptips_iamgeview_02));
        assertFalse(shown(activity, R.id.grouptips_iamgeview_03));
        assertEquals("2人", ((TextView) activity.findViewById(R.id.grouptips_content)).getText().toString());
    }

    @Test
    public void badAreaRepliesAreRefusedAndTheOldAreasKept() throws Exception {
        // One good area is stored first; the failed updates below must leave it in place.
        MapUtils.update(app, new JSONObject("{\"code\":200,\"data\":[{\"id\":44,\"name\":\"广东省\","
                + "\"longitude\":113.26,\"latitude\":23.13}]}"));
        // Three bad replies: a non-200 code, an empty list, and an area with no coordinates.
        String[] bad = {"{\"code\":500}", "{\"code\":200,\"data\":[]}",
                "{\"code\":200,\"data\":[{\"id\":11,\"name\":\"北京市\"}]}"};
        for (String reply : bad) {
            try {
                MapUtils.update(app, new JSONObject(reply));
                fail(reply);
            } catch (SyncException | JSONException expected) {
            }
        }
        try {
            // A null reply is refused with SyncException.
            MapUtils.update(app, null);
            fail();
        } catch (SyncException expected) {
        }
        // Exactly the one seeded area remains: failed updates neither cleared the table nor added
        // rows.
        assertEquals(1, MapUtils.rand(app).size());
        assertEquals("广东省", MapUtils.getAreaNameById(app, 44));
        try {
            // Area 11 from the refused reply was never stored, so its lookup throws.
            MapUtils.getLatLngByAreaId(app, 11);
            fail();
        } catch (MissingResourceException expected) {
        }
    }
}
