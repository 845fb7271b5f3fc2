/*
 * Posts an empty request to the SYNC_LATLNGS_PAGE URL and hands back the raw JSON reply. The
 * blocking form returns null on failure; the other form reports asynchronously through a listener.
 */
package cc.tg.jjchat.net.http;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.net.RequestListener;

import org.json.JSONObject;

/**
 * 同步 API.
 *
 */
public class SyncAPI extends AbsHttpAPI {
    
    public SyncAPI() {
    }
    
    public JSONObject syncLatLngs() {
        return requestPost(ServerConstants.WebServer.SYNC_LATLNGS_PAGE,
                new JSONResponseHandler());
    }
    
    public void syncLatLngs(RequestListener<JSONObject> cb) {
        asyncRequestPost(ServerConstants.WebServer.SYNC_LATLNGS_PAGE,
                new JSONResponseHandler(), cb);
    }
}
