/*
 * Reports two gesture flags in one call: whether the gesture ended and whether it is dragging
 * downward.
 */
package app.common;

public interface FlagCallback {
    void onFlagsChanged(boolean gestureEnded, boolean draggingDown);
}
