/*
 * JSON lookups with defaults, used against the shared config.
 */
package cn.norrovia.utils;

import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULTool {

    public static String GetJsonVal(JsonObject json, String key, String defaultVal) {
        // The default covers only an absent key; a value of another type makes getString throw.
        return json.getString(key, defaultVal);
    }

    public static JsonArray GetJsonValArray(JsonObject json, String key, JsonArray defaultVal) {
        JsonValue value = json.get(key);
        // A present key that is not an array makes asArray throw rather than return the default.
        return value != null ? value.asArray() : defaultVal;
    }

    public static int getMergeJsonConfigInt(String key, int defaultVal) {
        return ULConfig.getConfigJsonObject().getInt(key, defaultVal);
    }
}
