// Stand-in for React Native's host, without a JS engine: it wraps the application in a
// ReactApplicationContext, creates every package's native modules at once, as the bridge would on
// first use, and hands activity lifecycle and results on to the context.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
    private final ReactApplicationContext reactContext;
    private final List<NativeModule> modules = new ArrayList<>();

    public ReactHost(Context application, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(modules);
    }

    /** The module JS would reach under this name, or null. */
    public NativeModule getNativeModule(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }

    public void onHostResume(Activity activity) {
        reactContext.setCurrentActivity(activity);
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) reactContext.setCurrentActivity(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    /** Hands a value of the host's callbacks on. */
    public static Object a(boolean value) {
        return value;
    }

    /** Copies a map of the host's callbacks. */
    public static Object b(Map<?, ?> map) {
        return new HashMap<>(map);
    }
}
