package com.prisavan.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.prisavan.activities.BaseActivity;

/**
 * Shows an image tapped in an HTML text full screen: the cached file whose path HtmlTagHandler left
 * in {@link HtmlTagHandler#pendingImagePath}. A tap closes it.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The shared path is read once at creation; a missing path or an undecodable file leaves a
        // black screen that still closes on a tap.
        Bitmap bitmap = HtmlTagHandler.pendingImagePath == null ? null
                : BitmapFactory.decodeFile(HtmlTagHandler.pendingImagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
    }
}
