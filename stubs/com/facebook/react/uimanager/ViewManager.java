// Stand-in for React Native's ViewManager; this app's packages register none.
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
