// Stand-in for WorkManager's ConstraintTrackingWorker: keeps the future of its delegate's result.
package androidx.work.impl.workers;

import com.google.common.util.concurrent.ListenableFuture;

public class ConstraintTrackingWorker {
    public ListenableFuture<?> delegateResult;

    public static void c(ConstraintTrackingWorker worker, ListenableFuture<?> result) {
        worker.delegateResult = result;
    }
}
