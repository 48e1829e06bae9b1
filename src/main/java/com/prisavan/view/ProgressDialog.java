/*
 * A loading dialog whose spinner is a LoadingDrawable that animates while the window has focus.
 * create() builds a new instance, stores it in the static instance field, and sets the layout and
 * a centered, lightly dimmed window. setMessage and onWindowFocusChanged do nothing until create
 * has run at least once.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.utils.LoadingDrawable;
import com.prisavan_health.R;

public class ProgressDialog extends Dialog {
	
	private static ProgressDialog instance;
	private LoadingDrawable loader = null;
	private ImageView imageView = null;
	/**
	 * The constructor replaces this one-element initial value with the theme color.
	 */
	private int[] colors = new int [] {Color.parseColor("#fecc34")};	
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		colors[0]=context.getResources().getColor(R.color.theme_bar_title);
	}
	
	public ProgressDialog setMessage(CharSequence message) {
		// Returns null before any create call; otherwise it returns the latest created instance,
		// which may not be this dialog.
		if (instance == null) {
			return null;
		}
		if (message!=null && message.length() > 0) {
			TextView messageView = (TextView)findViewById(R.id.base_progress_dialog_message);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
			messageView.invalidate();
		}
		return instance;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (instance == null){
			return;
		}
		if (imageView == null) {
			imageView = (ImageView)findViewById(R.id.base_progress_dialog_image);
		}
		// The loader is built once per dialog, on the first focus change, after setContentView has
		// made the image view available.
		if (loader == null) {
			loader = new LoadingDrawable(getContext(), imageView);
			loader.setColors(colors);
			loader.setAlpha(0xFF);
			loader.setRange(0f, 0.6f);
			loader.setScale(1f);
			imageView.setImageDrawable(loader);
		}
		// The animation runs only while the dialog window has focus and stops when focus is lost.
		if (hasFocus) {
			loader.start();
		} else {
			loader.stop();
		}
	}

	public static ProgressDialog create(Context context) {
		try{
			instance = new ProgressDialog(context, R.style.progress_style);
			instance.setCanceledOnTouchOutside(false);
			instance.setContentView(R.layout.base_progress_dailog);
			WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.1f;
			instance.getWindow().setAttributes(lp);
		}catch (Exception e){
			e.printStackTrace();
		}
		return instance;
	}
}
