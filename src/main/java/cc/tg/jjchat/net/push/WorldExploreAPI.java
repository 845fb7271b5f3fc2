/*
 * Discovery, greeting and blocking calls for the nearby feature. Each is a single request on a
 * worldHandler route through the shared client.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.world.DefriendRequest;
import cc.tg.jjchat.model.world.DefriendResp;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.ExploreResp;
import cc.tg.jjchat.model.world.SayHiRequest;
import cc.tg.jjchat.model.world.SayHiResp;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

/**
 * 附近模块的API封装,发现,hi,拉黑
 *
 */
public class WorldExploreAPI extends AbsPushAPI {

    public WorldExploreAPI(PushClient client) {
        super(client);
    }

    public void startDiscovery(ExploreRequest request, RequestListener<ExploreResp> cb) {
        // None of these methods returns a value; the outcome reaches cb only, through onComplete
        // or onException.
        request("connector.worldHandler.explore2", request, cb, ExploreResp.class);
    }
    
    public void sayHi(SayHiRequest request, RequestListener<SayHiResp> cb) {
        request("connector.worldHandler.hi", request, cb, SayHiResp.class);
    }
    
    public void defriend(DefriendRequest request, RequestListener<DefriendResp> cb) {
        request("connector.worldHandler.defriend", request, cb, DefriendResp.class);
    }
}
