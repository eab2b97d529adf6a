// Stand-in for React Native Firebase's event emitter: listener counts by event name, the events
// queued until a context can take them, and the contexts it sends through.
package events;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    public final Map<String, Integer> listeners = new HashMap<>();
    public final List<EmittedEvent> queuedEvents = new ArrayList<>();
    public boolean ready;
    public boolean awaitingContext;
    public WeakReference<ReactContext> currentContext = new WeakReference<>(null);
    public WeakReference<ReactContext> overrideContext = new WeakReference<>(null);
    public WeakReference<ReactContext> previousContext = new WeakReference<>(null);

    /** The context to send through; a context is its own. */
    public static ReactContext resolveContext(ReactContext context) {
        return context;
    }

    /** Makes the context current; the one it replaces becomes the previous one. */
    public void attachContext(ReactContext context) {
        if (context != null && context != currentContext.get()) {
            previousContext = currentContext;
            currentContext = new WeakReference<>(context);
        }
    }

    /** Sends the queued events that have a listener through the current context. */
    public void flushQueue() {
        ReactContext context = currentContext.get();
        List<EmittedEvent> pending = new ArrayList<>(queuedEvents);
        queuedEvents.clear();
        for (EmittedEvent event : pending) {
            if (context != null && listeners.containsKey(event.name)) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("rnfb_" + event.name, event.body);
            } else {
                queuedEvents.add(event);
            }
        }
    }
}
