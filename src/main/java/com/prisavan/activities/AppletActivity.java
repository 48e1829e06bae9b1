/*
 * Opens a mini-program share path from the "path" extra and shows it either as a web article or as
 * a background image with a QR code. initViews chooses the mode from substrings of path. A
 * wxPublic path loads an article, either by id through request 1579060 or directly from its url=
 * parameter. An appletArticle path requests saler info with 1579059. onJsonSuccess stores the
 * returned URLs and posts the same code to uiHandler, and onHandlerMessage then loads the article
 * or lays out the images. Request codes therefore double as handler message codes.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.utils.ScreenUtil;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.UrlParamUtils;
import com.prisavan_health.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AppletActivity extends BaseActivity {
	private String path;
	/**
	 * Screen width in pixels, used to size and place the QR image.
	 */
	private int width;
	
	private String bgUrl, articleUrl, qrUrl, recordId, articleId;
	private NetworkImageView ewm_img, bg_img;
	private View bg_layout;
	private WebView webView;
	
	// 1579059: 获取小程序销售信息
	private void requestSalerInfo() {
		HashMap<String, String> loingMap = new HashMap<String, String>();
		// Without a recordId, the current account's uid and sessionid identify the saler; with
		// one, only recordId is sent.
		if (TextUtils.isEmpty(recordId)){
			loingMap.put("uid", App.loadAccount(activityContext).getUid());
			loingMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
		}else{
			loingMap.put("recordId", recordId);
		}
		requestApiWithCode(App.apiHost + "/mini-program/getWxminiSalerInfo", "获取小程序销售信息", loingMap, 1579059);
	}
	
	// 1579060: 获取小程序文章跳转路径
	private void requestArticleUrl() {
		HashMap<String, String> loingMap = new HashMap<String, String>();
		loingMap.put("id", articleId);
		requestApiWithCode(App.apiHost + "/mini-program/getWxminiArticleUrl", "获取小程序文章跳转路径", loingMap, 1579060);
	}
	
	/**
	 * 初始化控件，按小程序路径显示文章或背景图
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webView.getSettings().setSupportZoom(true);//支持缩放
		webSettings.setBuiltInZoomControls(true);//可以缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");//设置成utf-8
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false); //关闭密码保存提醒功能
		// 移除系统注入的 JS 接口
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("accessibility");
		
		// 开启 DOM 存储
		webView.getSettings().setDomStorageEnabled(true);
		// 支持js脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 关闭缩放控件
		webView.getSettings().setBuiltInZoomControls(false);
		// 支持通过JS打开新窗口
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 拿到焦点
		webView.requestFocus();
		
		bg_layout = findViewById(R.id.bg_layout);
		bg_img = (NetworkImageView) findViewById(R.id.bg_img);
		ewm_img = (NetworkImageView) findViewById(R.id.ewm_img);
		// If path matches neither pattern, no request is made and visibility stays as the layout
		// defines it.
		if (path.contains("group_share/pages/wxPublic/wxPublic")){
			webView.setVisibility(View.VISIBLE);
			bg_layout.setVisibility(View.GONE);
			// "id=" is checked before "url=", so a path containing both loads by id.
			if (path.contains("id=")){
				articleId = UrlParamUtils.getQueryParam(path, "id");
				requestArticleUrl();
			}else if (path.contains("url=")){
				articleUrl = UrlParamUtils.getQueryParam(path, "url");
				// A direct url skips the network, but goes through the same handler message so it
				// is decoded and loaded the same way.
				uiHandler.sendEmptyMessage(1579060);
			}
		}else if (path.contains("group_share/pages/appletArticle/appletArticle")){
			bg_layout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			if (path.contains("recordId")){
				recordId = UrlParamUtils.getQueryParam(path, "recordId");
			}
			requestSalerInfo();
		}
	}
	
	private void layoutImages(){
		RelativeLayout.LayoutParams ewm_lp = (RelativeLayout.LayoutParams) ewm_img.getLayoutParams();
		// Sizes are fractions of screen width, passed through formatWhole and parsed as int. On a
		// 1080 px screen the QR is about 432 px square, with a left margin of about 162 and a top
		// margin of about 972.
		ewm_lp.height = Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(width * 0.4)));
		ewm_lp.width = Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(width * 0.4)));
		ewm_lp.setMargins(Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(width * 0.15)))
				, Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(width * 0.9))), 0, 0);
		ewm_img.setLayoutParams(ewm_lp);
		
		bg_img.setImageUrl(bgUrl, App.imageLoader);
		ewm_img.setImageUrl(qrUrl, App.imageLoader);
	}
	
	@Override
	protected void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		switch (msg.what) {
			case 1579059:
				// An empty background URL from the response is replaced by a fixed default image.
				if (TextUtils.isEmpty(bgUrl)){
					bgUrl="https://imgcdn.example/wechat_applet_img/wx_public.png";
				}
				layoutImages();
				break;
			case 1579060:
				try {
					// If decoding fails, the exception is logged and the undecoded string is
					// loaded instead.
					articleUrl = URLDecoder.decode(articleUrl, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				webView.loadUrl(articleUrl);
				break;
		}
	}
	
	@Override
	protected void onJsonSuccess(JSONObject json, int requestCode) {
		super.onJsonSuccess(json, requestCode);
		switch (requestCode) {
			case 1579059:
				// The QR code and background image URLs are read from the response; a missing key
				// yields an empty string.
				qrUrl=json.optString("emp_weixinimg");
				bgUrl=json.optString("wxMiniBackgroundImg");
				uiHandler.sendEmptyMessage(1579059);
				break;
			case 1579060:
				articleUrl=json.optString("articleUrl");
				uiHandler.sendEmptyMessage(1579060);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applet);
		width = ScreenUtil.getDisplayMetrics(activityContext).widthPixels;
		path = getIntent().getStringExtra("path");
		initViews();
	}
}
