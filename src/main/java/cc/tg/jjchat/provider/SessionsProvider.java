/*
 * Serves three SQLite tables (a session directory, chat records and session members) through one
 * authority, each as a collection URI and a numeric-id URI. Reads left-join the profile table so
 * rows carry a nickname and avatar, mapped through a per-table projection map; inserts and updates
 * strip those joined columns before writing. Inserting an incoming or outgoing chat record then
 * rewrites the matching directory row's last timestamp, last word and unread count. A directory
 * update drops a max_msg_id that would not raise a stored value. Query cursors watch their URI,
 * and writes notify it.
 */
package cc.tg.jjchat.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;
import android.util.Log;

import cc.tg.jjchat.database.ServiceDatabaseHelper;
import cc.tg.jjchat.util.TimeStampUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

/**
 * mOpenHelper is created in onCreate, so every query, insert, update and delete relies on onCreate
 * having run first.
 */
public class SessionsProvider extends ContentProvider {
	
	private static final String TAG = "Jiji/SessionsProvider";

	private ServiceDatabaseHelper mOpenHelper;
	final static String NAME = ".sessions";
	final static String AUTHORITY = "cc.tg.jjchat.provider.sessions";
	final static String CONTENT_TYPE_SLASH = "vnd.android.cursor.dir/vnd.cc.tg.jjchat.provider.sessions";
	final static String CONTENT_AUTHORITY_SLASH = "content://cc.tg.jjchat.provider.sessions/";
	final static String CONTENT_ITEM_TYPE_SLASH = "vnd.android.cursor.item/vnd.cc.tg.jjchat.provider.sessions";
	private static final int MAIN = 1;
	private static final int MAIN_ID = 2;
	private static final int CHATS = 3;
	private static final int CHATS_ID = 4;
	private static final int MEMBERS = 5;
	private static final int MEMBERS_ID = 6;	
	/**
	 * Compile-time switch for the prepareInsertChats call in insert; while it is false, chat
	 * inserts skip that step.
	 */
	private static final boolean NEED_INSERT_TIMEMARK = false;
	
	/**
	 * Maps each URI to one of the six codes above; anything else gives NO_MATCH, which every
	 * switch below rejects with IllegalArgumentException.
	 */
	private final UriMatcher mUriMatcher;
    private final HashMap<String, String> mDirectoryProjMap;
    private final HashMap<String, String> mChatsProjMap;
    private final HashMap<String, String> mMembersProjMap;

    {
        // The "/#" patterns match only a numeric last segment, which is why the id branches can
        // call ContentUris.parseId or bind getLastPathSegment without further checks.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "tb_session_main", MAIN);
        mUriMatcher.addURI(AUTHORITY, "tb_session_main" + "/#", MAIN_ID);
        mUriMatcher.addURI(AUTHORITY, "tb_session_chats", CHATS);
        mUriMatcher.addURI(AUTHORITY, "tb_session_chats" + "/#", CHATS_ID);
        mUriMatcher.addURI(AUTHORITY, "tb_session_members", MEMBERS);
        mUriMatcher.addURI(AUTHORITY, "tb_session_members" + "/#", MEMBERS_ID);

        // Translates the column names callers use into table-qualified columns, so a name like _id
        // or creator is not ambiguous once the profile table is joined in.
        mDirectoryProjMap = new HashMap<String, String>();
        mDirectoryProjMap.put("_id", "tb_session_main._id");
        mDirectoryProjMap.put("sid", "tb_session_main.sid");
        mDirectoryProjMap.put("mode", "tb_session_main.mode");
        mDirectoryProjMap.put("alias", "tb_session_main.alias");
        mDirectoryProjMap.put("thumbnail", "tb_session_main.thumbnail");
        mDirectoryProjMap.put("first_uid", "tb_session_main.first_uid");
        // The directory's first_nickname and first_avatar are read from the joined profile row for
        // first_uid and aliased back to the caller's names.
        mDirectoryProjMap.put("first_nickname", "tb_profiles_main.nickname AS first_nickname");
        mDirectoryProjMap.put("first_avatar", "tb_profiles_main.avatar AS first_avatar");
        mDirectoryProjMap.put("last_timestamp", "tb_session_main.last_timestamp");
        mDirectoryProjMap.put("last_word", "tb_session_main.last_word");
        mDirectoryProjMap.put("last_msg_id", "tb_session_main.last_msg_id");
        mDirectoryProjMap.put("max_msg_id", "tb_session_main.max_msg_id");
        mDirectoryProjMap.put("unread_count", "tb_session_main.unread_count");
        mDirectoryProjMap.put("creator", "tb_session_main.creator");

        mChatsProjMap = new HashMap<String, String>();
        mChatsProjMap.put("_id", "tb_session_chats._id");
        mChatsProjMap.put("msg_id", "tb_session_chats.msg_id");
        mChatsProjMap.put("client_msg_id", "tb_session_chats.client_msg_id");
        mChatsProjMap.put("sid", "tb_session_chats.sid");
        mChatsProjMap.put("uid", "tb_session_chats.uid");
        mChatsProjMap.put("nickname", "tb_profiles_main.nickname");
        mChatsProjMap.put("avatar", "tb_profiles_main.avatar");
        mChatsProjMap.put("target_uid", "tb_session_chats.target_uid");
        mChatsProjMap.put("record_type", "tb_session_chats.record_type");
        mChatsProjMap.put("content", "tb_session_chats.content");
        mChatsProjMap.put("content_style", "tb_session_chats.content_style");
        mChatsProjMap.put("status", "tb_session_chats.status");
        mChatsProjMap.put("praise_status", "tb_session_chats.praise_status");
        mChatsProjMap.put("praise_list", "tb_session_chats.praise_list");
        mChatsProjMap.put("timestamp", "tb_session_chats.timestamp");
        mChatsProjMap.put("creator", "tb_session_chats.creator");

        mMembersProjMap = new HashMap<String, String>();
        mMembersProjMap.put("_id", "tb_session_members._id");
        mMembersProjMap.put("creator", "tb_session_members.creator");
        mMembersProjMap.put("sid", "tb_session_members.sid");
        mMembersProjMap.put("uid", "tb_session_members.uid");
        mMembersProjMap.put("nickname", "tb_profiles_main.nickname");
        mMembersProjMap.put("avatar", "tb_profiles_main.avatar");
        mMembersProjMap.put("timestamp", "tb_session_members.timestamp");
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new ServiceDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
		// Returns a dir or item MIME type with a per-table suffix, e.g. tb_session_chats/5 gives
		// "vnd.android.cursor.item/vnd.cc.tg.jjchat.provider.sessions.chats".
		String rtnType = "";
		switch (mUriMatcher.match(uri)) {
		case MAIN:
			rtnType = CONTENT_TYPE_SLASH
					+ ".directory";
			break;
		case MAIN_ID:
			rtnType = CONTENT_ITEM_TYPE_SLASH
					+ ".directory";
			break;
		case CHATS:
			rtnType = CONTENT_TYPE_SLASH
					+ ".chats";
			break;
		case CHATS_ID:
			rtnType = CONTENT_ITEM_TYPE_SLASH
					+ ".chats";
			break;
		case MEMBERS:
			rtnType = CONTENT_TYPE_SLASH
					+ ".members";
			break;
		case MEMBERS_ID:
			rtnType = CONTENT_ITEM_TYPE_SLASH
					+ ".members";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return rtnType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String finalSortOrder = null;
        String idWhere = null;
        String limitString = null;
        switch (mUriMatcher.match(uri)) {
            // Each id case sets the id filter and then falls through to its collection case, which
            // builds the join, projection and sort order that both share.
            case MAIN_ID:
                idWhere = "tb_session_main" + "." + "_id" + "=?";
            case MAIN: {
            	String tableName = Utils.leftJoinProfiles("tb_session_main", "tb_session_main" + "." + "first_uid");
            	Utils.buildQueryBuilder(qb, tableName, mDirectoryProjMap, idWhere);
            	// Default directory order puts the most recently active session first; a non-empty
            	// caller sortOrder replaces it. The directory sets no limit, so limitString stays
            	// null.
            	finalSortOrder = "tb_session_main" + "." + "last_timestamp" + " COLLATE LOCALIZED DESC";
            	break;
        	}
            case CHATS_ID:
                idWhere = "tb_session_chats" + "." + "_id" + "=?";
            case CHATS: {
            	String tableName = Utils.leftJoinProfiles("tb_session_chats", "tb_session_chats" + "." + "uid");
            	Utils.buildQueryBuilder(qb, tableName, mChatsProjMap, idWhere);
            	finalSortOrder = "tb_session_chats" + "." + "timestamp" + " COLLATE LOCALIZED ASC";
            	// Chats and members take an optional row limit from the URI; the table stays
            	// sorted oldest first.
            	limitString = Utils.parseLimitString(uri);
            	break;
            }
            case MEMBERS_ID:
                idWhere = "tb_session_members" + "." + "_id" + "=?";
            case MEMBERS: {
            	String tableName = Utils.leftJoinProfiles("tb_session_members", "tb_session_members" + "." + "uid");
            	Utils.buildQueryBuilder(qb, tableName, mMembersProjMap, idWhere);
                finalSortOrder = "tb_session_members" + "." + "timestamp" + " COLLATE LOCALIZED ASC";
                limitString = Utils.parseLimitString(uri);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
        // The id placeholder comes first in the WHERE, so the id is bound before the caller's
        // arguments.
        selectionArgs = ( !TextUtils.isEmpty(idWhere) ) ? DatabaseUtilsCompat.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, (selectionArgs != null) ? selectionArgs : new String[0]) : selectionArgs;
        // The caller's sortOrder wins when it is non-empty; otherwise the per-table default chosen
        // above is used.
        String orderBy = TextUtils.isEmpty(sortOrder) ? finalSortOrder : sortOrder;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limitString);

        // Registers the cursor on the request URI so notifyChange calls from insert, update,
        // delete or updateSessions make observers reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
	
	@Override
	public Uri insert(
			Uri uri,
			ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String tableName;
		Uri uriBase;
        long rowId;

        // Only collection URIs are accepted; an id URI falls to default and throws, because the
        // row id comes from the database.
        switch (mUriMatcher.match(uri)) {
            case MAIN: {
            	tableName = "tb_session_main";
            	uriBase = Sessions.Directory.CONTENT_ID_URI_BASE;
            	// Fills in the current time when the caller gave no last_timestamp, keeping the
            	// directory's default sort order meaningful for new rows.
            	if(TextUtils.isEmpty(values.getAsString("last_timestamp"))){
            		values.put("last_timestamp", TimeStampUtils.now());
            	}
            	// last_msg_id starts equal to max_msg_id; if max_msg_id is absent, getAsLong
            	// yields null and last_msg_id is stored as null.
            	values.put("last_msg_id", values.getAsLong("max_msg_id"));
            	// These two values come from the profile join in the projection map and are
            	// removed so a row read back from query can be written without them.
            	values.remove("first_nickname");
            	values.remove("first_avatar");
                break;
			}
            case CHATS:{
            	tableName = "tb_session_chats";
            	uriBase = Sessions.Chats.CONTENT_ID_URI_BASE;
            	if(TextUtils.isEmpty(values.getAsString("timestamp"))){
            		values.put("timestamp", TimeStampUtils.now());
            	}
            	values.remove("nickname");
            	values.remove("avatar");
                break;
			}
            case MEMBERS:{
            	tableName = "tb_session_members";
            	uriBase = Sessions.Members.CONTENT_ID_URI_BASE;
            	values.remove("nickname");
            	values.remove("avatar");
                break;
            }
            default:{
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        
		// Timemark preparation runs before the insert so that any mark would be dated earlier than
		// the chat row itself.
		if (NEED_INSERT_TIMEMARK && tableName.equals("tb_session_chats"))
			prepareInsertChats(db, values);

        rowId = db.insert(tableName, null, values);
        
        // SQLiteDatabase.insert returns -1 on failure, so only a real new row leads to
        // post-processing and notification; anything else ends in the SQLException below.
        if (rowId > 0) {
        	// Runs after the insert on purpose: getUnreadCount counts stored rows, so the new chat
        	// must already be in the table to be included.
        	if (tableName.equals("tb_session_chats"))
        		insertChatsPost(db, values);
        	// The returned and notified URI is the table's id base plus the new row id, e.g. row
        	// 42 gives the base URI with "/42" appended.
        	Uri noteUri = ContentUris.withAppendedId(uriBase, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
	}
	
	private void prepareInsertChats(SQLiteDatabase db, ContentValues values){
		int recordType = values.getAsInteger("record_type");
	}
	
	/**
	 * Adds a time-mark row for the session and creator in values when no record of type 2 or 3
	 * exists yet, or when the newest one is more than a minute old. For example, a newest
	 * timestamp 90000 ms before now exceeds 60000 and adds a mark, while 30000 ms does not.
	 */
	private void updateTimemarkToChats(SQLiteDatabase db, ContentValues values){
		StringBuilder selection = new StringBuilder();
		selection.append("record_type").append(" in (2,3) and ");
		selection.append("sid").append(" =? and ");
		selection.append("creator").append(" =?");
		String[] projection = { "timestamp" };
		String finalSelection = selection.toString();
		String[] selectionArgs = { values.getAsString("sid"), values.getAsString("creator") };
		String sortOrder = "tb_session_chats" + "." + "timestamp" + " COLLATE LOCALIZED DESC";
		// Sorting newest first with a limit of "1" fetches only the single latest matching
		// timestamp.
		Cursor cursor = db.query(
				"tb_session_chats",
				projection, 
				finalSelection, 
				selectionArgs, 
				null, null, sortOrder, "1");
		try {
			if(cursor.getCount() == 0){
				insertTimeMarkToChats(db, new Date(), values);
			}
			else if(cursor.moveToNext()){
				Date newDatetime = new Date();
				String timestampString = cursor.getString(0);
				long lastDatetimeLong = TimeStampUtils.fromString(timestampString);
				if(newDatetime.getTime() - lastDatetimeLong > 60*1000){
					insertTimeMarkToChats(db, newDatetime, values);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cursor.close();
	}
	
	/**
	 * Builds a separate chat row of the timemark type with uid "0", whose content and timestamp
	 * both hold the same formatted time, and copies sid and creator from the triggering values.
	 */
	private void insertTimeMarkToChats(SQLiteDatabase db, Date datetime, ContentValues values) throws ParseException {
		ContentValues newVal = new ContentValues();
		String timemark = TimeStampUtils.toString(datetime);
		
		newVal.put("record_type", Sessions.Chats.RECORD_TYPE_TIMEMARK);
		newVal.put("uid", "0");
		newVal.put("sid", values.getAsString("sid"));
		newVal.put("content", timemark);
		newVal.put("status", Sessions.Chats.STATUS_NONE);
		newVal.put("timestamp", timemark);
		newVal.put("creator", values.getAsString("creator"));
		
		long rowId = db.insert(
				"tb_session_chats",
				null,
				newVal);
		
		// The log prints the triggering values, not the mark row itself.
		if(rowId > 0)
			Log.d(TAG, "### [T]" + values);
	}
	
	/**
	 * Only incoming and outgoing message records refresh the directory; any other record_type
	 * leaves it unchanged. values must carry record_type, since unboxing a null Integer throws.
	 */
	private void insertChatsPost(SQLiteDatabase db, ContentValues values) {
		int recordType = values.getAsInteger("record_type");
		switch (recordType) {
			case Sessions.Chats.RECORD_TYPE_MSGIN: updateSessions(db, values);	break;
			case Sessions.Chats.RECORD_TYPE_MSGOUT: updateSessions(db, values);	break;
		}
	}
	
	/**
	 * Counts chat rows with record_type 2 and status 2 for one sid and creator by taking the
	 * cursor's row count; the sort order has no effect on that count.
	 */
	private int getUnreadCount(SQLiteDatabase db, String sid, String creator){
		StringBuilder selection = new StringBuilder();
		selection.append("record_type" + "=2 and ");
		selection.append("status" + "=2 and ");
		selection.append("sid").append(" =? and ");
		selection.append("creator").append(" =?");
		String table = "tb_session_chats";
		String[] projection = { "_id" };
		String fSelection = selection.toString();
		String[] selectionArgs = { sid, creator };
		String sortOrder = "tb_session_chats" + "." + "timestamp" + " COLLATE LOCALIZED DESC";
		Cursor c = db.query(table, projection, fSelection, selectionArgs, null, null, sortOrder);
		int unreadCount = c.getCount();
		c.close();
		return unreadCount;

	}

	/**
	 * Copies the chat's timestamp and content into the directory row's last_timestamp and
	 * last_word and stores a freshly counted unread_count. A directory row must already exist for
	 * that sid and creator, since update never creates one.
	 */
	private void updateSessions(SQLiteDatabase db, ContentValues values){
		String sid =  values.getAsString("sid");
		String creator = values.getAsString("creator");
		ContentValues newVal = new ContentValues();
		newVal.put(
				"last_timestamp", 
				values.getAsString("timestamp"));
		newVal.put(
				"last_word", 
				values.getAsString("content"));
		newVal.put(
				"unread_count",
				getUnreadCount(db, sid, creator));
		
		String where = "sid=? and creator=?";
		String[] selectionArgs = {sid, creator};

		int rows = db.update(
				"tb_session_main", 
				newVal,
				where,
				selectionArgs);
		
		// The directory URI is notified only when a directory row really changed; the chat URI
		// itself is notified separately in insert.
		if (rows > 0)
			getContext().getContentResolver().notifyChange(Sessions.Directory.CONTENT_URI, null);
	}

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName;
        String finalWhere;

        int count;

        switch (mUriMatcher.match(uri)) {
            case MAIN:
            	tableName = "tb_session_main";
            	finalWhere = selection;
            	values.remove("first_nickname");
            	values.remove("first_avatar");
                break;

            case MAIN_ID:{
            	tableName = "tb_session_main";
            	// Id URIs AND the row id with any caller selection, e.g. tb_session_main/7 with
            	// "creator=?" becomes "(_id = 7) AND (creator=?)"; an empty selection leaves just
            	// "_id = 7".
            	String concatenateWhere = "_id" + " = " + ContentUris.parseId(uri);
            	finalWhere = DatabaseUtilsCompat.concatenateWhere(concatenateWhere, selection);
            	values.remove("first_nickname");
            	values.remove("first_avatar");
                break;
			}
            
            case CHATS:{
            	tableName = "tb_session_chats";
            	finalWhere = selection;
            	values.remove("nickname");
            	values.remove("avatar");
                break;
			}
            
            case CHATS_ID:{
            	tableName = "tb_session_chats";
            	String concatenateWhere = "_id" + " = " + ContentUris.parseId(uri);
            	finalWhere = DatabaseUtilsCompat.concatenateWhere(concatenateWhere, selection);
            	values.remove("nickname");
            	values.remove("avatar");
                break;
			}
            
            case MEMBERS:{
            	tableName = "tb_session_members";
            	finalWhere = selection;
            	values.remove("nickname");
            	values.remove("avatar");
            	break;
            }

            case MEMBERS_ID:{
                tableName = "tb_session_members";
                String concatenateWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(concatenateWhere, selection);
            	values.remove("nickname");
            	values.remove("avatar");                
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        // Must run before db.update because it can remove max_msg_id from values for the same rows
        // the update will touch.
        prepareUpdate(db, values, tableName, finalWhere, selectionArgs);
        
        count = db.update(tableName, values, finalWhere, selectionArgs);

        // Notifies the request URI even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
    
    // Drops max_msg_id from the update when a matching row already has an equal or higher value
    private void prepareUpdate(SQLiteDatabase db, ContentValues values, String tableName, String selection, String[] selectionArgs){
		if(tableName.equals("tb_session_main") && values.containsKey("max_msg_id")){
			String[] projection = { "max_msg_id" };
			// Uses exactly the update's WHERE and arguments, so the check covers the same rows the
			// update will change, including the _id filter for id URIs.
			Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, null);
			if(c != null){
				Long maxMsgId = values.getAsLong("max_msg_id");
				while(c.moveToNext()){
					long storedMaxMsgId = c.getLong(0);
					// One stored value at or above the new one is enough to drop the key for all
					// rows. For example, a new 100 with stored 90 and 130 removes it because of
					// 130, while a new 140 against both is kept.
					if(maxMsgId <= storedMaxMsgId){
						values.remove("max_msg_id");
						break;
					}
				}
				c.close();
			}
		}
    	
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName;
        String finalWhere;

        int count;

        // Only the table named by the URI is touched; chat and member rows sharing a deleted
        // session's sid stay in place.
        switch (mUriMatcher.match(uri)) {
            case MAIN:
            	tableName = "tb_session_main";
            	finalWhere = selection;
                break;

            case MAIN_ID:{
                tableName = "tb_session_main";
                // Same id handling as update: the parsed id is ANDed with any caller selection,
                // and a null selection leaves only the id condition.
                String concatenateWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(concatenateWhere, selection);
                break;
            }
            
            case CHATS:
            	tableName = "tb_session_chats";
            	finalWhere = selection;
                break;

            case CHATS_ID:{
                tableName = "tb_session_chats";
                String concatenateWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(concatenateWhere, selection);
                break;
            }

            case MEMBERS:{
            	tableName = "tb_session_members";
            	finalWhere = selection;
                break;
            }

            case MEMBERS_ID:{
                tableName = "tb_session_members";
                String concatenateWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(concatenateWhere, selection);
                break;
            }
            
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        count = db.delete(tableName, finalWhere, selectionArgs);

        // Notifies the request URI after every delete, whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
