// Stand-in for the transport library's uploader: the stores it works on.
package upload;

public final class Holder {
    public final Object metricsStore;
    public final Object eventStore;

    public Holder(Object metricsStore, Object eventStore) {
        this.metricsStore = metricsStore;
        this.eventStore = eventStore;
    }
}
