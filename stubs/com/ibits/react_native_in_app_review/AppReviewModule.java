// Stand-in for the in-app review module: keeps the outcome of the last review flow.
package com.ibits.react_native_in_app_review;

import com.google.android.gms.tasks.Task;

import io.sentry.internal.debugmeta.c_2;

public class AppReviewModule {
    public Task<?> lastFlow;

    public static void b(AppReviewModule module, c_2 request, Task<?> task) {
        module.lastFlow = task;
    }
}
