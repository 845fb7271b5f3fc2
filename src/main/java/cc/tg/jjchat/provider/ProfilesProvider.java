/*
 * Serves two SQLite tables, tb_profiles_main and tb_profiles_friendships, through content URIs
 * under one authority; each table can be reached as a whole or as a single row by a trailing
 * numeric id. Each operation first matches the URI against four codes and picks the table and
 * WHERE from it, and an unknown URI throws IllegalArgumentException. The database comes from the
 * ServiceDatabaseHelper made in onCreate and is opened on each call. Writes notify the resolver on
 * the URI they used, and query cursors watch the requested URI.
 */
package cc.tg.jjchat.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

import cc.tg.jjchat.database.ServiceDatabaseHelper;

import java.util.HashMap;

public class ProfilesProvider extends ContentProvider {

    /**
     * AUTHORITY and the prefixes built from it feed the URIs and MIME types in Profiles. It must
     * equal the authority this provider is declared with, or resolver calls will not reach it.
     */
    static final String NAME = ".profiles";
    static final String AUTHORITY = "cc.tg.jjchat.provider"+NAME;
    static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
    static final String CONTENT_TYPE_SLASH = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY;
    static final String CONTENT_ITEM_TYPE_SLASH = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY;

    /**
     * Match codes returned by mUriMatcher. The _ID codes come from paths ending in /#, which match
     * only numeric last segments.
     */
    private static final int PROFILES = 1;
    private static final int PROFILES_ID = 2;

    private static final int FRIENDSHIPS = 3;
    private static final int FRIENDSHIPS_ID = 4;

    /**
     * Unmatched URIs reach the default branches and throw IllegalArgumentException.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * mProfilesProjMap maps bare column names to table-qualified ones. mFriendshipsProjMap maps each
     * Friendships.COLUMN_ALL name to itself. Both are filled in the instance initializer, so they
     * exist before onCreate runs.
     */
    private final HashMap<String, String> mProfilesProjMap;
    private final HashMap<String, String> mFriendshipsProjMap;
    {
        mUriMatcher.addURI(AUTHORITY, Profiles.TABLE_NAME, PROFILES);
        mUriMatcher.addURI(AUTHORITY, Profiles.TABLE_NAME+"/#", PROFILES_ID);

        mUriMatcher.addURI(AUTHORITY, "tb_profiles_friendships", FRIENDSHIPS);
        mUriMatcher.addURI(AUTHORITY, "tb_profiles_friendships"+"/#", FRIENDSHIPS_ID);

        mProfilesProjMap = new HashMap<>();
        mProfilesProjMap.put("_id", Profiles.FULL_ID);
        mProfilesProjMap.put(Profiles.UID, Profiles.FULL_UID);
        mProfilesProjMap.put(Profiles.NICKNAME, Profiles.FULL_NICKNAME);
        mProfilesProjMap.put(Profiles.AVATAR, Profiles.FULL_AVATAR);
        mProfilesProjMap.put(Profiles.SIGNATURE, Profiles.FULL_SIGNATURE);

        mFriendshipsProjMap = new HashMap<>();
        final String[] projection = Friendships.COLUMN_ALL;
        for(String s : projection){
            mFriendshipsProjMap.put(s, s);
        }
    }

    private ServiceDatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper. No database is opened here; each call below asks for a readable
        // or writable one when it runs.
        mOpenHelper = new ServiceDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final String type;
        switch (mUriMatcher.match(uri)) {
            case PROFILES:
                type = Profiles.CONTENT_TYPE;
                break;
            case PROFILES_ID:
                type = Profiles.CONTENT_ITEM_TYPE;
                break;

            case FRIENDSHIPS:
                type = "vnd.android.cursor.dir/vnd.cc.tg.jjchat.provider.profiles.friendships";
                break;
            case FRIENDSHIPS_ID:
                type = "vnd.android.cursor.item/vnd.cc.tg.jjchat.provider.profiles.friendships";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Each branch sets the table and projection map on qb through Utils.buildQueryBuilder, and
        // the _ID branches also add an _id=? clause. Only the friendships list URI reads a limit
        // and has a default order; a profile query with no sortOrder comes back in whatever order
        // SQLite picks.
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String tableName;
        String limitString = null;
        String defSortOrder = null;
        switch (mUriMatcher.match(uri)){
            case PROFILES:
                tableName = Profiles.TABLE_NAME;
                Utils.buildQueryBuilder(qb, tableName, mProfilesProjMap, null);
                break;
            case PROFILES_ID:
                tableName = Profiles.TABLE_NAME;
                // The row id from the last path segment is bound as an extra argument, put before
                // any caller arguments because its placeholder comes first in the WHERE.
                Utils.buildQueryBuilder(qb, tableName, mProfilesProjMap, "_id=?");
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                        selectionArgs != null ? selectionArgs : new String[0]);
                break;

            case FRIENDSHIPS:
                tableName = "tb_profiles_friendships";
                Utils.buildQueryBuilder(qb, tableName, mFriendshipsProjMap, null);
                // A limit parameter appended by ContentUriUtils, as FriendshipsUtils.newLoader
                // does, becomes the LIMIT clause here; with none, limitString stays null and the
                // query is unbounded.
                limitString = Utils.parseLimitString(uri);
                defSortOrder = "nickname COLLATE LOCALIZED ASC";
                break;
            case FRIENDSHIPS_ID:
                // A single-row friendship lookup takes no limit and no default order.
                tableName = "tb_profiles_friendships";
                Utils.buildQueryBuilder(qb, tableName, mFriendshipsProjMap, "_id=?");
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                        selectionArgs != null ? selectionArgs : new String[0]);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy = TextUtils.isEmpty(sortOrder) ? defSortOrder : sortOrder;

        // Get the database and run the query
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final Cursor c = qb.query(db, projection,
                selection, selectionArgs, null, null, orderBy, limitString);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the two list URIs accept inserts; an item URI falls to default and throws. A
        // friendships row without other gets 0, and values is changed in place, so the caller's
        // ContentValues gains that key too.
        String tableName;
        Uri contentUri;
        switch (mUriMatcher.match(uri)){
            case PROFILES:
                tableName = Profiles.TABLE_NAME;
                contentUri = Profiles.CONTENT_ID_URI_BASE;
                break;
            case FRIENDSHIPS:
                tableName = "tb_profiles_friendships";
                contentUri = Friendships.CONTENT_ID_URI_BASE;
                if (!values.containsKey("other")) {
                    values.put("other", 0);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, for example when uid is missing for its NOT
        // NULL column, and that falls through to the SQLException below.
        final long rowId = db.insert(tableName, null, values);
        // If the insert succeeded, the rowId exists
        if (rowId > 0) {
            // Creates a URI with the new row ID appended to it
            uri = ContentUris.withAppendedId(contentUri, rowId);
            // Cursors watching the table URI also see this item URI, because setNotificationUri
            // registers them for descendants.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // For item URIs the id is parsed as a number and written into the WHERE, then ANDed with
        // any caller selection: a URI ending in 7 with selection uid=? gives (_id = 7) AND
        // (uid=?). A list URI with a null selection updates every row. notifyChange runs even when
        // count is 0.
        String tableName;
        String finalWhere;
        switch (mUriMatcher.match(uri)){
            case PROFILES:
                tableName = Profiles.TABLE_NAME;
                finalWhere = selection;
                break;
            case PROFILES_ID:
                tableName = Profiles.TABLE_NAME;
                finalWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(finalWhere, selection);
                break;

            case FRIENDSHIPS:
                tableName = "tb_profiles_friendships";
                finalWhere = selection;
                break;
            case FRIENDSHIPS_ID:
                tableName = "tb_profiles_friendships";
                finalWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(finalWhere, selection);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int count = db.update(tableName, values, finalWhere, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Same routing as update: an item URI deletes by id plus any selection, and a list URI
        // with a null selection clears the whole table. FriendshipsUtils.destroy uses the item
        // form with no selection.
        String tableName;
        String finalWhere;
        switch (mUriMatcher.match(uri)){
            case PROFILES:
                tableName = Profiles.TABLE_NAME;
                finalWhere = selection;
                break;
            case PROFILES_ID:
                tableName = Profiles.TABLE_NAME;
                finalWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(finalWhere, selection);
                break;

            case FRIENDSHIPS:
                tableName = "tb_profiles_friendships";
                finalWhere = selection;
                break;
            case FRIENDSHIPS_ID:
                tableName = "tb_profiles_friendships";
                finalWhere = "_id" + " = " + ContentUris.parseId(uri);
                finalWhere = DatabaseUtilsCompat.concatenateWhere(finalWhere, selection);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int count = db.delete(tableName, finalWhere, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
