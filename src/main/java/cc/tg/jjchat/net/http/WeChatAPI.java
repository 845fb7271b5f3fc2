/*
 * Posts with no body to the URL given at construction and parses the JSON reply into a
 * WeChatAccessToken, reporting asynchronously through the listener.
 */
package cc.tg.jjchat.net.http;

import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.oauth.WeChatAccessToken;

import org.apache.http.client.ResponseHandler;

/**
 * WeChat API.
 *
 */
public class WeChatAPI extends AbsHttpAPI {
    
    private String url;
    
    public WeChatAPI(String url) {
        this.url = url;
    }
    
    public void syncAccessToken(RequestListener<WeChatAccessToken> cb) {
        ResponseHandler<WeChatAccessToken> handler 
            = new BaseResponseHandler<WeChatAccessToken>(WeChatAccessToken.class);
        asyncRequestPost(url, handler, cb);
    }
    
}
