/*
 * Wraps the fate draw, sent through the shared AbsPushAPI client.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.chat.FateRandomResp;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

public class RandomAPI extends AbsPushAPI {

    public RandomAPI(PushClient client) {
        super(client);
    }

    /**
     * 获取FateRandom抽签
     * @param cb
     */
    public void fate(RequestListener<FateRandomResp> cb) {
        // No body is sent, and the reply is parsed as FateRandomResp.
        request("connector.profilesHandler.fate", null, cb, FateRandomResp.class);
    }

}
