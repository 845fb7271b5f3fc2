/*
 * Drives the sessions and follows panels of the main screen, the session directory provider and
 * the profile screen with its album. Each test uses a signed-in guest and a peer that acts through
 * its own client. Tests set up server state through binder calls or the peer's APIs, then build
 * activities with Robolectric and wait for grid children, stored columns or started intents.
 * Helpers find fragments by class in the support fragment manager, views by type in a tree and
 * session columns by sid. peerSays posts into a room as the peer and is also used by
 * ServiceCallsTest.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.model.mud.MUDSendResp;
import cc.tg.jjchat.model.profile.ProfileUpdateRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateResp;
import cc.tg.jjchat.model.profile.PutPhotoRequest;
import cc.tg.jjchat.model.profile.PutPhotoResp;
import cc.tg.jjchat.net.push.MUDAPI;
import cc.tg.jjchat.net.push.UserAPI;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.ui.activity.AlbumActivity;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.activity.MainActivity;
import cc.tg.jjchat.ui.activity.NewProfileActivity;
import cc.tg.jjchat.ui.fragment.FollowsFragment;
import cc.tg.jjchat.ui.fragment.ProfileAlbumFragment;
import cc.tg.jjchat.ui.fragment.ProfileDetailFragment;
import cc.tg.jjchat.ui.fragment.SessionsFragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import standin.StandInServer;

/** Sessions, follows and profiles, each from its own screen. */
public class SocialTest extends AppTest {

    @Test
    public void sessionsShowUnreadCountOpenAndDelete() throws Exception {
        String me = signInGuest().getData().getUserid();
        Peer peer = signInPeer();
        // The app opens a private room with the peer and keeps its session, as a tapped follow does.
        Reply created = new Reply();
        MUDCreateRequest create = new MUDCreateRequest();
        create.setUserid(peer.userid);
        // Types is set to 0 as it stands; the id and row count in the reply seed the private
        // session that the screen will show.
        create.setTypes(0);
        IMud.Stub.asInterface(binder(IMud.class)).create(create, created);
        MUDResp room = created.await(MUDResp.class);
        // Seeding the max message id with the reply's rows makes the peer's two later messages the
        // ones counted as unread.
        SessionsUtils.addPrivateSession(app, room.getMudid(), peer.userid, "Bob", null, room.getRows());
        // The peer writes twice.
        peerSays(peer, room.getMudid(), me, "你好");
        peerSays(peer, room.getMudid(), me, "在吗?");
        // Pushes are stored asynchronously; a max message id of 2 shows both have arrived before
        // the screen is opened.
        waitFor(() -> SessionsUtils.getMaxMessageId(app, room.getMudid()) == 2);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = panelGrid(main.get(), SessionsFragment.class);
        waitFor(() -> grid.getChildCount() == 1);
        View item = grid.getChildAt(0);
        TextView unread = item.findViewById(R.id.n_chatNums);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // The badge shows the two unread messages, and last_word holds the newer one.
        assertEquals("2", unread.getText().toString());
        assertEquals("在吗?", sessionColumn(room.getMudid(), "last_word"));

        shadowOf(grid).performItemClick(0);
        // getNextStartedActivity hands back the intent the tap started, carrying the room id and
        // the peer as first_uid.
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.getMudid(), chat.getStringExtra("cc.tg.jjchat.extra.session_id"));
        assertEquals(peer.userid, chat.getStringExtra("cc.tg.jjchat.extra.first_uid"));
        // Opening the session marks it read, so the badge is hidden with GONE, not left visible at
        // zero.
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.n_chatNums).getVisibility() == View.GONE);

        // The long-click is fired through the grid's listener; it shows the item's delete button,
        // and clicking that removes both the directory row and every chat row of the session.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.n_chatDelete).getVisibility() == View.VISIBLE);
        grid.getChildAt(0).findViewById(R.id.n_chatDelete).performClick();
        waitFor(() -> grid.getChildCount() == 0);
        assertFalse(SessionsUtils.isSessionExisted(app, room.getMudid()));
        try (Cursor c = app.getContentResolver().query(Sessions.Chats.CONTENT_URI, null,
                "sid=?", new String[] {room.getMudid()}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void sessionsAreOrderedByTheirNewestMessageAndKeepTheirHighestRow() throws Exception {
        String me = signInGuest().getData().getUserid();
        // Both sessions start with a max message id of 5.
        SessionsUtils.addPrivateSession(app, "p_old", "u1", 5);
        SessionsUtils.addPrivateSession(app, "p_new", "u2", 5);
        // Rows go straight into the chats provider, so the directory's order and last_word here
        // come only from the provider, with no server involved.
        message(me, "p_old", "2014-05-01 10:00:00", Sessions.Chats.RECORD_TYPE_MSGIN, "早");
        message(me, "p_new", "2014-05-01 11:00:00", Sessions.Chats.RECORD_TYPE_MSGIN, "午");
        // The directory lists first the session with the newest message: p_new at 11:00 beats
        // p_old at 10:00, and p_old's outgoing 12:00 message puts it back on top.
        assertEquals("p_new", firstSession());
        message(me, "p_old", "2014-05-01 12:00:00", Sessions.Chats.RECORD_TYPE_MSGOUT, "晚");
        assertEquals("p_old", firstSession());
        // A system tip is no word of the session.
        message(me, "p_old", "2014-05-01 13:00:00", Sessions.Chats.RECORD_TYPE_SYSTEM, null);
        assertEquals("晚", sessionColumn("p_old", "last_word"));
        // An older listing never takes the highest row back.
        SessionsUtils.setMaxMessageId(app, "p_old", 3L);
        assertEquals(5, SessionsUtils.getMaxMessageId(app, "p_old"));
        // A higher value, 7 over 5, does replace it.
        SessionsUtils.setMaxMessageId(app, "p_old", 7L);
        assertEquals(7, SessionsUtils.getMaxMessageId(app, "p_old"));
    }

    /**
     * Puts the sid in the uid column as well and marks the row unread; text may be null, as for a
     * system tip.
     */
    private void message(String me, String sid, String time, int type, String text) {
        ContentValues row = new ContentValues();
        row.put("record_type", type);
        row.put("uid", sid);
        row.put("sid", sid);
        row.put("content", text);
        row.put("status", Sessions.Chats.STATUS_UNREAD);
        row.put("timestamp", time);
        row.put("creator", me);
        app.getContentResolver().insert(Sessions.Chats.CONTENT_URI, row);
    }

    /**
     * Passes no sort order, so the order checked is the one the directory provider applies by
     * default.
     */
    private String firstSession() {
        try (Cursor c = app.getContentResolver().query(Sessions.Directory.CONTENT_URI,
                new String[] {"sid"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void followsComeFromTheServerAndATapOpensAPrivateChat() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        FollowRequest follow = new FollowRequest();
        follow.setUserid(peer.userid);
        Reply followed = new Reply();
        IFriendships.Stub.asInterface(binder(IFriendships.class)).create(follow, followed);
        followed.await(FollowResp.class);
        // The count is taken before the screen opens, so the checks below count only the requests
        // the follows page makes.
        int melike = StandInServer.served("connector.friendsHandler.melike");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.friendshipsTab).performClick();
        GridView grid = panelGrid(main.get(), FollowsFragment.class);
        // The follow was stored without a name; the list from melike brings it.
        String nickname = "用户" + peer.userid;
        waitFor(() -> grid.getChildCount() == 1 && nickname.equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.nickname)).getText().toString()));
        // One paging chain: the first page holds all the follows (its max), which stops it.
        assertEquals(melike + 1, StandInServer.served("connector.friendsHandler.melike"));
        // Pulling the panel up tells the page it is visible at every step; nothing more is asked.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.get().findViewById(R.id.slidingLayout);
        panel.expandPanel();
        // Robolectric does not animate on its own: each frame calls computeScroll and idles the
        // main looper 16 ms, for at most 100 frames.
        for (int i = 0; i < 100 && !panel.isPanelExpanded(); i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(panel.isPanelExpanded());
        Thread.sleep(500); // time for any request the slide sent to reach the server
        assertEquals(melike + 1, StandInServer.served("connector.friendsHandler.melike"));

        shadowOf(grid).performItemClick(0);
        Intent[] chat = new Intent[1];
        // The chat may start after an asynchronous step, so the test polls; the one-element array
        // lets the lambda hand the intent out.
        waitFor(() -> (chat[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        String sid = chat[0].getStringExtra("cc.tg.jjchat.extra.session_id");
        // A tapped follow opens a private session (mode 0), named by the nickname from melike, and
        // stores that session.
        assertEquals(0, chat[0].getIntExtra("cc.tg.jjchat.extra.session_mode", -1));
        assertEquals(nickname, chat[0].getStringExtra("cc.tg.jjchat.extra.session_name"));
        assertEquals(peer.userid, chat[0].getStringExtra("cc.tg.jjchat.extra.first_uid"));
        assertTrue(SessionsUtils.isSessionExisted(app, sid));
    }

    @Test
    public void followsOfTheNextSignedInUserArePagedFromTheStart() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        follow(peer.userid);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.friendshipsTab).performClick();
        GridView grid = panelGrid(main.get(), FollowsFragment.class);
        waitFor(() -> grid.getChildCount() == 1);

        // The second guest sign-in replaces the user on the same activity. The follows page must
        // drop the first user's list and page from the start, so its only child ends up being the
        // new peer.
        signInGuest(); // another user on this device
        Peer other = signInPeer();
        follow(other.userid);
        // Leaving for the sessions tab and coming back shows the follows page anew for the new
        // user.
        main.get().findViewById(R.id.sessionsTab).performClick();
        main.get().findViewById(R.id.friendshipsTab).performClick();
        String nickname = "用户" + other.userid;
        waitFor(() -> grid.getChildCount() == 1 && nickname.equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.nickname)).getText().toString()));
    }

    private void follow(String userid) throws Exception {
        FollowRequest follow = new FollowRequest();
        follow.setUserid(userid);
        Reply followed = new Reply();
        IFriendships.Stub.asInterface(binder(IFriendships.class)).create(follow, followed);
        followed.await(FollowResp.class);
    }

    @Test
    public void profileShowsDetailsAndAlbumAndAPhotoOpensTheViewer() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        ProfileUpdateRequest update = new ProfileUpdateRequest();
        update.setNickname("Mei");
        update.setSign("晚安");
        Answer<ProfileUpdateResp> updated = new Answer<>();
        // This is the push UserAPI on the peer's client; the HTTP UserAPI below is fully qualified
        // because both classes share the name.
        new UserAPI(peer.client).updateProfile(update, updated);
        updated.await();
        // The peer joins the province group before the profile is opened, and the location text is
        // checked after that.
        MUDGroupRequest province = new MUDGroupRequest();
        province.setProvinceid("44");
        Answer<MUDResp> joined = new Answer<>();
        new MUDAPI(peer.client).joinGroup(province, joined);
        joined.await();
        // Two photos that differ in their last byte are uploaded under the peer's id, so the album
        // should hold two entries.
        for (int i = 0; i < 2; i++) {
            PutPhotoRequest photo = new PutPhotoRequest();
            photo.setUserid(peer.userid);
            photo.setKey("key");
            photo.setPhoto(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            Answer<PutPhotoResp> put = new Answer<>();
            new cc.tg.jjchat.net.http.UserAPI(app).putPhoto(photo, put);
            put.await();
        }

        // A portrait starts the profile with the person's id only.
        Intent intent = new Intent(app, NewProfileActivity.class)
                .putExtra("cc.tg.jjchat.extra.uid", peer.userid);
        // From a chat room the service is bound already, and the reply can come before the tabs.
        ActivityController<NewProfileActivity> opened = Robolectric.buildActivity(
                NewProfileActivity.class, intent).create();
        NewProfileActivity profile = opened.get();
        TextView location = (TextView) profile.findViewById(R.id.mylocation);
        waitFor(() -> "广东省".equals(location.getText().toString()));
        // The location was read while the activity was only created; the rest of the lifecycle now
        // runs before the tabs are checked.
        opened.start().resume().visible();
        assertEquals("Mei", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());
        ListView details = (ListView) fragmentOf(profile, ProfileDetailFragment.class)
                .getView().findViewById(R.id.list_data);
        // The placeholder header, then sex, age, city and signature.
        assertEquals(5, details.getAdapter().getCount());
        // Rows 3 and 4 are the city and the signature, after the header, sex and age.
        assertEquals("广东省", detail(details, 3));
        assertEquals("晚安", detail(details, 4));
        // after a rotation the restored tabs still follow the header and show the details
        opened.recreate();
        profile = opened.get();
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
        ListView restored = (ListView) fragmentOf(profile, ProfileDetailFragment.class)
                .getView().findViewById(R.id.list_data);
        // The restored list is filled again asynchronously, hence the wait for its five rows.
        waitFor(() -> restored.getAdapter().getCount() == 5);

        GridView photos = (GridView) fragmentOf(profile, ProfileAlbumFragment.class)
                .getView().findViewById(R.id.grid_profile_photos);
        waitFor(() -> photos.getAdapter().getCount() == 2);
        // Tapping position 1 opens AlbumActivity on that photo: its pager has both photos and
        // starts at index 1.
        shadowOf(photos).performItemClick(1);
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), viewer.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, viewer).setup().get();
        // The viewer's pager is located by type through find, not by id.
        ViewPager pages = find(album.getWindow().getDecorView(), ViewPager.class);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child subtree in
     * order. It returns the first match or null; for a view that is not a ViewGroup the loop never
     * runs.
     */
    private static <V extends View> V find(View view, Class<V> clazz) {
        if (clazz.isInstance(view)) {
            return clazz.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), clazz);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String detail(ListView list, int position) {
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(position);
        return String.valueOf(row.get("detail"));
    }

    private static Fragment fragmentOf(FragmentActivity activity, Class<? extends Fragment> clazz) {
        // Searches only the activity's top-level support fragments, in manager order, and returns
        // the first of the class. A missing one raises AssertionError, so it fails as a test
        // failure.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + clazz.getSimpleName());
    }

    private static GridView panelGrid(FragmentActivity activity, Class<? extends Fragment> page) {
        // The page's view must already be created; both panel pages hold their items in a GridView
        // with the same id.
        return (GridView) fragmentOf(activity, page).getView().findViewById(R.id.gridView);
    }

    /**
     * Asserts that the session row exists and reads the column from the first matching row as a
     * string.
     */
    private String sessionColumn(String sid, String column) {
        try (Cursor c = app.getContentResolver().query(Sessions.Directory.CONTENT_URI,
                new String[] {column}, "sid=?", new String[] {sid}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /**
     * Package-private and static so ServiceCallsTest can reuse it; to may be null for a message to
     * the whole room, and a null answer fails the caller's test.
     */
    static void peerSays(Peer peer, String mudid, String to, String text) throws Exception {
        MUDSendRequest send = new MUDSendRequest();
        send.setMudid(mudid);
        send.setToid(to);
        send.setContent(text);
        Answer<MUDSendResp> sent = new Answer<>();
        new MUDAPI(peer.client).send(send, sent);
        assertNotNull(sent.await());
    }
}
