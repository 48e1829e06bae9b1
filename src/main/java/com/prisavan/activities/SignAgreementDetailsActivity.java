/*
 * Shows the HTML text of one signed agreement in a WebView. onCreate reads the "Agreementid"
 * extra; if it is missing, it shows a message and closes. Otherwise it requests the agreement with
 * request code 65541. onSuccess2 keeps the content only when errcode is 0, then posts message 1,
 * and onHandlerMessage loads the stored content into the WebView.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisavan.App;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *      已签协议详情页面
 */
public class SignAgreementDetailsActivity extends BaseActivity{
	private WebView webView;	// 协议内容
	private String agreementId;
	/**
	 * Stays null when the reply's errcode is not 0.
	 */
	private String agreementContent;	// 返回的 协议内容

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signed_agreement_details_activity);
		initViews();
		agreementId = getIntent().getStringExtra("Agreementid");
		// The extra key is "Agreementid" with that capitalisation; without it no request is made.
		if (agreementId == null) {
			showMessageDialog("agreementId不能为空");
			finish();
			return;
		}
		requestSignedAgreement();
	}


	/**
	 * 初始化view
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.agreement_webview);
	}

	/**
	 * 请求已签协议内容
	 */
	private void requestSignedAgreement() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sessionid", App.loadAccount(activityContext).getSessionid());
		param.put("uid", App.loadAccount(activityContext).getUid());
		param.put("agreementid", agreementId);

		requestApiWithCode(App.apiHost + "/setting/findSignedAgreement",
				"【我的协议】获取已签协议", param, 65541);
	}


	@Override
	protected void onHandlerMessage(Message msg) {
		// Message 1 is posted after every 65541 reply, whether or not content was stored.
		if (msg.what == 1) {
			WebSettings settings = webView.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			// Loads the agreement as inline UTF-8 HTML with no base URL.
			webView.loadDataWithBaseURL(null, agreementContent, "text/html", "UTF-8", null);
		}
	}

	@Override
	protected void onSuccess2(final String response, int reqId) throws Exception {
		super.onSuccess2(response, reqId);
		switch (reqId) {
			case 65541:
				JSONObject json = new JSONObject(response);
				// optInt returns 0 when errcode is absent, so a reply without errcode is treated
				// as success.
				if (json.optInt("errcode") == 0) {
					agreementContent = json.getString("content");
				}
				uiHandler.obtainMessage(1).sendToTarget();
				break;
		}
	}
}
