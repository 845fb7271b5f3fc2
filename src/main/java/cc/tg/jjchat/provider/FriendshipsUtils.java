/*
 * Keeps the current user's friendship rows in tb_profiles_friendships, going through the content
 * resolver at Friendships.CONTENT_URI rather than opening the database. In practice a row is keyed
 * by the pair of uid and creator, where creator is LocalUserUtils.getDefaultUID. The methods look
 * a row up by that pair, then update it or insert one, so the pair stays single only while writes
 * go through them. The other column marks a relation held from both sides, and source records
 * which side a one-sided row came from. toContentValues builds the values for each update and
 * insert here.
 */
package cc.tg.jjchat.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.friendship.FellowInfo;
import cc.tg.jjchat.util.TimeStampUtils;

public class FriendshipsUtils {

    /**
     * Returns one CREATE TABLE statement in a one-element array. uid has no UNIQUE constraint, so
     * one uid can be stored under several creators, and nothing in the schema stops two rows with
     * the same uid and creator. The methods below avoid that by looking a row up before inserting.
     * create and destroy read other and source by positions 4 and 5, which match this column order
     * as long as Friendships.COLUMN_ALL lists columns the same way.
     */
    public static final StringBuilder[] getCreateStatements(){
        StringBuilder[] sb = new StringBuilder[1];
        for (int i = 0; i < 1; i++) {
            sb[i] = new StringBuilder();
        }

        sb[0].append("CREATE TABLE ").append("tb_profiles_friendships");
        sb[0].append(" (");
        sb[0].append("_id").append(" INTEGER PRIMARY KEY,");
        sb[0].append("uid").append(" TEXT NOT NULL,");
        sb[0].append("nickname").append(" TEXT,");
        sb[0].append("avatar").append(" TEXT,");
        sb[0].append("other").append(" INTEGER,");
        sb[0].append("source").append(" INTEGER,");
        sb[0].append("create_timestamp").append(" TIMESTAMP,");
        sb[0].append("creator").append(" TEXT NOT NULL");
        sb[0].append(");");

        return sb;
    }

    /**
     * Builds a loader for the current user's rows that are mutual (other=1) or came from the given
     * source, newest create_timestamp first, and this order replaces the provider's default
     * nickname order. Only limit[0] is used; it rides on the URI and the provider reads it back
     * through Utils.parseLimitString. Example: source 1 with limit 20 returns at most 20 rows
     * where other=1 or source=1, and creator is the current uid.
     */
    public static CursorLoader newLoader(Context context, int source, int... limit) {
        Uri uri = Friendships.CONTENT_URI;
        if(limit != null && limit.length > 0){
            final String limitParam = String.valueOf(limit[0]);
            uri = ContentUriUtils.appendLimitParameters(Friendships.CONTENT_URI, limitParam);
        }

        final String[] projection = Friendships.COLUMN_ALL;

        final StringBuilder sb = new StringBuilder();
        // The parentheses keep the or inside, so the creator test applies to both branches;
        // without them, and would bind tighter, and any user's rows with other=1 would match.
        sb.append(" (").append("other").append("=1 or ");
        sb.append("source").append("=?) and ").append("creator").append("=?");
        final String selection = sb.toString();

        final String[] selectionArgs = {
                String.valueOf(source),
                LocalUserUtils.getDefaultUID(context)
        };

        final String sortOrder = "tb_profiles_friendships.create_timestamp DESC";

        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);

    }

    /**
     * Returns true when at least one row for who under creator is mutual or has source 0; a null
     * cursor counts as not followed. Unlike newLoader, the source is fixed at 0 here. Only _id is
     * fetched because just the row count matters.
     */
    public static boolean isFollowed(Context context, String who, String creator){
        final StringBuilder sb = new StringBuilder();
        sb.append(" (").append("other").append("=1 or ");
        sb.append("source").append("=0) and ");
        sb.append("uid").append("=? and ").append("creator").append("=?");
        final String selection = sb.toString();

        final String[] selectionArgs = {who, creator};

        final String[] projection = {"_id"};

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Friendships.CONTENT_URI, projection, selection, selectionArgs, null);
        boolean followed = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }

        return followed;
    }

    /**
     * Updates the friendship row of the current user, inserting it if none exists.
     * @param context the caller
     * @param fellow the fellow to store
     * @param newSource data's origin(add source)
     */
    public static void updateFriendship(Context context, FellowInfo fellow, int newSource){
        // Only the non-null fields of fellow are written, so an update keeps the stored nickname,
        // avatar, other and timestamp wherever fellow leaves them null, while source is always
        // replaced with newSource. Update and insert are two separate resolver calls, not one
        // transaction. Any exception is printed and dropped, so callers get no sign of failure.
        try {
            final ContentResolver cr = context.getContentResolver();
            final String creator = LocalUserUtils.getDefaultUID(context);

            final ContentValues cv = toContentValues(fellow, newSource);
            cv.put("creator", creator);

            final StringBuilder sb = new StringBuilder();
            sb.append("uid").append(" =? and ");
            sb.append("creator").append(" =? ");
            final String selection = sb.toString();

            final String[] selectionArgs = {fellow.getUserid(), creator};
            final int count = cr.update(Friendships.CONTENT_URI, cv, selection, selectionArgs);
            // No row matched uid and creator, so the same values, now carrying creator, become a
            // new row. The provider sets other to 0 when fellow gave none.
            if (count == 0) {
                try {
                    cr.insert(Friendships.CONTENT_URI, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records a friendship of the current user with the given user.
     * @param context
     * @param uid the other user
     */
    public static void create(Context context, String uid, String nickname, String avatar,
                              int newSource){
        // Records a relation with uid seen from newSource, keeping one row per uid and creator. An
        // existing row is updated in place and stamped with the current time; otherwise a new
        // one-sided row is inserted.
        final ContentResolver cr = context.getContentResolver();
        final String creator = LocalUserUtils.getDefaultUID(context);

        final Uri uri = Friendships.CONTENT_URI;
        final FellowInfo fellow = new FellowInfo();
        fellow.setUserid(uid);
        fellow.setNickname(nickname);
        fellow.setAvatar(avatar);

        final StringBuilder sb = new StringBuilder();
        sb.append("uid").append("=? and ")
                .append("creator").append("=?");
        final String selection = sb.toString();

        final String[] selectionArgs = {uid, creator};

        final Cursor cursor = cr.query(uri, Friendships.COLUMN_ALL, selection, selectionArgs, null);

        final ContentValues cv = FriendshipsUtils.toContentValues(fellow, newSource);
        if (cursor.moveToNext()) {
            // Worked cases: a stored row with other 0 and source 1, called with newSource 0,
            // differs in source, so it becomes mutual. The same row called with newSource 1 stays
            // one-sided, and an already mutual row stays mutual. In both branches cv already holds
            // source = newSource from toContentValues, so the stored source is overwritten either
            // way.
            int other = cursor.getInt(4);

            // the relation now exists from both sides
            if((other == 0 && newSource != cursor.getInt(5)) || other == 1){
                cv.put("other", 1);
            }else{
                // Same side again, so the row stays one-sided and only its nickname, avatar and
                // timestamp are refreshed.
                cv.put("other", 0);
                cv.put("source", newSource);
            }

            cv.put("create_timestamp", TimeStampUtils.now());
            cr.update(Friendships.CONTENT_URI, cv, selection, selectionArgs);
        } else {
            // A new row always starts one-sided. creator is added here because toContentValues
            // never sets it.
            cv.put("other", 0);
            cv.put("source", newSource);
            cv.put("creator", creator);
            cv.put("create_timestamp", TimeStampUtils.now());
            cr.insert(Friendships.CONTENT_URI, cv);
        }

        cursor.close();
    }

    /**
     * Removes the relation with uid seen from newSource. A mutual row is kept and turned back into
     * a one-sided row from the opposite side, and a one-sided row is deleted whatever its stored
     * source is. Nothing happens when no row matches.
     */
    public static void destroy(Context context, String uid, int newSource){
        final ContentResolver cr = context.getContentResolver();
        final String creator = LocalUserUtils.getDefaultUID(context);
        final Uri uri = Friendships.CONTENT_URI;

        final StringBuilder sb = new StringBuilder();
        sb.append("uid").append("=? and ")
                .append("creator").append("=?");
        final String selection = sb.toString();

        final String[] selectionArgs = {uid, creator};
        final Cursor cursor = cr.query(uri, Friendships.COLUMN_ALL, selection, selectionArgs, null);
        if(cursor.moveToNext()) {
            // The flip maps SOURCE_FOLLOWS to SOURCE_FANS and any other value to SOURCE_FOLLOWS,
            // giving the side that remains. Example: dropping SOURCE_FOLLOWS from a mutual row
            // leaves other 0 and source SOURCE_FANS.
            newSource = newSource == Friendships.SOURCE_FOLLOWS ? Friendships.SOURCE_FANS : Friendships.SOURCE_FOLLOWS;
            final int other = cursor.getInt(4);
            if (other == 1) {
                // Only other is set on this FellowInfo, so the update writes other=0 and the
                // flipped source. The stored uid, nickname, avatar and timestamp are left as they
                // are.
                FellowInfo fellow = new FellowInfo();
                fellow.setOther(0);
                ContentValues cv = FriendshipsUtils.toContentValues(fellow, newSource);
                cr.update(uri, cv, selection, selectionArgs);
            } else {
                // Deleting through the item URI sends the provider down its single-row path, where
                // the WHERE is built from the id alone.
                final int rowid = cursor.getInt(0);
                final Uri itemUri = ContentUris.withAppendedId(Friendships.CONTENT_URI, rowid);
                cr.delete(itemUri, null, null);
            }
        }
        cursor.close();
    }

    /**
     * Just friendships support this method.
     */
    public static ContentValues toContentValues(FellowInfo fellow, int source) {
        // Copies each non-null field of fellow into values, so absent fields are left out rather
        // than written as NULL; source is put in every case. getTimes is multiplied by 1000 before
        // formatting, so a value of 1700 reaches TimeStampUtils.toString as 1700000. creator is
        // never added here.
        ContentValues values = new ContentValues();
        if (fellow.getUserid() != null) {
            values.put("uid", fellow.getUserid());
        }
        if (fellow.getNickname() != null) {
            values.put("nickname", fellow.getNickname());
        }
        if (fellow.getAvatar() != null) {
            values.put("avatar", fellow.getAvatar());
        }
        if (fellow.getOther() != null) {
            values.put("other", fellow.getOther());
        }
        if (fellow.getTimes() != null) {
            final Long times = fellow.getTimes()*1000L;
            final String timeStr = TimeStampUtils.toString(times);
            values.put("create_timestamp", timeStr);
        }
        values.put("source", source);
        return values;
    }
}
