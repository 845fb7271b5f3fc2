/*
 * Holds one locally stored account in one of two forms: a classic username/password login, or an
 * OAuth login identified by type, uid and open id. DefaultLocalUserManager persists and rebuilds
 * these objects and discards any whose isValid check fails. The default flag controls whether
 * register records the account as the default.
 */
package cc.tg.jjchat.manager;

import android.text.TextUtils;

import cc.tg.jjchat.oauth.OauthType;

public class LocalUser {
    private OauthType mType;
    private String mUid;
    private String mOpenId;
    private String mToken;
    private String mUserName;
    private String mPassword;
    private String mPKey;
    private boolean mIsProfileCompleted;
    /**
     * Not stored as a field of its own; register uses it to decide whether to write default_uid,
     * and getDefaultUser sets it to true.
     */
    private boolean mIsDefault = false;

    public boolean isClassicUserMode() {
        // Both username and password must be non-empty; either one alone does not count as classic
        // mode.
        return !TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mPassword);
    }

    /**
     * A classic account is valid even with no type, uid or open id; an OAuth account needs all
     * three.
     */
    public boolean isValid() {
        if (isClassicUserMode()) {
            return true;
        }
        return mType != null && !TextUtils.isEmpty(mUid) && !TextUtils.isEmpty(mOpenId);
    }

    public OauthType getType() {
        return mType;
    }

    public void setType(OauthType type) {
        this.mType = type;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getPKey() {
        return mPKey;
    }

    public void setPKey(String pKey) {
        this.mPKey = pKey;
    }

    public boolean isProfileCompleted() {
        return mIsProfileCompleted;
    }

    public void setProfileCompleted(boolean isProfileCompleted) {
        this.mIsProfileCompleted = isProfileCompleted;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setDefault(boolean isDefault) {
        this.mIsDefault = isDefault;
    }
}
