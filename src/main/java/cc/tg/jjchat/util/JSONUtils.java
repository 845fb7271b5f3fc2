/*
 * Bridges fastjson beans and org.json objects by going through JSON text in both directions.
 */
package cc.tg.jjchat.util;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts beans to and from org.json objects through fastjson; bean property names are the keys.
 */
public class JSONUtils {

    /**
     * Null properties are left out of the result.
     */
    public static JSONObject fromObject(Object object) throws JSONException {
        // fastjson writes the bean as text and org.json parses that text again; the JSONException
        // can only come from that parse.
        return new JSONObject(JSON.toJSONString(object));
    }

    /**
     * Returns null for a null json. Unknown keys are ignored.
     */
    public static <T> T toObject(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        // The reverse trip: org.json prints the object and fastjson binds the text to clazz.
        return JSON.parseObject(json.toString(), clazz);
    }
}
