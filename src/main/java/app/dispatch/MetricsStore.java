package app.dispatch;

/** The store that counts dropped events. */
public interface MetricsStore {
}
