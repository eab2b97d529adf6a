package app.dispatch;

/** The store that keeps events until they are sent. */
public interface EventStore {
}
