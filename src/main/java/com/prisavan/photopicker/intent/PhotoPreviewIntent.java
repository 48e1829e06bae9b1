/*
 * Builds the launch intent for PhotoPreviewActivity: each setter stores one extra under the
 * activity's own key, either the list of photo paths or the index of the photo shown first.
 */
package com.prisavan.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.prisavan.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/** Intent that opens PhotoPreviewActivity on the given photos; it returns "preview_result". */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int position) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, position);
    }

    /**
     * Same as setCurrentItem; both names write the same extra.
     */
    public void setCurrentPosition(int position) {
        setCurrentItem(position);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }

    /**
     * Same as setPhotoPaths.
     */
    public void setPaths(ArrayList<String> paths) {
        setPhotoPaths(paths);
    }
}
