/*
 * Persists the single current login in one private preferences file and implements AccessToken by
 * reading that file on every call, so each getter reflects the latest write. Only one provider's
 * login exists at a time: update overwrites all five keys and clear removes them. Every method
 * opens the preferences lazily before touching them.
 */
package cc.tg.jjchat.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.tg.jjchat.util.DeviceManager;

class LocalTokenManager implements AccessToken {
	private Context mContext;
	private SharedPreferences mPrefs;

	public LocalTokenManager(Context context) {
		mContext = context;
	}
	
	private void ensureSharedPreferences() {
		if (mPrefs == null) {
			mPrefs = mContext.getSharedPreferences("cc.tg.jjchat.PREFS.access_token", Context.MODE_PRIVATE);
		}
	}
	
	@Override
	public OauthType getType() {
		ensureSharedPreferences();
		// Missing or unknown values fall back to TGJiji: a stored 3 gives WeChat, while 0, an
		// absent key or 9 all give TGJiji.
		int type = mPrefs.getInt("type", 0);
		return OauthType.SinaWeibo.value.intValue() == type ? OauthType.SinaWeibo 
				: OauthType.TencentQQ.value.intValue() == type ? OauthType.TencentQQ
				: OauthType.WeChat.value.intValue() == type ? OauthType.WeChat
				: OauthType.TGJiji;
	}

	@Override
	public String getUid() {
		ensureSharedPreferences();
		String uid = mPrefs.getString("uid", "");
		// Only a TGJiji login with an empty stored uid falls back to the device id; other
		// providers get "" in that case.
		if (TextUtils.isEmpty(uid) && getType() == OauthType.TGJiji) {
			return DeviceManager.instance(mContext).getDeviceId();
		} else {
			return mPrefs.getString("uid", "");			
		}
	}

	@Override
	public String getToken() {
		ensureSharedPreferences();
		return mPrefs.getString("token", "");
	}

	@Override
	public String getRefreshToken() {
		ensureSharedPreferences();
		return mPrefs.getString("token_refresh", "");
	}

	@Override
	public long getExpiresTime() {
		ensureSharedPreferences();
		return mPrefs.getLong("expires_time", 0);
	}

	@Override
	public boolean isSessionValid() {
		ensureSharedPreferences();
		// TGJiji logins never expire, and this includes the state after clear, since the type then
		// reads as 0.
		if (getType() == OauthType.TGJiji) {
			return true;
		}
		String token = getToken();
		long expires = getExpiresTime();
		// Expiry is compared as epoch milliseconds: with expires 5000 and a current time of 6000
		// the session is invalid, and a zero expiry is always invalid.
		return !TextUtils.isEmpty(token) && expires != 0 
				&& System.currentTimeMillis() < expires;
	}

	void update(OauthType type, String uid, String token, String refreshToken, long expires) {
		ensureSharedPreferences();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("type", type.value);
        editor.putString("uid", uid);
        // Putting a null token or refresh token removes that key, so later reads return "".
        editor.putString("token", token);
        editor.putString("token_refresh", refreshToken);
        editor.putLong("expires_time", expires);
        // commit writes synchronously, so the getters see the new values as soon as update
        // returns.
        editor.commit();
	}
	
	void clear() {
		ensureSharedPreferences();
        // After clearing, getType reads TGJiji and isSessionValid returns true.
        mPrefs.edit().clear().commit();
	}
}
