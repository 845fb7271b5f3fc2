/*
 * Drives ChatActivity under Robolectric against StandInServer. Each test signs the app in as a
 * guest, has peers on their own push connections post, like or join, opens a room through the
 * app's IMud binder, and then polls the list views, the chats table and the server's served counts
 * until the expected state appears. Every built activity is kept in rooms and torn down before the
 * service, and the helpers find views again on each poll because list rows are rebuilt as the list
 * scrolls.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.model.mud.MUDChatEvent;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDExitResp;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesResp;
import cc.tg.jjchat.model.mud.MUDPraiseRequest;
import cc.tg.jjchat.model.mud.MUDPraiseResp;
import cc.tg.jjchat.model.mud.MUDRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.model.mud.MUDSendResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.push.MUDAPI;
import cc.tg.jjchat.provider.ChatsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.activity.NewProfileActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;

/** The chat room (ChatActivity and its fragments) against the server stand-in. */
public class ChatRoomTest extends AppTest {

    /**
     * The session name of every group opened here; it also starts the member header text checked
     * below.
     */
    private static final String ROOM_NAME = "本地部落";

    /**
     * Every ChatActivity a test builds is added here so that closeRooms can end it.
     */
    private final List<ActivityController<ChatActivity>> rooms = new ArrayList<>();

    /** Closes the rooms before the service goes, so that no loader of theirs outlives the test. */
    @After
    public void closeRooms() {
        for (ActivityController<ChatActivity> room : rooms) {
            // JUnit runs this subclass @After before AppTest.stopCoreService, which gives the
            // order the javadoc describes.
            room.pause().stop().destroy();
        }
    }

    // ---- helpers

    /** Waits for the one reply of a call made through a peer's MUDAPI; it must be code 200. */
    private static <T extends SimpleResponse> T call(Consumer<RequestListener<T>> request) throws Exception {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        T data = answer.await();
        // Any other code fails the test here, so helpers built on call only ever return accepted
        // results.
        assertEquals(Integer.valueOf(200), data.getCode());
        return data;
    }

    private static MUDResp joinProvince(MUDAPI api, int pid) throws Exception {
        MUDGroupRequest request = new MUDGroupRequest();
        // The province id travels as a string; each such helper call is one request on the peer's
        // push connection.
        request.setProvinceid(String.valueOf(pid));
        return call(l -> api.joinGroup(request, l));
    }

    private static MUDSendResp say(MUDAPI api, String mudid, String toid, String text) throws Exception {
        MUDSendRequest request = new MUDSendRequest();
        request.setMudid(mudid);
        // A null toid is a message to the whole room, as the pushed event without a toid in the
        // sending test shows.
        request.setToid(toid);
        request.setTypes(1);
        request.setContent(text);
        return call(l -> api.send(request, l));
    }

    /** The app joins the province group as NewMainFragment does, stores the session and opens it. */
    private ChatActivity openGroup(int pid) throws Exception {
        MUDGroupRequest request = new MUDGroupRequest();
        request.setProvinceid(String.valueOf(pid));
        Reply reply = new Reply();
        // The join goes through the app's own CoreService, as a screen's would, not through a
        // peer.
        IMud.Stub.asInterface(binder(IMud.class)).joinGroup(request, reply);
        MUDResp resp = reply.await(MUDResp.class);
        // The session is stored before the activity starts; the activity is given only its id,
        // mode 1 and name.
        SessionsUtils.addPublicSession(app, resp.getMudid(), ROOM_NAME, null, resp.getRows());
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_SESSION_ID, resp.getMudid());
        intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, 1);
        intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, ROOM_NAME);
        // setup() runs create, start, postCreate, resume and visible on the new activity.
        rooms.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
        return rooms.get(rooms.size() - 1).get();
    }

    private static PullToRefreshListView chatList(ChatActivity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.chatList);
    }

    /** The contents of the message rows the room's list shows, in order. */
    private static List<String> shownMessages(ChatActivity activity) {
        ListView list = chatList(activity).getRefreshableView();
        List<String> out = new ArrayList<>();
        // A null adapter counts as an empty list, so waitFor can poll before the room's data
        // arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            int type = c.getInt(c.getColumnIndexOrThrow("record_type"));
            // Only incoming and outgoing messages count; system rows such as the newcomer tip are
            // left out.
            if (type == Sessions.Chats.RECORD_TYPE_MSGIN || type == Sessions.Chats.RECORD_TYPE_MSGOUT) {
                out.add(c.getString(c.getColumnIndexOrThrow("content")));
            }
        }
        return out;
    }

    /** "status/msg_id" of the app's own row with this content, or null. */
    private String chatStatus(String content) {
        try (Cursor c = app.getContentResolver().query(Sessions.Chats.CONTENT_URI,
                new String[] {"status", "msg_id"}, "content=? and record_type=3", new String[] {content}, null)) {
            // For example, a sent row with server id 42 gives "5/42", and a row without an id
            // gives "4/null" as in the refused send below.
            return c.moveToFirst() ? c.getInt(0) + "/" + c.getString(1) : null;
        }
    }

    /**
     * The list row showing the message with this content, scrolled into view; null content: the
     * newcomer tip row. Null when there is no such row.
     */
    private static View rowView(ChatActivity activity, String content) {
        ListView list = chatList(activity).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Cursor) {
                Cursor c = (Cursor) item;
                // A tip row is a system row in the first tip style; for it no content is compared.
                boolean tip = c.getInt(c.getColumnIndexOrThrow("record_type")) == Sessions.Chats.RECORD_TYPE_SYSTEM
                        && c.getInt(c.getColumnIndexOrThrow("content_style")) == Sessions.Chats.CONTENT_STYLE_SYSTEM_TIP_1;
                if (content == null ? tip : content.equals(c.getString(c.getColumnIndexOrThrow("content")))) {
                    // setSelection and then idling lay the row out; the child index is relative to
                    // the first visible row, so position 30 with 25 first visible is child 5.
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return list.getChildAt(i - list.getFirstVisiblePosition());
                }
            }
        }
        return null;
    }

    private static ListView memberList(ChatActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.right_frame);
        // The member list is looked up in the fragment placed in right_frame.
        return (ListView) f.getView().findViewById(R.id.talk_group_list_listview);
    }

    /** The list position of the member's row, or -1. */
    private static int memberRow(ListView members, String uid) {
        for (int i = 0; i < members.getCount(); i++) {
            Object item = members.getItemAtPosition(i);
            // Header and footer positions hold no Cursor and are skipped.
            if (item instanceof Cursor
                    && uid.equals(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("uid")))) {
                return i;
            }
        }
        return -1;
    }

    /** n other users join the province's group. */
    private static void crowd(int pid, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each peer signs in afresh, so n joins add n distinct members besides the app.
            joinProvince(new MUDAPI(signInPeer().client), pid);
        }
    }

    // ---- jobs

    @Test
    public void historyLoadsOnOpenAndOlderOnPull() throws Exception {
        signInGuest();
        MUDAPI peer = new MUDAPI(signInPeer().client);
        // The peer joins province 44, whose group the messages then go to as g_44.
        joinProvince(peer, 44);
        for (int i = 1; i <= 15; i++) {
            if (i == 6) {
                Thread.sleep(1100); // rows are ordered by their time, in seconds
            }
            say(peer, "g_44", null, "m" + i);
        }
        // Counted before the room opens, so the check below sees only the room's own requests.
        int served = StandInServer.served("connector.mudHandler.msglist");

        ChatActivity activity = openGroup(44);
        // On open the room shows ten messages, the newest, which begin at m6.
        waitFor(() -> shownMessages(activity).size() == 10);
        assertEquals("m6", shownMessages(activity).get(0));
        // One msglist request was enough for the first page.
        assertEquals(served + 1, StandInServer.served("connector.mudHandler.msglist"));

        // Starting a refresh by hand acts as the user's pull; it brings in the five older
        // messages.
        chatList(activity).setRefreshing(true);
        waitFor(() -> shownMessages(activity).size() == 15);
        assertEquals("m1", shownMessages(activity).get(0));
        // Refreshing ends once the older page is in.
        assertFalse(chatList(activity).isRefreshing());
    }

    @Test
    public void sentMessageGoesFromSendingToSentAndMentionsThePickedMember() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        joinProvince(new MUDAPI(peer.client), 11);
        final List<MUDChatEvent> pushed = new ArrayList<>();
        // The peer records every chat event pushed to it, so the test sees what the server passed
        // on.
        peer.client.registerEvent("onMudChat", event -> pushed.add((MUDChatEvent) event.getData()),
                MUDChatEvent.class);
        ChatActivity activity = openGroup(11);

        EditText edit = (EditText) activity.findViewById(R.id.editContent);
        edit.setText("hello all");
        activity.findViewById(R.id.chatSend).performClick();
        // stored as sending (3) at once; the reply makes it sent (5) with the server's row
        waitFor(() -> pushed.size() == 1
                && ("5/" + pushed.get(0).getBody().getRows()).equals(chatStatus("hello all")));
        // The send clears the input box.
        assertEquals("", edit.getText().toString());
        // No member was picked, so the message went to the room with no toid.
        assertNull(pushed.get(0).getBody().getToid());

        // the member menu: pick the peer
        activity.findViewById(R.id.actionRightBtn).performClick();
        // The list belongs to the right-hand menu the button just opened.
        ListView members = memberList(activity);
        // Waits for the peer's row and for the peer's profile, since the hint is built from its
        // nickname.
        waitFor(() -> memberRow(members, peer.userid) >= 0
                && ProfilesUtils.getProfile(app, peer.userid).getAsString("nickname") != null);
        int row = memberRow(members, peer.userid);
        // Clicking the peer's row makes them the target of the next message.
        members.performItemClick(null, row, 0);
        String nickname = ProfilesUtils.getProfile(app, peer.userid).getAsString("nickname");
        // The hint names the target, with the nickname set inside the app's own wording.
        assertEquals("输入@" + nickname + "的消息", edit.getHint().toString());

        edit.setText("hello you");
        activity.findViewById(R.id.chatSend).performClick();
        waitFor(() -> pushed.size() == 2);
        // The second message carries the peer's id as toid and the exact text.
        assertEquals(peer.userid, pushed.get(1).getBody().getToid());
        assertEquals("hello you", pushed.get(1).getBody().getMsg());
    }

    @Test
    public void pushedMessagesShowInTheOpenRoomAndOpenAPrivateSession() throws Exception {
        // me is the guest's userid, needed to address the private room.
        String me = signInGuest().getData().getUserid();
        Peer peer = signInPeer();
        MUDAPI api = new MUDAPI(peer.client);
        joinProvince(api, 12);
        ChatActivity activity = openGroup(12);

        // g_12 is the room the app has open, so this message shows in its list.
        say(api, "g_12", null, "hi room");
        waitFor(() -> shownMessages(activity).contains("hi room"));

        MUDCreateRequest create = new MUDCreateRequest();
        create.setUserid(me);
        create.setTypes(0);
        // The peer creates a private room with the app's user, and the server answers with its
        // mudid.
        String sid = call((RequestListener<MUDResp> l) -> api.create(create, l)).getMudid();
        // The app has no session for that room until a message arrives.
        assertFalse(SessionsUtils.isSessionExisted(app, sid));
        say(api, sid, me, "hi you");
        // The pushed message alone makes the app store the session.
        waitFor(() -> SessionsUtils.isSessionExisted(app, sid));
        try (Cursor c = app.getContentResolver().query(Sessions.Chats.CONTENT_URI,
                new String[] {"uid", "msg_id"}, "sid=? and content=?", new String[] {sid, "hi you"}, null)) {
            assertTrue(c.moveToFirst());
            // The stored row names the peer as sender and has msg_id 1, the room's first message.
            assertEquals(peer.userid, c.getString(0));
            assertEquals(1, c.getLong(1));
        }
        // That first message is also the session's highest message id.
        assertEquals(1, SessionsUtils.getMaxMessageId(app, sid));
        // It does not leak into the open group room's list.
        assertFalse(shownMessages(activity).contains("hi you"));
    }

    @Test
    public void pushedLikesCountButOnlyMyTapChecksTheSwitch() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        MUDAPI api = new MUDAPI(peer.client);
        joinProvince(api, 13);
        // theirs is the server's row number for the peer's message, used to like it and to read it
        // back.
        long theirs = say(api, "g_13", null, "like me").getRows();
        ChatActivity activity = openGroup(13);
        waitFor(() -> shownMessages(activity).contains("like me"));

        // a like from the peer counts but is not mine
        MUDPraiseRequest like = new MUDPraiseRequest();
        like.setMudid("g_13");
        like.setRows(theirs);
        // The like is the peer's, sent over its own connection.
        call((RequestListener<MUDPraiseResp> l) -> api.praise(like, l));
        // The count on the switch is its text; the row is looked up afresh on each poll.
        waitFor(() -> "1".equals(((RadioButton) rowView(activity, "like me")
                .findViewById(R.id.praiseSwitch)).getText().toString()));
        RadioButton praise = (RadioButton) rowView(activity, "like me").findViewById(R.id.praiseSwitch);
        // Someone else's like raises the count but leaves the switch unchecked.
        assertFalse(praise.isChecked());

        // The app's own tap raises the count to 2, checks the switch and shows the success toast.
        praise.performClick();
        waitFor(() -> "2".equals(((RadioButton) rowView(activity, "like me")
                .findViewById(R.id.praiseSwitch)).getText().toString()));
        assertTrue(((RadioButton) rowView(activity, "like me").findViewById(R.id.praiseSwitch)).isChecked());
        assertEquals(app.getString(R.string.toast_praiseSucceeded), ShadowToast.getTextOfLatestToast());
        MUDListMessagesRequest list = new MUDListMessagesRequest();
        list.setMudid("g_13");
        list.setRows(theirs - 1);
        // Reading the message back from the server shows the count of 2 there too, not only on
        // screen.
        MUDListMessagesResp seen = call((RequestListener<MUDListMessagesResp> l) -> api.listMessages(list, l));
        assertEquals(Integer.valueOf(2), seen.getMudlist().get(0).getPraise());
    }

    @Test
    public void newcomerTipSaysHelloInAPrivateRoom() throws Exception {
        String me = signInGuest().getData().getUserid();
        // The room is open before the peer joins, so the join arrives as a push while the app
        // watches.
        ChatActivity activity = openGroup(14);
        Peer peer = signInPeer();
        joinProvince(new MUDAPI(peer.client), 14);

        // A null content makes rowView look for the newcomer tip row.
        waitFor(() -> rowView(activity, null) != null);
        assertEquals(View.VISIBLE,
                rowView(activity, null).findViewById(R.id.newComerTipLayout).getVisibility());
        // The tip text needs the peer's nickname, which arrives with the profile.
        waitFor(() -> ProfilesUtils.getProfile(app, peer.userid).getAsString("nickname") != null);
        String nickname = ProfilesUtils.getProfile(app, peer.userid).getAsString("nickname");
        waitFor(() -> app.getString(R.string.system_tips_1, nickname).equals(
                ((TextView) rowView(activity, null).findViewById(R.id.content)).getText().toString()));
        // The tip's hello button opens a private chat with the newcomer.
        rowView(activity, null).findViewById(R.id.hello).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The started chat is in mode 0 and names the peer as its first uid.
        assertEquals(0, chat.getIntExtra(ChatActivity.EXTRA_SESSION_MODE, -1));
        assertEquals(peer.userid, chat.getStringExtra(ChatActivity.EXTRA_FIRST_UID));
        String sid = chat.getStringExtra(ChatActivity.EXTRA_SESSION_ID);
        // The private room id is p_ followed by both user ids, in either order.
        assertTrue(sid.equals("p_" + me + "_" + peer.userid) || sid.equals("p_" + peer.userid + "_" + me));
        // The session for that room is stored too.
        assertTrue(SessionsUtils.isSessionExisted(app, sid));
    }

    @Test
    public void privateRoomGreetsOnceAndKeepsTextWhileTheServiceIsGone() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        MUDCreateRequest create = new MUDCreateRequest();
        create.setUserid(peer.userid);
        create.setTypes(0);
        Reply created = new Reply();
        // The app creates the private room through its own service, with the peer as the other
        // user.
        IMud.Stub.asInterface(binder(IMud.class)).create(create, created);
        MUDResp room = created.await(MUDResp.class);
        // The session is stored under the name Bob before the activity opens, and EXTRA_SAY_HI
        // asks the room to greet.
        SessionsUtils.addPrivateSession(app, room.getMudid(), peer.userid, "Bob", null, room.getRows());
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_SESSION_ID, room.getMudid())
                .putExtra(ChatActivity.EXTRA_FIRST_UID, peer.userid)
                .putExtra(ChatActivity.EXTRA_SAY_HI, true);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        rooms.add(chat);
        // Waits until the greeting Hi! has reached status 5, sent.
        waitFor(() -> chatStatus("Hi!") != null && chatStatus("Hi!").startsWith("5/"));
        chat.recreate(); // a rotation

        // the service goes: the text waits in the box
        serviceDisconnects();
        // chat.get() is read again after recreate, so these views belong to the new activity.
        EditText edit = (EditText) chat.get().findViewById(R.id.editContent);
        edit.setText("still here");
        chat.get().findViewById(R.id.chatSend).performClick();
        // With no service the click sends nothing and the text stays.
        assertEquals("still here", edit.getText().toString());

        // it comes back: only the open room asks for its history again, and the text goes
        int histories = StandInServer.served("connector.mudHandler.msglist");
        serviceReconnects();
        // The same click now goes through and clears the box.
        chat.get().findViewById(R.id.chatSend).performClick();
        waitFor(() -> "".equals(edit.getText().toString()) && chatStatus("still here") != null
                && StandInServer.served("connector.mudHandler.msglist") > histories);
        Thread.sleep(500); // time for any other request to reach the server
        // Exactly one more history request: the open room asked again and nothing else did.
        assertEquals(histories + 1, StandInServer.served("connector.mudHandler.msglist"));
        try (Cursor c = app.getContentResolver().query(Sessions.Chats.CONTENT_URI, null,
                "content='Hi!'", null, null)) {
            assertEquals(1, c.getCount()); // greeted once
        }
    }

    @Test
    public void memberMenuPagesMembersWithCountsAndOpensAProfile() throws Exception {
        signInGuest();
        // 21 peers plus the app make 22 members in group 15.
        crowd(15, 21);
        ChatActivity activity = openGroup(15);

        activity.findViewById(R.id.actionRightBtn).performClick();
        ListView members = memberList(activity);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.right_frame);
        // one header (all members) and the footer around the first page of 20
        waitFor(() -> members.getCount() == 22);
        // The header gives the room name, the total of 22 and the number online.
        TextView header = (TextView) menu.getView().findViewById(R.id.headview_all_content);
        assertEquals("#" + ROOM_NAME + app.getString(R.string.total_member_count, 22) + "，22人在线",
                header.getText().toString());

        // Selecting the last row and reporting an idle scroll state to the fragment, which is the
        // list's scroll listener, asks for the next page.
        members.setSelection(members.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) menu).onScrollStateChanged(members,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page holds the remaining 2 members, so 22 + 2 = 24.
        waitFor(() -> members.getCount() == 24);

        members.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the header, so child 1 is the first member.
        View row = members.getChildAt(1);
        String uid = ((Cursor) members.getItemAtPosition(1)).getString(
                ((Cursor) members.getItemAtPosition(1)).getColumnIndexOrThrow("uid"));
        // Tapping the avatar opens NewProfileActivity for that member's uid.
        row.findViewById(R.id.userHead).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid, profile.getStringExtra("cc.tg.jjchat.extra.uid"));
    }

    @Test
    public void areaTabPagesTheProvincesPeople() throws Exception {
        signInGuest();
        // 21 peers join province 21 before the app opens its group.
        crowd(21, 21);
        ChatActivity activity = openGroup(21);

        ((RadioButton) activity.findViewById(R.id.actionFilter_tagTab)).setChecked(true);
        // Idling lets the tab switch put the explore fragment in place.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment explore = activity.getSupportFragmentManager().findFragmentByTag("explore");
        ListView people = (ListView) explore.getView().findViewById(R.id.pull_refresh_listview);
        // a page of 20 and the footer
        waitFor(() -> people.getCount() == 21);

        // The list is scrolled to its end, so that an idle scroll state asks for a page.
        people.setSelection(people.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The explore fragment listens to its own list's scrolling, and the test reports the
        // scroll state to it directly.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) explore;
        // no service for a moment: nothing is asked, and its return asks no page again
        int explored = StandInServer.served("connector.worldHandler.explore2");
        serviceDisconnects();
        scroll.onScrollStateChanged(people, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        serviceReconnects();
        scroll.onScrollStateChanged(people, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Only once the service is back does the next idle scroll load one more row.
        waitFor(() -> people.getCount() == 22);
        // One explore request in all: none while disconnected and no repeat after the reconnect.
        assertEquals(explored + 1, StandInServer.served("connector.worldHandler.explore2"));
    }

    @Test
    public void blankRefusedAndRepeatedActionsAreNotTakenAsDone() throws Exception {
        signInGuest();
        Peer peer = signInPeer();
        MUDAPI api = new MUDAPI(peer.client);
        joinProvince(api, 22);
        say(api, "g_22", null, "liked");
        ChatActivity activity = openGroup(22);
        waitFor(() -> shownMessages(activity).contains("liked"));
        EditText edit = (EditText) activity.findViewById(R.id.editContent);

        // blank input is not sent
        int pushes = StandInServer.served("connector.mudHandler.push");
        // Text of only spaces counts as blank.
        edit.setText("   ");
        activity.findViewById(R.id.chatSend).performClick();
        // No row is stored and the server receives no push request.
        assertNull(chatStatus("   "));
        assertEquals(pushes, StandInServer.served("connector.mudHandler.push"));

        // a praised message is not praised again
        rowView(activity, "liked").findViewById(R.id.praiseSwitch).performClick();
        // The first tap has counted once the switch shows 1.
        waitFor(() -> "1".equals(((RadioButton) rowView(activity, "liked")
                .findViewById(R.id.praiseSwitch)).getText().toString()));
        // Praise requests are counted after the first like is done.
        int praises = StandInServer.served("connector.mudHandler.praise");
        rowView(activity, "liked").findViewById(R.id.praiseSwitch).performClick();
        // The second tap only shows the already-praised toast and sends nothing.
        assertEquals(app.getString(R.string.toast_praised), ShadowToast.getTextOfLatestToast());
        assertEquals(praises, StandInServer.served("connector.mudHandler.praise"));

        // the server refuses a like of a message it does not have
        ChatsUtils.addMessageIn(app, "g_22", 99L, peer.userid, null, "ghost", 1);
        // The ghost row exists only in the local table, with msg_id 99, so the server has no such
        // message; this waits for it to show.
        waitFor(() -> rowView(activity, "ghost") != null);
        rowView(activity, "ghost").findViewById(R.id.praiseSwitch).performClick();
        waitFor(() -> app.getString(R.string.toast_praiseFailed).equals(ShadowToast.getTextOfLatestToast()));
        RadioButton ghost = (RadioButton) rowView(activity, "ghost").findViewById(R.id.praiseSwitch);
        // After the refusal the switch stays unchecked and the count stays 0.
        assertFalse(ghost.isChecked());
        assertEquals("0", ghost.getText().toString());

        // the server refuses a message to a room the user has left
        MUDRequest exit = new MUDRequest();
        exit.setMudid("g_22");
        Reply left = new Reply();
        // The app leaves g_22 through its service while the room stays on screen.
        IMud.Stub.asInterface(binder(IMud.class)).exit(exit, left);
        left.await(MUDExitResp.class);
        edit.setText("anyone?");
        activity.findViewById(R.id.chatSend).performClick();
        // The refused message ends at status 4 with no server id, not at 5 with a server row like
        // a sent message.
        waitFor(() -> "4/null".equals(chatStatus("anyone?")));
    }
}
