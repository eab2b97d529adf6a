// Stand-in for the gesture tracker: the long press it has pending and the gestures it dispatched.
package gestures;

import java.util.ArrayList;
import java.util.List;

import touch.TouchEvent;

public class GestureTracker {
    public Runnable pendingLongPress;
    public boolean longPressHandled;
    public final List<GestureType> dispatched = new ArrayList<>();

    public void dispatch(GestureType type, TouchEvent event) {
        dispatched.add(type);
    }
}
