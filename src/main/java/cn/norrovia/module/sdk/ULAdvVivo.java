/*
 * Starts vivo ads. On init it turns each position id in the config into a video ad object and
 * registers it with ULAdvManager, then initialises the vivo SDK with the game activity and media
 * id and passes the SDK's result to those objects under this class's simple name. Dispose passes
 * on to each video object.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.ArrayList;
import java.util.List;

/**
 * The vivo module's main class: creates a reward video ad object for each position id of
 * a_sdk_adv_vivo_video_ids and starts the vivo SDK, whose init result goes to those objects.
 */
public class ULAdvVivo extends ULModuleBase {

    /**
     * Also the main class name sent to onMainClassInitResult, so it must equal what the video
     * objects return from getMainClassName.
     */
    private static final String TAG = ULAdvVivo.class.getSimpleName();

    private final List<ULAdvVivoVideo> videoAdvs = new ArrayList<>();

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        JsonObject config = ULConfig.getConfigJsonObject();
        // Without the key the default empty array gives no ads; an entry that is not a string
        // makes asString throw.
        for (JsonValue positionId : ULTool.GetJsonValArray(config, "a_sdk_adv_vivo_video_ids", new JsonArray()).values()) {
            ULAdvVivoVideo videoAdv = new ULAdvVivoVideo(positionId.asString());
            videoAdvs.add(videoAdv);
            // Registered before the SDK init starts, so the init result can reach each object.
            ULAdvManager.addAdvObject(videoAdv);
        }
        String mediaId = ULTool.GetJsonVal(config, "s_sdk_adv_vivo_media_id", "");
        // Needs the activity that NorroViaManager.onCreate stores before it creates any module.
        VivoAdManager.getInstance().init(NorroViaManager.getGameActivity(), mediaId, new VivoAdManager.InitCallback() {
            @Override
            public void onSuccess() {
                ULLog.i(TAG, "vivo init success");
                ULAdvManager.onMainClassInitResult(TAG, true);
            }

            @Override
            public void onFailed(VivoAdError vivoAdError) {
                ULLog.e(TAG, "vivo init failed:" + vivoAdError);
                ULAdvManager.onMainClassInitResult(TAG, false);
            }
        });
    }

    @Override
    public void onDisposeModule() {
        // Each video object releases its own ad here; StartTest expects its vivoVideoAd field to
        // be null afterwards.
        for (ULAdvVivoVideo videoAdv : videoAdvs) {
            videoAdv.onDisposeModule();
        }
    }

    @Override
    public String onJsonAPI(String jsonData) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcData) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfoJson) {
        return null;
    }
}
