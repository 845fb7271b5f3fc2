/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: request parameters kept
 * in order and encoded as a query string.
 */
package com.sina.weibo.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /** key=value pairs joined by '&', each part URL-encoded as UTF-8; null values are left out. */
    public String encodeUrl() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
