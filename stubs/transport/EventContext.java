// Stand-in for the transport library's context: the backend an event goes to, at a priority.
package transport;

import app.transport.TransportPriority;

public final class EventContext {
    public final String backendName;
    public final TransportPriority priority;

    public EventContext(String backendName, TransportPriority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public EventContext withPriority(TransportPriority priority) {
        return new EventContext(backendName, priority);
    }
}
