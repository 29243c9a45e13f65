// Stands in for MoPub's com.mopub.common.util.Json: jsonStringToMap only.
package com.mopub.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Json {
    /** The fields of a JSON object, each value as a string; JSONException for text that is no JSON object. */
    public static Map<String, String> jsonStringToMap(String jsonString) throws JSONException {
        JSONObject object = new JSONObject(jsonString);
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
