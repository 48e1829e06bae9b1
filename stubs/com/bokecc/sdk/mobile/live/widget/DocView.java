// Stand-in for the CC live SDK's DocView: the view that shows the teacher's slides. No slides reach it here; it shows an
// empty page.
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.widget.ImageView;

public class DocView extends ImageView {
    public enum ScaleType {
        FIT_XY, CENTER_INSIDE
    }

    private boolean scrollable = true;

    public DocView(Context context) {
        super(context);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setDocScaleType(ScaleType type) {
        setScaleType(type == ScaleType.FIT_XY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_INSIDE);
    }
}
