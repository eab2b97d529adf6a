// Stand-in for React Native's BridgelessAtomicRef: only its value provider is used.
package com.facebook.react.runtime;

public class BridgelessAtomicRef {
    public interface Provider {
        Object get();
    }
}
