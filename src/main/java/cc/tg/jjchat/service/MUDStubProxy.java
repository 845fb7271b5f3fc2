/*
 * Connects the IMud binder interface to MUDAPI network calls on the core service's push client and
 * copies results into the local chat and session stores. Each binder method builds a fresh MUDAPI
 * and wraps the caller's IRequestListener in a SimpleRequestListener. Praise, send, listMessages
 * and list override onComplete to write local rows first, then pass the response on through super
 * so the caller sees it after the store is updated. notifyClientChanged registers push listeners
 * for join, chat and praise events. Chat events go through EventListenerImpl, which picks a
 * handler from an integer source tag.
 */
package cc.tg.jjchat.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.User;
import cc.tg.jjchat.model.mud.MUDChatEvent;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDEvent;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDInfoRequest;
import cc.tg.jjchat.model.mud.MUDJoinEvent;
import cc.tg.jjchat.model.mud.MUDListMessagesRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesResp;
import cc.tg.jjchat.model.mud.MUDListResp;
import cc.tg.jjchat.model.mud.MUDPraiseEvent;
import cc.tg.jjchat.model.mud.MUDPraiseRequest;
import cc.tg.jjchat.model.mud.MUDPraiseResp;
import cc.tg.jjchat.model.mud.MUDRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.mud.MUDReviseRequest;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.model.mud.MUDSendResp;
import cc.tg.jjchat.model.mud.MUDTagListRequest;
import cc.tg.jjchat.model.mud.MUDTagUseUpdRequest;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushEvent;
import cc.tg.jjchat.net.push.MUDAPI;
import cc.tg.jjchat.provider.ChatsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.util.TimeStampUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.UUID;

class MUDStubProxy extends BinderProxy<IMud.Stub> {
	private static final String TAG = "Jiji/MUDStubProxy";

	/**
	 * Source tags for EventListenerImpl; the switch in receiveData maps each tag to a handler and
	 * casts the payload to that handler's type.
	 */
	private static final int EVENT_CREATE = 0;
	private static final int EVENT_JOIN = 1;
	private static final int EVENT_CHAT = 2;
	private static final int EVENT_PRAISE = 3;
	private static final int EVENT_ONLINE = 4;
	private static final int EVENT_OFFLINE = 5;
	private static final int EVENT_EXIT = 6;

	public MUDStubProxy(CoreService service) {
		super(service);
	}

	/**
	 * Built from whatever getPushClient returns at call time, so this class keeps no API instance
	 * between calls.
	 */
	public MUDAPI createAPI() {
		return new MUDAPI(getService().getPushClient());
	}
	
	@Override
	public IMud.Stub createBinder() {
		return new MUDStub();
	}

	@Override
	public void release() {
	}

	/**
	 * Registers the join, chat and praise listeners on a new MUDAPI and always reports true.
	 */
	@Override
	public boolean notifyClientChanged() {
		MUDAPI api = createAPI();
		// register events
		api.registerJoinEvent(new EventListener<MUDJoinEvent>(){
			@Override
			public void receiveData(PushEvent<MUDJoinEvent> event) {
				MUDJoinEvent.Body data = event.getData().getBody();
				// A join event without a body records nothing; otherwise a system tip naming the
				// joining user is added to that mud's chat.
				if (null != data) {
					ChatsUtils.addSystemTip1(getService(), data.getMudid(), data.getUserid());
				}
			}});
		// Chat events use the tagged dispatcher with EVENT_CHAT, so the payload is cast to
		// MUDChatEvent and handed to onChatEvent.
		api.registerChatEvent(new EventListenerImpl<MUDChatEvent>(EVENT_CHAT));
		api.registerPraiseEvent(new EventListener<MUDPraiseEvent>() {
			@Override
			public void receiveData(PushEvent<MUDPraiseEvent> event) {
				MUDPraiseEvent.Body data = event.getData().getBody();
				if (null == data) {
					return;
				}
				// The praising user is built from the event's id and avatar only; the event
				// supplies no nickname here.
				User who = new User();
				who.setUserid(data.getUserid());
				who.setAvatar(data.getAvatar());
				ChatsUtils.praise(getService(), 
						data.getMudid(), 
						data.getRows(),
						who,
						true);
			}
		});
		return true;
	}
	
	// ----------- begin event processing
	private void onCreateEvent(MUDJoinEvent event) {
		return;
	}
	
	private void onJoinEvent(MUDJoinEvent event) {
		
		return;
	}

	/**
	 * Stores an incoming chat message only when a user is logged in and the sender is someone
	 * else. The local user's own messages are skipped because send already records them as
	 * outgoing rows.
	 */
	private void onChatEvent(MUDChatEvent event) {
		Context context = getService();
		MUDChatEvent.Body body = event.getBody();
		
		String currentUID = LocalUserUtils.getDefaultUID(getService());
		
		// 如果不是自己发送的消息
		if (!TextUtils.isEmpty(currentUID) && !currentUID.equals(body.getUserid())) {
			String sid = body.getMudid();
			String fromId = body.getUserid();
			String toId = body.getToid();
			Long msgid = body.getRows();
			String content = body.getMsg();
			Integer contentType = body.getTypes();
			ChatsUtils.addMessageIn(context, 
					sid, 
					msgid, 
					fromId, 
					toId, 
					content, 
					contentType);
			// The event's row id becomes the session's max message id, whether or not the session
			// exists yet.
			SessionsUtils.setMaxMessageId(context,
					body.getMudid(),
					body.getRows()
					);
			
			// The message and max id are already stored before this check. So an event with no row
			// id still keeps the message but creates no private session; otherwise a session keyed
			// by the mud id is started with the sender and this message id.
			if (!SessionsUtils.isSessionExisted(context, sid)) {
				if (body.getRows() == null) {
					return;
				}
				SessionsUtils.addPrivateSession(context, 
					sid, 
					fromId, 
					msgid);
			}
		}
	}
	
	private void onOnlineEvent(MUDEvent event) {
		return;
	}

	private void onOfflineEvent(MUDEvent event) {
		return;
	}

	private void onExitEvent(MUDEvent event) {
		return;
	}
	// ----------- end event processing

	@SuppressWarnings("rawtypes")
	private class EventListenerImpl<T extends BaseEntity> implements EventListener<T> {
		private final int mSource;
		
		EventListenerImpl(int source) {
			mSource = source;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void receiveData(PushEvent<T> event) {
			switch (mSource) {
			case EVENT_CREATE:
				onCreateEvent((MUDJoinEvent) event.getData());
				break;
			case EVENT_JOIN:
				onJoinEvent((MUDJoinEvent) event.getData());
				break;
			case EVENT_CHAT:
				onChatEvent((MUDChatEvent) event.getData());
				break;
			case EVENT_ONLINE:
				onOnlineEvent((MUDEvent) event.getData());
				break;
			case EVENT_OFFLINE:
				onOfflineEvent((MUDEvent) event.getData());
				break;
			case EVENT_EXIT:
				onExitEvent((MUDEvent) event.getData());
				break;
			default:
				// Any tag with no case falls here and is only logged with the event class and its
				// data.
				StringBuilder info = new StringBuilder();
				info.append("Unkown event: ").append(event.getClass().toString());
				info.append(" # Data: " + event.getData().toString());
				Log.w(TAG, info.toString());
			}
		}
	}
	
	class MUDStub extends IMud.Stub {
		
		@Override
		public void create(MUDCreateRequest request, IRequestListener listener) {
			MUDAPI api = createAPI();
			api.create(request, new SimpleRequestListener<>(listener));
		}

		@Override
		public void join(MUDRequest request, IRequestListener listener) {
			MUDAPI api = createAPI();
			api.join(request, new SimpleRequestListener<>(listener));
		}
		
		@Override
		public void joinGroup(MUDGroupRequest request, IRequestListener listener) {
			MUDAPI api = createAPI();
			api.joinGroup(request, new SimpleRequestListener<>(listener));
		}

		@Override
		public void praise(MUDPraiseRequest request, IRequestListener listener) {
			// The uid, mud id and row id are read before the async call so the callback can record
			// the praise against the same message.
			final Context context = getService();
			final String currentLoginUID = LocalUserUtils.getDefaultUID(context);
			final String sid = request.getMudid();
			final Long msgid = request.getRows();
			
			MUDAPI api = createAPI();
			api.praise(request, new SimpleRequestListener<MUDPraiseResp>(listener){

				@Override
				public void onComplete(MUDPraiseResp data) {
					// The local praise is recorded only after the server succeeds (code 200), using
					// the cached profile of the current user.
					if (Integer.valueOf(200).equals(data.getCode())) {
						// The praiser's nickname and avatar come from the locally cached profile
						// of the logged-in user, not from the server response.
						ContentValues profile = ProfilesUtils.getProfile(context, currentLoginUID);
						User who = new User();
						who.setUserid(currentLoginUID);
						who.setNickname(profile.getAsString("nickname"));
						who.setAvatar(profile.getAsString("avatar"));
						ChatsUtils.praise(context, sid, msgid, who, true);
					}
					super.onComplete(data);
				}
				
			});
		}

		@Override
		public void send(MUDSendRequest request, IRequestListener listener) {
			// These values are final so the anonymous callback can update the same outgoing row
			// later.
			final String sid = request.getMudid();
			final String outMsgId;
			// The outgoing row key is the client message id when the request has one, and a random
			// UUID otherwise; for example, an empty cid yields a fresh UUID string.
			if (TextUtils.isEmpty(request.getCid())) {
				// gen default out status msgid
				outMsgId = UUID.randomUUID().toString();
			} else {
				// use the client message id
				outMsgId = request.getCid();
			}
			// The outgoing row is written before the network call, so the message shows locally at
			// once; the callback then updates its status by sid and outMsgId.
			Integer contentType = request.getTypes();
			// A missing content type defaults to text.
			if (null == contentType) {
				contentType = Sessions.Chats.CONTENT_STYLE_TEXT;
			}
			// add to chat
			ChatsUtils.addMessageOut(getService(), 
					sid, 
					outMsgId, 
					request.getToid(), 
					request.getContent(), 
					contentType);
			
			MUDAPI api = createAPI();
			api.send(request, new SimpleRequestListener<MUDSendResp>(listener){

				@Override
				public void onComplete(MUDSendResp data) {
					Context context = getService();
					// On success (code 200) the row is marked sent with the server's row id. On
					// failure it is marked failed.
					if (!Integer.valueOf(200).equals(data.getCode())) {
						ChatsUtils.setMessageOutStatus(context, sid, outMsgId, Sessions.Chats.STATUS_SEND_FAILED);
						super.onComplete(data);
						return;
					}
					// On success the local row is linked to the server's row id, that id becomes
					// the session's max message id, and the session is marked read.
					ChatsUtils.setMessageOutStatus(context, sid, outMsgId, Sessions.Chats.STATUS_SEND_OK, data.getRows());
					SessionsUtils.setMaxMessageId(context, sid, data.getRows());
					SessionsUtils.markRead(context, sid);
					super.onComplete(data);
				}

				@Override
				public void onException(int error, String errorDesc) {
					// A transport error marks the row failed just as a non-200 code does, so both
					// failure paths give the row the same final status.
					ChatsUtils.setMessageOutStatus(getService(), sid, outMsgId, Sessions.Chats.STATUS_SEND_FAILED);
					super.onException(error, errorDesc);
				}
			});
		}

		@Override
		public void revise(MUDReviseRequest request, IRequestListener listener) {
			MUDAPI api = createAPI();
			api.revise(request, new SimpleRequestListener<>(listener));
		}

		@Override
		public void listMessages(MUDListMessagesRequest request,
				IRequestListener listener) {
			// The session id and logged-in uid are captured now for use in the callback; each
			// returned message is stored under this sid.
			final String sid = request.getMudid();
			final String currentLoginUID = LocalUserUtils.getDefaultUID(getService());
			MUDAPI api = createAPI();
			api.listMessages(request, new SimpleRequestListener<MUDListMessagesResp>(listener) {

				@Override
				public void onComplete(MUDListMessagesResp data) {
					// insert or update
					if (Integer.valueOf(200).equals(data.getCode())) {
						// Each returned message is inserted or updated locally only when the
						// server answers 200; a null list stores nothing.
						List<MUDListMessagesResp.Content> msglist = data.getMudlist();
						if (null != msglist) {
							for (MUDListMessagesResp.Content content : msglist) {
								ContentValues msg = new ContentValues();
								// Messages whose sender matches the logged-in user are stored as
								// outgoing, and all others as incoming.
								msg.put("record_type", (currentLoginUID.equals(content.getUserid()) ? 
										Sessions.Chats.RECORD_TYPE_MSGOUT : Sessions.Chats.RECORD_TYPE_MSGIN));
								msg.put("msg_id", content.getRows());
								msg.put("sid", sid);
								msg.put("uid", content.getUserid());
								msg.put("target_uid", content.getToid());
								msg.put("content", content.getMsg());
								msg.put("content_style", content.getTypes());
								msg.put("praise_status", content.getMypraise());
								// The praise users are stored as a fastjson JSON string in a
								// single column.
								msg.put("praise_list", JSON.toJSONString(content.getUsers()));
								// Server times are multiplied by 1000 in long arithmetic; for
								// example, 1,500,000,000 becomes 1,500,000,000,000, which would
								// overflow an int.
								msg.put("timestamp", TimeStampUtils.toString(content.getTimes() * 1000L));
								// The creator column ties each stored row to the account that
								// fetched it.
								msg.put("creator", currentLoginUID);
								ChatsUtils.insertOrUpdateMessage(getService(), msg);
							}
						}
					}
					super.onComplete(data);
				}
				
			});
		}

		@Override
		public void exit(MUDRequest request, IRequestListener listener) {
			MUDAPI api = createAPI();
			api.exit(request, new SimpleRequestListener<>(listener));
		}

		@Override
		public void list(IRequestListener listener) {
			MUDAPI api = createAPI();
			api.list(new SimpleRequestListener<MUDListResp>(listener) {

				@Override
				public void onComplete(MUDListResp data) {
					// On a 200 response, each listed mud's latest row id is stored as that
					// session's max message id.
					if (Integer.valueOf(200).equals(data.getCode())) {
						List<MUDResp> list = data.getMudlist();
						if (null != list) {
							for (MUDResp resp : list) {
								SessionsUtils.setMaxMessageId(getService(), resp.getMudid(), resp.getRows());
							}
						}
					}
					super.onComplete(data);
				}
			});
		}

		@Override
		public void getInfo(MUDInfoRequest request, IRequestListener listener) {
			MUDAPI api = createAPI();
			api.getInfo(request, new SimpleRequestListener<>(listener));
		}

		/**
		 * listTag forwards to MUDAPI.tagList; tagUseUpd below forwards under the same name.
		 */
		@Override
		public void listTag(MUDTagListRequest request, IRequestListener listener)
				throws RemoteException {
			MUDAPI api = createAPI();
			api.tagList(request, new SimpleRequestListener<>(listener));
		}

		@Override
		public void tagUseUpd(MUDTagUseUpdRequest request,
				IRequestListener listener) throws RemoteException {
			MUDAPI api = createAPI();
			api.tagUseUpd(request, new SimpleRequestListener<>(listener));
		}
		
	} // end MUDStub
}
