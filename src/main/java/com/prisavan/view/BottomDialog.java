/*
 * Shows a platform Dialog pinned to the bottom of the screen, with its content built lazily by a
 * subclass. The constructor reads the screen width and configures both the dialog and its
 * FrameLayout container. The first show() runs onBeforeShow, createContent, setContent and
 * onContentAttached in that order. Later calls only re-show the same content. A back-key press and
 * a dismissal both route to onClose, which by default dismisses the dialog.
 */
package com.prisavan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.prisavan.utils.ScreenUtil;
import com.prisavan_health.R;

public abstract class BottomDialog<V extends View> implements DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
	private Dialog dialog;

	private FrameLayout container;

	/**
	 * Set at the end of the first show so that createContent runs once per instance; every later
	 * show reuses that content.
	 */
	private boolean initialized = false;

	protected int screenWidth;

	protected Activity activity;

	public BottomDialog(Activity activity) {
		this.activity = activity;
		DisplayMetrics dm = ScreenUtil.getDisplayMetrics(activity);
		screenWidth = dm.widthPixels;
		initDialog();
	}

	/**
	 * requestFeature has to come before setContentView, because the platform rejects feature
	 * requests once content is set. If there is no window, all window setup is skipped.
	 */
	private void initDialog() {
		container = new FrameLayout(activity);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		dialog = new Dialog(activity,R.style.dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setContentView(container);
		}

		// The default width is the full screen width in pixels, so the sheet spans the screen
		// while its height wraps the content.
		setSize(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setContent(View view) {
		// Clearing first keeps at most one child in the container, so a repeated call replaces the
		// content instead of stacking it.
		container.removeAllViews();
		container.addView(view);
	}

	protected final void dismiss() {
		dialog.dismiss();
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	protected abstract V createContent();

	/**
	 * onKey ignores this return value and itself returns false, so the dialog's own back handling
	 * still runs after onClose.
	 */
	public boolean onBackPressed() {
		onClose();
		return false;
	}

	/**
	 * call it to show dialog
	 */
	public final void show() {
		if (initialized) {
			dialog.show();
			onShown();
			return;
		}

		onBeforeShow();
		V view = createContent();
		setContent(view);
		onContentAttached(view);
		initialized = true;
		dialog.show();
		onShown();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		onClose();
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one back press triggers onBackPressed once and not again
		// on key release.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					onBackPressed();
					break;
			}
		}
		return false;
	}

	public void setCanceledOnTouchOutside(boolean state) {
		dialog.setCanceledOnTouchOutside(state);
	}

	/**
	 * A zero in either argument falls back to a default: screen width for width, WRAP_CONTENT for
	 * height. MATCH_PARENT width also becomes the pixel screen width. For example, setWidth(0)
	 * calls setSize(0, 0), which gives width = screenWidth and height = WRAP_CONTENT.
	 */
	public void setSize(int width, int height) {
		int screenWidth = this.screenWidth;

		if (width == 0 && height == 0) {
			width = screenWidth;
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (width == 0) {
			width = screenWidth;
		} else if (height == 0) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}


		if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
			width = screenWidth;
		}

		ViewGroup.LayoutParams lp = container.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		container.setLayoutParams(lp);
	}

	public void setWidth(int width) {
		setSize(width, 0);
	}

	public void onClose() {
		dismiss();
	}

	protected void onBeforeShow() {
	}

	protected void onShown() {
	}

	protected void onContentAttached(V contentView) {
	}
}
