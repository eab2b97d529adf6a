// Stand-in for androidx.work's WorkManager: it keeps the unique periodic work enqueued under each
// name; running it on the device's schedule is the host's part and isn't rebuilt.
package androidx.work;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static WorkManager instance;
    private final Map<String, PeriodicWorkRequest> uniqueWork = new HashMap<>();

    private WorkManager() {
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) instance = new WorkManager();
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName,
                                                       ExistingPeriodicWorkPolicy policy,
                                                       PeriodicWorkRequest request) {
        if (policy == ExistingPeriodicWorkPolicy.KEEP && uniqueWork.containsKey(uniqueWorkName)) return;
        uniqueWork.put(uniqueWorkName, request);
    }

    /** The request enqueued under this name, or null. */
    public synchronized PeriodicWorkRequest getUniqueWork(String uniqueWorkName) {
        return uniqueWork.get(uniqueWorkName);
    }
}
