package cc.tg.jjchat.net;

/**
 * PushClientFactory 产生 PushClient，PushClient 可以实现不同的推送协议.
 *
 */
public interface PushClientFactory {
    
    /**
     * Returns a new client for the given server on each call.
     */
    PushClient createClient(String host, int port);
    
}
