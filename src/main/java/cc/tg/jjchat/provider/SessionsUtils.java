/*
 * Reads and writes the current user's sessions and their chat rows through the sessions content
 * provider, and supplies the statements that create the session main, chats and members tables.
 * Queries, updates and deletes by sid all filter on creator equal to the local user's UID, so
 * accounts sharing the tables never see each other's sessions. The add methods go through
 * insertOrUpdateSession, which tries updateSession first and inserts only if no row matched.
 * Marking a session read copies its max_msg_id into last_msg_id.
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

public class SessionsUtils {
	/**
	 * Returns three statements in order: main, chats, members. Each table has an integer _id
	 * primary key and a NOT NULL creator column, which the creator filters in this class rely on;
	 * no indexes are declared, so sid lookups scan the table.
	 */
	public static final CharSequence[] getCreateStatements() {
		StringBuilder[] stats = new StringBuilder[3];

		// Session main table
		stats[0] = new StringBuilder();

		stats[0].append("CREATE TABLE ").append("tb_session_main");
		stats[0].append(" (");

		stats[0].append("_id").append(" INTEGER PRIMARY KEY,");

		stats[0].append("sid").append(" TEXT NOT NULL,");// User id or room id
		stats[0].append("mode").append(" INTEGER,");
		stats[0].append("alias").append(" TEXT,");
		stats[0].append("thumbnail").append(" TEXT,");
		stats[0].append("first_uid").append(" TEXT,");
		stats[0].append("first_nickname").append(" TEXT,");
		stats[0].append("first_avatar").append(" TEXT,");
		stats[0].append("last_word").append(" TEXT,");
		stats[0].append("last_timestamp").append(" TIMESTAMP,");
		stats[0].append("last_msg_id").append(" INTEGER,");
		stats[0].append("max_msg_id").append(" INTEGER,");
		stats[0].append("unread_count").append(" INTEGER,");
		stats[0].append("creator").append(" TEXT NOT NULL");

		stats[0].append(");");

		// Session chats table
		stats[1] = new StringBuilder();

		stats[1].append("CREATE TABLE ").append("tb_session_chats");
		stats[1].append(" (");

		stats[1].append("_id").append(" INTEGER PRIMARY KEY,");

		stats[1].append("sid").append(" TEXT NOT NULL,");
		stats[1].append("msg_id").append(" INTEGER,");
		stats[1].append("client_msg_id").append(" TEXT,");
		stats[1].append("uid").append(" TEXT NOT NULL,");
		stats[1].append("nickname").append(" TEXT,");
		stats[1].append("avatar").append(" TEXT,");
		stats[1].append("target_uid").append(" TEXT,");
		stats[1].append("record_type").append(" INTEGER,");
		stats[1].append("content").append(" TEXT,");
		stats[1].append("content_style").append(" INTEGER,");
		stats[1].append("status").append(" INTEGER,");
		stats[1].append("praise_status").append(" INTEGER,");
		stats[1].append("praise_list").append(" TEXT,");
		stats[1].append("timestamp").append(" TIMESTAMP,");
		stats[1].append("creator").append(" TEXT NOT NULL");

		stats[1].append(");");

		// Session members table
		stats[2] = new StringBuilder();

		stats[2].append("CREATE TABLE ").append("tb_session_members");
		stats[2].append(" (");

		stats[2].append("_id").append(" INTEGER PRIMARY KEY,");

		stats[2].append("sid").append(" TEXT NOT NULL,");
		stats[2].append("uid").append(" TEXT NOT NULL,");
		stats[2].append("timestamp").append(" TIMESTAMP,");
		stats[2].append("creator").append(" TEXT NOT NULL");

		stats[2].append(");");

		return stats;
	}

	/**
	 * A null projection returns all columns and no sort order is given; only sessions created by
	 * the current user are loaded.
	 */
	public static CursorLoader newSessionsLoader(final Context context) {
		Uri uri = Sessions.Directory.CONTENT_URI;
		String selection = "creator" + "=? ";
		String[] selectionArgs = { LocalUserUtils.getDefaultUID(context) };

		return new CursorLoader(context, uri, null, selection, selectionArgs, null);
	}

	public static boolean isSessionExisted(final Context context, final String sid) {
		ContentResolver cr = context.getContentResolver();
		String currentUID = LocalUserUtils.getDefaultUID(context);
		String selection = "sid" + "=?" + " and " + "creator" + "=?";
		String[] selectionArgs = { sid, currentUID };
		String[] projection = { "sid" };

		Cursor c = cr.query(Sessions.Directory.CONTENT_URI, projection, selection, selectionArgs, null);

		boolean isExisted = (c != null && c.getCount() > 0);
		if (c != null) {
			c.close();
		}
		return isExisted;
	}

	/**
	 * With nickname and avatar null, an update of an existing session writes NULL into alias,
	 * thumbnail, first_nickname and first_avatar, since ContentValues keeps keys that are set to
	 * null.
	 */
	public static void addPrivateSession(final Context context, final String sid, final String uid, final long maxMsgId) {
		addPrivateSession(context, sid, uid, null, null, maxMsgId);
	}

	/**
	 * The peer's nickname and avatar fill both the session alias and thumbnail and the first party
	 * fields; mode is MODE_PRIVATE.
	 */
	public static void addPrivateSession(final Context context, final String sid, final String uid, final String nickname, final String avatar,final long maxMsgId) {
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("mode", Sessions.Directory.MODE_PRIVATE);	// private session
		values.put("alias", nickname);
		values.put("thumbnail", avatar);
		values.put("first_uid", uid);
		values.put("first_nickname", nickname);
		values.put("first_avatar", avatar);
		values.put("max_msg_id", maxMsgId);
		values.put("creator", LocalUserUtils.getDefaultUID(context));

		insertOrUpdateSession(context, values);
	}

	/**
	 * A null alias and thumbnail likewise clear those columns when the session already exists.
	 */
	public static void addPublicSession(final Context context, final String sid, final long maxMsgId) {
		addPublicSession(context, sid, null, null, maxMsgId);
	}

	public static void addPublicSession(final Context context, final String sid, final String alias, final String thumbnail,final long maxMsgId) {
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("mode", Sessions.Directory.MODE_PUBLIC);	// public session
		values.put("alias", alias);
		values.put("thumbnail", thumbnail);
		values.put("max_msg_id", maxMsgId);
		values.put("creator", LocalUserUtils.getDefaultUID(context));

		insertOrUpdateSession(context, values);
	}

	/**
	 * Only updates an existing row for sid and the current user, returning false when none
	 * matches; it never inserts. sid stays in the values because updateSession reads it to build
	 * the selection.
	 */
	public static boolean setMaxMessageId(final Context context, final String sid, final Long msgid) {
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("max_msg_id", msgid);
		return updateSession(context, values);
	}

	/**
	 * Returns -1 when the current user has no session with this sid.
	 */
	public static long getMaxMessageId(Context context, String sid) {
		ContentResolver cr = context.getContentResolver();
		StringBuilder selection = new StringBuilder();
		selection.append("sid").append("=?")
				 .append(" and ")
				 .append("creator").append("=?");
		String[] selectionArgs = { sid, LocalUserUtils.getDefaultUID(context) };
		String[] projection = { "max_msg_id" };

		Cursor c = cr.query(Sessions.Directory.CONTENT_URI, projection, selection.toString(), selectionArgs, null);
		try {
			// The loop body returns at once, so only the first row is read; finally still closes
			// the cursor on that return.
			while(c.moveToNext()) 
				return CursorUtils.getLongOrThrow(c, "max_msg_id");
		} finally {
			c.close();
		}
		
 		return -1;
 	}
 	
 	/**
 	 * Example: with max_msg_id 57 the row gets last_msg_id 57. With no row, -1 is passed on, the
 	 * update matches nothing and false is returned.
 	 */
 	public static boolean markRead(final Context context, final String sid) {
 		long maxMsgId = getMaxMessageId(context, sid);
 		return markRead(context, sid, maxMsgId);
 	}
 	
 	public static boolean markRead(final Context context, final String sid, final Long msgid) {
 		ContentValues values = new ContentValues();
 		values.put("sid", sid);
 		values.put("last_msg_id", msgid);
 		return updateSession(context, values);
 	}
 	
 	/**
 	 * Repeated adds for the same sid and user refresh the existing row instead of adding a
 	 * duplicate; the insert reuses the same values, so they must already hold creator.
 	 */
 	private static void insertOrUpdateSession(Context context, ContentValues values) {
 		if(!updateSession(context, values)) {
 			context.getContentResolver().insert(Sessions.Directory.CONTENT_URI, values);
 		}
 	}
 	
 	/**
 	 * Every key in values is written, sid included; true means at least one row for sid and the
 	 * current user changed.
 	 */
 	private static boolean updateSession(Context context, ContentValues values) {
		String selection = null;
		String[] selectionArgs = null;
		
 		ContentResolver cr = context.getContentResolver();
 		String currentUID = LocalUserUtils.getDefaultUID(context);
		
		if(!values.containsKey("sid")) {
			throw new IllegalArgumentException("the values doesn't contain Directory.SID..");
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("sid").append("=?")
			  .append(" and ")
			  .append("creator").append("=?");
			selection = sb.toString();
			selectionArgs = new String[]{ values.getAsString("sid"), currentUID };
		}
		
 		return cr.update(Sessions.Directory.CONTENT_URI, values, selection, selectionArgs) > 0;
 	}
 	
 	/**
 	 * Deletes the session row, then its chat messages, both limited to the current user; members
 	 * rows stay.
 	 */
 	public static void removeSession(Context context, String sid) {
 		ContentResolver cr = context.getContentResolver();
		String[] selectionArgs = { sid, LocalUserUtils.getDefaultUID(context) };
		
 		String selection = "sid" + "=?" + " and " + "creator" + "=?";
 		cr.delete(Sessions.Directory.CONTENT_URI, selection, selectionArgs);
 		selection = "sid" + "=?" + " and " + "creator" + "=?";
 		cr.delete(Sessions.Chats.CONTENT_URI, selection, selectionArgs);
 	}
 	
 	/**
 	 * Deletes only the main table row with this _id; its chat rows remain and no creator filter
 	 * applies.
 	 */
 	public static final void removeSessionOnly(Context context, long rowid) {
 		ContentResolver cr = context.getContentResolver();
 		
 		Uri uri = ContentUris.withAppendedId(Sessions.Directory.CONTENT_URI, rowid);
 		cr.delete(uri, null, null);
 	}
 	
 	/**
 	 * The cursor must sit on a session row with _id and sid columns; the row is deleted by id,
 	 * then the chats for that sid and the current user.
 	 */
 	public static final void removeSession(Context context, Cursor cursor) {
 		ContentResolver cr = context.getContentResolver();
 		long rowid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
 		Uri uri = ContentUris.withAppendedId(Sessions.Directory.CONTENT_URI, rowid);
 		cr.delete(uri, null, null);
 		String sid = cursor.getString(cursor.getColumnIndexOrThrow("sid"));
 		String[] selectionArgs = {sid, LocalUserUtils.getDefaultUID(context) };
 		String selection = "sid" + "=?" + " and " 
 						 + "creator" + "=?";
 		cr.delete(Sessions.Chats.CONTENT_URI, selection, selectionArgs);
 	}
}
