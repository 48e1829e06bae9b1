/*
 * Constructor accepts a Context but stores nothing; the class has no state.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

public class SdkContextHolder {
    public SdkContextHolder(Context context) {
    }
}
