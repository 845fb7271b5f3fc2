/*
 * Backs the IChats binder: outgoing messages are stored locally as sending before the request goes
 * out, session lists are fetched and their profiles cached, and push events from the chat API
 * become local message rows. Each API call builds a fresh ChatsAPI on the service's current push
 * client. Event listeners are registered again in notifyClientChanged every time CoreService gets
 * a new client; of the four event sources, only chat events lead to a database write.
 */
package cc.tg.jjchat.service;

import android.content.ContentValues;

import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.chat.ChatEvent;
import cc.tg.jjchat.model.chat.ChatRoomEvent;
import cc.tg.jjchat.model.chat.JoinRoomEvent;
import cc.tg.jjchat.model.chat.LeaveRoomEvent;
import cc.tg.jjchat.model.chat.HistoryAddRequest;
import cc.tg.jjchat.model.chat.HistoryAddResp;
import cc.tg.jjchat.model.chat.HistoryListResp;
import cc.tg.jjchat.model.chat.SendRequest;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushEvent;
import cc.tg.jjchat.net.push.ChatsAPI;
import cc.tg.jjchat.provider.Profiles;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.interfaces.IChats;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.util.TimeStampUtils;

import java.util.List;

/*package*/ class ChatsStubProxy extends BinderProxy<IChats.Stub> {
	
	public ChatsStubProxy(CoreService service) {
		super(service);
	}

	public ChatsAPI createAPI() {
		return new ChatsAPI(getService().getPushClient());
	}
	
	/**
	 * Called from CoreService.setPushClient; the source string given to each listener selects its
	 * branch in receiveData. Always returns true.
	 */
	@Override
	public boolean notifyClientChanged() {
		ChatsAPI api = createAPI();
		api.registerChatEvent(new LocalEventListener<ChatEvent>("onChat"));
		api.registerChatRoomEvent(new LocalEventListener<ChatRoomEvent>("onChatRoom"));
		api.registerJoinRoomEvent(new LocalEventListener<JoinRoomEvent>("onAdd"));
		api.registerLeaveRoomEvent(new LocalEventListener<LeaveRoomEvent>("onLeave"));
		return true;
	}
	
	@Override
	public IChats.Stub createBinder() {
		return new ChatsStub();
	}

	@Override
	public void release() {
		
	}
	
	class ChatsStub extends IChats.Stub {

		@Override
		public void send(SendRequest request, final IRequestListener listener) {
			// The message row goes in before the network call, with the recipient id as sid and
			// the sender's UID as both uid and creator, so it exists locally with STATUS_SENDING
			// before any reply arrives.
			LocalUser user = new DefaultLocalUserManager(getService()).getDefaultUser();
			
			ContentValues data = new ContentValues();
			String uid = user.getUid();
			String sid = request.getToid();
			data.put("record_type", Sessions.Chats.RECORD_TYPE_MSGOUT);
			data.put("uid", uid);
			data.put("sid", sid);
			data.put("content", request.getContent());
			data.put("status", Sessions.Chats.STATUS_SENDING);
			data.put("timestamp", TimeStampUtils.now());
			data.put("creator", uid);
			
			getService().getContentResolver().insert(Sessions.Chats.CONTENT_URI, data);
			createAPI().send(request, new SimpleRequestListener<>(listener));
		}

		@Override
		public void updateSessions(final HistoryAddRequest request, final IRequestListener listener) {
			createAPI().updateSessions(request, 
					new SimpleRequestListener<HistoryAddResp>(listener) {
				@Override
				public void onComplete(HistoryAddResp data) {
					// Refreshes the cached profiles once the update completes; with a null
					// listener the nested list result reaches no client, and the caller's listener
					// receives only the update response.
					listSessions(null);
					super.onComplete(data);
				}
			});
		}

		@Override
		public void listSessions(final IRequestListener listener) {		
			
			createAPI().getSessions(
					new SimpleRequestListener<HistoryListResp>(listener) {
				@Override
				public void onComplete(HistoryListResp data) {
					// This runs before the 200 check in processResponseData, so profiles from a
					// response with an error code are stored too; a null list skips storing and
					// still reports the result.
					List<HistoryListResp.SimpleProfile> list = data.getList();
					
					if(list != null) {
						// A private session shows its first party's name and avatar from the joined
						// profile row, so each profile is stored there.
						for(HistoryListResp.SimpleProfile profile : list) {
							ContentValues values = new ContentValues();
							values.put(Profiles.UID, profile.getUserid());
							values.put(Profiles.NICKNAME, profile.getNickname());
							values.put(Profiles.AVATAR, profile.getAvatar());
							ProfilesUtils.insertOrUpdateProfile(getService(), values);
						}
					}
					
					super.onComplete(data);
				}
			});
		}

		@Override
		public void clearSessions(final IRequestListener listener) {
			createAPI().clearSessions(new SimpleRequestListener<>(listener));
		}
	}
	
	private class LocalEventListener<T extends BaseEntity> implements EventListener<T> {

		private final String mSource;
		
		LocalEventListener(String source) {
			mSource = source;
		}
		
		@Override
		public void receiveData(PushEvent<T> event) {
			// receiver is always the current local user, and timestamp is the local time of
			// arrival rather than a time carried by the event.
			CoreService service = getService();
			String currentUser = LocalUserUtils.getDefaultUID(service);

			if ("onChat".equals(mSource)) {
				ChatEvent data = (ChatEvent) event.getData();
				ChatEvent.Body body = data.getBody();
				
				int msgtype = Sessions.Chats.RECORD_TYPE_MSGIN;
				int status = Sessions.Chats.STATUS_UNREAD;
				String sender = body.getFoid();
				String receiver = currentUser;
				String content = body.getMsg();
				String timestamp = TimeStampUtils.now();
				
				IncomingChatsUtils.insert(service, msgtype, sender, receiver, content, timestamp, status);
			} else if ("onChatRoom".equals(mSource)) {
				
			} else if ("onAdd".equals(mSource)) {
				
			} else if ("onLeave".equals(mSource)) {
				
			}
		}
	}
}
