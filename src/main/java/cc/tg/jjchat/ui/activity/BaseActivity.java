/*
 * Base for the app's activities: it ties the volume keys to the music stream, applies CompatUtils'
 * window content overlay and lets a subclass opt in to a user-change broadcast. A subclass that
 * overrides needRegisterUserSwitchReceiver to return true gets onUserChanged for each
 * "cc.tg.jjchat.action.USER_CHANGED" broadcast until onDestroy.
 */
package cc.tg.jjchat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cc.tg.jjchat.ui.activity.compat.CompatUtils;

public class BaseActivity extends ActionBarActivity {

	private BroadcastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		CompatUtils.setWindowContentOverlayCompat(this);

		if (needRegisterUserSwitchReceiver()) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					
					onUserChanged();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("cc.tg.jjchat.action.USER_CHANGED");
			registerReceiver(mReceiver, filter);
		}
	}
	
	protected boolean needRegisterUserSwitchReceiver() {
		return false;
	}
	
	protected void onUserChanged() {}
	
	@Override
	protected void onDestroy() {
		
		// The receiver exists only if onCreate registered it, so this check pairs unregistering
		// with that registration.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
}
