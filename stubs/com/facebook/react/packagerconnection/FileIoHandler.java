// Stand-in for React Native's packager FileIoHandler: a gives an entry's key.
package com.facebook.react.packagerconnection;

import java.util.Map;

public class FileIoHandler {
    public static Object a(Map.Entry<?, ?> entry) {
        return entry.getKey();
    }
}
