/*
 * Shows one notice's title, time and HTML body, fetched by the notice id passed from the list
 * screen. onCreate reads the id and binds the views before it sends the request, so the views
 * exist when onJsonSuccess fills them. The body is rendered in a WebView with JavaScript on.
 * NoticeWebViewClient reapplies the same settings after each page load and intercepts link taps.
 * Error and failure callbacks swap the scroll view for the empty text.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {

	private String noticeId;// 通知Id

	private TextView noContentText;
	private ScrollView mainScrollView;

	private WebView bodyWebView;// 正文Web
	private TextView titleView;// 标题
	private TextView timeView;// 时间

	private void requestDetail() {
		Map<String, String> params = new HashMap<String,String>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("noticeId", noticeId);
		params.put("market", App.channelName);
		requestApiWithCode(App.apiHost
				+"/notice/getNoticeDetail", "【通知】获取通知详情", params, 1539);
	}

	private void initViews() {
		noContentText = (TextView) findViewById(R.id.no_content_tv);
		mainScrollView = (ScrollView) findViewById(R.id.notice_main_sv);

		bodyWebView = (WebView) findViewById(R.id.notice_body_wv);
		titleView = (TextView) findViewById(R.id.notice_title_tv);
		timeView = (TextView) findViewById(R.id.notice_time_tv);
	}

	@Override
	protected void onJsonSuccess(JSONObject data, int requestId) {
		super.onJsonSuccess(data, requestId);
		// 消息详情
		JSONObject jsonResult = data.optJSONObject("noticeInfo");
		String title = jsonResult.optString("title");
		titleView.setText(title);
		timeView.setText(jsonResult.optString("addTime"));
		String noticeBody = jsonResult.optString("body");
		// The prepended style caps images at the view width and keeps their aspect ratio; the
		// whole string then goes through HtmlTextUtils.formatHtml.
		noticeBody = "<style>img{max-width:100%;height:auto;}</style>"
				+ noticeBody;
		noticeBody = HtmlTextUtils.formatHtml(noticeBody);
		final WebSettings settings = bodyWebView.getSettings();
		// Form data and password saving are turned off, and three built-in JavaScript interface
		// names are removed, before JavaScript is enabled.
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		bodyWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		bodyWebView.removeJavascriptInterface("accessibilityTraversal");
		bodyWebView.removeJavascriptInterface("accessibility");

		settings.setJavaScriptEnabled(true);// 调用js
		settings.setBlockNetworkImage(false);
		bodyWebView.setWebViewClient(new NoticeWebViewClient());
		bodyWebView.setVerticalScrollBarEnabled(false);
		bodyWebView.setHorizontalScrollBarEnabled(false);
		// Loaded as UTF-8 HTML with a null base URL and no history URL.
		bodyWebView.loadDataWithBaseURL(null, noticeBody, "text/html",
				"utf-8", null);

		// The content is shown right after the load starts, without waiting for the page to
		// finish.
		showContent();
	}

	@Override
	protected void onError2(int requestId) {
		super.onError2(requestId);
		// Both error paths end on the same empty-text view, hiding whatever the scroll view held.
		showNoContent();
	}

	@Override
	protected void onRequestFailed(int requestId) {
		super.onRequestFailed(requestId);
		showNoContent();
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	public void showContent() {
		noContentText.setVisibility(View.GONE);
		mainScrollView.setVisibility(View.VISIBLE);
	}

	public void showNoContent() {
		noContentText.setVisibility(View.VISIBLE);
		mainScrollView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_noticedetail);

		// The extra is read as any type and turned into a string, so the long id that the list
		// screen puts in works here.
		noticeId = getIntent().getExtras().get("noticeId").toString();
		initViews();
		requestDetail();
	}

	/**
	 * 网页代理
	 */
	private class NoticeWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reapplies the settings from onJsonSuccess each time a page finishes loading.
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setSaveFormData(false);
			view.getSettings().setSavePassword(false);
			view.removeJavascriptInterface("searchBoxJavaBridge_");
			view.removeJavascriptInterface("accessibilityTraversal");
			view.removeJavascriptInterface("accessibility");
			super.onPageFinished(view, url);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A navigation URL containing "1" closes this screen and is consumed; this check comes
			// first, and other URLs fall through to the default handling.
			if (url != null && url.contains("1")) {
				finish();
				return true;
			} else if (url != null && url.contains("2")) {
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

}
