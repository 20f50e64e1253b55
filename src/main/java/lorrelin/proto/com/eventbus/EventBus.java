package lorrelin.proto.com.eventbus;

import com.squareup.otto.Bus;

/**
 * The app's single otto bus. Every post comes from the main thread (click handlers and HTTP
 * callbacks delivered there), so the bus keeps otto's default main-thread enforcement.
 */
public class EventBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
