/*
 * Implements a ContentProvider over two SQLite tables, a main table and a chats table, whose
 * names, columns and authority a subclass passes to the constructor. A UriMatcher maps each table
 * path and its numeric-id path to one of four codes, and query, insert, update and delete switch
 * on that code to pick the table. The subclass supplies MIME types, default sort orders, the base
 * URI for inserted rows, and hooks that run before and after each chats insert. The database
 * helper is created in onCreate and asked for a database on each call, and every write notifies
 * observers of the changed URI.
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
import android.provider.BaseColumns;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;
import android.util.Log;

import cc.tg.jjchat.database.ServiceDatabaseHelper;

import java.util.HashMap;

public abstract class BaseSessionsProvider extends ContentProvider {
    private static final String TAG = "Jiji/BaseSessionsProvider";

    /**
     * Assigned only in onCreate, so no query or write may run before the platform has created the
     * provider.
     */
    private ServiceDatabaseHelper mOpenHelper;
    private final UriMatcher mUriMatcher;
    /**
     * Identity maps from column name to itself; SQLiteQueryBuilder rejects any requested
     * projection column absent from the map, and a null projection selects every mapped column.
     */
    private final HashMap<String, String> mDirProjMap;
    private final HashMap<String, String> mChatsProjMap;
    private final String mMainTableName;
    private final String mChatsTableName;


    public BaseSessionsProvider(String authority
            , String mainTableName, String[] mainProjection
            , String chatsTableName, String[] chatsProjection)
    {
        mMainTableName = mainTableName;
        mChatsTableName = chatsTableName;

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, mMainTableName, MAIN);
        // The '#' pattern matches only digits, so the ID codes guarantee a numeric last segment
        // for ContentUris.parseId in update and delete.
        mUriMatcher.addURI(authority, mMainTableName + "/#", MAIN_ID);
        mUriMatcher.addURI(authority, mChatsTableName, CHATS);
        mUriMatcher.addURI(authority, mChatsTableName + "/#", CHATS_ID);

        mDirProjMap = new HashMap<String, String>();
        for (String mainColumn : mainProjection) {
            mDirProjMap.put(mainColumn, mainColumn);
        }

        mChatsProjMap = new HashMap<String, String>();
        for (String chatsColumn : chatsProjection) {
            mChatsProjMap.put(chatsColumn, chatsColumn);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new ServiceDatabaseHelper(getContext());
        return true;
    }

    /* URI matcher 返回一个唯一的ID，不包含固定的Uri 前缀，视为子类定义的唯一标识 */
    protected final static int MAIN = 1;
    protected final static int MAIN_ID = 2;
    protected final static int CHATS = 19;
    protected final static int CHATS_ID = 20;

    /**
     * getType receives any of the four matcher codes; getDefaultSortOrder and getContentIdUriBase
     * are only ever called with MAIN or CHATS.
     */
    protected  abstract String getType(int id);
    protected abstract String getDefaultSortOrder(int id);
    /**
     * prepareInsertChats receives the provider's own copy of the values before the insert and may
     * change them; insertChatsPost runs after a successful insert and its change notification,
     * with the same values.
     */
    protected abstract void prepareInsertChats(SQLiteDatabase db, ContentValues values);
    protected abstract void insertChatsPost(SQLiteDatabase db, ContentValues values);
    protected abstract Uri getContentIdUriBase(int id);

    @Override
    public String getType(Uri uri) {
        final int match = mUriMatcher.match(uri);
        switch (match) {
            case MAIN:
            case MAIN_ID:
            case CHATS:
            case CHATS_ID:
                return getType(match);

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        String inWhere = null;
        String tableName;
        HashMap<String, String> projMap;
        String defSortOrder;

        // 选择返回不同内容
        switch (mUriMatcher.match(uri)) {
            // No break: the ID case adds the row filter and then falls through to share the table,
            // projection map and sort order of the directory case.
            case MAIN_ID:
                inWhere = BaseColumns._ID + "=?";
            case MAIN:
                tableName = mMainTableName;
                projMap = mDirProjMap;
                defSortOrder = getDefaultSortOrder(MAIN);
                break;
            // Same fall-through as the main table: the id filter is set, then the chats setup
            // below is shared.
            case CHATS_ID:
                inWhere = BaseColumns._ID + "=?";
            case CHATS:
                tableName = mChatsTableName;
                projMap = mChatsProjMap;
                defSortOrder = getDefaultSortOrder(CHATS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // 构建查询语句
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(tableName);
        qb.setProjectionMap(projMap);


        if (!TextUtils.isEmpty(inWhere)) {
            qb.appendWhere(inWhere);
            // The row id from the last path segment is bound as an argument, not inlined into the
            // SQL. Its placeholder comes first in the WHERE, so it goes before the caller's
            // arguments.
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(
                    new String[]{
                            uri.getLastPathSegment()
                    }, selectionArgs != null ? selectionArgs : new String[0]
            );
        }

        // 如果没有定义查询顺序，则使用默认
        String s = TextUtils.isEmpty(sortOrder) ? defSortOrder : sortOrder;

        // 打开只读对象，并执行查询
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The builder joins the appended id clause and the caller's selection with AND; group-by
        // and having are not used.
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null /* no group */, null /* no filter */, s);

        // 告诉Cursor监听哪个URI 的内容变化
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // 返回结果集Cursor 对象，再由客户端完成数据提取工作
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        String tableName;
        Uri uriBase;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        ContentValues values;
        if (initialValues != null) {
            // Copied so prepareInsertChats can add or change fields without altering the caller's
            // object; a null argument becomes an empty set of values.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Only directory URIs accept inserts; an ID URI reaches the default case and throws.
        switch (mUriMatcher.match(uri)) {
            case MAIN:
                tableName = mMainTableName;
                uriBase = getContentIdUriBase(MAIN);
                break;
            case CHATS:
                tableName = mChatsTableName;
                uriBase = getContentIdUriBase(CHATS);
                prepareInsertChats(db, values);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // SQLiteDatabase.insert returns -1 when the row is rejected, which leads to the
        // SQLException at the end instead of a URI.
        long rowId = db.insert(tableName, null, values);
        // 如果插入行成功，则返回返回新插入行的Uri
        if (rowId > 0) {

            Log.d(TAG, "### [V]" + values);

            // The new row's URI is the subclass base with the row id appended, e.g. row 7 gives
            // that base followed by the segment 7; this URI is both notified and returned.
            Uri noteUri = ContentUris.withAppendedId(uriBase, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);

            // The post-insert hook runs only for the chats table and only after a successful
            // insert.
            if (tableName.equals(mChatsTableName)) {
                insertChatsPost(db, values);
            }
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
            case MAIN:
                // Directory URIs apply the caller's selection as given; a null selection updates
                // every row in the table.
                count = db.update(mMainTableName, values, selection, selectionArgs);
                break;

            case MAIN_ID:
                // Unlike query, the id is written into the SQL text; it is numeric because of the
                // '#' pattern. concatenateWhere joins both parts as (id test) AND (selection), and
                // an empty selection leaves just the id test.
                String finalWhere = DatabaseUtilsCompat.concatenateWhere(
                        BaseColumns._ID + " = " + ContentUris.parseId(uri), selection);
                count = db.update(mMainTableName, values, finalWhere, selectionArgs);
                break;
            case CHATS:
                count = db.update(mChatsTableName, values, selection, selectionArgs);
                break;
            case CHATS_ID:
                finalWhere = DatabaseUtilsCompat.concatenateWhere(
                        BaseColumns._ID + " = " + ContentUris.parseId(uri), selection);
                count = db.update(mChatsTableName, values, finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the request URI are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {


        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
            case MAIN:
                // A null selection here deletes every row of the main table.
                count = db.delete(mMainTableName, selection, selectionArgs);
                break;

            case MAIN_ID:
                String finalWhere = DatabaseUtilsCompat.concatenateWhere(
                        BaseColumns._ID + " = " + ContentUris.parseId(uri), selection);
                count = db.delete(mMainTableName, finalWhere, selectionArgs);
                break;
            case CHATS:
                count = db.delete(mChatsTableName, selection, selectionArgs);
                break;
            case CHATS_ID:
                finalWhere = DatabaseUtilsCompat.concatenateWhere(
                        BaseColumns._ID + " = " + ContentUris.parseId(uri), selection);
                count = db.delete(mChatsTableName, finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in update, notification happens regardless of the deleted count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
