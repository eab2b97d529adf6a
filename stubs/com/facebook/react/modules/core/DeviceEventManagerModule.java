// Stand-in for React Native's DeviceEventManagerModule: only the emitter interface JS listens on.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
