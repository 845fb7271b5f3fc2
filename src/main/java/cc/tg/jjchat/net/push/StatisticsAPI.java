/*
 * Wraps a single statistics request, the online-population count, over the shared push client.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.statistics.OnlinePopulationResp;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

public class StatisticsAPI extends AbsPushAPI {

    public StatisticsAPI(PushClient client) {
        super(client);
    }
    
    /**
     * 获取在线人数
     * @param cb
     */
    public void getOnlinePopulation(RequestListener<OnlinePopulationResp> cb) {
        // There is no request entity, so a null body is sent on the online route.
        request("connector.profilesHandler.online", null, cb, OnlinePopulationResp.class);
    }
}
