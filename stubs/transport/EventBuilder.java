// Stand-in for the transport library's event builder.
package transport;

import java.util.HashMap;
import java.util.Map;

public final class EventBuilder {
    private final Event source;
    private final Map<String, String> metadata;

    EventBuilder(Event source) {
        this.source = source;
        this.metadata = new HashMap<>(source.metadata);
    }

    public EventBuilder addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public Event build() {
        return new Event(source.transportName, source.payload, metadata);
    }
}
