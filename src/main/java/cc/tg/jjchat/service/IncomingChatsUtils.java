/*
 * Stores a received chat message through the content resolver and then refreshes the sender's
 * session by calling the chats stub directly. It gets that stub by casting the binder of the proxy
 * that CoreService has registered under the IChats name.
 */
package cc.tg.jjchat.service;

import android.content.ContentResolver;
import android.content.ContentValues;

import cc.tg.jjchat.model.chat.HistoryAddRequest;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.interfaces.IChats;

public class IncomingChatsUtils {
	
	/**
	 * Inserts a chat row keyed by the sender (sid = senderId) with receiverId as creator, then
	 * updates sessions for the sender with no listener.
	 */
	public static void insert(CoreService service,
			int msgtype,
			String senderId,
			String receiverId,
			String content,
			String timestamp,
			int status) {
		ContentResolver cr = service.getContentResolver();
		ContentValues data = new ContentValues();
		data.put("record_type", msgtype);
		data.put("uid", senderId);
		data.put("sid", senderId);
		data.put("content", content);
		data.put("status", status);
		
		// The timestamp is stored exactly as the string it arrives as, with no parsing or
		// reformatting.
		data.put("timestamp", timestamp);
		
		data.put("creator", receiverId);
		
		// The row is written before the session update begins.
		cr.insert(Sessions.Chats.CONTENT_URI, data);
		// update session
		ChatsStubProxy proxy = (ChatsStubProxy) service.findProxyByName(IChats.class.getName());
		// Only the user id is set, and updateSessions gets a null listener, so nothing is notified
		// when it finishes.
		HistoryAddRequest req = new HistoryAddRequest();
		req.setUserid(senderId);
		((ChatsStubProxy.ChatsStub) proxy.getBinder()).updateSessions(req, null);
	}
	
}
