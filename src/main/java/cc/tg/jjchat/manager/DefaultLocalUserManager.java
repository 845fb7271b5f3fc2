/*
 * Stores local user accounts in a private SharedPreferences file, keeping each field under a key
 * made of the field name followed by the uid, plus one "default_uid" entry naming the current
 * default account. register writes every field and, if the user is flagged default, points
 * default_uid at it. unregister removes those keys and, when the removed uid was the default, also
 * resets default_uid and wipes the profile through DefaultProfileManager. getDefaultUser rebuilds
 * the default account from these keys and unregisters it if the record fails LocalUser.isValid.
 */
package cc.tg.jjchat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.tg.jjchat.oauth.OauthType;

public class DefaultLocalUserManager implements LocalUserManager {

    private Context mContext;

    private SharedPreferences mPrefs;

    public DefaultLocalUserManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(
                "cc.tg.jjchat.PREFS.user_register", Context.MODE_PRIVATE);
    }

    @Override
    public void register(LocalUser user) {
        SharedPreferences.Editor editor = mPrefs.edit();
        int fallbackTypeValue = OauthType.TGJiji.value;
        // A null type is stored as the TGJiji value, which getDefaultUser reads back as TGJiji.
        editor.putInt(getKey("type", user.getUid()), user.getType() != null ? user.getType().value : fallbackTypeValue);
        editor.putString(getKey("uid", user.getUid()), user.getUid());
        editor.putString(getKey("openid", user.getUid()), user.getOpenId());
        editor.putString(getKey("token", user.getUid()), user.getToken());
        editor.putString(getKey("username", user.getUid()), user.getUserName());
        editor.putString(getKey("password", user.getUid()), user.getPassword());
        editor.putString(getKey("pkey", user.getUid()), user.getPKey());
        editor.putBoolean(getKey("profile_completed", user.getUid()), user.isProfileCompleted());
        // This only ever sets the default; registering a non-default user leaves the existing
        // default_uid untouched.
        if (user.isDefault()) {
            editor.putString("default_uid", user.getUid());
        }
        editor.commit();
    }

    @Override
    public void unregister(String uid) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(getKey("type", uid));
        editor.remove(getKey("uid", uid));
        editor.remove(getKey("openid", uid));
        editor.remove(getKey("token", uid));
        editor.remove(getKey("username", uid));
        editor.remove(getKey("password", uid));
        editor.remove(getKey("pkey", uid));
        editor.remove(getKey("profile_completed", uid));
        String defUserId = mPrefs.getString("default_uid", "");
        if (defUserId.equals(uid)) {
            editor.putString("default_uid", "");
        }
        // Commits first; the shared profile is then cleared only when the removed uid was the
        // default.
        editor.commit();

        //Clear default user profile.
        if (defUserId.equals(uid)) {
            new DefaultProfileManager(mContext).clearDefaultUserProfile();
        }
    }

    @Override
    public LocalUser getDefaultUser() {
        String defUserId = mPrefs.getString("default_uid", "");
        LocalUser user = null;
        if (TextUtils.isEmpty(defUserId)) {
            return user;
        }
        // default_uid can name a uid whose fields are gone; checking the uid key stops an empty
        // user from being built.
        if (!mPrefs.contains(getKey("uid", defUserId))) {
            return null;
        }
        user = new LocalUser();

        // Any stored value other than the SinaWeibo, TencentQQ or WeChat values maps to TGJiji,
        // matching the fallback used in register.
        int type = mPrefs.getInt(getKey("type", defUserId), 0);
        if (type == OauthType.SinaWeibo.value) {
            user.setType(OauthType.SinaWeibo);
        }
        else if (type == OauthType.TencentQQ.value) {
            user.setType(OauthType.TencentQQ);
        }
        else if (type == OauthType.WeChat.value) {
            user.setType(OauthType.WeChat);
        }
        else {
            user.setType(OauthType.TGJiji);
        }
        user.setUid(mPrefs.getString(getKey("uid", defUserId), ""));
        user.setOpenId(mPrefs.getString(getKey("openid", defUserId), ""));
        user.setToken(mPrefs.getString(getKey("token", defUserId), ""));
        user.setUserName(mPrefs.getString(getKey("username", defUserId), ""));
        user.setPassword(mPrefs.getString(getKey("password", defUserId), ""));
        user.setPKey(mPrefs.getString(getKey("pkey", defUserId), ""));
        user.setProfileCompleted(mPrefs.getBoolean(getKey("profile_completed", defUserId), false));
        user.setDefault(true);

        // Removing the invalid record also clears default_uid and the profile, so later calls
        // return null at the first check.
        if (!user.isValid()) {
            unregister(defUserId);
            return null;
        }

        return user;
    }

    /**
     * Plain concatenation: ("token", "42") gives "token42".
     */
    private static String getKey(String key, String uid) {
        return key + uid;
    }
}
