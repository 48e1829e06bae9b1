/*
 * Shows course detail HTML in a WebView, taken from the fragment arguments. The "commodityData"
 * JSON is parsed into CommodityData, and "commodityDetails" is raw HTML. loadContent prefers the
 * commodity's wap detail, falls back to the raw details, and otherwise shows an empty body. The
 * chosen HTML is wrapped in a page that stretches images to full width.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prisavan.bean.CommodityData;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

public class CourseIntroductionFragment extends BaseFragmentNew {

	private View rootView;

	private CommodityData commodity;//商品数据
	/**
	 * May become null from the bundle; TextUtils.isEmpty in loadContent covers both null and
	 * empty.
	 */
	private String commodityDetails="";// 商品详情数据
	private WebView webView;

	private void loadContent() {
		webView = (WebView) rootView.findViewById(R.id.course_introduction);
		String text = "";
		if (commodity != null) {
			text = HtmlTextUtils.processHtml(commodity.getWap_coursedetail());
			// The top margin is applied only when commodity data is present.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.dimen_6_dip),0,0);
            webView.setLayoutParams(layoutParams);
		}else if (!android.text.TextUtils.isEmpty(commodityDetails)){
			text = HtmlTextUtils.processHtml(commodityDetails);
		}

		// Images are forced to 100% width, body margins are removed, and the base font size is
		// 40px.
		String answer = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + text + "</body></html>";
		webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
		webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a null base URL the page is loaded from the string alone.
		webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_course_introduction, null, false);
		Bundle bundle=getArguments();
        if(bundle!=null) {
        	// A missing "commodityData" string makes Gson return null, so loadContent falls back
        	// to commodityDetails.
        	commodity=new Gson().fromJson(bundle.getString("commodityData"), CommodityData.class);
            commodityDetails = bundle.getString("commodityDetails");
        }
        loadContent();
		return rootView;
	}

}
