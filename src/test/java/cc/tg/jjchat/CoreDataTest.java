/*
 * Robolectric tests of the app's storage, the reply path through a Bundle and the area table, all
 * run against the application context with no screen started. The chat test registers a default
 * local user and a private session, inserts one incoming chat row, then reads the session
 * directory to check that the row's text and unread count reached it. The item-URI test inserts
 * into three tables and queries each returned item URI with its own selection. The reply test maps
 * JSON onto LoginResp and round-trips it through EntityWrapper and a Parcel. The area test loads
 * one area and looks it up by name and by id.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import cc.tg.jjchat.database.MapUtils;
import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.provider.Profiles;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.util.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.MissingResourceException;

/** What the jobs rest on: local storage, the reply path through a Bundle, and the map's areas. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    /**
     * Shared by every test; the providers and MapUtils all read and write through it, so rows
     * written earlier in a test are visible to the queries that follow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chatRowIsStoredAndItsSessionFollows() {
        // u1 becomes the default local user before any session or chat row is written, and the
        // chat row below names u1 as its creator.
        LocalUser me = new LocalUser();
        me.setUid("u1");
        me.setUserName("u1");
        me.setPassword("secret");
        me.setDefault(true);
        new DefaultLocalUserManager(context).register(me);
        // A private session with u2 whose session id is also u2, so the chat row with sid u2
        // belongs to it.
        SessionsUtils.addPrivateSession(context, "u2", "u2", "Bob", null, 0);
        ContentValues row = new ContentValues();
        row.put("record_type", Sessions.Chats.RECORD_TYPE_MSGIN);
        row.put("uid", "u2");
        row.put("sid", "u2");
        row.put("content", "hello there");
        row.put("status", Sessions.Chats.STATUS_UNREAD);
        row.put("creator", "u1");
        // Only the Chats table is written; the directory query below checks that the provider
        // carried this row into the session's last_word and unread_count.
        context.getContentResolver().insert(Sessions.Chats.CONTENT_URI, row);

        try (Cursor c = context.getContentResolver().query(Sessions.Chats.CONTENT_URI,
                new String[] {"content", "uid"}, "sid=?", new String[] {"u2"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello there", c.getString(0));
        }
        try (Cursor c = context.getContentResolver().query(Sessions.Directory.CONTENT_URI,
                new String[] {"last_word", "unread_count"}, "sid=?", new String[] {"u2"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello there", c.getString(0));
            // One incoming row with STATUS_UNREAD gives a count of exactly 1.
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void itemUrisFindTheirRowAlongsideTheCallersOwnArguments() {
        ContentValues session = new ContentValues();
        session.put("sid", "u2");
        session.put("creator", "u1");
        ContentValues profile = new ContentValues();
        profile.put("uid", "u2");
        ContentValues follow = new ContentValues();
        follow.put("uid", "u2");
        follow.put("creator", "u1");
        // Each case holds a table URI, the values to insert and a selection that matches the
        // inserted row by its "u2" key; the query must find the row with both the item URI and the
        // caller's selection applied.
        Object[][] cases = {
                {Sessions.Directory.CONTENT_URI, session, "sid=?"},
                {Profiles.CONTENT_URI, profile, "uid=?"},
                {Uri.parse("content://cc.tg.jjchat.provider.profiles/tb_profiles_friendships"), follow, "uid=?"}};
        for (Object[] c : cases) {
            Uri item = context.getContentResolver().insert((Uri) c[0], (ContentValues) c[1]);
            try (Cursor cursor = context.getContentResolver().query(item,
                    new String[] {"_id"}, (String) c[2], new String[] {"u2"}, null)) {
                // The item URI is the failure message, so a failing case names its own table.
                assertTrue(item.toString(), cursor.moveToFirst());
            }
        }
    }

    @Test
    public void pushReplyBecomesItsModelAndSurvivesTheParcel() throws Exception {
        JSONObject json = new JSONObject(
                "{\"code\":200,\"data\":{\"userid\":\"42\",\"nickname\":\"Ann\",\"sex\":2}}");
        // code, sex and userid are read back below as Integer, Integer and String, which checks
        // how each JSON number or string is mapped.
        LoginResp resp = JSONUtils.toObject(json, LoginResp.class);

        Parcel parcel = Parcel.obtain();
        // The Bundle is written into a Parcel and rebuilt from it, as when the reply crosses a
        // process boundary.
        new EntityWrapper(resp).toBundle().writeToParcel(parcel, 0);
        // Rewinding to 0 is needed or createFromParcel would start reading after the data just
        // written.
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        LoginResp back = new EntityWrapper(bundle).toEntity(LoginResp.class);
        assertEquals(Integer.valueOf(200), back.getCode());
        assertEquals("42", back.getData().getUserid());
        assertEquals("Ann", back.getData().getNickname());
        assertEquals(Integer.valueOf(2), back.getData().getSex());
    }

    @Test
    public void areasAreStoredAndLookedUpByName() throws Exception {
        // A code-200 reply holding a single area, id 44.
        MapUtils.update(context, new JSONObject("{\"code\":200,\"data\":[{\"id\":44,\"name\":\"广东省\","
                + "\"longitude\":113.27,\"latitude\":23.13}]}"));
        assertEquals(44, MapUtils.getAreaIdByName(context, "广东省"));
        float[] lonLat = MapUtils.getLatLngByAreaId(context, 44);
        // Index 0 is the longitude; float storage is why a tolerance of 0.001 is used.
        assertEquals(113.27f, lonLat[0], 0.001f);
        try {
            // An unknown name throws MissingResourceException rather than returning an id, so
            // reaching fail() means the lookup wrongly succeeded.
            MapUtils.getAreaIdByName(context, "Atlantis");
            fail();
        } catch (MissingResourceException expected) {
        }
    }
}
