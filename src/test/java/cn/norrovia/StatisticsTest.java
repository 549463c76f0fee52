/*
 * Tests the statistics reports the SDK sends to the local server: launch reports, the repeating
 * online time, game commands, named mega data events, first clicks on ad points, and the config
 * switch that stops reports. Each test calls start, drains the launch requests with takeRequests
 * where they are not the subject, dispatches game events on this thread, and compares the sorted k
 * values and chosen query parameters.
 */
package cn.norrovia;

import static com.eclipsesource.json.Json.array;
import static org.junit.Assert.assertEquals;

import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkhttpUtils;

import com.eclipsesource.json.JsonArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.Test;

public class StatisticsTest extends GameTestBase {

    /**
     * Sends data as the game would, synchronously on the test thread.
     */
    private static void dispatch(String type, JsonArray data) {
        ULEventDispatcher.getInstance().dispatchEventWith(type, data);
    }

    @Test
    public void launchReportsActiveUserOncePerDayAndVisitGame() throws Exception {
        start();
        List<HttpUrl> first = takeRequests();
        assertEquals(Arrays.asList("active_user", "visit_game"), keys(first));
        // The first launch is expected to give active_user a v10 of 1.
        assertEquals("1", param(first, "active_user", "v10"));

        // A relaunch on the same day is expected to send visit_game but no active_user.
        relaunch();
        assertEquals(Arrays.asList("visit_game"), keys(takeRequests()));

        // 24 × 3600 × 1000 = 86,400,000 ms back; commit writes synchronously, so the relaunch
        // reads this older time.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        activity.getSharedPreferences("mini_event_data", 0).edit().putLong("lastActiveTime", yesterday).commit();
        relaunch();
        List<HttpUrl> later = takeRequests();
        assertEquals(Arrays.asList("active_user", "visit_game"), keys(later));
        // After the day-old time active_user comes again, now with v10 of 0.
        assertEquals("0", param(later, "active_user", "v10"));
    }

    @Test
    public void onlineTimeIsReportedEveryTenSeconds() throws Exception {
        start();
        takeRequests();
        // Nothing after 9 s, one online_time with v10 of 10 at 10 s, and another 10 s later.
        idleFor(9000);
        assertEquals(Collections.emptyList(), takeRequests());
        idleFor(1000);
        List<HttpUrl> requests = takeRequests();
        assertEquals(Arrays.asList("online_time"), keys(requests));
        assertEquals("10", param(requests, "online_time", "v10"));
        ConnectionPool pool = ((OkHttpClient) field(ULOkhttpUtils.class, "client")).connectionPool();
        // Equal counts mean no connection is still held by a response that was not released.
        assertEquals("each report's connection is released", pool.connectionCount(), pool.idleConnectionCount());
        idleFor(10000);
        assertEquals(Arrays.asList("online_time"), keys(takeRequests()));
    }

    @Test
    public void gameCommandIsSentOnlyForConfiguredCommonEvents() throws Exception {
        start();
        takeRequests();
        long now = System.currentTimeMillis();
        // Only the third is expected: the first name is not configured and the second is not a
        // commonEvent.
        dispatch("/c/postMegadata", array("commonEvent", "not_configured", "a"));
        dispatch("/c/postMegadata", array("otherEvent", "game_level_start", "a"));
        dispatch("/c/postMegadata", array("commonEvent", "game_level_start", "a", "b"));

        List<HttpUrl> requests = takeRequests();
        assertEquals(Arrays.asList("game_level_start"), keys(requests));
        // The third dispatch maps in order: the name to v9, a to v10, b to v11, with vivo in v2.
        assertEquals("game_level_start", param(requests, "game_level_start", "v9"));
        assertEquals("vivo", param(requests, "game_level_start", "v2"));
        assertEquals("a", param(requests, "game_level_start", "v10"));
        assertEquals("b", param(requests, "game_level_start", "v11"));
        // v7 is in seconds, with two seconds of slack for the time the dispatch takes.
        assertEquals(now / 1000, Long.parseLong(param(requests, "game_level_start", "v7")), 2);
    }

    @Test
    public void megaDataNamesMapToTheirConfiguredEventIds() throws Exception {
        start();
        takeRequests();
        // Seven names are expected to map to ids and miniEventUnknown to send nothing; the ad
        // point click adds the eighth id.
        for (String name : new String[]{"miniEventActiveUser", "miniEventVisitGame", "miniEventOnlineTime", "miniEventVideoSuccess",
                "miniEventUserCloseVideo", "miniEventGameClickVideo", "miniEventOpenVideo", "miniEventUnknown"}) {
            dispatch("eventPostMiniPlayMegaData", array(name));
        }
        dispatch("eventPostMiniPlayMegaData", array("miniEventAdvPointClick", "point_map").add(System.currentTimeMillis()));
        assertEquals(Arrays.asList("active_user", "adv_point_first_click", "game_click_video", "online_time",
                "open_video", "user_close_video", "video_success", "visit_game"), keys(takeRequests()));

        // A blank configured id is expected to stop that event's request.
        ULConfig.getConfigJsonObject().set("s_sdk_miniplay_video_success_event_id", "");
        dispatch("eventPostMiniPlayMegaData", array("miniEventVideoSuccess"));
        assertEquals(Collections.emptyList(), takeRequests());
    }

    @Test
    public void advPointFirstClickSendsSecondsSinceStartOncePerPoint() throws Exception {
        start();
        takeRequests();
        long now = System.currentTimeMillis();
        // Click times are 601 s, 90 s and 95 s after now: only point_a at 90 s is expected, with
        // v11 of 90, and its second click sends nothing.
        dispatch("eventPostMiniPlayMegaData", array("miniEventAdvPointClick", "point_late").add(now + 601_000L));
        dispatch("eventPostMiniPlayMegaData", array("miniEventAdvPointClick", "point_a").add(now + 90_000L));
        dispatch("eventPostMiniPlayMegaData", array("miniEventAdvPointClick", "point_a").add(now + 95_000L));

        List<HttpUrl> requests = takeRequests();
        assertEquals(Arrays.asList("adv_point_first_click"), keys(requests));
        assertEquals("point_a", param(requests, "adv_point_first_click", "v10"));
        assertEquals("90", param(requests, "adv_point_first_click", "v11"));
    }

    @Test
    public void reportsStopWhenPostIsNotOpened() throws Exception {
        start();
        takeRequests();
        // Setting s_sdk_miniplay_post_opened to 0 in the live config is expected to stop both game
        // commands and mega data events.
        ULConfig.getConfigJsonObject().set("s_sdk_miniplay_post_opened", "0");
        dispatch("/c/postMegadata", array("commonEvent", "game_level_start"));
        dispatch("eventPostMiniPlayMegaData", array("miniEventVisitGame"));
        assertEquals(Collections.emptyList(), takeRequests());
    }
}
