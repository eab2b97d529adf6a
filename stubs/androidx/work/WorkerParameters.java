// Stand-in for androidx.work's WorkerParameters: what the host hands each worker it creates.
package androidx.work;

public final class WorkerParameters {
    public final String uniqueName;

    public WorkerParameters(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
