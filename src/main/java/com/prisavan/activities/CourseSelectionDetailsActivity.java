/*
 * Shows one exam category: a 4-column grid of its exams, read from an intent extra, and below it a
 * 2-column list of course goods fetched page by page from /fanli/getCommodityList. onCreate runs
 * readIntentExtras to parse extras, bind views and build the goods adapters and scroll listener,
 * then showExamList, then requestGoods for the first page. A 2305 response reaches onJsonSuccess,
 * which works out pageCount, appends the goods, advances pageIndex and posts a 2305 or 8001
 * message. onHandlerMessage then sets the footer mode and closes the dialog. The loading flag is
 * shared by the scroll listener and the response handlers, so only one page request is pending at
 * a time.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CourseGoodAdapter3;
import app.adapter.ExamCategoryAdapter;
import app.adapter.LoadMoreAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选课大厅--大分类详情页
 */
public class CourseSelectionDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView examListView;
    private ExamCategoryAdapter examListAdapter;
    private List<ExamByCategory.ExamListBean> examList;
    private ExamByCategory examByCategory;
    private TextView titleView;
    private String title;

    private TextView industryView;
    private TextView moreView;
    private TextView industryIdView;

    /**
     * Builds the exam grid from examList, which readIntentExtras must fill first; with no exams it
     * shows a toast and returns before any click listener is set.
     */
    private void showExamList(){

        if (examList != null && examList.size() > 0) {
            examListAdapter = new ExamCategoryAdapter(examList);
            examListView.setAdapter(examListAdapter);
        } else {
            ToastUtils.makeText(this, "examListBeans是空的", Toast.LENGTH_LONG).show();
            return;
        }
        examListAdapter.setOnItemClickListener(new ExamCategoryAdapter.OnExamItemClickListener() {
            @Override
            public void onItemClick(View view, String title1, int position) {
                // The industry id and the title come from the clicked exam, while categoryId is
                // the string the adapter hands to the callback.
                String bigClass = examList.get(position).getIndustryId();
                String courseNam = examList.get(position).getTitle();

                Intent intent = new Intent(CourseSelectionDetailsActivity.this, CourseGoodsActivity.class);
                intent.putExtra("categoryId", title1);
                intent.putExtra("courseName", courseNam);
                intent.putExtra("bigClass", bigClass);
                startActivity(intent);
            }
        });
    }

    private void readIntentExtras(){
        title = getIntent().getStringExtra("title");
        // Gson returns null for a missing extra, so examList is only filled when the extra parsed.
        examByCategory = new Gson().fromJson(
                getIntent().getStringExtra("ExamByCategory"), ExamByCategory.class);
       if (examByCategory != null){
           examList = examByCategory.getExamList();
       }
        examListView = findViewById(R.id.rv_examlist);
        titleView = (TextView) findViewById(R.id.title_tv);
        industryView = (TextView) findViewById(R.id.tv_industry);
        moreView = (TextView) findViewById(R.id.tv_more);
        moreView.setOnClickListener(this);
        industryIdView = (TextView) findViewById(R.id.tv_industryId);
        titleView.setText(title);
        industryView.setText(title);
        industryIdView.setText(examByCategory.getId());
        GridLayoutManager manager = new GridLayoutManager(activityContext,4);
        examListView.setLayoutManager(manager);

        // goodsAdapter wraps the goods field, which starts empty and grows through addCourses.
        // loadMoreAdapter wraps goodsAdapter to add the footer whose mode the handlers switch.
        goodsAdapter = new CourseGoodAdapter3(goods, activityContext);
        loadMoreAdapter = new LoadMoreAdapter(goodsAdapter);
        bigClassView = findViewById(R.id.bigClassRv);
        GridLayoutManager manager2 = new GridLayoutManager(activityContext,2);
        bigClassView.setLayoutManager(manager2);
        bigClassView.setAdapter(loadMoreAdapter);
        setupLoadMore();

        // This runs from onCreate before requestGoods, so pageIndex is still 0 and the footer
        // starts in mode 2.
        if (pageIndex == 0) {
            loadMoreAdapter.setMode(2);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more:
                Intent intent = new Intent(this, CourseGoodsActivity.class);
                // Unlike an exam click, this passes the whole category's id as bigClass and sends
                // no categoryId.
                intent.putExtra("bigClass", examByCategory.getId());
                intent.putExtra("courseName", examByCategory.getTitle());
                startActivity(intent);
                break;
        }

    }

//网课相关=========================================================================================================
    // 是否正在加载
    private boolean loading = false;
    private int pageIndex = 0;
    LoadMoreAdapter loadMoreAdapter;
    private CourseGoodAdapter3 goodsAdapter;
    private RecyclerView bigClassView;
    private String isHomePage = "0";
    private int pageSize = 8;//默认每页8个
    private int pageCount; //总页数
    private List<CourseGood> goods = new ArrayList<>();
    private void requestGoods() {
        //网课数据请求

        Map<String, String> params = new HashMap<>(7);
        // bigClass is the category id from the intent extra, so the goods listed belong to the
        // category shown above.
        params.put("bigClass", examByCategory.getId());
        params.put("market", App.channelName);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));

        // The first call moves pageIndex from 0 to 1. After that, only a successful response with
        // goods advances it.
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        requestApiWithCode(App.apiHost + "/fanli/getCommodityList", "【推荐有礼】获取商品列表",
                params, 2305);
    }


    private void setupLoadMore() {
        // 滑到底部时加载下一页
        bigClassView.addOnScrollListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer is switched to mode 1 before the checks below, so it changes even
                // when no request follows.
                loadMoreAdapter.setMode(1);
                loadMoreAdapter.notifyDataSetChanged();

                // Example: count 17 with pageSize 8 gives pageCount 3. After page 3 loads,
                // pageIndex becomes 4, so scrolling makes no further requests.
                if (pageIndex > pageCount) {
                    return;
                }
                //是否正在加载
                if (loading) {
                    return;
                }
                loading = true;
                showProgress("");
                // The request is delayed 1000 ms, and loading stays true until its result
                // arrives, so further scroll callbacks queue no more requests.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestGoods();
                    }
                }, 1000);

            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection_details);
        readIntentExtras();
        showExamList();
        requestGoods();
    }


    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 2305:
                // pageIndex has just been raised by onJsonSuccess, so exceeding pageCount means
                // the page that came back was the last one.
                if (pageIndex > pageCount) {
                    loadMoreAdapter.setMode(3);
                    loadMoreAdapter.notifyDataSetChanged();
                } else {
                    if (!EmptyChecker.isEmpty2(loadMoreAdapter) && loadMoreAdapter != null) {
                        //加载更多提示
                        loadMoreAdapter.setMode(1);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
                dismissLoadingDialog();

                break;
            // 8001 is posted by onJsonSuccess when a page comes back with no goods.
            case 8001://以及到达最后一页
                if (!EmptyChecker.isEmpty2(loadMoreAdapter) && loadMoreAdapter != null) {
                    //加载更多提示
                    loadMoreAdapter.setMode(3);
                    loadMoreAdapter.notifyDataSetChanged();

                }
                dismissLoadingDialog();
                break;
        }

    }

    @Override
    protected void onJsonSuccess(JSONObject returnJson, int what) {
        super.onJsonSuccess(returnJson, what);

        switch (what) {
            case 2305:
                // loading is cleared on every 2305 response, whatever its errcode, so the next
                // scroll can request again.
                loading = false;
                int errcode = returnJson.optInt("errcode");
                if (errcode == 0) {
                    try {
                        // 获取总页数
                        int count = returnJson.optInt("count");  //总记录数
                        // The page count is rounded up. Example: count 16 gives 2 pages, count 17
                        // gives 17/8+1 = 3, and count 0 gives 1.
                        if (count > 0 && count % pageSize == 0) {
                            pageCount = count / pageSize;
                        } else {
                            pageCount = (count / pageSize) + 1;
                        }

                        // getJSONArray throws if commodityList is absent. The catch below only
                        // logs the error, so no message is posted in that case.
                        JSONArray jsonArrays = returnJson.getJSONArray("commodityList");
                        if (EmptyChecker.isEmpty2(jsonArrays) || jsonArrays.length() <= 0) {
                            // An empty commodityList sends 8001 and breaks out here, so the
                            // footer shows the end and the progress dialog closes.
                            uiHandler.obtainMessage(8001).sendToTarget();
                            break;
                        }

                        List<CourseGood> bean = new ArrayList<>();
                        for (int i = 0; i < jsonArrays.length(); i++) {
                            JSONObject jsonObject = jsonArrays.getJSONObject(i);
                            Gson gson = new Gson();
                            // Each pass adds the entry's "jArray" goods to bean.
                            List<CourseGood> part = gson.fromJson(jsonObject.getJSONArray("jArray").toString(), new TypeToken<List<CourseGood>>() {
                            }.getType());
                            if (part != null) {
                                bean.addAll(part);
                            }
                        }
                        // Entries whose jArray is empty can leave bean empty even when
                        // commodityList is not, which also ends in 8001.
                        if(EmptyChecker.isEmpty2(bean) || bean.size() <= 0){
                            uiHandler.obtainMessage(8001).sendToTarget();
                        }

                        if (EmptyChecker.isEmpty2(bean) || bean.size() <= 0) {
                            break;
                        }
                        // pageIndex advances only after goods are appended. A page that returns
                        // nothing is therefore asked for again on the next scroll.
                        goodsAdapter.addCourses(bean);
                        goodsAdapter.notifyDataSetChanged();
                        loadMoreAdapter.notifyDataSetChanged();
                        uiHandler.obtainMessage(2305).sendToTarget();
                        pageIndex++;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    @Override
    protected void onError2(int what) {
        super.onError2(what);
        switch (what) {
            case 2305:
                // On this error path the footer goes to mode 3, and the dialog is dismissed only
                // when the adapter exists.
                if (loadMoreAdapter != null) {
                    //加载更多提示
                    loadMoreAdapter.setMode(3);
                    dismissLoadingDialog();
                }
                break;

        }
    }
    @Override
    protected void onRequestFailed(int what) {
        super.onRequestFailed(what);
        switch (what) {
            //加载数据失败
            case 2305:
                // pageIndex is left unchanged, so clearing loading lets the next scroll retry the
                // same page.
                loading = false;
                if (loadMoreAdapter != null) {
                    //加载更多提示
                    loadMoreAdapter.setMode(3);
                }
                dismissLoadingDialog();
                break;

        }
    }
}
