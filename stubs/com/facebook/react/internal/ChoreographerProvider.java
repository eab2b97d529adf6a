// Stand-in for React Native's ChoreographerProvider.
package com.facebook.react.internal;

public interface ChoreographerProvider {
}
