/*
 * Remembers across launches the last location, as a longitude/latitude pair plus a text
 * description, and the last known online user count. Every public method first calls
 * ensureSharedPreferences, which opens the preferences file lazily on first use.
 */
package cc.tg.jjchat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

public class LastSaveStatesManager {

    private Context mContext;

    private SharedPreferences mPrefs;

    public LastSaveStatesManager(Context context) {
        // Keeps the application context rather than the one passed in, so the instance does not
        // hold on to the caller's context.
        mContext = context.getApplicationContext();
    }

    private void ensureSharedPreferences() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(
                    "cc.tg.jjchat.PREFS.last_save_state", Context.MODE_PRIVATE);
        }
    }

    public String getLastLocation(PointF latlng) {
        ensureSharedPreferences();

        String loc = mPrefs.getString("location", null);
        // Coordinates are copied out only when a location string was saved; otherwise latlng is
        // left as it was and null is returned.
        if (loc == null) {
            return null;
        } else if (latlng != null) {
            // x holds longitude and y holds latitude, the same mapping setLastLocation writes.
            latlng.x = mPrefs.getFloat("longitude", 0);
            latlng.y = mPrefs.getFloat("latitude", 0);
        }

        return loc;
    }

    public void setLastLocation(PointF latlng, String loc) {
        ensureSharedPreferences();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putFloat("longitude", latlng.x);
        editor.putFloat("latitude", latlng.y);
        editor.putString("location", loc);
        editor.commit();
    }

    public int getLastOnlineUserCount() {
        ensureSharedPreferences();

        // Returns 500 until a count has been saved.
        return mPrefs.getInt("online_user_count", 500);
    }

    public void setLastOnlineUserCount(int count) {
        ensureSharedPreferences();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("online_user_count", count);
        editor.commit();
    }
}
