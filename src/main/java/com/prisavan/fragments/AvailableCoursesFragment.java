/*
 * Lists the user's courses in pages of 15, filtered by a state of 1, 2 or 3 passed through
 * newInstance. Each state gets its own empty view. onRefresh and onLoadMore set the page and the
 * refresh flag before requestCourseList posts the query. handleJsonResponse, matched by task type
 * 38185, then replaces or extends courseList. It enables load-more only when a full page came back
 * and hands the list to the adapter. onResume triggers a refresh, and tapping any empty view does
 * the same.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.MyCourseAdapter;

//我的课程列表，按state区分未过期/已过期/冻结
public class AvailableCoursesFragment extends BaseFragmentNew implements XListView.XListViewListener,View.OnClickListener{
	private XListView listView;
	private MyCourseAdapter adapter;
	/**
	 * Defaults to 1; overwritten from the arguments in initViews before the adapter is built.
	 */
	private int state = 1;
	private long lastResumeTime = 0;
	/**
	 * Kept across view recreation, since it is created only when null.
	 */
	private List<MyVIPCourseData.MyCourseListBean> courseList;
	private int pageIndex = 1;
	/**
	 * True means the next successful response replaces courseList; false means it is appended.
	 */
	private boolean isRefresh = true;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_my_expiredcourse, null);
        initViews(view);
        return view;
    }
	private void initViews(View view){
        listView=(XListView)view.findViewById(R.id.list_expired_course);
        listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		view.findViewById(R.id.course_noexpired_none_img).setOnClickListener(this);
		if(courseList==null)courseList=new ArrayList<MyVIPCourseData.MyCourseListBean>();
		if(getArguments()!=null){
			// States other than 1, 2 and 3 set no empty view, but they are still stored in state.
			if(getArguments().getInt("state",1)==1){
				listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
			}else if(getArguments().getInt("state",1)==2){
				listView.setEmptyView(view.findViewById(R.id.course_expired_none_img));
			}else if(getArguments().getInt("state",1)==3){
				listView.setEmptyView(view.findViewById(R.id.course_freeze_none_img));
			}
			state = getArguments().getInt("state",1);
		}else{
			listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
		}
		adapter = new MyCourseAdapter(getActivity(),state,this);
		listView.setAdapter(adapter);
	}
	private void requestCourseList() {
		Map<String, String> map=new HashMap<String,String>();
		map.put("uid",App.loadAccount(context).getUid());
		map.put("sessionid",App.loadAccount(context).getSessionid());
		if(getArguments()!=null){
			// Missing arguments fall back to state 1, the same default used in initViews.
			map.put("state",getArguments().getInt("state",1)+"");
		}else{
			map.put("state","1");
		}
		map.put("categoryId","1414");
		map.put("pageindex",pageIndex+"");
		map.put("pagesize",15+"");
		map.put("market",App.channelName);
		// 38185 ties this request to the branch in handleJsonResponse.
		requestApi(App.apiHost+ "/myStudyCenter/findMyCourseLists","【我的课程】新官网获取我的课程列表",map,38185);
	}
	public static AvailableCoursesFragment newInstance(int state) {
		AvailableCoursesFragment fragment = new AvailableCoursesFragment();
		Bundle b = new Bundle();
		b.putInt("state",state);
		fragment.setArguments(b);
		return fragment;
	}
	@Override
	protected void handleJsonResponse(JSONObject response, int taskType) {
		if(taskType == 38185){
			// Both indicators stop before errcode is checked, so they also end on an error
			// response.
			listView.stopRefresh();
			listView.stopLoadMore();
			if(response.optInt("errcode")==0){
				dismissLoading();
				MyVIPCourseData result = new Gson().fromJson(response.toString(), MyVIPCourseData.class);
				if(result!=null){
					if(isRefresh) {
						courseList.clear();
					}
					// Example: 15 items keep load-more on, 7 items turn it off, and an empty or
					// null list turns it off as well.
					if(result.getMyCourseList()!=null&&result.getMyCourseList().size()>0) {
						courseList.addAll(result.getMyCourseList());
						//本页满15条时才允许继续加载下一页
						listView.setPullLoadEnable(result.getMyCourseList().size() == 15);
					}else{
						listView.setPullLoadEnable(false);
					}
					adapter.setCourses(courseList);
				}
			}
		}
	}
	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The page number moves forward before the request, so that request fetches the next page.
		pageIndex++;
		requestCourseList();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.course_expired_none_img:
			case R.id.course_freeze_none_img:
			case R.id.course_noexpired_none_img:
				// Each empty-view image acts as a retry.
				onRefresh();
				break;
		}
	}
	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex = 1;
		requestCourseList();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resumes less than 2 s after the last request are ignored. This request reloads from
		// page 1 in refresh mode.
		if(System.currentTimeMillis() - lastResumeTime >2000){
			onRefresh();
			// The timestamp is taken after the refresh starts, so the 2 s window counts from this
			// request.
			lastResumeTime = System.currentTimeMillis();
		}
	}


}
