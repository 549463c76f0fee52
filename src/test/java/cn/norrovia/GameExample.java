package cn.norrovia;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import okhttp3.HttpUrl;

import org.junit.Test;

/**
 * The README's example: the game's part. It starts the SDK, sends a game command, asks for a
 * video ad and prints what it is told and what the statistics server receives.
 */
public class GameExample extends GameTestBase {

    @Test
    public void play() throws Exception {
        start();
        ULEventDispatcher.getInstance().dispatchEventWith("/c/postMegadata", Json.array("commonEvent", "game_level_start", "level_1"));
        idleFor(3000);
        ULAdvManager.showAdv(VIDEO_KEY, new JsonObject().add("tag", "level_1_reward"));
        idleFor(8000);
        for (JsonObject event : gameEvents) {
            System.out.println("game is told: " + event);
        }
        for (HttpUrl request : takeRequests()) {
            System.out.println("statistics server receives: " + request);
        }
    }
}
