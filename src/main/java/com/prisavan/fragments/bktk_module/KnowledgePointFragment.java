/*
 * Shows short videos and featured knowledge points for the current home course. It first sends the
 * course's category id to a conversion endpoint, and the returned exam id drives two further
 * requests: a paged short-video list shown in a grid, and a featured list shown in a horizontal
 * RecyclerView. Every response arrives in handleJsonResponse, which tells them apart by request
 * code. Pull-to-refresh and scrolling to the bottom reissue the requests, sharing examId,
 * pageIndex, hasMore and the accumulated videoList.
 */
package com.prisavan.fragments.bktk_module;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.activities.ShortVideoPlayActivity;
import com.prisavan.bean.SelectKnowledgePoint;
import com.prisavan.bean.ShortVideoData;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyScrollView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.KnowledgePointVideoAdapter;
import app.adapter.ShortVideoAdapter;

import org.json.JSONObject;

/**
 * 知识点
 **/
public class KnowledgePointFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ShortVideoAdapter shortVideoAdapter;
    private KnowledgePointVideoAdapter knowledgePointAdapter;
    private MyGridView gridView;
    private MyScrollView scrollView;
    private String examId;
    /**
     * Incremented by a bottom scroll, reset to 1 by refresh, and decremented by onRequestFailed,
     * but never below 1.
     */
    private int pageIndex=1;
    /**
     * Holds every page loaded so far; grid clicks index into this list, so it must match what the
     * adapter shows.
     */
    private List<ShortVideoData.DataBean> videoList = new ArrayList<>();
    /**
     * Stays true only while the last page came back full (10 items), which keeps further pages
     * being requested.
     */
    private boolean hasMore=true;
    private View bottomLayout;
    private LinearLayout selectKnowledgePointsLayout,shortVideoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bktk_knowledge_point, null, false);
        initViews(view);
        // Must run first: the video and featured requests both need the examId that arrives in
        // this call's response.
        requestChangeExamId();
        return view;

    }

    /**
     * 当用户下拉刷新动作触发时，调用该方法
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (examId != null && !examId.isEmpty()) {
            // Cleared before page 1 is reloaded, because responses are appended and old pages
            // would otherwise be duplicated.
            videoList.clear();
            loadVideos(examId);
            requestRecommend(examId);
        }
    }

    private void loadVideos(String examId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.market);
        map.put("subject", "0");
        map.put("oneLevel", "");
        map.put("twoLevel", examId);
        map.put("devaluation", "1");
        map.put("popular", "0");
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("pageSize", String.valueOf(10));
        map.put("from", "androidapp");
        map.put("pageIndex", String.valueOf(pageIndex));
        // Code 2430293 sends the response to the video branch of handleJsonResponse; 10 here is
        // the page size that hasMore is compared against.
        requestApi(App.peHost + "/video/devaluation", "公共区域推荐", map, 2430293, true, false);

    }

    @Override
    protected void handleJsonResponse(JSONObject response, int requestCode) throws Exception {
        super.handleJsonResponse(response, requestCode);
        switch (requestCode) {
            case 2430290:    // 考试id转换

                // optString yields an empty string when MasterId is absent, and both requests
                // below are still sent with it.
                examId = response.optString("MasterId");  //主要考试id，用于查询知识点

                loadVideos(examId);
                requestRecommend(examId);
                break;


            case 2430293:    // 根据考试id获取公共区域视频

                ShortVideoData shortVideoData = new Gson().fromJson(response.toString(), ShortVideoData.class);
                if (shortVideoData != null && shortVideoData.getData() != null && shortVideoData.getData().size() > 0) {
                    // If page 1 returns 10 items, hasMore is true and the next bottom scroll asks
                    // for page 2; if it returns 7, hasMore is false and the end footer shows
                    // instead.
                    hasMore = 10 == shortVideoData.getData().size() ? true : false;
                    // Appends rather than replaces, so the adapter receives all pages accumulated
                    // so far.
                    videoList.addAll(shortVideoData.getData());
                    shortVideoAdapter.setVideos(videoList);
                    shortVideoLayout.setVisibility(View.VISIBLE);
                }else if (pageIndex==1){
                    shortVideoLayout.setVisibility(View.GONE);
                }
                // Both content responses stop the spinner, so whichever arrives first ends the
                // refresh.
                refreshLayout.setRefreshing(false);
                break;
            case 2434391:
                //精选知识点数据刷新
                if (response.has("data") && response.optJSONObject("data").length()>1) {    //data中存在，且长度大于1，说明有数据
                    SelectKnowledgePoint selectKnowledgePoint = new Gson().fromJson(response.toString(), SelectKnowledgePoint.class);
                    selectKnowledgePointsLayout.setVisibility(View.VISIBLE);
                    knowledgePointAdapter.setKnowledgePoint(selectKnowledgePoint);
                } else {
                    selectKnowledgePointsLayout.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                break;
            default:
                super.handleJsonResponse(response, requestCode);
        }
    }

    @Override
    protected void onRequestStart(int requestCode) {
        super.onRequestStart(requestCode);
        if (pageIndex>1){
            pageIndex--;
        }
        refreshLayout.setRefreshing(false);
        dismissLoading();
    }


    public void requestChangeExamId() {
        HashMap<String, String> params = new HashMap<>();
        // The category comes from the app-wide home course, the same value passed to the player on
        // item click.
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("type", "1");
        requestApi(App.apiHost + "/userInfo/changeExamId", "考试号id转换", params, 2430290,true,true);
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlLayout);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollview);
        selectKnowledgePointsLayout = (LinearLayout) view.findViewById(R.id.select_knowledge_points_layout);
        shortVideoLayout=(LinearLayout) view.findViewById(R.id.short_video_layout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The featured knowledge points scroll sideways inside the vertical scroll view.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        knowledgePointAdapter = new KnowledgePointVideoAdapter(context);
        recyclerView.setAdapter(knowledgePointAdapter);

        gridView = (MyGridView) view.findViewById(R.id.mygridview);
        bottomLayout=view.findViewById(R.id.knowledge_point_bottomlayout);

        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(this);

        shortVideoAdapter = new ShortVideoAdapter(context);
        gridView.setAdapter(shortVideoAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ShortVideoPlayActivity.class);
                // The position maps directly onto videoList, which depends on the adapter having
                // been given this same list.
                intent.putExtra("id", String.valueOf(videoList.get(position).getAdvoKeyid()));
                intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                startActivity(intent);
            }
        });

        //scrollview滚动监听
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // No paging or footer before the first page has arrived.
                if (videoList == null || videoList.size()==0){
                    return;
                }
                // 滚动到底部
                if (y == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                    if (!hasMore) {
                        //数据已经加载完成了
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The page is advanced before the request is sent; a failed request steps
                        // it back so the same page is retried.
                        pageIndex++;
                        if (examId != null && !examId.isEmpty()) {
                            // Skipped until the conversion response has set examId.
                            loadVideos(examId);
                        }
                    }
                } else {
                    // The end footer shows only while the view rests at the very bottom.
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    //精选知识点
    private void requestRecommend(String examId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("examId", examId);

        // Code 2434391 sends the response to the featured branch, which shows the section only
        // when data has more than one field.
        requestApi(App.peHost + "/video/week/recommend", "精选知识点", params, 2434391,true,false);

    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // Undoes the advance made by the bottom-scroll handler so the failed page is requested
        // again; page 1 is kept as the floor.
        if (pageIndex>1){
            pageIndex--;
        }
        refreshLayout.setRefreshing(false);
        dismissLoading();
    }
}
