package cn.norrovia.events;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each event to the listeners of its type at once, on the caller's thread, higher priority
 * first.
 */
public class ULEventDispatcher {

    private static final ULEventDispatcher instance = new ULEventDispatcher();

    private final Map<String, List<Map.Entry<Integer, ULEvent.EventCallBack>>> listeners = new HashMap<>();

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Map.Entry<Integer, ULEvent.EventCallBack>> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        int index = 0;
        while (index < list.size() && list.get(index).getKey() >= priority) {
            index++;
        }
        list.add(index, new AbstractMap.SimpleEntry<>(priority, callBack));
    }

    public void dispatchEventWith(String type, Object data) {
        // A copy, so that a listener may add listeners while the event goes round.
        List<Map.Entry<Integer, ULEvent.EventCallBack>> list = new ArrayList<>(listeners.getOrDefault(type, new ArrayList<>()));
        ULEvent event = new ULEvent(data);
        for (Map.Entry<Integer, ULEvent.EventCallBack> listener : list) {
            listener.getValue().callEvent(event);
        }
    }
}
