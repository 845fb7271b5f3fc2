/*
 * Keeps the single profile of the default user in its own preferences file. Updates merge in only
 * non-empty strings and non-null integers. Reads rebuild a Profile and wipe the file if it fails
 * Profile.isValid. DefaultLocalUserManager calls the package-private clear when the default user
 * is unregistered.
 */
package cc.tg.jjchat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DefaultProfileManager implements ProfileManager {

    private SharedPreferences mPrefs;

    public DefaultProfileManager(Context context) {
        mPrefs = context.getSharedPreferences(
                "cc.tg.jjchat.PREFS.my_profile", Context.MODE_PRIVATE);
    }

    @Override
    public void updateDefaultUserProfile(Profile profile) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Empty or null values are skipped, so an update cannot blank a previously stored field.
        if (!TextUtils.isEmpty(profile.getNickname())) {
            editor.putString("nickname", profile.getNickname());
        }
        if (!TextUtils.isEmpty(profile.getAvatar())) {
            editor.putString("avatar", profile.getAvatar());
        }
        if (profile.getEmotional() != null) {
            editor.putInt("emotional", profile.getEmotional());
        }
        if (profile.getSex() != null) {
            editor.putInt("sex", profile.getSex());
        }
        editor.commit();
    }

    @Override
    public Profile getDefaultUserProfile() {
        Profile profile = new Profile();
        profile.setNickname(mPrefs.getString("nickname", ""));
        profile.setAvatar(mPrefs.getString("avatar", ""));
        // emotional and sex stay unset on the Profile when they were never stored, instead of
        // reading as 0.
        if (mPrefs.contains("emotional")) {
            profile.setEmotional(mPrefs.getInt("emotional", 0));
        }
        if (mPrefs.contains("sex")) {
            profile.setSex(mPrefs.getInt("sex", 0));
        }

        if (!profile.isValid()) {
            clearDefaultUserProfile();
            return null;
        }

        return profile;
    }

    void clearDefaultUserProfile() {
        // Removes every key in this preferences file, not only the four profile fields.
        mPrefs.edit().clear().commit();

    }
}
