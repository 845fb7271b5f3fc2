/*
 * Wraps the MUD calls and the pushed MUD events, with every route and event name held as a
 * constant. Each request method passes one route, the caller's entity and the reply class to
 * AbsPushAPI.request. Each register method binds one event name to the class its payload is parsed
 * into. Several calls share classes: create, join and joinGroup all reply with MUDResp, and the
 * create and join events both arrive as MUDJoinEvent.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.mud.MUDChatEvent;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDEvent;
import cc.tg.jjchat.model.mud.MUDExitResp;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDInfoRequest;
import cc.tg.jjchat.model.mud.MUDInfoResp;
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
import cc.tg.jjchat.model.mud.MUDReviseResp;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.model.mud.MUDSendResp;
import cc.tg.jjchat.model.mud.MUDTagListRequest;
import cc.tg.jjchat.model.mud.MUDTagListResp;
import cc.tg.jjchat.model.mud.MUDTagUseUpdRequest;
import cc.tg.jjchat.model.mud.MUDTagUseUpdResp;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

public class MUDAPI extends AbsPushAPI {
    /**
     * Routes sent with requests. All of them target the mudHandler except the two tag routes,
     * which target the userHandler.
     */
    private static final String ROUTE_CREATE = "connector.mudHandler.create";
    private static final String ROUTE_JOIN = "connector.mudHandler.add";
    private static final String ROUTE_JOIN_TRIBE = "connector.mudHandler.addmudpro";
    private static final String ROUTE_SEND = "connector.mudHandler.push";
    private static final String ROUTE_REVISE = "connector.mudHandler.revise";
    private static final String ROUTE_PRAISE = "connector.mudHandler.praise";
    private static final String ROUTE_LIST_MSG = "connector.mudHandler.msglist";
    private static final String ROUTE_EXIT = "connector.mudHandler.exit";
    private static final String ROUTE_LIST = "connector.mudHandler.list";
    private static final String ROUTE_INFO = "connector.mudHandler.info";
    private static final String ROUTE_TAG_LIST = "connector.userHandler.tag_list";
    private static final String ROUTE_TAG_USE_UPD = "connector.userHandler.tag_use_upd";

    /**
     * Names under which listeners are registered for server pushes.
     */
    private static final String EVENT_CREATE = "onMudCreate";
    private static final String EVENT_JOIN = "onMudAdd";
    private static final String EVENT_ONLINE = "onMudLine";
    private static final String EVENT_OFFLINE = "onMudLeave";
    private static final String EVENT_EXIT = "onMudExit";
    private static final String EVENT_CHAT = "onMudChat";
    private static final String EVENT_PRAISE = "onMudPraise";
    
    public MUDAPI(PushClient client) {
        super(client);
    }

    public void create(MUDCreateRequest request, RequestListener<MUDResp> l) {
        request(ROUTE_CREATE, request, l, MUDResp.class);
    }

    /**
     * join and exit take the same MUDRequest entity but use different routes and reply classes.
     */
    public void join(MUDRequest request, RequestListener<MUDResp> l) {
        request(ROUTE_JOIN, request, l, MUDResp.class);
    }

    /**
     * This uses the "addmudpro" route and takes a MUDGroupRequest instead of a MUDRequest, yet it
     * replies with the same MUDResp as join.
     */
    public void joinGroup(MUDGroupRequest request, RequestListener<MUDResp> l) {
        request(ROUTE_JOIN_TRIBE, request, l, MUDResp.class);
    }

    public void praise(MUDPraiseRequest request, RequestListener<MUDPraiseResp> l) {
        request(ROUTE_PRAISE, request, l, MUDPraiseResp.class);
    }

    /**
     * The two tag calls are kept here even though their routes point at the userHandler.
     */
    public void tagList(MUDTagListRequest request, RequestListener<MUDTagListResp> l) {
        request(ROUTE_TAG_LIST, request, l, MUDTagListResp.class);
    }

    public void tagUseUpd(MUDTagUseUpdRequest request, RequestListener<MUDTagUseUpdResp> l) {
        request(ROUTE_TAG_USE_UPD, request, l, MUDTagUseUpdResp.class);
    }

    public void send(MUDSendRequest request, RequestListener<MUDSendResp> l) {
        request(ROUTE_SEND, request, l, MUDSendResp.class);
    }

    public void revise(MUDReviseRequest request, RequestListener<MUDReviseResp> l) {
        request(ROUTE_REVISE, request, l, MUDReviseResp.class);
    }

    public void listMessages(MUDListMessagesRequest request, RequestListener<MUDListMessagesResp> l) {
        request(ROUTE_LIST_MSG, request, l, MUDListMessagesResp.class);
    }

    public void exit(MUDRequest request, RequestListener<MUDExitResp> l) {
        request(ROUTE_EXIT, request, l, MUDExitResp.class);
    }

    public void list(RequestListener<MUDListResp> l) {
        // Sent with a null body, so the caller supplies nothing to narrow the list.
        request(ROUTE_LIST, null, l, MUDListResp.class);
    }

    public void getInfo(MUDInfoRequest request, RequestListener<MUDInfoResp> l) {
        request(ROUTE_INFO, request, l, MUDInfoResp.class);
    }

    public void registerCreateEvent(EventListener<MUDJoinEvent> listener) {
        // Creation pushes are parsed as MUDJoinEvent, the same class used for join pushes.
        registerEvent(EVENT_CREATE, listener, MUDJoinEvent.class);        
    }
    
    public void registerJoinEvent(EventListener<MUDJoinEvent> listener) {
        registerEvent(EVENT_JOIN, listener, MUDJoinEvent.class);        
    }
    
    public void registerOnlineEvent(EventListener<MUDEvent> listener) {
        // Online, offline and exit pushes all share MUDEvent. A listener given to more than one of
        // these cannot tell the events apart by payload class.
        registerEvent(EVENT_ONLINE, listener, MUDEvent.class);
    }
    
    public void registerOfflineEvent(EventListener<MUDEvent> listener) {
        registerEvent(EVENT_OFFLINE, listener, MUDEvent.class);        
    }
    
    public void registerExitEvent(EventListener<MUDEvent> listener) {
        registerEvent(EVENT_EXIT, listener, MUDEvent.class);        
    }
    
    public void registerChatEvent(EventListener<MUDChatEvent> listener) {
        registerEvent(EVENT_CHAT, listener, MUDChatEvent.class);        
    }
    
    public void registerPraiseEvent(EventListener<MUDPraiseEvent> listener) {
        // Praise pushes use their own event class, separate from the MUDPraiseResp that praise()
        // receives.
        registerEvent(EVENT_PRAISE, listener, MUDPraiseEvent.class);
    }
}
