/*
 * Lists short videos for a category in a paged grid below a horizontal row of daily videos.
 * Loading starts by exchanging the intent's categoryId for a masterId through
 * /userInfo/changeExamId. That reply stores masterId and fires both the first grid page and the
 * daily list. Later grid pages are requested when the scroll view reaches its bottom, and
 * pull-to-refresh reloads page 1 of both. The failure callbacks roll pageIndex back so a failed
 * page can be requested again. Tapping an item in either list opens ShortVideoPlayActivity with
 * the item's id and the categoryId.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.bean.ByDayToVideoData;
import com.prisavan.bean.ShortVideoData;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyScrollView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.MicroClassByDayAdapter;
import app.adapter.ShortVideoAdapter;

import org.json.JSONObject;

public class ShortVideoListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String categoryId;
    /**
     * Page number starting at 1, sent as pageIndex. It is raised before each next-page request and
     * lowered again if that request fails.
     */
    private int pageIndex;//当前第几页
    private ShortVideoAdapter gridAdapter;
    private List<ShortVideoData.DataBean> videoList;
    private MyGridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ByDayToVideoData dayVideoData;
    private MicroClassByDayAdapter dayAdapter;
    private MyScrollView scrollView;
    private View bottomLayout;
    private LinearLayout twoLayout;
    private LinearLayout topLayout;
    /**
     * True while the last grid page came back full with 10 items. It decides whether reaching the
     * bottom loads more or shows the end-of-list footer.
     */
    private boolean hasMore=true;
    /**
     * Id taken from the exchange reply. Until it is set, paging and refresh request nothing.
     */
    private String masterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_list);
        initViews();
    }

    private void initViews() {
        topLayout=findViewById(R.id.id_ll_top);
        twoLayout=findViewById(R.id.id_ll_two);
        recyclerView=findViewById(R.id.hoempagemicroclassrlview);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        bottomLayout=findViewById(R.id.microclass_bottomlayout);
        refreshLayout=findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(this);
        gridView=findViewById(R.id.id_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ShortVideoListActivity.this, ShortVideoPlayActivity.class);
                // Position i indexes videoList, the same list handed to gridAdapter.
                intent.putExtra("id", String.valueOf(videoList.get(i).getAdvoKeyid()));
                intent.putExtra("categoryId",categoryId);
                startActivity(intent);
            }
        });
        scrollView=findViewById(R.id.id_scroll_view);
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int scrollX, int scrollY,
                                   int oldScrollX, int oldScrollY) {
              if (videoList==null||videoList.size()==0)
               return;
                // 滚动到底部
                if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight()
                        - scrollView.getMeasuredHeight())) {
                    if (!hasMore){
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else {
                        // pageIndex is raised first so that requestPublicVideos sends the next
                        // page number.
                        pageIndex++;
                        if (masterId!=null&&!masterId.isEmpty()){
                            requestPublicVideos(masterId);
                        }
                    }
                }else {
                    //隐藏“没有更多内容”的提示
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
        gridAdapter=new ShortVideoAdapter(activityContext);
        gridView.setAdapter(gridAdapter);
        gridView.setEmptyView(findViewById(R.id.no_data));
        // pageIndex and videoList are set up here, before requestExamIdChange, whose reply starts
        // the first page.
        if (getIntent()!=null){
            pageIndex= 1;
            videoList=new ArrayList<>();
            categoryId=getIntent().getStringExtra("categoryId");
            requestExamIdChange();
        }
    }

    /**
     * Code 0x251552 routes the reply to onJsonSuccess, which reads MasterId and starts both video
     * requests.
     */
    public void requestExamIdChange() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("categoryId", categoryId);
        hashMap.put("type","1");
        requestApiFull(App.apiHost + "/userInfo/changeExamId", "考试号id转换", hashMap, 0x251552, true,true);

    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and empties the collected list, so the grid is rebuilt from the fresh
        // first page. Without a masterId there is nothing to reload, so the spinner is simply
        // stopped.
        pageIndex= 1;
        if (masterId!=null&&!masterId.isEmpty()){
            videoList.clear();
            requestPublicVideos(masterId);
            requestDayVideos(masterId);
        }else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void requestDayVideos(String MasterId){
        //每天一个短视频
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("market", App.channelName);
        hashMap.put("from", "androidapp");
        hashMap.put("masterId", MasterId);
        hashMap.put("userid", App.loadAccount(activityContext).getUid());
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("sessionid", App.loadAccount(this).getSessionid());
        requestApiFull(App.peHost + "/video/queryShortVideoList", "每天一个短视频", hashMap, 0x253557, true, false);
    }

    /**
     * Requests one page of 10 videos for masterId, sent as twoLevel, at the current pageIndex. The
     * 10 here matches the full-page test in onJsonSuccess.
     */
    private void requestPublicVideos(String MasterId){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("market", App.channelName);
        hashMap.put("subject", "0");
        hashMap.put("oneLevel", "");
        hashMap.put("twoLevel", MasterId);
        hashMap.put("devaluation", "1");
        hashMap.put("popular", "0");
        hashMap.put("sessionid", App.loadAccount(this).getSessionid());
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("pageSize", String.valueOf(10));
        hashMap.put("from","androidapp");
        hashMap.put("pageIndex", String.valueOf(pageIndex));
        requestApiFull(App.peHost + "/video/devaluation", "公共区域推荐", hashMap, 0x251555, true, false);
    }

    @Override
    protected void onJsonSuccess(JSONObject jo, int apiCode) {
        switch (apiCode){
            case 0x251555:
                //公共区域推荐
                ShortVideoData shortVideoData=new Gson().fromJson(jo.toString(),ShortVideoData.class);
                if (shortVideoData!=null&&shortVideoData.getData()!=null&&shortVideoData.getData().size()>0){
                    // A full page of 10 means more may follow: 10 items keep paging on, while 7
                    // items end it. New items are appended, and the whole list is passed to the
                    // adapter.
                    hasMore= 10==shortVideoData.getData().size();
                    videoList.addAll(shortVideoData.getData());
                    gridAdapter.setVideos(videoList);
                }else {
                    // An empty or unparsed page ends paging. The grid section is hidden only if
                    // nothing has been loaded at all.
                    hasMore=false;
                    if (videoList.isEmpty()){
                        twoLayout.setVisibility(View.GONE);
                    }
                }
                refreshLayout.setRefreshing(false);

                break;

            case 0x251552:
                //考试号id转换
                 masterId=jo.optString("MasterId");
                 requestPublicVideos(masterId);
                 requestDayVideos(masterId);
                break;

            case 0x253557:
                //每天一个短视频
                dayVideoData=new Gson().fromJson(jo.toString(),ByDayToVideoData.class);
                if (dayVideoData!=null&&dayVideoData.getData()!=null&&dayVideoData.getData().size()>0){
                    topLayout.setVisibility(View.VISIBLE);
                    // The adapter and its click listener are created once. The listener reads
                    // dayVideoData at click time, so it follows the latest reply.
                    if (dayAdapter==null){
                        dayAdapter=new MicroClassByDayAdapter(this);
                        recyclerView.setAdapter(dayAdapter);
                        dayAdapter.setOnItemClickListener(new MicroClassByDayAdapter.MicroClassClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(ShortVideoListActivity.this, ShortVideoPlayActivity.class);
                                intent.putExtra("id", String.valueOf(dayVideoData.getData().get(position).getKeyId()));
                                intent.putExtra("categoryId",categoryId);
                                ShortVideoListActivity.this.startActivity(intent);

                            }
                        });
                    }
                    dayAdapter.setItems(dayVideoData.getData());
                    // After the new row is set, the scroll view is moved to y=10 200 ms later.
                    scrollView.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, 10);
                        }
                    }, 200);
                }
                break;

            // Only codes not handled above reach the base class.
            default:
                super.onJsonSuccess(jo, apiCode);
                break;
        }
    }

    @Override
    protected void onRequestFailed(int apiCode) {
        // Undoing the increment keeps the failed page number available for the next bottom scroll,
        // and page 1 is never lowered. The spinner and loading dialog are cleared either way.
        if (pageIndex> 1) {
            pageIndex--;
        }

        refreshLayout.setRefreshing(false);
        dismissLoadingDialog();
    }

    @Override
    protected void onError2(int apiCode) {
        // Same rollback and cleanup as onRequestFailed.
        if (pageIndex> 1) {
            pageIndex--;
        }

        refreshLayout.setRefreshing(false);
        dismissLoadingDialog();
    }
}
