/*
 * Creates the single SQLite database file on first open by running the create statements each
 * table's Utils class supplies, in the order sessions, profiles, friendships.
 */
package cc.tg.jjchat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.SessionsUtils;

/**
 * The one database behind SessionsProvider and ProfilesProvider: the session, profile and
 * friendship tables, as their Utils classes describe them.
 */
public class ServiceDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jjchat_service.db";
    private static final int DATABASE_VERSION = 1;

    public ServiceDatabaseHelper(Context context) {
        // Passing a null cursor factory gives the default cursors; the file is opened or created
        // only on the first request for a database.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; SQLiteOpenHelper runs it inside a
        // transaction, so a failing statement leaves no half-built schema.
        execAll(db, SessionsUtils.getCreateStatements());
        execAll(db, ProfilesUtils.getCreateStatements());
        execAll(db, FriendshipsUtils.getCreateStatements());
    }

    /**
     * Version 1 is the only version, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Statements run in array order, so a table that another one depends on must come first in its
     * array.
     */
    private static void execAll(SQLiteDatabase db, CharSequence[] statements) {
        for (CharSequence sql : statements) {
            db.execSQL(sql.toString());
        }
    }
}
