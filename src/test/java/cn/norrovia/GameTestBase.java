package cn.norrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkhttpUtils;

import com.eclipsesource.json.JsonObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game: a Robolectric activity, the statistics server on the config's port, and what
 * the game is told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected static final String VIDEO_KEY = "ULAdvVivoVideo_vivo_video_1";

    protected final MockWebServer server = new MockWebServer();
    protected final List<JsonObject> gameEvents = new ArrayList<>();
    protected final List<String> failEvents = new ArrayList<>();
    protected Activity activity;

    @Before
    public void setUpGame() throws Exception {
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setBody("ok"));
        server.start(InetAddress.getByName("127.0.0.1"), 18181);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listenAsGame();
    }

    private void listenAsGame() throws Exception {
        // The dispatcher is static: listeners of an earlier start are dropped, as a new process would.
        ((Map<?, ?>) field(ULEventDispatcher.getInstance(), "listeners")).clear();
        ULEventDispatcher.getInstance().addEventListener(ULAdvManager.EVENT_ADV_CALLBACK, 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                gameEvents.add((JsonObject) event.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowVivoAdvCallBack", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                failEvents.add((String) event.data);
            }
        });
    }

    @After
    public void tearDownGame() throws Exception {
        NorroViaManager.onDestroy();
        server.shutdown();
    }

    protected void start() {
        NorroViaManager.onCreate(activity);
    }

    protected void relaunch() throws Exception {
        NorroViaManager.onDestroy();
        listenAsGame();
        start();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The steps the game was told, in order, then forgotten. */
    protected List<String> takeSteps() {
        List<String> steps = new ArrayList<>();
        for (JsonObject event : gameEvents) {
            steps.add(event.getString("step", ""));
        }
        gameEvents.clear();
        return steps;
    }

    /** The requests the statistics server received, once every request sent so far is answered. */
    protected List<HttpUrl> takeRequests() throws Exception {
        okhttp3.Dispatcher calls = ((OkHttpClient) field(ULOkhttpUtils.class, "client")).dispatcher();
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            Thread.sleep(10);
        }
        List<HttpUrl> requests = new ArrayList<>();
        RecordedRequest request;
        while ((request = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
            requests.add(request.getRequestUrl());
        }
        return requests;
    }

    /** The event ids (k) of the requests, sorted, since they are sent in parallel. */
    protected static List<String> keys(List<HttpUrl> requests) {
        List<String> keys = new ArrayList<>();
        for (HttpUrl request : requests) {
            keys.add(request.queryParameter("k"));
        }
        keys.sort(null);
        return keys;
    }

    /** A parameter of the request with that event id. */
    protected static String param(List<HttpUrl> requests, String k, String name) {
        for (HttpUrl request : requests) {
            if (k.equals(request.queryParameter("k"))) {
                return request.queryParameter(name);
            }
        }
        return null;
    }

    /** A field of an object or of its superclasses, or a static field when the object is a class. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) throws Exception {
        for (Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
