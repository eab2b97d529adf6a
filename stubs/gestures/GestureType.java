// Stand-in for the gesture kinds a tracker dispatches.
package gestures;

public enum GestureType {
    Tap,
    LongPress
}
