/*
 * Turns raw sensor rotation degrees into one of four orientations and reports only the changes.
 * onOrientationChanged maps the degrees to an orientation with fromDegrees, and when the result
 * differs from the stored one it maps it to a screen orientation constant and calls the callback.
 * start and stop switch sensor listening on and off, and no callbacks arrive while it is off.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Follows how the user holds the device (sensor) and tells the player when it turns to another
 * of the four orientations, with the screen orientation to request for it.
 */
public class OrientationHelper extends OrientationEventListener {

    public enum Orientation {
        PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
    }

    public interface OrientationCallback {
        void onOrientationChanged(int requestedOrientation, Orientation orientation);
    }

    private final OrientationCallback callback;
    /**
     * Null until the first known reading, so that reading is always reported.
     */
    private Orientation current;

    public OrientationHelper(Context context, OrientationCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void start() {
        enable();
    }

    public void stop() {
        disable();
    }

    /** The orientation for a device rotation in degrees (clockwise), or null when unknown. */
    static Orientation fromDegrees(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return null;
        }
        // Each quadrant spans 90 degrees centred on 0, 90, 180 and 270. Examples: 350 gives
        // PORTRAIT, 90 gives REVERSE_LANDSCAPE, 200 gives REVERSE_PORTRAIT and 270 gives
        // LANDSCAPE. A device turned 90 degrees clockwise therefore needs the reverse landscape
        // screen.
        int d = degrees % 360;
        if (d < 45 || d >= 315) {
            return Orientation.PORTRAIT;
        } else if (d < 135) {
            return Orientation.REVERSE_LANDSCAPE;
        } else if (d < 225) {
            return Orientation.REVERSE_PORTRAIT;
        }
        return Orientation.LANDSCAPE;
    }

    static int requestedOrientation(Orientation orientation) {
        switch (orientation) {
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case REVERSE_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case REVERSE_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                // PORTRAIT falls to the default branch.
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public void onOrientationChanged(int degrees) {
        Orientation orientation = fromDegrees(degrees);
        // Readings that stay inside the current quadrant, and unknown readings, produce no
        // callback.
        if (orientation != null && orientation != current) {
            current = orientation;
            callback.onOrientationChanged(requestedOrientation(orientation), orientation);
        }
    }
}
