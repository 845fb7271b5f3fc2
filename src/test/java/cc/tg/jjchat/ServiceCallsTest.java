/*
 * Calls the service's binder interfaces for chats, world exploring, friendships, rooms, profile
 * and login the way a bound client would. A second signed-in peer acts against the server through
 * its own client. Each test signs in a guest and a peer, wraps binder(...) with Stub.asInterface
 * and passes a Reply, whose await takes the expected response type. The peer's calls go through
 * the push APIs with an Answer. Outcomes are checked three ways: events the peer's client
 * collects, rows the app stores through its content providers, and error codes left in
 * Reply.error.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.model.chat.ChatEvent;
import cc.tg.jjchat.model.chat.HistoryAddRequest;
import cc.tg.jjchat.model.chat.HistoryAddResp;
import cc.tg.jjchat.model.chat.HistoryClearResp;
import cc.tg.jjchat.model.chat.HistoryListResp;
import cc.tg.jjchat.model.chat.SendRequest;
import cc.tg.jjchat.model.chat.SendResp;
import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.friendship.FriendshipsRequest;
import cc.tg.jjchat.model.friendship.FriendshipsResp;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.model.mud.MUDChatEvent;
import cc.tg.jjchat.model.mud.MUDExitResp;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDJoinEvent;
import cc.tg.jjchat.model.mud.MUDListResp;
import cc.tg.jjchat.model.mud.MUDRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.mud.MUDReviseRequest;
import cc.tg.jjchat.model.mud.MUDReviseResp;
import cc.tg.jjchat.model.profile.PortraitRequest;
import cc.tg.jjchat.model.profile.PortraitResp;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateResp;
import cc.tg.jjchat.model.profile.ReportRequest;
import cc.tg.jjchat.model.profile.ReportResp;
import cc.tg.jjchat.model.statistics.OnlinePopulationResp;
import cc.tg.jjchat.model.world.DefriendResp;
import cc.tg.jjchat.model.world.SayHiResp;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.http.UserAPI;
import cc.tg.jjchat.net.push.ChatsAPI;
import cc.tg.jjchat.net.push.FriendshipsAPI;
import cc.tg.jjchat.net.push.MUDAPI;
import cc.tg.jjchat.net.push.StatisticsAPI;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.provider.Friendships;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.interfaces.IChats;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.service.interfaces.IUser;
import cc.tg.jjchat.service.interfaces.IWorldExplore;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The service's calls that no screen makes, through its binders as a caller would. */
public class ServiceCallsTest extends AppTest {

    @Test
    public void privateChatGoesBothWaysAndTheHistoryFollows() throws Exception {
        String me = signInGuest().getData().getUserid();
        Peer peer = signInPeer();
        // The listener may append from a thread other than the test's, so a copy-on-write list
        // lets waitFor read it safely while it grows.
        List<ChatEvent> toPeer = new CopyOnWriteArrayList<>();
        peer.client.registerEvent("onChat", (EventListener<ChatEvent>) e -> toPeer.add(e.getData()),
                ChatEvent.class);
        IChats chats = IChats.Stub.asInterface(binder(IChats.class));

        Reply sent = new Reply();
        chats.send(chat(peer.userid, "hello"), sent);
        // await returns once the service answers the guest; the push to the peer can arrive later,
        // hence the separate wait for toPeer.
        sent.await(SendResp.class);
        waitFor(() -> toPeer.size() == 1);
        // On the peer's side foid is the sender, so it must be the guest's id.
        assertEquals(me, toPeer.get(0).getBody().getFoid());
        assertEquals("hello", toPeer.get(0).getBody().getMsg());
        // The guest's own message is stored as an outgoing row whose sid is the peer's user id.
        assertEquals(Sessions.Chats.RECORD_TYPE_MSGOUT, recordType(peer.userid, "hello"));

        // The peer answers: the push is stored as an incoming row, and the peer joins the history.
        Answer<SendResp> back = new Answer<>();
        new ChatsAPI(peer.client).send(chat(me, "hi back"), back);
        back.await();
        // The incoming push is stored asynchronously, so the test polls until recordType turns
        // from -1 into MSGIN.
        waitFor(() -> recordType(peer.userid, "hi back") == Sessions.Chats.RECORD_TYPE_MSGIN);
        String nickname = "用户" + peer.userid;
        // The peer's profile is stored after the push; the expected nickname is the prefix
        // followed by the peer's id.
        waitFor(() -> nickname.equals(ProfilesUtils.getProfile(app, peer.userid).getAsString("nickname")));
        Reply listed = new Reply();
        chats.listSessions(listed);
        assertEquals(peer.userid, listed.await(HistoryListResp.class).getList().get(0).getUserid());

        // Clearing empties the history; updateSessions with a HistoryAddRequest for the peer puts
        // them back, so the third listing again starts with the peer.
        Reply cleared = new Reply();
        chats.clearSessions(cleared);
        cleared.await(HistoryClearResp.class);
        Reply empty = new Reply();
        chats.listSessions(empty);
        assertTrue(empty.await(HistoryListResp.class).getList().isEmpty());
        HistoryAddRequest add = new HistoryAddRequest();
        add.setUserid(peer.userid);
        Reply added = new Reply();
        chats.updateSessions(add, added);
        added.await(HistoryAddResp.class);
        Reply again = new Reply();
        chats.listSessions(again);
        assertEquals(peer.userid, again.await(HistoryListResp.class).getList().get(0).getUserid());
    }

    @Test
    public void sayHiGreetsThePeerAndDefriendShutsThemOut() throws Exception {
        String me = signInGuest().getData().getUserid();
        Peer peer = signInPeer();
        List<MUDChatEvent> toPeer = new CopyOnWriteArrayList<>();
        peer.client.registerEvent("onMudChat",
                (EventListener<MUDChatEvent>) e -> toPeer.add(e.getData()), MUDChatEvent.class);
        IWorldExplore world = IWorldExplore.Stub.asInterface(binder(IWorldExplore.class));

        Reply hi = new Reply();
        world.sayHi(peer.userid, hi);
        hi.await(SayHiResp.class);
        // sayHi reaches the peer as an onMudChat event, not onChat, with the guest as userid and
        // "Hi!" as the text.
        waitFor(() -> toPeer.size() == 1);
        assertEquals(me, toPeer.get(0).getBody().getUserid());
        assertEquals("Hi!", toPeer.get(0).getBody().getMsg());

        Reply avoided = new Reply();
        world.defriend(peer.userid, avoided);
        avoided.await(DefriendResp.class);
        // After defriend the guest is shut out: the peer's own send to the guest is answered on
        // the peer's side with code 403.
        Answer<SendResp> refused = new Answer<>();
        new ChatsAPI(peer.client).send(chat(me, "still there?"), refused);
        assertEquals(Integer.valueOf(403), refused.await().getCode());

        Reply nobody = new Reply();
        world.sayHi("nobody", nobody);
        // A refused call sets Reply.error rather than data, so the test waits for either field and
        // then expects 404 for an unknown user id.
        waitFor(() -> nobody.error != null || nobody.data != null);
        assertEquals(Integer.valueOf(404), nobody.error);
    }

    @Test
    public void fansAndFriendsAreListedAndStored() throws Exception {
        String me = signInGuest().getData().getUserid();
        Peer peer = signInPeer();
        // The peer follows the guest first through its own client, which leaves the guest with one
        // fan and no friend.
        FollowRequest followMe = new FollowRequest();
        followMe.setUserid(me);
        Answer<FollowResp> followed = new Answer<>();
        new FriendshipsAPI(peer.client).create(followMe, followed);
        followed.await();
        IFriendships friendships = IFriendships.Stub.asInterface(binder(IFriendships.class));

        Reply fans = new Reply();
        friendships.showFans(list(me), fans);
        assertEquals(peer.userid, fans.await(FriendshipsResp.class).getData().get(0).getUserid());
        // Listing fans stores the peer's friendship row with other 0 and source 1.
        assertEquals("0 1", friendship(peer.userid));
        // Nobody follows back yet: the friends list has nothing and answers 201.
        Reply noFriends = new Reply();
        friendships.showFriends(list(me), noFriends);
        waitFor(() -> noFriends.error != null || noFriends.data != null);
        assertEquals(Integer.valueOf(201), noFriends.error);

        FollowRequest followBack = new FollowRequest();
        followBack.setUserid(peer.userid);
        Reply followedBack = new Reply();
        // The guest now follows back, which turns the fan into a friend; afterwards only the
        // stored other column is pinned, at 1.
        friendships.create(followBack, followedBack);
        followedBack.await(FollowResp.class);
        Reply friends = new Reply();
        friendships.showFriends(list(me), friends);
        assertEquals(peer.userid, friends.await(FriendshipsResp.class).getData().get(0).getUserid());
        assertTrue(friendship(peer.userid).startsWith("1 "));
    }

    @Test
    public void roomIsJoinedListedRevisedAndLeft() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        // The peer joins the province group first; the mudid in its reply is the room's sid for
        // the rest of the test.
        MUDGroupRequest province = new MUDGroupRequest();
        province.setProvinceid("44");
        Answer<MUDResp> peerJoined = new Answer<>();
        new MUDAPI(peer.client).joinGroup(province, peerJoined);
        String sid = peerJoined.await().getMudid();
        // Two messages from the peer give the room two rows before the guest ever joins.
        SocialTest.peerSays(peer, sid, null, "one");
        SocialTest.peerSays(peer, sid, null, "two");
        // Registered after the peer's own join, so the only onMudAdd event collected is the
        // guest's.
        List<MUDJoinEvent> newcomers = new CopyOnWriteArrayList<>();
        peer.client.registerEvent("onMudAdd",
                (EventListener<MUDJoinEvent>) e -> newcomers.add(e.getData()), MUDJoinEvent.class);
        // The room sits in the sessions from an earlier visit, behind on its messages.
        SessionsUtils.addPublicSession(app, sid, 0);
        IMud mud = IMud.Stub.asInterface(binder(IMud.class));

        Reply joined = new Reply();
        mud.join(room(sid), joined);
        // The join reply counts the room's rows, the peer's two messages, and the stored max
        // message id moves from 0 to that 2.
        assertEquals(Long.valueOf(2), joined.await(MUDResp.class).getRows());
        waitFor(() -> newcomers.size() == 1);
        Reply listed = new Reply();
        mud.list(listed);
        assertEquals(sid, listed.await(MUDListResp.class).getMudlist().get(0).getMudid());
        assertEquals(2, SessionsUtils.getMaxMessageId(app, sid));

        // revise reports the room read up to row 2; only its typed reply is checked.
        MUDReviseRequest read = new MUDReviseRequest();
        read.setMudid(sid);
        read.setRows(2);
        Reply revised = new Reply();
        mud.revise(read, revised);
        revised.await(MUDReviseResp.class);

        // After exit the room list is empty, and a second exit of the same room answers 404.
        Reply left = new Reply();
        mud.exit(room(sid), left);
        left.await(MUDExitResp.class);
        Reply none = new Reply();
        mud.list(none);
        assertTrue(none.await(MUDListResp.class).getMudlist().isEmpty());
        Reply again = new Reply();
        mud.exit(room(sid), again);
        waitFor(() -> again.error != null || again.data != null);
        assertEquals(Integer.valueOf(404), again.error);
    }

    @Test
    public void profilePortraitReportAndLogout() throws Exception {
        String me = signInGuest().getData().getUserid();
        Peer peer = signInPeer();
        IUser user = IUser.Stub.asInterface(binder(IUser.class));

        ProfileUpdateRequest update = new ProfileUpdateRequest();
        update.setUserid(me);
        update.setNickname("Ann");
        update.setSign("hello all");
        Reply updated = new Reply();
        user.updateProfile(update, updated);
        updated.await(ProfileUpdateResp.class);
        ContentValues profile = ProfilesUtils.getProfile(app, me);
        assertEquals("Ann", profile.getAsString("nickname"));
        // The sign sent in the request is stored in the profile's signature column.
        assertEquals("hello all", profile.getAsString("signature"));
        // The update also broadcasts MYPROFILE_CHANGED; broadcast finds it among every intent
        // recorded for the app.
        assertTrue(broadcast("cc.tg.jjchat.action.MYPROFILE_CHANGED"));

        PortraitRequest portrait = new PortraitRequest();
        portrait.setUserid(me);
        portrait.setKey("key");
        portrait.setAvatar(new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
        Answer<PortraitResp> set = new Answer<>();
        // The portrait goes through the HTTP UserAPI, not the push one. The avatar URL it returns
        // lies under WebServer.ROOT and is written both to the stored profile and to the default
        // user profile.
        new UserAPI(app).setPortrait(portrait, set);
        String avatar = set.await().getData().getAvatar();
        assertTrue(avatar.startsWith(ServerConstants.WebServer.ROOT));
        assertEquals(avatar, ProfilesUtils.getProfile(app, me).getAsString("avatar"));
        assertEquals(avatar, new DefaultProfileManager(app).getDefaultUserProfile().getAvatar());

        ReportRequest report = new ReportRequest();
        report.setUid(me);
        report.setId(peer.userid);
        report.setT(1);
        Answer<ReportResp> reported = new Answer<>();
        new UserAPI(app).report(report, reported);
        reported.await();
        // The last report StandInServer recorded must carry the guest as uid, the peer as id and t
        // as 1.
        JSONObject last = StandInServer.reports().get(StandInServer.reports().size() - 1);
        assertEquals(me + " " + peer.userid + " 1",
                last.getString("uid") + " " + last.getString("id") + " " + last.getString("t"));

        // The count is read before logout, so the wait below can see it drop by one once the
        // server notices the guest left.
        int online = onlineCount(peer);
        ILogin login = ILogin.Stub.asInterface(binder(ILogin.class));
        login.logout();
        ProfileRequest show = new ProfileRequest();
        show.setUserid(me);
        Reply offline = new Reply();
        user.showProfile(show, offline);
        waitFor(() -> offline.error != null || offline.data != null);
        // Once logged out, showProfile answers with error -1 instead of a profile.
        assertEquals(Integer.valueOf(-1), offline.error);
        // What the peer writes meanwhile is kept, and stored when the app signs in again.
        waitFor(() -> onlineCount(peer) == online - 1);
        // The peer sends while the guest is offline; loginx with the guest's id and type TGJiji
        // signs in again, after which the message is stored as incoming.
        Answer<SendResp> kept = new Answer<>();
        new ChatsAPI(peer.client).send(chat(me, "missed you"), kept);
        kept.await();
        Reply back = new Reply();
        login.loginx(OauthType.TGJiji.value, me, null, null, back);
        back.await(LoginResp.class);
        waitFor(() -> recordType(peer.userid, "missed you") == Sessions.Chats.RECORD_TYPE_MSGIN);
    }

    /**
     * Asks through the peer's client, so the count can still be read while the app itself is
     * logged out.
     */
    private static int onlineCount(Peer peer) throws Exception {
        Answer<OnlinePopulationResp> count = new Answer<>();
        new StatisticsAPI(peer.client).getOnlinePopulation(count);
        return count.await().getQuan();
    }

    /**
     * Scans every broadcast Robolectric recorded for the app, so it reports an action sent at any
     * point, not only the latest one.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets only recipient and text; the same helper serves the service's send and the peer's
     * ChatsAPI.
     */
    private static SendRequest chat(String to, String text) {
        SendRequest send = new SendRequest();
        send.setToid(to);
        send.setContent(text);
        return send;
    }

    private static FriendshipsRequest list(String userid) {
        FriendshipsRequest request = new FriendshipsRequest();
        request.setUserid(userid);
        return request;
    }

    private static MUDRequest room(String sid) {
        MUDRequest request = new MUDRequest();
        request.setMudid(sid);
        return request;
    }

    /** The record type of the app's stored chat row with that party and text, or -1. */
    private int recordType(String sid, String content) {
        // Matches sid and exact content; when several rows match, the first one the provider
        // returns decides the type.
        try (Cursor c = app.getContentResolver().query(Sessions.Chats.CONTENT_URI,
                new String[] {"record_type"}, "sid=? and content=?", new String[] {sid, content}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** "other source" of the app's stored friendship with that user. */
    private String friendship(String uid) {
        // Asserts that the row exists, so a missing friendship fails the test here instead of
        // yielding a value; only the first matching row is read.
        try (Cursor c = app.getContentResolver().query(Friendships.CONTENT_URI,
                new String[] {"other", "source"}, "uid=?", new String[] {uid}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0) + " " + c.getInt(1);
        }
    }
}
