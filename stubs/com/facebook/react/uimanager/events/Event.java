// Stand-in for React Native's UI event.
package com.facebook.react.uimanager.events;

public class Event<T> {
}
