package app.dispatch;

import transport.Event;
import transport.EventContext;

/** An event with its row id and the context it was stored under. */
public final class StoredEvent {
    public final long id;
    public final EventContext context;
    public final Event event;

    public StoredEvent(long id, EventContext context, Event event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
