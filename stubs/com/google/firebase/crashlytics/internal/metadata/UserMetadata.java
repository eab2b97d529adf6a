// Stand-in for Crashlytics' UserMetadata: keeps the rollout entries it was given.
package com.google.firebase.crashlytics.internal.metadata;

import java.util.List;

public class UserMetadata {
    public List<String> rollouts;

    public static void b(UserMetadata metadata, List<String> rollouts) {
        metadata.rollouts = rollouts;
    }
}
