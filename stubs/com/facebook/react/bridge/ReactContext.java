// Stand-in for React Native's ReactContext, without a JS engine: it wraps the application, keeps
// the current activity and the activity-event listeners, and records every event sent to JS
// through RCTDeviceEventEmitter, in order.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** One event sent to JS. */
    public static final class EmittedEvent {
        public final String name;
        public final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<EmittedEvent> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
        (name, data) -> emittedEvents.add(new EmittedEvent(name, data));
    private volatile Activity currentActivity;
    private volatile boolean active = true;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public boolean hasActiveReactInstance() {
        return active;
    }

    public boolean hasActiveCatalystInstance() {
        return active;
    }

    /** Ends the JS instance: later events are not delivered. */
    public void destroy() {
        active = false;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        if (moduleInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            // Hands back a recorder, unlike React Native, whose emitter sends each event on to JS.
            return moduleInterface.cast(emitter);
        }
        // Other interfaces throw here; React Native gives a proxy for any registered JS module.
        throw new IllegalArgumentException("No JS module " + moduleInterface.getName());
    }

    public List<EmittedEvent> getEmittedEvents() {
        synchronized (emittedEvents) {
            return new ArrayList<>(emittedEvents);
        }
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.remove(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
