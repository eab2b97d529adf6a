// Stand-in for androidx.work's PeriodicWorkRequest: which worker runs, and how often.
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {
    public final Class<? extends ListenableWorker> workerClass;
    public final long repeatIntervalMillis;

    private PeriodicWorkRequest(Class<? extends ListenableWorker> workerClass, long repeatIntervalMillis) {
        this.workerClass = workerClass;
        this.repeatIntervalMillis = repeatIntervalMillis;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long repeatIntervalMillis;

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            // Kept as given: 5 minutes stays 300000 ms, where WorkManager raises it to 15 minutes.
            this.repeatIntervalMillis = unit.toMillis(repeatInterval);
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(workerClass, repeatIntervalMillis);
        }
    }
}
