package cc.tg.jjchat.net;

/**
 * 推送消息回调.
 *
 */
public interface RequestListener<T> {
    
    /**
     * complete.
     * 
     * @param response 请求响应
     */
    void onComplete(T response);
    
    /**
     * Called instead of onComplete on failure; AbsHttpAPI passes -1 for network and protocol
     * errors.
     */
    void onException(int error, String errDesc);
}
