/*
 * Reads the whole reply body as UTF-8 and parses it as a single JSON object, never checking the
 * HTTP status code. Parse failures are rethrown as IOException, so callers handle them the same
 * way as network errors.
 */
package cc.tg.jjchat.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class JSONResponseHandler implements ResponseHandler<JSONObject> {

	public JSONObject handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		JSONObject result = null;
		try {
			String respBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			result = new JSONObject(respBody);
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		return result;
	}

}
