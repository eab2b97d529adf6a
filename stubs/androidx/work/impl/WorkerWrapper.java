// Stand-in for WorkManager's WorkerWrapper: keeps the future of the worker's result.
package androidx.work.impl;

import com.google.common.util.concurrent.ListenableFuture;

public class WorkerWrapper {
    public ListenableFuture<?> workerResult;

    public static void a(WorkerWrapper wrapper, ListenableFuture<?> result) {
        wrapper.workerResult = result;
    }
}
