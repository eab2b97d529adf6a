package app.dispatch;

/** A step run against the event store's open database. */
public interface StoreFunction {
    Object apply(Object argument);
}
