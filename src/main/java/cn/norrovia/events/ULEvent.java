/*
 * Carries untyped data to listeners, which cast it to whatever the event type sends.
 */
package cn.norrovia.events;

public class ULEvent {

    public final Object data;

    public ULEvent(Object data) {
        this.data = data;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
