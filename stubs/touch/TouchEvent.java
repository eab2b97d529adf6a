// Stand-in for a touch event that the gesture tracker dispatches.
package touch;

public class TouchEvent {
}
