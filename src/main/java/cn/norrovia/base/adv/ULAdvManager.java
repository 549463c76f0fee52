/*
 * Registry of ad objects keyed by advKey, plus a failure counter per key. The game asks for an ad
 * through showAdv, which first dispatches a click data event and then calls the object's showAdv;
 * ad objects report back through the static lifecycle methods, each turned by tellGame into one
 * synchronous EVENT_ADV_CALLBACK dispatch. All state is static and shared by every ad network
 * module.
 */
package cn.norrovia.base.adv;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ad objects by key, takes the game's show requests and tells the game each step of an
 * ad as the event EVENT_ADV_CALLBACK: {"step", "advKey", "msg", "showData"}.
 */
public class ULAdvManager {

    public enum typeExp {
        video
    }

    public static final String EVENT_ADV_CALLBACK = "eventAdvCallBack";
    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "video play not complete";

    /**
     * Keyed by advKey; adding an object with a key already present replaces the earlier object.
     */
    private static final Map<String, ULAdvObjectBase> advObjects = new HashMap<>();
    /**
     * Failures per key, only ever counted up by addAdvFailCount.
     */
    private static final Map<String, Integer> advFailCounts = new HashMap<>();

    public static void addAdvObject(ULAdvObjectBase advObject) {
        advObjects.put(advObject.getAdvKey(), advObject);
        // Registration also starts the object: it is told of the main activity first and of the
        // version second.
        advObject.receiveMainActivityCreate();
        advObject.receiveSetVersion();
    }

    /**
     * An ad network's SDK init result, handed to every ad object of that network's main class.
     */
    public static void onMainClassInitResult(String mainClassName, boolean result) {
        for (ULAdvObjectBase advObject : advObjects.values()) {
            // ULAdvVivo passes its simple class name, so only objects whose getMainClassName
            // returns that same string get the result.
            if (mainClassName.equals(advObject.getMainClassName())) {
                advObject.receiveInitState(result);
            }
        }
    }

    /**
     * The game's request to show the ad of that key.
     */
    public static void showAdv(String advKey, JsonObject showData) {
        JsonArray label = new JsonArray();
        label.add("miniEventGameClickVideo");//event
        ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);
        // An unregistered key makes get return null, so the call throws NullPointerException after
        // the click event has already gone out.
        advObjects.get(advKey).showAdv(showData);
    }

    public static void addAdvFailCount(String advKey) {
        // merge stores 1 on the first failure and adds 1 after, so the third failure of key k
        // records addAdvFailCount|k|3.
        int count = advFailCounts.merge(advKey, 1, Integer::sum);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat("addAdvFailCount", advKey, String.valueOf(count)));
    }

    public static void pauseSound() {
        tellGame("pauseSound", null, null, null);
    }

    public static void resumeSound() {
        tellGame("resumeSound", null, null, null);
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        tellGame("requestSuccess", advKey, null, null);
    }

    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        tellGame("requestFailed", advKey, msg, null);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject rewardData, JsonObject showData) {
        tellGame("show", advKey, msg, showData);
    }

    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        tellGame("fail", advKey, msg, showData);
    }

    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject clickData, JsonObject showData) {
        tellGame("click", advKey, msg, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        tellGame("close", advKey, null, showData);
    }

    public static void advSkip(String advKey, String msg, JsonObject showData) {
        tellGame("skip", advKey, msg, showData);
    }

    private static void tellGame(String step, String advKey, String msg, JsonObject showData) {
        // minimal-json's String overload turns a null string into JSON null, but a null JsonValue
        // is rejected, hence the Json.NULL swap for showData.
        JsonObject data = new JsonObject()
                .add("step", step)
                .add("advKey", advKey)
                .add("msg", msg)
                .add("showData", showData != null ? showData : Json.NULL);
        // Dispatch is synchronous, so every game listener has run before the lifecycle method
        // returns.
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_ADV_CALLBACK, data);
    }
}
