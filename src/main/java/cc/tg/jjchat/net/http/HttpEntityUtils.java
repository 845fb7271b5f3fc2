/*
 * Flattens an object into a UTF-8 URL-encoded form body. JSONUtils first turns the object into
 * JSON, then each top-level key becomes a form field whose value is read with getString. A
 * device=android field is always appended last.
 */
package cc.tg.jjchat.net.http;

import cc.tg.jjchat.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEntityUtils {
	
	@SuppressWarnings("rawtypes")
	public static <T> HttpEntity fromObject(T object) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			JSONObject json = JSONUtils.fromObject(object);
			Iterator iter = json.keys();
			while(iter.hasNext()){
				String key = (String) iter.next();
				params.add(new BasicNameValuePair(key, json.getString(key)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UrlEncodedFormEntity entity = null;
		try {
			// set device type.
	        params.add(new BasicNameValuePair("device", "android"));
	        entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Null here means the UrlEncodedFormEntity constructor threw.
		return entity;
	}

}
