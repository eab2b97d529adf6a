// Stand-in for the transport library's event: a payload under a transport name, with metadata.
package transport;

import java.util.Map;

public final class Event {
    public final String transportName;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public Event(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.metadata = metadata;
    }

    public EventBuilder toBuilder() {
        return new EventBuilder(this);
    }
}
