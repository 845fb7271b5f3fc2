/*
 * Abstract push-client base whose constructor accepts host and port but stores neither.
 */
package cc.tg.jjchat.net;

public abstract class AbsPushClient implements PushClient {
    
    public AbsPushClient(String host, int port) {
        
    }
}
