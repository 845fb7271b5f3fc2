/*
 * Lets a request supply its own HTTP body for asynchronous POSTs.
 */
package cc.tg.jjchat.net.http;

import org.apache.http.HttpEntity;

public interface HttpEntityAdapter {
    HttpEntity getHttpEntity();
}
