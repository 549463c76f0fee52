package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Load timers on the main looper: a task calls onAdTimeOut after the given seconds unless it is
 * destroyed first; 0 seconds sets no timer.
 */
public class ULAdvTimeOut {

    private final int timeOutSeconds;
    private final ULAdvITimeOut listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> tasks = new HashMap<>();

    public ULAdvTimeOut(int timeOutSeconds, ULAdvITimeOut listener) {
        this.timeOutSeconds = timeOutSeconds;
        this.listener = listener;
    }

    public void createTimeOutTask(final String id) {
        if (timeOutSeconds <= 0) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                tasks.remove(id);
                listener.onAdTimeOut();
            }
        };
        tasks.put(id, task);
        handler.postDelayed(task, timeOutSeconds * 1000L);
    }

    public void destroyTimeOutTask(String id) {
        Runnable task = tasks.remove(id);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
