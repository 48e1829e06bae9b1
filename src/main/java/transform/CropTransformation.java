package transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/** Crops the image to fill the view (centre crop); taken before other transformations. */
public class CropTransformation extends CenterCrop {

    public CropTransformation(Context context) {
    }
}
