/*
 * Reads and writes session member rows through Sessions.Members.CONTENT_URI, each scoped to the
 * current user by a creator column set from LocalUserUtils.getDefaultUID. Lookups match by session
 * id sid and can leave out one member uid, while addMember and clearMembers add and remove rows
 * for a session.
 */
package cc.tg.jjchat.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.util.TimeStampUtils;

import org.apache.http.util.TextUtils;

public class MembersUtils {

    /**
     * Shorthand for the overload with no excluded uid.
     */
    public static CursorLoader newMembersLoader(Context context, String sid, int... limit){
        return MembersUtils.newMembersLoader(context, sid, null, limit);
    }
    /**
     * Only limit[0] is used, carried on the URI as a limit parameter. A null or empty exclude
     * drops the uid test. The arguments must follow placeholder order, so exclude comes first when
     * present: exclude u1 and sid s9 bind as uid<>u1, sid=s9, creator=current uid.
     */
    public static CursorLoader newMembersLoader(Context context, String sid, String exclude, int... limit) {
        Uri uri = Sessions.Members.CONTENT_URI;
        if(limit != null && limit.length > 0){
            final String limitParam = String.valueOf(limit[0]);
            uri = ContentUriUtils.appendLimitParameters(Sessions.Members.CONTENT_URI, limitParam);
        }

        final boolean hasExclude = !TextUtils.isEmpty(exclude);
        final StringBuilder sb = new StringBuilder();
        if(hasExclude) {
            sb.append("tb_session_members.uid").append("<>? and ");
        }
        sb.append("sid").append("=? and ").append("creator").append("=? ");
        final String selection = sb.toString();
        final String[] selectionArgs = hasExclude
                ? new String[]{exclude, sid, LocalUserUtils.getDefaultUID(context)}
                : new String[]{sid, LocalUserUtils.getDefaultUID(context)};
        // Null projection and null sort order leave the columns and their ordering to the members
        // provider.
        return new CursorLoader(context, uri, null, selection, selectionArgs, null);
    }

    /**
     * Inserts without looking for an existing row, so adding the same sid and uid twice stores a
     * second row unless the table's schema rejects it.
     */
    public static void addMember(Context context, String sid, String uid){
        final ContentResolver cr = context.getContentResolver();
        final ContentValues cv = new ContentValues();
        cv.put("sid", sid);
        cv.put("uid", uid);
        cv.put("timestamp", TimeStampUtils.now());
        cv.put("creator", LocalUserUtils.getDefaultUID(context));
        cr.insert(Sessions.Members.CONTENT_URI, cv);
    }

    /**
     * Deletes every member of sid stored under the current user; copies of the same session kept
     * under other creators stay.
     */
    public static void clearMembers(Context context, String sid){
        final ContentResolver cr = context.getContentResolver();
        final StringBuilder sb = new StringBuilder();
        sb.append("sid").append("=? and ").append("creator").append("=? ");
        final String selection = sb.toString();
        final String[] selectionArgs = {sid, LocalUserUtils.getDefaultUID(context)};
        cr.delete(Sessions.Members.CONTENT_URI, selection, selectionArgs);
    }


}
