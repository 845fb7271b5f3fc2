/*
 * Keeps the province list from the server as a raw JSON array in private shared preferences and
 * answers lookups against it. update checks a reply and writes it. Every reader goes through load,
 * which parses the stored string again on each call, so a lookup always sees the latest update.
 * Until one update has succeeded, every reader throws.
 */
package cc.tg.jjchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import cc.tg.jjchat.util.SyncException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;

/**
 * The map's areas (provinces), as the SYNC_LATLNGS page sends them, kept on the device.
 * <p>
 * The page answers with one JSON object:
 * <pre>
 * {"code": 200, "data": [{"id": 44, "name": "广东省", "longitude": 113.27, "latitude": 23.13}, ...]}
 * </pre>
 * id is the area id the push server uses (pid), name the province name as the location fix gives
 * it (getAreaIdByName matches it exactly).
 * <p>
 * Coordinate order: {@link #getLatLngByAreaId} returns {longitude, latitude}. Callers build
 * PointF(area[1], area[0]), so x gets the latitude and y the longitude, as location fixes do with
 * PointF(lat, lon); both then land on the same spot.
 * <p>
 * An unknown name or id, or no stored areas, throws MissingResourceException; callers answer it
 * by syncing the areas again.
 */
public class MapUtils {

    /**
     * Name of the private preferences file, and the key under which the checked data array is kept
     * as one JSON string.
     */
    private static final String PREFS_NAME = "map_areas";
    private static final String KEY_AREAS = "areas";

    private MapUtils() {
    }

    /**
     * Replaces the stored areas with those of the SYNC_LATLNGS reply.
     *
     * @throws SyncException when the reply is missing, is not code 200, or has no areas
     */
    public static void update(Context context, JSONObject json) throws JSONException, SyncException {
        if (json == null) {
            throw new SyncException("no map data received");
        }
        // A missing code becomes -1, so it fails the 200 check with a SyncException rather than a
        // JSONException.
        int code = json.optInt("code", -1);
        if (code != 200) {
            throw new SyncException("map data sync failed: " + code);
        }
        // getJSONArray throws JSONException when data is absent or is not an array, and update
        // passes it on with nothing stored.
        JSONArray data = json.getJSONArray("data");
        // Parsed once before storing, so a malformed area throws here and the old areas stay.
        if (parse(data).isEmpty()) {
            throw new SyncException("map data is empty");
        }
        // commit writes before it returns, so any load after update sees the new areas.
        getPrefs(context).edit().putString(KEY_AREAS, data.toString()).commit();
    }

    /**
     * All areas in a random order, each with "id", "name", "longitude" and "latitude".
     */
    public static List<ContentValues> rand(Context context) {
        List<ContentValues> areas = load(context);
        // load builds a new list on each call, so shuffling it leaves the stored order untouched.
        Collections.shuffle(areas);
        return areas;
    }

    public static int getAreaIdByName(Context context, String name) {
        for (ContentValues area : load(context)) {
            // When two areas share a name, the first one in stored order wins; a null name matches
            // nothing.
            if (area.getAsString("name").equals(name)) {
                return area.getAsInteger("id");
            }
        }
        throw new MissingResourceException("unknown area name: " + name, MapUtils.class.getName(), String.valueOf(name));
    }

    public static String getAreaNameById(Context context, Integer id) {
        return findById(context, id).getAsString("name");
    }

    /**
     * Returns {longitude, latitude} (see the class comment for why this order).
     */
    public static float[] getLatLngByAreaId(Context context, Integer id) {
        ContentValues area = findById(context, id);
        return new float[] {area.getAsFloat("longitude"), area.getAsFloat("latitude")};
    }

    private static ContentValues findById(Context context, Integer id) {
        for (ContentValues area : load(context)) {
            // Integer.equals compares values, so any boxed id with the same number matches; a null
            // id matches nothing and ends in the exception below.
            if (area.getAsInteger("id").equals(id)) {
                return area;
            }
        }
        throw new MissingResourceException("unknown area id: " + id, MapUtils.class.getName(), String.valueOf(id));
    }

    private static List<ContentValues> load(Context context) {
        String stored = getPrefs(context).getString(KEY_AREAS, null);
        List<ContentValues> areas = null;
        if (stored != null) {
            try {
                areas = parse(new JSONArray(stored));
            } catch (JSONException e) {
                // Only validated data is stored; treat anything else as no data.
            }
        }
        // Data never synced and stored data that cannot be read both end here, so callers handle
        // one exception type for every case without areas.
        if (areas == null || areas.isEmpty()) {
            throw new MissingResourceException("no map data", MapUtils.class.getName(), KEY_AREAS);
        }
        return areas;
    }

    /**
     * Each element needs all four keys, with a numeric id and numeric coordinates, or
     * JSONException aborts the whole parse. An empty array gives an empty list, which update and
     * load both reject.
     */
    private static List<ContentValues> parse(JSONArray data) throws JSONException {
        List<ContentValues> areas = new ArrayList<ContentValues>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            ContentValues area = new ContentValues();
            area.put("id", item.getInt("id"));
            area.put("name", item.getString("name"));
            // Narrowing to float keeps about seven significant digits, which is enough for
            // two-decimal coordinates such as 113.27.
            area.put("longitude", (float) item.getDouble("longitude"));
            area.put("latitude", (float) item.getDouble("latitude"));
            areas.add(area);
        }
        return areas;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
