/*
 * Callback that receives each replacement push client, or null after logout.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.net.PushClient;

public interface PushClientSetter {
    void setPushClient(PushClient client);
}
