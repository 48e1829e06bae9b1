/*
 * Shows a centred, non-cancellable pause dialog with an elapsed-time label and a continue text
 * that closes it. Callers build the dialog and then pass the time string to setUsedTime, which
 * rewrites the label. Back presses and outside touches are turned off, so tapping the continue
 * text is the dialog's only built-in way out.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan_health.R;

public class PauseDialog extends Dialog {

    private WindowManager.LayoutParams layoutParams;

    private String usedTime;

    private TextView timeView;

    public PauseDialog(final Context context) {
        super(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pause, null);
        setContentView(view);

        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;//设置宽高
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView go_on = (TextView) view.findViewById(R.id.text_go_on);
        timeView = (TextView) view.findViewById(R.id.txtTimeon);
        // usedTime has not been given a value yet at this point, so this first text is replaced
        // once setUsedTime runs.
        timeView.setText("已用时：  "+usedTime);

        go_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Stores the string and rewrites the label with a fixed prefix; timeView is assigned in the
     * constructor, so this works at any time after construction.
     */
    public void setUsedTime(String usedTime) {
        this.usedTime = usedTime;
        timeView.setText("已用时  "+usedTime);
    }
}
