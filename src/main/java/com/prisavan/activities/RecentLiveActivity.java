/*
 * Lists recent live classes in a paged list that supports pull-to-refresh. onCreate reads courseId
 * and two template flags. It picks LiveDateAdapter when isTemplateTwo is set, otherwise
 * RecentLiveAdapter2 given isTemplateOne, and then requests page 1. The base class delivers the
 * reply to onJsonSuccess under tag 1537, which merges it into liveList and hands the list to
 * whichever adapter was created.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.App;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.RecentLiveAdapter2;
import app.adapter.LiveDateAdapter;

import org.json.JSONObject;

/**
 * 近期直播
 */
public class RecentLiveActivity extends BaseActivity implements XListView.XListViewListener {
  private XListView listView;
  private RecentLiveAdapter2 templateOneAdapter;
  private LiveDateAdapter templateTwoAdapter;
  /**
   * This is the 1-based page to request. Refresh resets it to 1, and so does onResume when
   * App.isLoggedIn is set.
   */
  private int pageIndex = 1;
  private String courseId;
  private List<RecentLiveData.ListBeanX> liveList;
  private boolean isTemplateOne;

  private boolean isTemplateTwo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recent_live);
    if (getIntent() != null) {
      courseId = getIntent().getStringExtra("courseId");
      isTemplateOne = getIntent().getBooleanExtra("isTemplateOne",false);
      isTemplateTwo = getIntent().getBooleanExtra("isTemplateTwo",false);
    }
    // A missing or empty courseId falls back to the id of the app's first course.
    if (courseId == null || courseId.isEmpty()) {
      courseId = App.getInstance().firstCourse.getId();
    }
    initListView();
    requestRecentLives();
  }

  private void initListView() {
    listView = (XListView) findViewById(R.id.id_my_list);
    liveList = new ArrayList<>();
    if (isTemplateTwo) {
      templateTwoAdapter = new LiveDateAdapter(this);
      listView.setAdapter(templateTwoAdapter);
    } else {
      templateOneAdapter = new RecentLiveAdapter2(this,isTemplateOne);
      listView.setAdapter(templateOneAdapter);
    }
    listView.setXListViewListener(this);
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
  }

  @Override
  protected void onJsonSuccess(JSONObject json, int tag) {
    super.onJsonSuccess(json, tag);
    // 1537 is the tag requestRecentLives uses for this request.
    if (tag==1537){// 获取近期直播列表
      RecentLiveData data = new Gson().fromJson(json.toString(),RecentLiveData.class);
      if (data!=null&&data.getList()!=null){
        // Fewer rows than the page size of 10 means there is no further page, so load-more is
        // turned off. For example, page 1 with 10 rows keeps it on, and page 2 with 4 rows grows
        // the list to 14 and turns it off.
        if (data.getList().size()<10){
          listView.setPullLoadEnable(false);
        }else {
          listView.setPullLoadEnable(true);
        }
        // Page 1 replaces the list's contents; later pages are appended to it.
        if (pageIndex==1){
          liveList.clear();
        }
        liveList.addAll(data.getList());
        if (isTemplateTwo) {
          templateTwoAdapter.setData(liveList);
        }else {
          templateOneAdapter.setLives(liveList);
        }
      }
    }
  }

  @Override
  protected void onError2(int tag) {
    // Both failure callbacks close the loading dialog after the base class has handled the
    // failure.
    super.onError2(tag);
    dismissLoadingDialog();
  }

  @Override
  protected void onRequestFailed(int tag) {
    super.onRequestFailed(tag);
    dismissLoadingDialog();
  }

  @Override
  public void onRefresh() {
    pageIndex = 1;
    requestRecentLives();
  }

  @Override
  public void onLoadMore() {
    pageIndex++;
    requestRecentLives();
  }

  @Override
  public void onResume() {
    super.onResume();
    // App.isLoggedIn is cleared before page 1 is reloaded, so each time the flag is set it causes
    // one reload.
    if (App.isLoggedIn) {
      App.isLoggedIn = false;
      pageIndex = 1;
      requestRecentLives();
    }
  }

  public void requestRecentLives() {
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", App.loadAccount(activityContext).getUid());
    params.put("sessionid", App.loadAccount(activityContext).getSessionid());
    params.put("categoryId", "1414");
    params.put("pageIndex", String.valueOf(pageIndex));
    params.put("pageSize","10");
    // Tag 1537 routes the reply to onJsonSuccess, and the page size "10" matches the size check
    // made there.
    requestApiWithCode(App.apiHost + "/zypublicclass/getRecentLiveList","获取示范平台近期直播",params,1537);
  }
}
