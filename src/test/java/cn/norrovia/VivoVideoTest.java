/*
 * Tests the vivo rewarded-video ad module through ULAdvManager.showAdv against SDK classes whose
 * loads answer LOAD_MILLIS later on the main looper and whose shows play for VIDEO_MILLIS. Each
 * test moves the looper clock with idleFor and then checks the steps, the "ULAdvRecord" log
 * records, the failure and game events, and the statistic requests drained by takeSteps and
 * takeRequests. Helpers drain earlier steps and requests first, so later assertions see only what
 * the action under test produced.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.module.sdk.ULAdvVivo;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class VivoVideoTest extends GameTestBase {

    private static final String FAILING_KEY = "ULAdvVivoVideo_";
    /**
     * Same delay the SDK uses before answering a load, so idleFor(LOAD_MILLIS) lets a pending load
     * report ready or failed.
     */
    private static final long LOAD_MILLIS = UnifiedVivoRewardVideoAd.LOAD_MILLIS;

    /**
     * Looks the module's ad object up by key in ULAdvManager's advObjects map.
     */
    private static Object advObject(String advKey) throws Exception {
        return ((Map<?, ?>) field(ULAdvManager.class, "advObjects")).get(advKey);
    }

    private static UnifiedVivoRewardVideoAd vivoAd() throws Exception {
        return field(advObject(VIDEO_KEY), "vivoVideoAd");
    }

    /**
     * As the tests assert, 1 means a ready ad, 2 a show that has just ended with the next load
     * pending, and 3 a failed load or a video error.
     */
    private static int preLoadState(String advKey) throws Exception {
        return field(advObject(advKey), "preLoadState");
    }

    /**
     * Keeps the matching messages in log order; an empty prefix would keep every record.
     */
    private static List<String> records(String prefix) {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ULAdvRecord")) {
            if (item.msg.startsWith(prefix)) {
                records.add(item.msg);
            }
        }
        return records;
    }

    /**
     * Counts exact matches only, so loads("") counts the loads with an empty position id and not
     * those for "vivo_video_1".
     */
    private static int loads(String positionId) {
        return Collections.frequency(records("ULAdvVivoVideo|loadAdv|"), "ULAdvVivoVideo|loadAdv|" + positionId);
    }

    /** After the start's ad is ready, starts the vivo module again with one setting changed. */
    private void restartVivoWith(String key, JsonValue value) throws Exception {
        start();
        idleFor(LOAD_MILLIS);
        takeSteps();
        takeRequests();
        // The setting changes only after the first ad is ready and its output is drained, so the
        // second onInitModule runs on an already started module.
        ULConfig.getConfigJsonObject().set(key, value);
        new ULAdvVivo().onInitModule();
    }

    /** Starts and shows the ready video ad up to its video start. */
    private void startAndShow(JsonObject showData) throws Exception {
        start();
        idleFor(LOAD_MILLIS);
        ULAdvManager.showAdv(VIDEO_KEY, showData);
        idleFor(0);
        takeSteps();
        takeRequests();
    }

    @Test
    public void initSuccessLoadsTheAdAndInitFailureLeavesItNotInit() throws Exception {
        // With an empty media id the SDK init fails on the next looper pass, so the records still
        // hold just the first start's single init and load.
        restartVivoWith("s_sdk_adv_vivo_media_id", Json.value(""));
        idleFor(LOAD_MILLIS);
        assertEquals(Arrays.asList("initAdv|vivo_video_1"), records("initAdv"));
        assertEquals(1, loads("vivo_video_1"));
        // Because the module is left uninitialized, the show is skipped with one failure event,
        // and the click request is the only one sent.
        ULAdvManager.showAdv(VIDEO_KEY, new JsonObject());
        assertEquals(Arrays.asList("skip"), takeSteps());
        assertEquals(1, failEvents.size());
        assertEquals(Arrays.asList("game_click_video"), keys(takeRequests()));
    }

    @Test
    public void showWhenReadyPlaysTheAdAndLoadsTheNext() throws Exception {
        start();
        idleFor(LOAD_MILLIS);
        assertEquals(Arrays.asList("requestSuccess"), takeSteps());
        takeRequests();
        ULAdvManager.showAdv(VIDEO_KEY, new JsonObject());
        // Covers the whole play: show and video start at once, then completion, reward and close
        // after VIDEO_MILLIS.
        idleFor(UnifiedVivoRewardVideoAd.VIDEO_MILLIS);

        assertEquals(Arrays.asList("pauseSound", "resumeSound", "show", "close"), takeSteps());
        List<HttpUrl> requests = takeRequests();
        assertEquals(Arrays.asList("game_click_video", "open_video", "video_success"), keys(requests));
        // v10 of open_video is "1" for a played show; the skipped shows below report "2".
        assertEquals("1", param(requests, "open_video", "v10"));
        assertEquals(1, records("statisticVideoPlayStart|ULVivoAdv").size());
        assertEquals(1, records("statisticVideoPlayComplete|ULVivoAdv").size());
        // The reload begins at close and is not yet answered, so the state stays 2 until
        // LOAD_MILLIS more pass.
        assertEquals(2, preLoadState(VIDEO_KEY));
        idleFor(LOAD_MILLIS);
        assertEquals(Arrays.asList("requestSuccess"), takeSteps());
        assertEquals(1, preLoadState(VIDEO_KEY));
    }

    @Test
    public void showWhileLoadingOrAfterAFailedLoadIsSkipped() throws Exception {
        // idleFor(0) runs only the immediate posts, so the empty-id load is still pending when the
        // first show is tried.
        restartVivoWith("a_sdk_adv_vivo_video_ids", Json.array(""));
        idleFor(0);
        ULAdvManager.showAdv(FAILING_KEY, new JsonObject());
        assertEquals(Arrays.asList("adv is loading"), failEvents);
        assertEquals(Arrays.asList("skip"), takeSteps());

        idleFor(LOAD_MILLIS);
        takeSteps();
        takeRequests();
        ULAdvManager.showAdv(FAILING_KEY, new JsonObject());
        // The SDK's load error text becomes the second failure event and is passed to the game
        // unchanged as msg.
        assertTrue(failEvents.get(1).contains("position id is empty"));
        assertEquals(failEvents.get(1), gameEvents.get(0).getString("msg", null));
        assertEquals(Arrays.asList("skip"), takeSteps());
        List<HttpUrl> requests = takeRequests();
        assertEquals(Arrays.asList("game_click_video", "open_video"), keys(requests));
        assertEquals("2", param(requests, "open_video", "v10"));
    }

    @Test
    public void closedBeforeTheEndIsAFailedPlay() throws Exception {
        startAndShow(new JsonObject());
        vivoAd().listener.onAdClose();
        // A second close adds no steps, as the single resume, fail and close sequence below shows.
        vivoAd().listener.onAdClose();

        assertEquals(ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, gameEvents.get(1).getString("msg", null));
        assertEquals(Arrays.asList("resumeSound", "fail", "close"), takeSteps());
        assertEquals(Arrays.asList("user_close_video"), keys(takeRequests()));
    }

    @Test
    public void clickIsToldOncePerShowWithTheShowDataTag() throws Exception {
        startAndShow(new JsonObject().add("advId", "adv_1").add("tag", "level_1"));
        vivoAd().listener.onAdClick();
        // Both clicks together yield one click step.
        vivoAd().listener.onAdClick();
        assertEquals(Arrays.asList("click"), takeSteps());
        assertEquals("level_1", param(takeRequests(), "adv_point_first_click", "v10"));

        // Waits out the first play and its reload so the second show gets a ready ad; without a
        // tag, its advId is reported as v10.
        idleFor(UnifiedVivoRewardVideoAd.VIDEO_MILLIS + LOAD_MILLIS);
        ULAdvManager.showAdv(VIDEO_KEY, new JsonObject().add("advId", "adv_2"));
        idleFor(0);
        takeSteps();
        takeRequests();
        vivoAd().listener.onAdClick();
        assertEquals(Arrays.asList("click"), takeSteps());
        assertEquals("adv_2", param(takeRequests(), "adv_point_first_click", "v10"));
    }

    @Test
    public void loadFailureIsToldCountedAndReloadedLater() throws Exception {
        restartVivoWith("a_sdk_adv_vivo_video_ids", Json.array(""));
        idleFor(LOAD_MILLIS);
        assertEquals(Arrays.asList("requestFailed"), takeSteps());
        assertEquals(3, preLoadState(FAILING_KEY));
        assertEquals(Arrays.asList("addAdvFailCount|" + FAILING_KEY + "|1"), records("addAdvFailCount"));
        assertEquals(1, loads(""));

        // The retry starts 5000 ms after the failure: nothing at 4999, the second load at 5000,
        // and its failure arrives LOAD_MILLIS later.
        idleFor(4999);
        assertEquals(1, loads(""));
        idleFor(1 + LOAD_MILLIS);
        assertEquals(2, loads(""));
        assertEquals(Arrays.asList("requestFailed"), takeSteps());
        assertEquals("addAdvFailCount|" + FAILING_KEY + "|2", records("addAdvFailCount").get(1));
    }

    @Test
    public void loadTimeoutStartsANewLoad() throws Exception {
        // A timeout of 1 starts a new load after 1000 ms, before the SDK's 2000 ms load can
        // answer.
        restartVivoWith("i_sdk_adv_vivo_video_timeout", Json.value(1));
        idleFor(0);
        int loads = loads("vivo_video_1");
        idleFor(999);
        assertEquals(loads, loads("vivo_video_1"));
        idleFor(1);
        assertEquals(loads + 1, loads("vivo_video_1"));
    }

    @Test
    public void videoErrorDuringAShowSkipsItAndMarksTheLoadFailed() throws Exception {
        startAndShow(new JsonObject());
        // A video error while showing skips the show, carries the SDK message in the failure
        // event, and sets the state to failed.
        vivoAd().mediaListener.onVideoError(new VivoAdError(9, "decode error"));

        assertEquals(Arrays.asList("skip"), takeSteps());
        assertTrue(failEvents.get(0).contains("decode error"));
        assertEquals(3, preLoadState(VIDEO_KEY));
        List<HttpUrl> requests = takeRequests();
        assertEquals(Arrays.asList("open_video"), keys(requests));
        assertEquals("2", param(requests, "open_video", "v10"));
    }
}
