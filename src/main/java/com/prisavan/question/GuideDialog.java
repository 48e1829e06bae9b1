/*
 * Shows a centred, wrap-content guide dialog in the custom dialog style, which closes when its
 * image is tapped.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prisavan_health.R;

public class GuideDialog extends Dialog {

    private WindowManager.LayoutParams layoutParams;

    public GuideDialog(final Context context) {
        super(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide, null);
        setContentView(view);

        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;//设置宽高
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // Back presses and touches outside are both ignored, so the image click listener below is
        // the dialog's only built-in way to close.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The image id comes from the com.baijiayun R class rather than the app's own R, and
        // dialog_guide must contain a view with that id.
        ImageView image = (ImageView) view.findViewById(com.baijiayun.R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
