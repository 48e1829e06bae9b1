/*
 * Builds a bottom dialog whose body is a vertical stack: a button bar with cancel, title and
 * confirm, an optional divider line, the subclass's content view stretched to fill the remaining
 * height, and an optional custom view at the bottom. Subclasses supply the body through initDialog
 * and the confirm action through onConfirm, while onCancel is an optional hook. The appearance
 * fields are read only when createContent and createButtonBar run, so a setter that only stores
 * its value must be called before the content is built. Both buttons call onClose before their
 * hook.
 */
package com.prisavan.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.utils.DisplayUtils;

public abstract class BaseDialog<V extends View> extends BottomDialog<View> {
    /**
     * Empty by default, so the cancel button needs no override; it runs after onClose.
     */
    protected void onCancel() {
    }
    /**
     * Called from the confirm button's click listener right after onClose.
     */
    protected abstract void onConfirm();
    
    /**
     * Built by initDialog on the first createContent and kept, so later builds reuse the same
     * instance.
     */
    protected View contentView;
    protected View customView;
    protected View buttonBar;

    protected TextView cancelView;
    protected TextView confirmView;
    /**
     * Once the bar exists, this sets one plain color on the view, which replaces the pressed-state
     * list made in createButtonBar; before that, the value is stored and becomes the normal color
     * of that list.
     */
    public void setCancelTextColor(int color){
        if(cancelView != null){
            cancelView.setTextColor(color);
        }else{
            this.cancelTextColor = color;
        }
    }
    /**
     * Only stored, so it has no effect on a title view that already exists or on one a subclass
     * supplied.
     */
    public void setTitleTextColor(int color){
        this.titleTextColor = color;
    }
    /**
     * Only stored. It is read when the bar is built, where it becomes each button's pressed color
     * (ColorStates.pressed, with the button's own color as the normal one).
     */
    public void setButtonTextColor(int color){
        this.buttonTextColor = color;
    }
    public void setConfirmTextColor(int color){
        if(confirmView != null){
            confirmView.setTextColor(color);
        }else{
            this.confirmTextColor = color;
        }
    }
    protected View titleView;
    protected boolean showDivider = true;
    protected int dividerColor = 0xFF33B5E5;

    public void setDividerColor(int dividerColor){
        this.dividerColor = dividerColor;
    }
    protected int dividerHeight = 1;
    protected int barBackgroundColor = Color.WHITE;
    /**
     * Bar height and button padding are in dp and are converted when the bar is built.
     */
    protected int barHeight = 40;
    protected int buttonPadding = 15;
    protected int contentPaddingHorizontal = 0;
    protected int contentPaddingVertical = 0;
    protected boolean cancelVisible = true;
    protected CharSequence cancelText = "";
    protected CharSequence confirmText = "";
    protected CharSequence titleText = "";
    protected int cancelTextColor = 0xFF33B5E5;
    protected int confirmTextColor = 0xFF33B5E5;
    protected int titleTextColor = Color.BLACK;
    protected int buttonTextColor = 0xFF0288CE;

    /**
     * Zero keeps the TextView's default size; any other value goes to setTextSize, which reads it
     * as sp.
     */
    protected int cancelTextSize = 0;
    protected int confirmTextSize = 0;
    protected int titleTextSize = 0;

    /**
     * Background of the whole stack, separate from barBackgroundColor, which paints only the
     * button bar.
     */
    protected int barBackgroundColorFull = Color.WHITE;

    /**
     * The default button labels come from the platform's cancel and OK strings, so they follow the
     * device locale.
     */
    public BaseDialog(Activity activity) {
        super(activity);
        cancelText = activity.getString(android.R.string.cancel);
        confirmText = activity.getString(android.R.string.ok);
    }

    protected View getCustomView() {
        if (customView != null) {
            return customView;
        }
        return null;
    }

    /**
     * If a subclass sets buttonBar, it is returned unchanged; cancelView and confirmView then stay
     * null, so the color setters only store values. Otherwise each call builds a new
     * RelativeLayout and replaces both button views.
     */
    protected View createButtonBar() {
        if (buttonBar != null) {
            return buttonBar;
        }

        RelativeLayout layout = new RelativeLayout(activity);
        int height = barHeight;
        height = DisplayUtils.dpToPx(activity, height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(barBackgroundColor);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        cancelView = new TextView(activity);
        // Hidden with GONE rather than left out, so the title stays centered on the parent either
        // way.
        cancelView.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cancelView.setLayoutParams(buttonParams);
        cancelView.setBackgroundColor(Color.TRANSPARENT);
        cancelView.setGravity(Gravity.CENTER);

        int padding = buttonPadding;
        padding = DisplayUtils.dpToPx(activity, padding);
        cancelView.setPadding(padding, 0, padding, 0);

        // Empty text leaves the TextView blank instead of being set.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        // The normal color is the cancel color, and the pressed color is the shared button color.
        cancelView.setTextColor(ColorStates.pressed(cancelTextColor, buttonTextColor));
        if (cancelTextSize != 0) {
            cancelView.setTextSize(cancelTextSize);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
                onCancel();
            }
        });
        layout.addView(cancelView);

        // A title view supplied by a subclass is used as is and must not already have a parent,
        // because it is added directly without being detached.
        if (titleView == null) {
            TextView tv = new TextView(activity);
            RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Side margins equal the button padding, which keeps the title spaced from the
            // buttons.
            pa.leftMargin = padding;
            pa.rightMargin = padding;
            pa.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            pa.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            tv.setLayoutParams(pa);
            tv.setGravity(Gravity.CENTER);
            if (!TextUtils.isEmpty(titleText)) {
                tv.setText(titleText);
            }
            tv.setTextColor(titleTextColor);
            if (titleTextSize != 0) {
                tv.setTextSize(titleTextSize);
            }
            titleView = tv;
        }
        layout.addView(titleView);

        confirmView = new TextView(activity);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        confirmView.setLayoutParams(params2);
        confirmView.setBackgroundColor(Color.TRANSPARENT);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        confirmView.setTextColor(ColorStates.pressed(confirmTextColor, buttonTextColor));
        if (confirmTextSize != 0) {
            confirmView.setTextSize(confirmTextSize);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
                onConfirm();
            }
        });
        layout.addView(confirmView);

        return layout;
    }

    @Override
    final protected View createContent() {
        LinearLayout layout1 = new LinearLayout(activity);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout1.setBackgroundColor(barBackgroundColorFull);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER);
        layout1.setPadding(0, 0, 0, 0);
        layout1.setClipToPadding(false);

        // The bar is added first, so it sits at the top of the stack.
        View buttonBar = createButtonBar();
        if (buttonBar != null) {
            layout1.addView(buttonBar);
        }

        if (showDivider) {
            View divider = new View(activity);
            // dividerHeight is used as given in pixels, without the dp-to-px conversion
            // (DisplayUtils.dpToPx) that is applied to the bar height and padding.
            LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
            divider.setLayoutParams(prams);
            divider.setBackgroundColor(dividerColor);
            layout1.addView(divider);
        }

        // Created lazily on the first build only. A later build reuses this view, which is why it
        // is detached from any old parent before being added again.
        if(contentView == null) {
            contentView = initDialog();
        }

        // Only positive paddings are converted. Zero or negative values give 0 px, and each value
        // is applied to both sides of its axis.
        int horizontalPadding = 0;
        if(contentPaddingHorizontal > 0) {
            horizontalPadding = DisplayUtils.dpToPx(activity, contentPaddingHorizontal);
        }

        int verticalPadding = 0;
        if(contentPaddingVertical > 0) {
            verticalPadding = DisplayUtils.dpToPx(activity, contentPaddingVertical);
        }

        contentView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        ViewGroup group = (ViewGroup) contentView.getParent();
        if(group != null){
            group.removeView(contentView);
        }
        // Height 0 with weight 1 makes the content take all the height left after the bar, the
        // divider and the custom view.
        layout1.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        View customView = getCustomView();
        if(customView != null) {
            layout1.addView(customView);
        }
        return layout1;
    }

    /**
     * Called at most once per dialog instance; the result is cached in contentView.
     */
    protected abstract V initDialog();

}
