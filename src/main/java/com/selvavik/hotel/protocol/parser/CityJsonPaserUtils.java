package com.selvavik.hotel.protocol.parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json look-ups for CityPaser that give null when the key is absent or of another type.
 */
public class CityJsonPaserUtils {

    public static JSONObject getJsonObj(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
