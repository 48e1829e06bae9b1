/*
 * Shows a paged, pull-to-refresh list of hot articles for the current course category. The
 * category id is converted to a master exam id, that id loads the three-level classification, and
 * the first classification entry's column ids drive an article query with the hot flag set.
 * levelClassList acts as the shared gate: until the classification arrives, refresh and load-more
 * only roll back and stop the indicators. Responses accumulate in articleList and reach the
 * adapter through message 2306 on the base handler, and pageIndex is stepped back after every
 * failure.
 */
package com.prisavan.fragments.bktk_module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.bean.LevelClassificationData;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.HotHeadLinesAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点头条界面
 **/
public class HotHeadlinesFragment extends BaseFragmentNew implements XListView.XListViewListener {
    private HotHeadLinesAdapter2 adapter;

    private View rootView;
    /**
     * 1-based page number sent as pageindex; load-more raises it, refresh resets it, and failures
     * lower it but never below 1.
     */
    private int pageIndex = 1;
    /**
     * Rows per page, compared with the response count to decide whether load-more stays enabled.
     */
    private int pageSize = 8;

    /**
     * Replaced by the classification response; its first entry supplies the column ids for every
     * article request.
     */
    private ArrayList<LevelClassificationData.LevelClassList> levelClassList = new ArrayList<LevelClassificationData.LevelClassList>();
    private XListView listView;
    private List<HotHeadLinesData.HotHeadList> articleList = new ArrayList<HotHeadLinesData.HotHeadList>();
    ConstraintLayout noDataLayout;
    String categoryId;

    /**
     * Copied from the first classification entry and forwarded to the detail screen when an
     * article is tapped.
     */
    String columnId1;
    String columnId2;

    public LevelClassificationData levelData;
    String[] insertDateParts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 引入整个页面的布局
        if (rootView == null) {
            // Inflated only once; later calls reuse the cached layout tree.
            rootView = inflater.inflate(R.layout.fragment_hotheadlines, container, false);
        }
        // Runs on every view creation, restarting the exam-id and classification chain even when
        // the cached rootView is reused.
        initViews(rootView);

        return rootView;
    }


    /**
     * 当用户下拉刷新动作触发时，调用该方法
     */
    @Override
    public void onRefresh() {
        // Returning to page 1 makes the next response replace articleList rather than append to
        // it.
        pageIndex = 1;
        reloadList();
    }

    /**
     * 请求变换考试号
     */
    private void requestChangeExamId() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("categoryId", categoryId);
        // Request code 2430290 makes handleJsonResponse continue with the classification request.
        requestApi(App.apiHost + "/userInfo/changeExamId", "考试号id转换", params, 2430290);
    }


    /**
     * 加载当前页数据
     */
    private void reloadList() {
        // Before the classification has loaded there are no column ids, so the request is dropped:
        // load-more's increment is undone and the indicators stop, e.g. pageIndex 2 goes back to
        // 1.
        if (levelClassList.isEmpty()) {
            if (pageIndex > 1) {
                pageIndex--;
            }
            finishLoading(false);
            return;
        }
        // Always uses the first classification entry, matching the ids chosen in
        // handleJsonResponse.
        loadArticleList(levelClassList.get(0).getColumnid1(), levelClassList.get(0).getColumnid2());
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 2430290:    // 考试id转换
            case 38185:

                String masterId = null;
                try {
                    // A missing MasterId is only logged; the classification request still goes out
                    // with a null id.
                    masterId = response.getString("MasterId");  //主要考试id
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestThreeSortLevel(masterId);
                break;

            case 2430291:  // 三级分类

                if (response != null) {
                    try {
                        // optInt gives 0 for a missing errcode, so such a reply is treated as
                        // success; a missing errmsg throws on the next line and skips the rest.
                        int errorCode = response.optInt("errcode");
                        response.getString("errmsg");
                        if (errorCode == 0) {
                            //获取三级分类数据
                            levelData = new Gson().fromJson(response.toString(), LevelClassificationData.class);

                            if (levelData != null) {
                                //获取三级分类接口数据列表
                                levelClassList = (ArrayList<LevelClassificationData.LevelClassList>) levelData.getList();
                                //请求三级分类接口最后一个界面的数据
                                if (!levelClassList.isEmpty()) {
                                    columnId1 = levelClassList.get(0).getColumnid1();
                                    columnId2 = levelClassList.get(0).getColumnid2();
                                    loadArticleList(levelClassList.get(0).getColumnid1(), levelClassList.get(0).getColumnid2());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }


    @Override
    protected void onRequestStart(int requestCode) {
        // After the base handling, rolls back a page advance and stops the indicators without a
        // refresh time; page 1 stays at 1.
        super.onRequestStart(requestCode);
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
    }

    public void initViews(View rootView) {
        this.rootView = rootView;
        // Appending "" converts the category id to the string the request map holds.
        categoryId = App.getInstance().homeCourses.getCategoryId() + "";
        requestChangeExamId();
        listView = (XListView) rootView.findViewById(R.id.list_hothead_lv);
        noDataLayout = (ConstraintLayout) rootView.findViewById(R.id.no_data);

        adapter = new HotHeadLinesAdapter2(getActivity());
        listView.setAdapter(adapter);
        // 开启上拉加载更多
        listView.setPullLoadEnable(true);
        // 开启下拉刷新
        listView.setPullRefreshEnable(true);
        // Pull gestures call back into onRefresh and onLoadMore here.
        listView.setXListViewListener(this);

        adapter.setOnItemClickListener(new HotHeadLinesAdapter2.HeadLineClickListener() {
            @Override
            public void onItemClick(View view, int position, HotHeadLinesData.HotHeadList hhl) {
                if (hhl.getInsertdate() != null) {
                    insertDateParts = hhl.getInsertdate().split(" ");
                }
                // Passes the tapped article's fields and the current column ids to the detail
                // activity as extras.
                Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeActivity.class);
                intent.putExtra("mHomeTitle", hhl.getTypelevel3name());
                intent.putExtra("mInfoTitle", hhl.getTitle());
                intent.putExtra("mVisitNum", hhl.getVisitnum());
                intent.putExtra("mInsertDate", hhl.getInsertdate());
                intent.putExtra("mHeadImg", hhl.getHeadimg());
                intent.putExtra("mArticleContent", hhl.getArticlecontent());
                intent.putExtra("mid", hhl.getTypelevel3id());
                intent.putExtra("mTypeLevelUrlName", hhl.getTypelevel3urlname());
                intent.putExtra("mArticleId", hhl.getId());
                intent.putExtra("mColumnId1", columnId1);
                intent.putExtra("mColumnId2", columnId2);

                intent.putExtra("username", hhl.getUsername());

                context.startActivity(intent);
            }
        });

    }


    /**
     * 请求三级分类接口
     */
    private void requestThreeSortLevel(String MasterId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", MasterId);
        requestApi(App.peHost + "/typeLevel/getThreeSortLevel", "三级分类接口", params, 2430291);
    }

    /**
     * 如果用户上拉到列表底部,就会触发此方法
     */
    @Override
    public void onLoadMore() {
        // Moves to the next page; reloadList undoes this when no classification is loaded, and
        // failures undo it too.
        pageIndex++;
        reloadList();

    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // Lowers the page unless it is 1, so the failed page is requested again on the next
        // load-more.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
    }


    private void loadArticleList(String columnid1, String columnid2) {

        HashMap<String, String> params = new HashMap<>();
        // Queries by both column ids with hot set to 1 and type 1, newest insertdate first,
        // returning one page of pageSize rows at pageindex.
        params.put("columnid1", columnid1);
        params.put("columnid2", columnid2);
        params.put("typelevel3id", "");
        params.put("typelevel4id", "");
        params.put("hot", "1");
        params.put("type", "1");
        params.put("orderKey", "insertdate");
        params.put("value", "desc");
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", pageSize + "");

        HttpRequestUtil.sendRequest(context, tag, App.peHost + "/article/selectArticleListSmall", "三级分类内容接口", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("------response" + response);

                    // The indicators stop and the time is stamped before parsing, so they end even
                    // when the body fails to parse.
                    finishLoading(true);

                    JSONObject jsonObject = new JSONObject(response);
                    int count = jsonObject.optInt("count");
                    // Load-more stays on only while the total count exceeds one page: with
                    // pageSize 8, count 20 keeps it on and count 8 turns it off. The pageSize >= 8
                    // test always holds for the fixed 8.
                    if (pageSize >= 8 && pageSize < count) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    JSONArray arry = jsonObject.optJSONArray("list");
                    // An empty result hides the list and shows the empty layout, but articleList
                    // keeps its previous rows.
                    if (count < 1) {
                        //显示无数据布局
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Any returned rows bring the list back; page 1 replaces articleList and later
                    // pages append, e.g. page 2 adds up to 8 rows after the first 8.
                    if (arry != null && arry.length() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        if (1 == pageIndex) {
                            //刷新时清空集合数据
                            articleList.clear();
                        }

                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject opt = arry.optJSONObject(i);
                            HotHeadLinesData.HotHeadList hhl = new Gson().fromJson(opt.toString(), HotHeadLinesData.HotHeadList.class);

                            articleList.add(hhl);

                        }
                    }


                    // Message 2306 makes onMessage pass articleList to the adapter through the
                    // base handler.
                    handler.sendEmptyMessage(2306);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls back a failed page so the same pageindex is requested on the next
                // load-more.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishLoading(false);
            }
        });

    }

    /**
     * Stops both indicators; only a successful load records the current time as the last refresh.
     */
    private void finishLoading(boolean succeed) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (succeed) {
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 2306:
                // Gives the adapter the accumulated articleList.
                adapter.setHeadLines(articleList);
                break;
        }

    }
}
