// Stand-in for React Native's PackagerStatusCallback.
package com.facebook.react.devsupport.interfaces;

public interface PackagerStatusCallback {
    void onPackagerStatusFetched(boolean running);
}
