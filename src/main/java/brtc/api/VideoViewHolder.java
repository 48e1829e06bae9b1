/*
 * Wraps one Android View in a public mutable field, so it can be passed around and reassigned by
 * reference.
 */
package brtc.api;

import android.view.View;

public class VideoViewHolder {
    public View view;
}
