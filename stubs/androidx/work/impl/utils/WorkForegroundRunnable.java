// Stand-in for WorkManager's WorkForegroundRunnable: keeps the future of the foreground info.
package androidx.work.impl.utils;

import androidx.work.impl.utils.futures.SettableFuture;

public class WorkForegroundRunnable {
    public SettableFuture<?> foregroundInfo;

    public static void a(WorkForegroundRunnable runnable, SettableFuture<?> future) {
        runnable.foregroundInfo = future;
    }
}
