package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start: the game calls onCreate from its Activity's onCreate, and onDestroy when it
 * ends.
 */
public class NorroViaManager {

    private static final String TAG = "NorroViaManager";

    private static Activity gameActivity;
    private static final List<ULModuleBase> modules = new ArrayList<>();

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Keeps the activity, loads the config and initialises each module that a_sdk_modules names.
     */
    public static void onCreate(Activity activity) {
        gameActivity = activity;
        ULConfig.loadConfig(activity);
        for (JsonValue className : ULTool.GetJsonValArray(ULConfig.getConfigJsonObject(), "a_sdk_modules", new JsonArray()).values()) {
            try {
                ULModuleBase module = (ULModuleBase) Class.forName(className.asString()).getDeclaredConstructor().newInstance();
                modules.add(module);
                module.onInitModule();
            } catch (ReflectiveOperationException e) {
                ULLog.e(TAG, "module not created:" + className + " " + e);
            }
        }
    }

    public static void onDestroy() {
        for (ULModuleBase module : modules) {
            module.onDisposeModule();
        }
        modules.clear();
    }
}
