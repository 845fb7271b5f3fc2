/*
 * Helpers that read and write chat records through the chats content URI, always scoped to the
 * local user id from LocalUserUtils, which is stored as each row's creator. A record is identified
 * by its session id and creator together with either a client message id, set when an outgoing
 * message is added, or a msg_id, stored when a send succeeds or when an incoming message arrives.
 * Outgoing, incoming and system messages all go through addMessage. Status and praise changes are
 * updates filtered on those keys, and praise lists are kept as JSON arrays of User.
 */
package cc.tg.jjchat.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.User;
import cc.tg.jjchat.util.TimeStampUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class ChatsUtils {
    private final static String TAG = "Jiji/ChatsUtils";

    /**
     * Delegates with no remote filter, so the loader covers the whole session.
     */
    public static CursorLoader newChatsLoader(Context context, String sid, int... count) {
        return newChatsLoader(context, sid, null, count);
    }

    /**
     * count is optional: count[0] is a row limit and count[1] an offset, e.g. (20, 40) gives the
     * chats URI with limit=20&offset=40; they travel in the URI, not in the SQL. Without remote,
     * the arguments bind sid, then the local user id.
     */
    public static CursorLoader newChatsLoader(Context context, String sid, String remote, int... count) {

        String me = LocalUserUtils.getDefaultUID(context);

        Uri uri = Sessions.Chats.CONTENT_URI;
        if (count != null && count.length > 0) {
            String strCount = String.valueOf(count[0]);
            uri = ContentUriUtils.appendLimitParameters(Sessions.Chats.CONTENT_URI, strCount);

            if (count.length > 1) {
                String strOffset = String.valueOf(count[1]);
                // Rebuilt from the base URI rather than from uri, so the limit parameter is not
                // appended twice.
                uri = ContentUriUtils.appendLimitParameters(Sessions.Chats.CONTENT_URI, strCount, strOffset);
            }
        }

        String selection = getChatsSelection().toString();

        String[] selectionArgs = {
                sid, me
        };

        // The remote filter is prepended, so its two placeholders come first and the arguments
        // list remote twice before sid and me; the trailing "or creator =0" of the base selection
        // still admits creator-0 rows outside this filter.
        if (!TextUtils.isEmpty(remote)) {

            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append("tb_session_chats.uid").append(" =? or ");
            sb.append("tb_session_chats.target_uid").append(" =? ) and ");

            sb.append(selection);

            selection = sb.toString();

            selectionArgs = new String[] {
                    remote , remote,
                    sid, me
            };
        }

        return new CursorLoader(context, uri, null, selection, selectionArgs, null);
    }

    /**
     * SQL binds AND tighter than OR, so this matches rows of the given session and creator whose
     * record_type is not 1, plus every row whose creator is 0 regardless of session or type.
     * Callers bind sid first, then creator.
     */
    public static CharSequence getChatsSelection() {

        StringBuilder sb = new StringBuilder();
        sb.append("record_type").append("<>1 and ");
        sb.append("sid").append(" =? and ");
        sb.append("creator").append(" =? or ");
        sb.append("creator").append(" =0");

        return sb;
    }

    /**
     * Seeds the shared system notices: one row per entry of the string array, with uid, sid and
     * creator all "0" and a fixed epoch timestamp, which makes them match the creator-0 branch of
     * getChatsSelection in every session.
     */
    public static void initSystemReminderIfNeeded(Context context) {
        // 消息列表的初始内容(系统消息)

        ContentResolver cr = context.getContentResolver();

        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append("sid").append(" =0 and ");
        sbSelection.append("creator").append(" =0 ");

        String selection = sbSelection.toString();

        Cursor cursor = cr.query(Sessions.Chats.CONTENT_URI, null, selection, null, null);

        // Any existing notice row skips all seeding, so later calls do not insert the array again;
        // a partly seeded set is not completed.
        if (cursor.getCount() == 0) {

            String[] strSystemTips = context.getResources().getStringArray(R.array.group_system_notice);

            for (String tip : strSystemTips) {

                ContentValues v = new ContentValues();
                v.put("record_type", Sessions.Chats.RECORD_TYPE_SYSTEM);
                v.put("uid", "0");
                v.put("sid", "0");
                v.put("content", tip);
                v.put("status", Sessions.Chats.STATUS_NONE);
                v.put("timestamp", "1970-01-01 00:00:00");
                v.put("creator", "0");

                cr.insert(Sessions.Chats.CONTENT_URI, v);
            }
        }

        cursor.close();
    }

    /**
     * Stores an outgoing message sent and owned by the local user, with status SENDING and no
     * msg_id; setMessageOutStatus later finds it by sid and strClientMsgID.
     */
    public static void addMessageOut(Context context, String sid, String strClientMsgID, String remote, String content, int... contentStyle) {
        String me = LocalUserUtils.getDefaultUID(context);
        String timestamp = TimeStampUtils.now();

        addMessage(context, Sessions.Chats.RECORD_TYPE_MSGOUT, sid, strClientMsgID, null, me, remote, me, content, timestamp, Sessions.Chats.STATUS_SENDING, contentStyle);
    }

    /**
     * Returns false without touching the database when status is SEND_OK and no msgid is given.
     * Otherwise it updates every row matching sid, client message id and local creator, returning
     * true if at least one changed; only msgid[0] is used.
     */
    public static boolean setMessageOutStatus(Context context, String sid, String strClientMsgID, int status, long... msgid) {
        boolean result = false;

        ContentValues v = new ContentValues();
        v.put("status", status);

        if (status == Sessions.Chats.STATUS_SEND_OK) {
            if (msgid == null || msgid.length == 0) {
                Log.e(TAG, "msgid is null or empty..");

                return result;
            }

            v.put("msg_id", msgid[0]);
        }

        ContentResolver cr = context.getContentResolver();

        String me = LocalUserUtils.getDefaultUID(context);

        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append("sid").append("=? and ");
        sbSelection.append("client_msg_id").append("=? and ");
        sbSelection.append("creator").append("=?");

        String[] selectionArgs = {sid, strClientMsgID, me};

        int count  = cr.update(Sessions.Chats.CONTENT_URI, v, sbSelection.toString(), selectionArgs);

        if (count!=0) result = true;

        return result;
    }

    /**
     * Stores a received message with its msg_id, sender remote and recipient to, owned by the
     * local user and marked UNREAD; no client message id is set.
     */
    public static void addMessageIn(Context context, String sid, Long msgID, String remote, String to, String content, int... contentStyle) {
        String me = LocalUserUtils.getDefaultUID(context);
        String timestamp = TimeStampUtils.now();

        addMessage(context, Sessions.Chats.RECORD_TYPE_MSGIN, sid, null, msgID, remote, to, me, content, timestamp, Sessions.Chats.STATUS_UNREAD, contentStyle);
    }

    /**
     * A system row in the session with remote as uid, no content or recipient, and the fixed style
     * CONTENT_STYLE_SYSTEM_TIP_1.
     */
    public static void addSystemTip1(Context context, String sid, String remote) {
        String me = LocalUserUtils.getDefaultUID(context);
        String timestamp = TimeStampUtils.now();

        addMessage(context, Sessions.Chats.RECORD_TYPE_SYSTEM, sid, null, null, remote, null, me, null, timestamp, Sessions.Chats.STATUS_UNREAD, Sessions.Chats.CONTENT_STYLE_SYSTEM_TIP_1);
    }

    /**
     * Builds and inserts one chats row. Null ids and content are stored as SQL NULL, while
     * content_style is not written at all when no style is given; only contentStyle[0] is used.
     */
    private static void addMessage(Context context, int chatType, String sid, String clientMsgId, Long msgid, String fromId, String toId, String ownerId, String content, String timestamp, int status, int... contentStyle) {
        ContentResolver cr = context.getContentResolver();

        ContentValues v = new ContentValues();
        v.put("record_type", chatType);
        v.put("client_msg_id", clientMsgId);
        v.put("msg_id", msgid);
        v.put("sid", sid);
        v.put("uid", fromId);
        v.put("target_uid", toId);
        v.put("content", content);

        if (contentStyle != null && contentStyle.length > 0) {
            v.put("content_style", contentStyle[0]);
        }

        v.put("status", status);
        v.put("timestamp", timestamp);
        v.put("creator", ownerId);

        cr.insert(Sessions.Chats.CONTENT_URI, v);
    }

    /**
     * 赞/取消赞
     * @param context
     * @param sid
     * @param msgid
     * @param praiser
     * @param praised true for praised false for canceled
     */
    public static void praise(Context context, String sid, long msgid, User praiser, boolean praised) {
        ContentResolver cr = context.getContentResolver();

        String me = LocalUserUtils.getDefaultUID(context);

        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append("sid").append("=? and ");
        sbSelection.append("msg_id").append("=? and ");
        sbSelection.append("creator").append("=?");

        String[] selectionArgs = {sid, String.valueOf(msgid), me};

        String[] projection = new String[]{"praise_list"};

        // 查询赞列表
        Cursor praiseCursor = cr.query(Sessions.Chats.CONTENT_URI, projection, sbSelection.toString(), selectionArgs, null);

        // If several rows match, the list from the last one read wins; no matching row leaves
        // praisers null.
        List<User> praisers = null;
        while (praiseCursor.moveToNext()) {
            String listJson = CursorUtils.getStringOrThrow(praiseCursor, "praise_list");
            praisers = JSON.parseArray(listJson, User.class);
        }
        praiseCursor.close();

        // 检查赞的人是否已在赞列表，已有则无需重复添加
        User mine = null;
        // Membership is by user id, so an existing entry with a different nickname or avatar is
        // kept as listed, not replaced.
        if (praisers != null) {
            for (User listed : praisers) {
                if (praiser.getUserid().equals(listed.getUserid())) {
                    mine = listed;
                    break;
                }
            }
        } else {
            //确保值不为null
            praisers = new ArrayList<User>();
        }

        //刷出最终的赞列表
        if (praised) {
            if (mine == null) praisers.add(praiser);
        } else {
            // When the praiser was not listed, mine is null and remove leaves the list unchanged.
            praisers.remove(mine);
        }

        // An empty list becomes the JSON text [] rather than null, so the column is not set back
        // to NULL after a change.
        String praiseListJson = JSON.toJSONString(praisers);

        //刷出是否已赞的状态
        int praiseStatus = praised ? Sessions.Chats.PRAISE_STATUS_DONE : Sessions.Chats.PRAISE_STATUS_NONE;

        //更新赞列表及赞的状态到本地数据库
        ContentValues v = new ContentValues();
        // sid and msg_id are required by updateMessage to build its filter, and are written back
        // unchanged.
        v.put("sid", sid);
        v.put("msg_id", msgid);
        v.put("praise_list", praiseListJson);
        // praise_status is the local user's own like, so only their praise changes it.
        if (me.equals(praiser.getUserid())) {
            v.put("praise_status", praiseStatus);
        }

        // If no row for this session, msg_id and local creator exists, nothing is written.
        updateMessage(context, v);
    }

    /**
     * Applies a praise list supplied by the caller: the local user's entry, found by id, is added
     * or removed to match praised, and praise_status is always written. A non-null praiserList is
     * modified in place.
     */
    public static void setMessagePraised(Context context, String sid, long msgid, List<User> praiserList, boolean praised) {
        String me = LocalUserUtils.getDefaultUID(context);
        User mine = null;
        if (praiserList != null) {
            for (User listed : praiserList) {
                if (me.equals(listed.getUserid())) {
                    mine = listed;
                    break;
                }
            }
        } else {
            //确保值不为null
            praiserList = new ArrayList<User>();
        }

        //刷出最终的赞列表
        if (praised) {
            if (mine == null) {
                mine = new User();
                praiserList.add(mine);

                //添加自己时，从本地资料中获取自己的详细资料
                ContentValues self = ProfilesUtils.getProfile(context, me);
                mine.setUserid(me);
                mine.setNickname(self.getAsString("nickname"));
                mine.setAvatar(self.getAsString("avatar"));
            }
        } else {
            praiserList.remove(mine);
        }

        String praiseListJson = JSON.toJSONString(praiserList);

        //刷出是否已赞的状态
        int praiseStatus = praised ? Sessions.Chats.PRAISE_STATUS_DONE : Sessions.Chats.PRAISE_STATUS_NONE;

        //更新赞列表及赞的状态到本地数据库
        ContentValues v = new ContentValues();
        v.put("sid", sid);
        v.put("msg_id", msgid);
        v.put("praise_list", praiseListJson);
        v.put("praise_status", praiseStatus);

        updateMessage(context, v);

    }

    /**
     * Upsert keyed by sid, msg_id and the local creator: the same values are inserted only when
     * the update matched no row. v must hold sid and msg_id or updateMessage throws before
     * anything is written; the insert stores a creator only if v contains one.
     */
    public static void insertOrUpdateMessage(Context context, ContentValues v) {

        if (!updateMessage(context, v)) {
            context.getContentResolver().insert(Sessions.Chats.CONTENT_URI, v);
        }
    }

    /**
     * 按条件 sid={0}, msg_id={1}, creator={2} 更新消息
     * @param context
     * @param v
     * @return 若更新了消息则返回true,反之返回false
     */
    public static boolean updateMessage(Context context, ContentValues v) {
        // Both keys are required because they feed the WHERE clause; the creator is taken from the
        // local user, not from v.
        if (!v.containsKey("sid")) {
            throw new IllegalArgumentException("the values doesn't contain Chats.SID..");
        }
        if (!v.containsKey("msg_id")) {
            throw new IllegalArgumentException("the values doesn't contain  Chats.MSG_ID ..");
        }

        ContentResolver cr = context.getContentResolver();

        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append("sid").append("=? and ");
        sbSelection.append("msg_id").append("=? and ");
        sbSelection.append("creator").append("=?");

        // getAsString turns a Long msg_id into its decimal text so it can be bound as an argument.
        String[] selectionArgs = new String[] {
                        v.getAsString("sid"),
                        v.getAsString("msg_id"),
                        LocalUserUtils.getDefaultUID(context)
        };

        // Every column in v, sid and msg_id included, is written to all matching rows.
        return cr.update(Sessions.Chats.CONTENT_URI, v, sbSelection.toString(), selectionArgs) > 0;
    }

}
