/*
 * Local account client: authorize opens no activity and stores the device id as the uid, with no
 * token and zero expiry. Because LocalTokenManager treats the TGJiji type as always valid,
 * isAuthorized is true once this is stored. It is also true when nothing has been stored yet,
 * because an absent type reads as 0, which is TGJiji.
 */
package cc.tg.jjchat.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.tg.jjchat.util.DeviceManager;

public class JijiOauthClient extends BaseOauthClient {
	
	private LocalHolder<String> mLocalHolder = new LocalHolder<String>() {
		@Override
		protected OauthType getType() {
			return OauthType.TGJiji;
		}
		@Override
		protected String getUid(String data) {
			return data;
		}
	};
	
	JijiOauthClient(Context context) {
		super(context);
	}

	@Override
	public OauthType getType() {
		return OauthType.TGJiji;
	}

	@Override
	public AccessTokenHolder getHolder() {
		return mLocalHolder;
	}

	@Override
	public void authorize(Activity host, int requestCode) {
		// Jiji uses the device id as uid, stored directly without any activity
		String deviceId = DeviceManager.instance(host).getDeviceId();
		// A null device id skips the preferences write, but the holder still switches to the
		// manager and notifies its callback.
		mLocalHolder.update(getLocalTokenManager(), deviceId);
	}
	
	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void getAccountInfo() {
		
	}

}
