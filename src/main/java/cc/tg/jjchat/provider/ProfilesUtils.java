/*
 * Defines the tb_profiles_main schema and reads or upserts profile rows keyed by uid, which is
 * UNIQUE, so there is one row per uid. Writes and the Context form of getProfile go through
 * ProfilesProvider's table URI, while the SQLiteDatabase form reads the given database directly.
 */
package cc.tg.jjchat.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ProfilesUtils {

    public static final String TABLE_NAME = Profiles.TABLE_NAME;

    /**
     * Returns a one-element array holding the single CREATE statement. Because uid is UNIQUE, a
     * second insert of the same uid fails, which is why insertOrUpdateProfile tries an update
     * first.
     */
    public static final StringBuilder[] getCreateStatements(){
        StringBuilder[] sb = new StringBuilder[1];
        for (int i = 0; i < 1; i++) {
            sb[i] = new StringBuilder();
        }

        sb[0].append("CREATE TABLE ").append(Profiles.TABLE_NAME);
        sb[0].append(" (");
        sb[0].append("_id").append(" INTEGER PRIMARY KEY,");
        sb[0].append(Profiles.UID).append(" TEXT UNIQUE NOT NULL,");
        sb[0].append(Profiles.NICKNAME).append(" TEXT,");
        sb[0].append(Profiles.AVATAR).append(" TEXT,");
        sb[0].append(Profiles.SIGNATURE).append(" TEXT");
        sb[0].append(");");

        return sb;
    }

    /**
     * Throws IllegalArgumentException unless values contains uid. It updates the row with that uid
     * and inserts only when no row changed; the two steps are separate resolver calls. Every key
     * in values is written, uid included.
     */
    public static void insertOrUpdateProfile(Context context, ContentValues values) {
        final ContentResolver cr = context.getContentResolver();

        if(!values.containsKey(Profiles.UID)){
            throw new IllegalArgumentException("the values doesn't contain Profiles.UID..");
        }

        final String selection = Profiles.UID+"=? ";
        final String[] selectionArgs = {values.getAsString(Profiles.UID)};
        final int count = cr.update(Profiles.CONTENT_URI, values, selection, selectionArgs);
        if(count == 0){
            cr.insert(Profiles.CONTENT_URI, values);
        }
    }

    /**
     * Returns an empty ContentValues when no row has uid, so callers can test size() or
     * containsKey on _id. Each column is read by name through CursorUtils.
     */
    public static ContentValues getProfile(Context context, String uid){
        final ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();

        final String selection = Profiles.UID+"=? ";
        final String[] selectionArgs = {uid};
        final Cursor c = cr.query(Profiles.CONTENT_URI, null, selection, selectionArgs, null);
        if(c.moveToNext()){
            cv.put("_id", CursorUtils.getIntOrThrow(c, "_id"));
            cv.put(Profiles.UID, CursorUtils.getStringOrThrow(c, Profiles.UID));
            cv.put(Profiles.NICKNAME, CursorUtils.getStringOrThrow(c, Profiles.NICKNAME));
            cv.put(Profiles.AVATAR, CursorUtils.getStringOrThrow(c, Profiles.AVATAR));
            cv.put(Profiles.SIGNATURE, CursorUtils.getStringOrThrow(c, Profiles.SIGNATURE));
        }

        c.close();
        return cv;
    }

    /**
     * Gives the same result as the Context version, but queries the table on db directly, skipping
     * the provider, its URI routing and change notifications.
     */
    public static ContentValues getProfile(SQLiteDatabase db, String uid){
        ContentValues cv = new ContentValues();

        final String selection = Profiles.UID+"=? ";
        final String[] selectionArgs = {uid};
        final Cursor c = db.query(Profiles.TABLE_NAME, null, selection, selectionArgs,
                null, null, null);
        if(c.moveToNext()){
            cv.put("_id", CursorUtils.getIntOrThrow(c, "_id"));
            cv.put(Profiles.UID, CursorUtils.getStringOrThrow(c, Profiles.UID));
            cv.put(Profiles.NICKNAME, CursorUtils.getStringOrThrow(c, Profiles.NICKNAME));
            cv.put(Profiles.AVATAR, CursorUtils.getStringOrThrow(c, Profiles.AVATAR));
            cv.put(Profiles.SIGNATURE, CursorUtils.getStringOrThrow(c, Profiles.SIGNATURE));
        }
        c.close();
        return cv;
    }
}
