/*
 * Broadcasts an intent with the given action, attaching data under the extra
 * "cc.tg.jjchat.action.RESULT" only when it is not null.
 */
package cc.tg.jjchat.service;

import android.content.Context;
import android.content.Intent;

import cc.tg.jjchat.model.BaseEntity;

class Utils {
	
	public static void sendReceipt(Context context, String action) {
		sendReceipt(context, action, null);
	}
	public static <T extends BaseEntity> void sendReceipt(Context context, String action, T data) {
		Intent in = new Intent(action);
		if (null != data) {
			in.putExtra("cc.tg.jjchat.action.RESULT", data);
		}
		context.sendBroadcast(in);
	}
}
