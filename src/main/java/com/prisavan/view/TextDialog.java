/*
 * A chainable wrapper over a private ButtonDialog subclass that shows an optional title and a
 * message above the confirm and cancel buttons. The constructor inflates the text layout into the
 * ButtonDialog content area and makes the window wrap its content. The setters return this, so
 * calls can be chained before show().
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan_health.R;

public class TextDialog {
    private Context context;

	private TextDialogView dialog;

	public TextDialog(Context context) {
        this.context = context;
		this.dialog = new TextDialogView(context, R.layout.com_textdialog_layout);
		// Both dimensions wrap content, so the window sizes itself to the text and buttons.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
	}

	public static TextDialog create(Context context) {
		return new TextDialog(context);
	}

	public void show() {
		this.dialog.show();
	}
	
	public void dismiss() {
		this.dialog.dismiss();
	}
	
	public TextDialog setMessage(CharSequence message) {
		this.dialog.setMessage(message);
		return this;
	}
	
	/**
	 * 设置标题和内容，为空时隐藏对应视图
	 */
	public TextDialog setTitleAndMessage(String title, CharSequence message , int gravity){
		this.dialog.setTitleAndMessage(title, message , gravity);
		return this;
	}
	
	/**
	 * The confirm button gets the app's confirm string resource as its label.
	 */
	public TextDialog setDefaultConfirmButton(ButtonDialog.ButtonClickCallback callback){
		this.dialog.setConfirmButton(context.getString(R.string.app_confirm), callback);
		return this;
	}
	
	public TextDialog setCancelButton(String title, ButtonDialog.ButtonClickCallback callback) {
		this.dialog.setCancelButton(title, callback);
		return this;
	}
	
	public TextDialog setConfirmButton(String title, ButtonDialog.ButtonClickCallback callback) {
		this.dialog.setConfirmButton(title, callback);
		return this;
	}
	
	/**
	 * ButtonDialog applies this flag inside show, so it takes effect on the next show.
	 */
	public TextDialog setCancelable(boolean cancelable) {
		this.dialog.setCancelable(cancelable);
		return this;
	}
	
	public boolean isShowing() {
		return this.dialog.isShowing();
	}
	
	
	private class TextDialogView extends ButtonDialog {

		private TextView messageView;
		private TextView titleView;
		
		public TextDialogView(Context context, int layoutId) {
			super(context);
			View contentView = getInflater().inflate(layoutId, null);
			messageView = (TextView) contentView.findViewById(R.id.message_tv);
			titleView = (TextView) contentView.findViewById(R.id.title_tv);
			addContentView(contentView, null);
		}

		@Override
		protected void addContentView(View contentView, ViewGroup.LayoutParams params) {
			super.addContentView(contentView, params);
		}

		/**
		 * The text set here is set again by setTitleAndMessage, which also hides the title and
		 * centers both views, so calling setMessage alone drops any title set earlier.
		 */
		public void setMessage(CharSequence message) {
			messageView.setText(message);
			setTitleAndMessage(null, message , Gravity.CENTER);
		}
		
		public void setTitleAndMessage(String title,CharSequence message, int gravity){
			
			// A null or empty title or message hides its view; the gravity is applied to both
			// views either way.
			if(TextUtils.isEmpty(title)){
				titleView.setVisibility(View.GONE);
			}else{
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			titleView.setGravity(gravity);
			messageView.setGravity(gravity);
			if(TextUtils.isEmpty(message)){
				messageView.setVisibility(View.GONE);
			}else{
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
