// Stand-in for React Native's MapBuffer.
package com.facebook.react.common.mapbuffer;

public interface MapBuffer {
    /** One entry of a map buffer. */
    interface Entry {
        int getKey();
    }
}
