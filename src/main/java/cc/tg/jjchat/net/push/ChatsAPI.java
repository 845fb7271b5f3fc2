/*
 * Wraps the chat calls over AbsPushAPI. Each method pairs a fixed server route or event name with
 * the class that the reply or pushed payload is parsed into. Requests and event registrations both
 * go through the client given at construction.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.chat.ChatEvent;
import cc.tg.jjchat.model.chat.ChatRoomEvent;
import cc.tg.jjchat.model.chat.HistoryAddRequest;
import cc.tg.jjchat.model.chat.HistoryAddResp;
import cc.tg.jjchat.model.chat.HistoryClearResp;
import cc.tg.jjchat.model.chat.HistoryListResp;
import cc.tg.jjchat.model.chat.JoinRoomEvent;
import cc.tg.jjchat.model.chat.LeaveRoomEvent;
import cc.tg.jjchat.model.chat.SendRequest;
import cc.tg.jjchat.model.chat.SendResp;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

/**
 * 通信模块的API封装
 * 
 * 1.单聊,发消息,消息接受
 * 2.会话,更新会话,会话列表,清空会话
 * 3.群聊事件,群消息,加入,离开
 */
public class ChatsAPI extends AbsPushAPI {
    
    public ChatsAPI(PushClient client) {
        super(client);
    }

    //
    //方法调用
    //
    
    public void send(SendRequest request, RequestListener<SendResp> cb) {
        request("chat.chatHandler.send", request, cb, SendResp.class);
    }
    
    public void updateSessions(HistoryAddRequest request, RequestListener<HistoryAddResp> cb) {
        request("connector.profilesHandler.historys", request, cb, HistoryAddResp.class);
    }
    
    public void getSessions(RequestListener<HistoryListResp> cb) {
        // No request body is sent; the route alone asks for the session list.
        request("connector.profilesHandler.gethistorys", null, cb, HistoryListResp.class);
    }
    
    public void clearSessions(RequestListener<HistoryClearResp> cb) {
        // This is also sent with a null body, so it clears the sessions without naming any of
        // them.
        request("connector.profilesHandler.delhistorys", null, cb, HistoryClearResp.class);
    }
    
    //
    //事件监听  
    //
    
    public void registerChatEvent(EventListener<ChatEvent> listener) {
        // The class passed with the event name decides how each pushed payload for that event is
        // parsed.
        registerEvent("onChat", listener, ChatEvent.class);
    }
    
    public void registerChatRoomEvent(EventListener<ChatRoomEvent> listener) {
        registerEvent("onChatRoom", listener, ChatRoomEvent.class);
    }
    
    public void registerJoinRoomEvent(EventListener<JoinRoomEvent> listener) {
        // Room joins are registered under the plain name "onAdd", not a room-specific name.
        registerEvent("onAdd", listener, JoinRoomEvent.class);        
    }

    public void registerLeaveRoomEvent(EventListener<LeaveRoomEvent> listener) {
        registerEvent("onLeave", listener, LeaveRoomEvent.class);        
    }
}
