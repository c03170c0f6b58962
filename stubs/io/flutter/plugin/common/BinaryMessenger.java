// Stand-in for the Flutter engine's embedding API (not the engine). There is no codec: it only
// keeps each channel's handler by name, and the host hands that handler Java values directly.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    /** A null handler removes the channel's handler. */
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getHandler(String channel) {
        return (T) handlers.get(channel);
    }
}
