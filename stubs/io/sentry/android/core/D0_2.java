// Stand-in for Sentry Android's shake-to-report owner: records the activities it was shown on.
package io.sentry.android.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class D0_2 {
    public final List<Activity> shownOn = new ArrayList<>();

    public void a(Activity activity) {
        shownOn.add(activity);
    }
}
