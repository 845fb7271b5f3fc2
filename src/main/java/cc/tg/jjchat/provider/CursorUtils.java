/*
 * Reads one typed value by column name from a cursor's current row, so the caller must position
 * the cursor first. Each getter resolves the index with getColumnIndexOrThrow, so a column missing
 * from the projection raises IllegalArgumentException rather than producing index -1.
 */
package cc.tg.jjchat.provider;

import android.database.Cursor;

/**
 *  数据提取辅助类, 替代原先重复的初始化代码 (ex: int tmpIndex = cursor.getColumnIndex(COL);)
 */
public final class CursorUtils {

    /**
     * Returns null for an SQL NULL; what the numeric getters return for NULL depends on the cursor
     * implementation.
     */
    public static String getStringOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(index);
    }

    public static int getIntOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getInt(index);
    }

    public static short getShortOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getShort(index);
    }

    public static long getLongOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getLong(index);
    }

    public static float getFloatOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getFloat(index);
    }

    public static double getDoubleOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getDouble(index);
    }
}
