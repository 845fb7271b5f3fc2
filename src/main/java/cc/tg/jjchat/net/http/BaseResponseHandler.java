/*
 * Turns an HTTP reply into a typed object in two steps. JSONResponseHandler first reads the body
 * as a UTF-8 JSON object, then JSONUtils maps that object onto the class given at construction. A
 * body that is not valid JSON surfaces as an IOException.
 */
package cc.tg.jjchat.net.http;

import cc.tg.jjchat.util.JSONUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.json.JSONObject;

class BaseResponseHandler<T> implements ResponseHandler<T> {
	
	private Class<T> mClazz;

	public BaseResponseHandler(Class<T> clazz) {
		mClazz = clazz;
	}

	public T handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		JSONResponseHandler jsonHandler = new JSONResponseHandler();
		JSONObject jsonBody = jsonHandler.handleResponse(response);
		return JSONUtils.toObject(jsonBody, mClazz);
	}

}
