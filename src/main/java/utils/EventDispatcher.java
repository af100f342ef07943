package utils;

import de.greenrobot.event.EventBus;

/**
 * The app's one event channel, the default EventBus; post may be called from any thread.
 */
public class EventDispatcher {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
