/*
 * Provides a device identifier that is created once and then kept in the app's settings
 * preferences under device_id. instance returns a new implementation on each call, but all of them
 * read and write the same stored value, so the identifier stays the same across calls.
 */
package cc.tg.jjchat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public abstract class DeviceManager {
	Context mContext;
	
	/**
	 * Private, so the nested implementation is the only subclass.
	 */
	private DeviceManager(Context context) {
		mContext = context.getApplicationContext();
	}
	
	public abstract String getDeviceId();
	
	public static DeviceManager instance(Context context) {
		return new DeviceManagerImpl(context);
	}
	
	public static class DeviceManagerImpl extends DeviceManager {
		/**
		 * This field initializer runs after the superclass constructor, so mContext is already set
		 * here.
		 */
		private SharedPreferences mPrefs = mContext.getSharedPreferences("cc.tg.jjchat.PREFS.setting",
				Context.MODE_PRIVATE);
		
		DeviceManagerImpl(Context context) {
			super(context);
		}
		
		@Override
		public String getDeviceId() {
			String deviceId = mPrefs.getString("device_id", "");
			if(TextUtils.isEmpty(deviceId)) {
				deviceId = build();
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("device_id", deviceId);
				editor.commit();
			}
			return deviceId;
		}
		
		private String build() {
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
					Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			tmDevice = TextUtilsEx.getText(tm.getDeviceId(), "");
			tmSerial = TextUtilsEx.getText(tm.getSimSerialNumber(), "");
			androidId = TextUtilsEx.getText(Settings.Secure.getString(
					mContext.getContentResolver(), 
					Settings.Secure.ANDROID_ID), "");
			
			// The Android id hash forms the high 64 bits; the device id hash is shifted into the
			// upper half of the low 64 bits and combined with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), 
					((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return deviceUuid.toString();
		}
	}
}
