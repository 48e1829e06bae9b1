/*
 * Shows a bottom popup with two buttons that share a webpage, or a local image, through the WeChat
 * Open SDK: one sends to a chat and one to the timeline. bindShareActions or share must be called
 * before the buttons do anything, since the listeners are set only there. shareWebpage checks that
 * the client is installed, builds the message, sends it through BaseActivity.wxApi and closes the
 * popup. Every close resets the host window's alpha to 1.0.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.activities.BaseActivity;
import com.prisavan.ShareConfig;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareDialog extends PopupWindow {

	private View popupView;
	private Activity activity;
	private TextView wxFriendButton, wxCircleButton;

	@SuppressLint("ClickableViewAccessibility")
	public ShareDialog(Context context) {
		super(context);
		popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_exo_simplification_share, null);
		// The context must be an Activity; shareWebpage also needs it to be a BaseActivity to show
		// its message.
		this.activity = (Activity) context;
		initViews();
	}

	private void initViews() {

		setContentView(popupView);

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.share_popupwindow_anim);

		wxFriendButton = popupView.findViewById(R.id.share_WXFriend);
		wxCircleButton = popupView.findViewById(R.id.share_WXFriendCircle);

		// Resets window dimming to fully opaque whenever the popup closes, by any route.
		setOnDismissListener(() -> {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = 1.0f;
			activity.getWindow().setAttributes(lp);
		});
	}

	private boolean isWxInstalled() {
		// A new API object is created and registered on every check, while the send itself uses
		// the shared BaseActivity.wxApi.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, null);
		wxApi.registerApp(ShareConfig.shareUrl);
		return wxApi.isWXAppInstalled();
	}

	public void showAtViewId(int bottomId) {
		try {
			showAtLocation((View) activity.findViewById(bottomId), Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareWebpage(int flag, String webpageUrl, String title, String description, int resource, Bitmap thumb) {
		if (!isWxInstalled()) {
			((BaseActivity) activity).showMessageDialog("安装微信客户端方可分享");
			return;
		}
		WXMediaMessage msg;
		// When both title and description are empty, webpageUrl is read as a local file path, and
		// an image is shared instead of a link.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
			msg = new WXMediaMessage();
			attachImageFromPath(msg, webpageUrl);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			msg = new WXMediaMessage(webpage);
			// Thumbnail choice: with neither given, the app icon is used; a given thumb wins over
			// a resource id; a resource id alone has that resource decoded.
			if (resource == 0 && thumb == null) {
				Bitmap temp1 = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.applog);
				msg.setThumbImage(temp1);
				temp1.recycle();
			} else {
				// The given thumb is not recycled here, so callers may keep drawing it after a share.
				if (thumb != null) {
					msg.setThumbImage(thumb);
				} else {
					Bitmap temp1 = BitmapFactory.decodeResource(activity.getResources(), resource);
					msg.setThumbImage(temp1);
					temp1.recycle();
				}
			}
		}

		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 sends to a chat; any other flag goes to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		BaseActivity.wxApi.sendReq(req);
		dismiss();
	}

	private void attachImageFromPath(WXMediaMessage msg, String path) {
		Bitmap image = null;
		try {
			image = BitmapFactory.decodeStream(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing or undecodable file leaves the message without a media object.
		if (image == null) {
			return;
		}
		msg.mediaObject = new WXImageObject(image);
		// The thumbnail is a 150 × 150 copy, scaled regardless of the image's aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 150, 150, true);
		msg.setThumbImage(thumbBmp);
		image.recycle();
	}

	public void bindShareActions(String webpageUrl, String title, String description, int resource, Bitmap thumb) {
		// The chat button passes flag 0 and the timeline button passes flag 1.
		wxFriendButton.setOnClickListener(v -> shareWebpage(0, webpageUrl, title, "优学微课堂，让你少走弯路", resource, thumb));
		wxCircleButton.setOnClickListener(v -> shareWebpage(1, webpageUrl, title, "邀请你用优学网app-百万用户都在使用", resource, thumb));
	}

	public void share(String webpageUrl, String title, String description, Bitmap thumb) {
		// Passes resource 0, so without a thumb the app icon is used.
		bindShareActions(webpageUrl, title, description, 0, thumb);
	}
}
