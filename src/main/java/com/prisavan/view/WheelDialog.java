/*
 * A base for wheel-picker dialogs that holds shared wheel styling and builds TextViews and
 * WheelViews from it. The constructor replaces the default selected and text colors with theme
 * colors and passes them to BaseDialog's color setters. Subclasses call createWheelView and
 * createTextView, which read the protected fields when called, so any change to those fields must
 * happen before the views are created.
 */
package com.prisavan.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan_health.R;

public abstract class WheelDialog extends BaseDialog<View> {


	protected float lineSpaceMultiplier = 2.0f;
	protected int textPadding = -1;
	/**
	 * createTextView passes this to TextView.setTextSize(float), which treats it as sp, so 16
	 * means 16sp.
	 */
	protected int textSize = 16;
	protected Typeface typeface = Typeface.DEFAULT;
	/**
	 * Color of unselected item.
	 */
	protected int unselectedColor = 0xffbbbbbb;
	/**
	 * Color of selected item.
	 */
	protected int selectedColor = 0xff0288ce;
	protected int textColor = 0xff0288ce;
	protected int offset = 3;
	protected boolean cycleDisabled = true;
	protected boolean useWeight = true;
	protected boolean textSizeAutoFit = true;
	protected WheelView.WheelDividerConfig dividerConfig = new WheelView.WheelDividerConfig();

	public WheelDialog(Activity activity) {
		super(activity);
		int button_and_color = ContextCompat.getColor(activity, R.color.theme_home_button_end);
		int button_text_color = ContextCompat.getColor(activity, R.color.theme_home_button_text);
		// The theme color replaces the defaults, so the field initializers for selectedColor and
		// textColor only hold until this point.
		selectedColor = button_and_color;
		textColor = button_and_color;
		setCancelTextColor(button_and_color);
		setConfirmTextColor(button_and_color);
		setTitleTextColor(button_and_color);
		setButtonTextColor(button_text_color);


		if (dividerConfig==null){
			dividerConfig=new WheelView.WheelDividerConfig();
		}
		// The divider uses the button text color, not the selected item color.
		dividerConfig.setColor(button_text_color);
	}


	public void setCycleDisabled(boolean cycleDisabled) {
		this.cycleDisabled = cycleDisabled;
	}

	protected TextView createTextView() {
		TextView textView = new TextView(activity);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(textColor);
		textView.setTextSize(textSize);
		return textView;
	}

	protected WheelView createWheelView() {
		WheelView view = new WheelView(activity);
		view.setLineSpaceMultiplier(lineSpaceMultiplier);
		view.setTextPadding(textPadding);
		view.setTextSize(textSize);
		view.setTypeface(typeface);
		// The unselected color comes first and the selected color second.
		view.setColors(unselectedColor, selectedColor);
		view.setDividerConfig(dividerConfig);
		view.setOffset(offset);
		view.setCycleDisable(cycleDisabled);
		view.setUseWeight(useWeight);
		view.setTextSizeAutoFit(textSizeAutoFit);
		return view;
	}
}
