/*
 * Each call creates and initializes a new DefaultPushClient for the given host and port.
 */
package cc.tg.jjchat.net;

public class DefaultPushClientFactory implements PushClientFactory {

    public PushClient createClient(String host, int port) {
        return new DefaultPushClient(host, port);
    }

}
