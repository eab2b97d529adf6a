// Stand-in for React Native's feature-flag accessor: b records a flag as read, a tells whether it was.
package com.facebook.react.internal.featureflags;

import java.util.HashSet;
import java.util.Set;

public class ReactNativeFeatureFlagsLocalAccessor {
    private static final Set<String> accessedFlags = new HashSet<>();

    public static synchronized Object a(String flag) {
        return accessedFlags.contains(flag);
    }

    public static synchronized Object b(String flag) {
        return accessedFlags.add(flag);
    }
}
