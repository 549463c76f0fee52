/*
 * Checks that starting the SDK sends the launch reports, sets hardware acceleration on the window
 * and reports the video ad ready, and that onDestroy releases the video ad.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void startInitialisesModulesAndTheVideoAdReportsReady() throws Exception {
        start();

        // containsAll rather than equality, so other requests sent at start do not fail the test.
        assertTrue(keys(takeRequests()).containsAll(Arrays.asList("active_user", "visit_game")));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
        // Runs three seconds of main looper time so that work posted for later runs.
        idleFor(3000);
        assertEquals(VIDEO_KEY, gameEvents.get(0).getString("advKey", null));
        assertEquals(Arrays.asList("requestSuccess"), takeSteps());
    }

    @Test
    public void disposeDropsTheAd() throws Exception {
        start();
        idleFor(3000);
        Map<String, ULAdvObjectBase> advObjects = field(ULAdvManager.class, "advObjects");
        // Reads the video object's private field by reflection: set once started, null after
        // dispose.
        assertNotNull(field(advObjects.get(VIDEO_KEY), "vivoVideoAd"));
        NorroViaManager.onDestroy();
        assertNull(field(advObjects.get(VIDEO_KEY), "vivoVideoAd"));
    }
}
