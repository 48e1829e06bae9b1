/*
 * Loads the user's collection list for the hosting WrongTopicsAndCollectionActivity and shows its
 * exam title, tip and items. requestCollectList sends the session, uid, market, categoryId and
 * courseIds, plus from="www" when the activity's fromClass is non-empty, under request code 1.
 * handleJsonResponse maps the reply with Gson, and bindView fills the views and sets a new
 * adapter. The request is sent from onCreateView and again on every onResume, so the first display
 * requests twice.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.Collectiontips;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import app.adapter.CollectionTipsAdapter;

import org.json.JSONObject;

public class CollectionFragment extends BaseFragmentNew {

	private ListView listView;
	private WrongTopicsAndCollectionActivity activity;
	private CollectionTipsAdapter adapter;
	private View rootView;  //页面View
	private TextView titleTv;
	private TextView tipsTv;

	private void bindView(View rootView, Collectiontips collectiontips) {
		titleTv = (TextView) rootView.findViewById(R.id.collection_title_tv);
		titleTv.setText(collectiontips.getExamTitle());

		tipsTv = (TextView) rootView.findViewById(R.id.collection_tips_tv);
		tipsTv.setText(collectiontips.getTip()); 

		listView = (ListView) rootView.findViewById(R.id.collection_lv);

		WrongTopicsAndCollectionActivity wrongTopicsAndCollectionActivity = (WrongTopicsAndCollectionActivity) getActivity();
		if (wrongTopicsAndCollectionActivity != null) {
			// The adapter gets "www" under the same condition that adds the from parameter to the
			// request.
			if(wrongTopicsAndCollectionActivity.fromClass !=null && !wrongTopicsAndCollectionActivity.fromClass.isEmpty()){
				adapter = new CollectionTipsAdapter(context, collectiontips,"www");
			}else{
				adapter = new CollectionTipsAdapter(context, collectiontips,"");
			}
		}else{
			adapter = new CollectionTipsAdapter(context, collectiontips,"");
		}
		listView.setAdapter(adapter);
	}

	private void requestCollectList() {
		HashMap<String, String> map = new HashMap<>();
		map.put("sessionid", App.loadAccount(context).getSessionid());
		map.put("uid", App.loadAccount(context).getUid());
		map.put("market", App.channelName);
		map.put("categoryId", activity.categoryId);
		map.put("courseIds", activity.courseIds);


		WrongTopicsAndCollectionActivity wrongTopicsAndCollectionActivity = (WrongTopicsAndCollectionActivity) getActivity();
		if (wrongTopicsAndCollectionActivity != null) {
			if(wrongTopicsAndCollectionActivity.fromClass !=null && !wrongTopicsAndCollectionActivity.fromClass.isEmpty()){
				map.put("from","www");
			}
		}

		// showLoading shows the shared dialog, and requestApi shows it again because isShowLoading
		// defaults to true; the same dialog instance is reused.
		showLoading(false);
		// Request code 1 is the only code handleJsonResponse acts on.
		requestApi(App.apiHost + "/myStudyCenter/findCollectList", "【错题与收藏】收藏课程列表", map, 1);
	}

	private void loadData() {
		// 加载收藏列表数据
		requestCollectList();
	}

	@Override
	protected void handleJsonResponse(JSONObject json, int requestCode) throws Exception {
		dismissLoading();
		if (json.optInt("errcode") == 0) {
			if (requestCode == 1) {
				// The whole reply object is mapped onto Collectiontips, including the title, tip
				// and list fields.
				Collectiontips collectiontips = new Gson().fromJson(json.toString(), Collectiontips.class);
				bindView(rootView, collectiontips);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.collection_fragment_layout, container, false);
		// The activity is cast before loadData because requestCollectList reads categoryId and
		// courseIds from it.
		activity = (WrongTopicsAndCollectionActivity) getActivity();
		loadData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		requestCollectList();
	}
}
