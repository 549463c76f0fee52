/*
 * Holds the SDK settings as one shared JSON object, filled by loadConfig from the asset
 * ul_config.json and read through getConfigJsonObject by modules and ULTool;
 * NorroViaManager.onCreate loads it before it creates any module.
 */
package cn.norrovia.base;

import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's settings, read from one JSON file in the game's assets.
 */
public class ULConfig {

    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE = "ul_config.json";

    private static JsonObject configJsonObject = new JsonObject();

    public static void loadConfig(Context context) {
        // A missing asset only logs the IOException and keeps the previous object, at first empty;
        // malformed JSON throws an unchecked ParseException that is not caught here.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            configJsonObject = Json.parse(reader).asObject();
        } catch (IOException e) {
            ULLog.e(TAG, "loadConfig:" + e.getMessage());
        }
    }

    public static JsonObject getConfigJsonObject() {
        return configJsonObject;
    }
}
