/*
 * Lists the user's signed agreements (state "1") ten per page in an XListView, with
 * pull-to-refresh and load-more. The first request is sent from onActivityCreated, after
 * onCreateView has built the list and the adapter. onRefresh resets pageIndex to 1 and onLoadMore
 * advances it, and both go through loadAgreements with action id 65539. handleJsonResponse reads
 * the page count and rows from the nested "val" object, updates agreements and posts message 1.
 * onMessage then shows either the adapter data or the empty hint, and error codes for this request
 * are only logged, by the sendMessage override.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prisavan.App;
import com.prisavan.bean.MyAgreement;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.AgreementAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的协议-已签署fragment
 * 
 */
public class SignedFragment extends BaseFragmentNew implements
		XListView.XListViewListener {

	private XListView listView;// 已签署列表
	private TextView emptyView;// 无已签署协议时的提示

	/**
	 * Holds every page received since the last page-1 response.
	 */
	private List<MyAgreement> agreements = new ArrayList<MyAgreement>();// 我的协议
	/**
	 * 1-based and sent as "pageCurrent".
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Sent as the "state" filter of the request.
	 */
	private String state = "1";// 1已签署
	private AgreementAdapter adapter;

	@Override
	protected void sendMessage(int requestId, int errcode, String errmsg) {
		// Errors for this request are logged and not passed on to the base sendMessage; other ids
		// keep the base behaviour.
		if (requestId == 65539) {
			AppLogger.logError(tag, "----ACTIONID_MYSIGNE ----" + "errcode: "
					+ errcode + " errmsg:" + errmsg);
		} else {
			super.sendMessage(requestId, errcode, errmsg);
		}
	}

	/**
	 * 停止刷新、加载
	 */
	private void finishRefresh(boolean time) {
		listView.stopRefresh();
		listView.stopLoadMore();

		if (time) {
			listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading here, after onCreateView, means listView and adapter already exist when the
		// response is handled.
		loadAgreements();
	}

	/**
	 * 我的协议初始化页面为1
	 */
	@Override
	public void onRefresh() {
		AppLogger.logDebug(tag, "我的协议-已签署--下拉刷新开始！");
		pageIndex = 1;
		loadAgreements();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signed_fragment_layout, container, false);
		initViews(view);
		return view;
	}

	/**
	 * 初始化界面
	 */
	private void initViews(View v) {
		listView = v.findViewById(R.id.signed_lv);
		emptyView = v.findViewById(R.id.no_content_tv);

		adapter = new AgreementAdapter(context);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 *
	 * 我的协议获取协议的列表
	 */
	private void loadAgreements() {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.loadAccount(getActivity()).getSessionid());
		params.put("uid", App.loadAccount(getActivity()).getUid());
		params.put("pageCurrent", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));// 10
		// Requires App.getInstance().homeCourses to be set before any load, because it is
		// dereferenced here with no check.
		params.put("categoryId",""+App.getInstance().homeCourses.getCategoryId());
		params.put("state", state);// 1已签署
		params.put("market", App.channelName);//渠道

		requestApi(App.apiHost + "/setting/myAgreement", "【我的协议】获取我的协议列表",
				params, 65539);
	}

	@Override
	protected void handleJsonResponse(JSONObject val, int actionId)
			throws Exception {
		// The base handling and finishRefresh run for any action id, before the 65539 check.
		super.handleJsonResponse(val, actionId);
		finishRefresh(true);
		if (actionId == 65539) {
			// getJSONObject throws if "val" is absent, and the exception leaves this method; a
			// missing "pagecount" reads as 0.
			int pagecount = val.getJSONObject("val").optInt("pagecount");
			// 判断加载状态
			if (pageIndex < 1 || pageIndex >= pagecount) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

			JSONArray data = val.getJSONObject("val").optJSONArray("data");

			if (data != null && data.length() > 0) {
				int length = data.length();
				// Page 1 replaces the agreements and later pages append; an empty first page clears
				// the whole list.
				if (1 == pageIndex) {
					agreements.clear();
				}
				for (int i = 0; i < length; i++) {
					JSONObject json = data.optJSONObject(i);
					MyAgreement agreement = new Gson().fromJson(json.toString(),
							MyAgreement.class);
					agreements.add(agreement);
				}
			}else if (1 == pageIndex) {
				agreements.clear();
			}
			// Posted after every 65539 response, including ones that left agreements unchanged.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onRequestStart(int actionId) {
		super.onRequestStart(actionId);
		// Steps the page back when the request fails on the network, as onRequestFailed does.
		if (pageIndex > 1) {
			pageIndex--;
		}
		finishRefresh(false);
	}

	@Override
	protected void onMessage(Message msg) {
		if (msg.what == 1) {
			// When the list is empty only the hint is shown, and the adapter is not handed the
			// empty list.
			if (agreements.size() > 0) {
				emptyView.setVisibility(View.GONE);
				adapter.setAgreements(agreements);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 我的协议-加载更多
	 */
	@Override
	public void onLoadMore() {
		AppLogger.logDebug(tag, "我的协议-已签署--上拉加载更多开始！");
		// Incremented before the request; onRequestFailed undoes the step on failure.
		pageIndex++;
		loadAgreements();
	}

	@Override
	protected void onRequestFailed(int actionId) {
		super.onRequestFailed(actionId);
		// Rolls back onLoadMore's step, so the next load-more asks for the failed page again.
		if (pageIndex > 1) {
			pageIndex--;
		}
		finishRefresh(false);
	}

}
