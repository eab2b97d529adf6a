// Stand-in for a React Native Firebase event: its name and body.
package events;

public class EmittedEvent {
    public final String name;
    public final Object body;

    public EmittedEvent(String name, Object body) {
        this.name = name;
        this.body = body;
    }
}
