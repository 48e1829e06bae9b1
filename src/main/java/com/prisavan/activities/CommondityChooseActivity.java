/*
 * Shows the goods a coupon can be applied to, with an optional filter by course within an exam.
 * onCreate reads the coupon data from the intent, requests the first page of goods, binds the
 * views and loads the exam's course list into a two-column grid. Each request carries a request
 * code, and onJsonSuccess uses it to parse goods into bkktList or goodsList, or courses into
 * courseList. It then posts a handler message, and onHandlerMessage pushes the data to the
 * adapters and toggles the views. The same three-way choice (isBkkt, then commodityType "3", then
 * the rest) picks the endpoint, the response key, the item type and the list. It must agree in
 * requestCommodities, the course click handler, onJsonSuccess and onHandlerMessage.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.FanliCategory;
import com.prisavan.bean.Shopping;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ScreenCourseAdapter;
import app.adapter.ShoppingAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券试用或抵扣商品选择界面
 */
public class CommondityChooseActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    /**
     * When true, this flag wins over commodityType in every three-way branch. It selects the
     * pageType "6" request, the commodityList response key, ShopBkkt items and bkktList.
     */
    private boolean isBkkt = false;
    private boolean isMyCoupon = false;
    private String couponId;
    private XListView listViewContainer;//可抵扣商品列表容器
    private ShoppingAdapter mShoppingAdapter;//可抵扣商品适配器
    /**
     * Synthetic header row built in onJsonSuccess from examTitle with id "1414". It always sits
     * first in courseList.
     */
    private FanliCategory.ExamListBean.CourseListBean titleCourse;//考试标题项
    private TextView screenTitleView;//（首页）考试标题
    private TextView noShoppingView;//无商品提示
    private RelativeLayout couponBar;
    private RelativeLayout screenPanel;
    private RecyclerView courseRecycler;
    private ScreenCourseAdapter courseAdapter;
    /**
     * Holds the header row followed by the exam's courses. getSpanSize, the click handler and
     * findCourseTitle index it by adapter position, so it must stay the list passed to
     * courseAdapter.setCourses.
     */
    private List<FanliCategory.ExamListBean.CourseListBean> courseList = new ArrayList<>();
    /**
     * Grid cell last clicked, kept so its highlight can be cleared when another course is picked
     * or the course list is rebuilt.
     */
    private View selectedView;//当前选中项
    private String examId;//考试id
    
    //获取考试下的课程列表
    private void loadExamCourses(String examId) {
        // The response is handled in onJsonSuccess under request code 1824.
        HashMap<String, String> map = new HashMap<>(8);
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("from", "androidapp");
        // An empty examId falls back to a fixed exam id; initCourseList passes "" for the first
        // load. A null examId would throw here.
        if (!examId.isEmpty()) {
            map.put("examId", examId);
        } else {
            map.put("examId", "1414");
        }
        requestApiWithCode(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                map, 1824);
    }
    
    /**
     * pageCount stays 0 until the first goods response, so onLoadMore does nothing before then.
     * pageSize is used both in the request and in getPageCount.
     */
    private int pageCount;
    private int pageIndex = 1;
    private int pageSize = 100;//分页信息
    private List<Shopping> goodsList = new ArrayList<>();
    private List<Shopping.ShopBkkt> bkktList = new ArrayList<>();
    /**
     * Set to true the first time a request carries a courseId and never reset in this class. When
     * a list comes back empty, it stops couponBar from being shown again.
     */
    private boolean hasCourseFilter = false;
    private String courseId;//课程标识
    private String commodityType;//商品类型
    private String discountMoney;//抵扣金额
    private String endTime2;//失效时间
    private String couponType;//优惠券类型
    private String needMoney;//使用条件
    
    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestCommodities();
    }
    
    @Override
    public void onLoadMore() {
        // Advances only while pages remain. With pageCount 3, pages 2 and 3 are fetched and the
        // next pull does nothing. A failed request moves pageIndex back, so the page is retried.
        if (pageCount > pageIndex) {
            pageIndex++;
            requestCommodities();
        }
    }
    
    /**
     * Walks courseList in order, remembering the last header title seen, and returns it when the
     * id matches. For [header "A", c1, c2] and courseId c2 it returns "A". If nothing matches it
     * returns the last header seen, or "" for an empty list.
     */
    private String findCourseTitle(String courseId) {
        String courseName = "";
        if (courseList != null && courseList.size() > 0) {
            for (FanliCategory.ExamListBean.CourseListBean c : courseList) {
                if (c.getIsTitle()) {
                    courseName = c.getTitle();
                }
                if (c.getId().equals(courseId)) {
                    return courseName;
                }
            }
        }
        return courseName;
    }
    
    private void readIntentExtras(Intent intent) {
        this.couponId = intent.getStringExtra("couponId");
        this.isBkkt = intent.getBooleanExtra("isBkkt", false);
        this.isMyCoupon = intent.getBooleanExtra("isMyCoupon", false);
        this.commodityType = intent.getStringExtra("commidityType");//商品类型
        this.discountMoney = intent.getStringExtra("discountMoney");//抵扣金额
        this.endTime2 = intent.getStringExtra("endTime");//失效时间
        this.couponType = intent.getStringExtra("couponType");//优惠券类型
        this.needMoney = intent.getStringExtra("needMoney");//使用条件
    }
    
    /**
     * Every branch reports back under request code 773 and sends pageIndex and pageSize. courseId
     * is added only when non-empty, and adding it sets hasCourseFilter.
     */
    private void requestCommodities() {
        if (isBkkt) {
            HashMap<String, String> getShopparams = new HashMap<>();
            getShopparams.put("uid", App.loadAccount(activityContext).getUid());
            getShopparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
            getShopparams.put("couponId", couponId);
            getShopparams.put("pageType", "6");
            if (!EmptyChecker.isEmpty2(courseId)) {
                getShopparams.put("courseId", courseId);
                hasCourseFilter = true;
            }
            getShopparams.put("pageIndex", String.valueOf(pageIndex));
            getShopparams.put("pageSize", String.valueOf(pageSize));
            getShopparams.put("from", "androidapp");
            requestApiWithCode(App.apiHost + "/commodity/getCommodityList", "获取商品列表", getShopparams, 773);
        } else if (TextUtils.equals("3", commodityType)) {//商品类型为3
            HashMap<String, String> getShopparams = new HashMap<>();
            getShopparams.put("uid", App.loadAccount(activityContext).getUid());
            getShopparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
            getShopparams.put("couponId", couponId);
            // Commodity type "3" uses the same endpoint as the isBkkt branch, but sends pageType
            // "7" when opened with isMyCoupon.
            getShopparams.put("pageType", isMyCoupon ? "7" : "6");
            if (!EmptyChecker.isEmpty2(courseId)) {
                getShopparams.put("courseId", courseId);
                hasCourseFilter = true;
            }
            getShopparams.put("pageIndex", String.valueOf(pageIndex));
            getShopparams.put("pageSize", String.valueOf(pageSize));
            getShopparams.put("from", "androidapp");
            requestApiWithCode(App.apiHost + "/commodity/getCommodityList", "获取商品列表", getShopparams, 773);
        } else {
            // The default branch calls the useable-goods endpoint. It sends the coupon id under
            // both couponId and atchId, adds the channel as market, and sends no from field.
            HashMap<String, String> getShopparams = new HashMap<>();
            getShopparams.put("uid", App.loadAccount(activityContext).getUid());
            getShopparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
            getShopparams.put("couponId", couponId);
            getShopparams.put("atchId", couponId);
            if (!EmptyChecker.isEmpty2(courseId)) {
                getShopparams.put("courseId", courseId);
                hasCourseFilter = true;
            }
            getShopparams.put("pageIndex", String.valueOf(pageIndex));
            getShopparams.put("pageSize", String.valueOf(pageSize));
            getShopparams.put("market", App.channelName);//渠道
            requestApiWithCode(App.apiHost + "/coupon/useableGoods", "【推荐有礼】优惠券试用商品", getShopparams, 773);
        }
    }
    
    private void initCourseList() {
        //全部课程容器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activityContext, 2);
        // Header rows span both columns and course rows take one, so each header starts a new
        // line.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return courseList.get(position).getIsTitle() ? 2 : 1;
            }
        });
        courseRecycler.setLayoutManager(gridLayoutManager);
        courseAdapter = new ScreenCourseAdapter();
        courseRecycler.setAdapter(courseAdapter);
        courseAdapter.setItemClickListener((view, position) -> {//全部课程点击事件
            boolean isTitle = courseList.get(position).getIsTitle();
            // Only a click on a different course acts. The list for the active branch is emptied
            // before message 65 resets pageIndex to 1 and re-requests with the new courseId.
            if (!courseList.get(position).getId().equals(courseId)) {
                if (isBkkt) {
                    bkktList.clear();
                } else if (TextUtils.equals("3", commodityType)) {
                    bkktList.clear();
                } else {
                    goodsList.clear();
                }
                courseId = courseList.get(position).getId();
                uiHandler.sendEmptyMessage(65);
                // Shows "header > course", for example "A>c2". For the header row itself, both
                // parts are its own title.
                screenTitleView.setText(findCourseTitle(courseId) + ">" + courseList.get(position).getTitle());
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = view;
                selectedView.setSelected(true);
                // Closing the panel after a pick returns the user straight to the refreshed goods
                // list.
                screenPanel.setVisibility(View.GONE);
            }
        });
        //获取全部课程
        loadExamCourses("");
    }
    
    private void bindViews() {
        //全部试用商品容器
        couponBar = findViewById(R.id.choose_commodity);
        couponBar.setOnClickListener(this);
        //全部课程容器
        screenTitleView = findViewById(R.id.screen_title_tv);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        screenPanel = findViewById(R.id.screen_rl);
        courseRecycler = findViewById(R.id.screen_right_rv);
        //商品容器
        listViewContainer = findViewById(R.id.my_coupon_cando_list);
        listViewContainer.setPullLoadEnable(true);
        listViewContainer.setPullRefreshEnable(true);
        // The adapter receives couponId, so readIntentExtras must run before bindViews.
        mShoppingAdapter = new ShoppingAdapter(CommondityChooseActivity.this, couponId);
        listViewContainer.setAdapter(mShoppingAdapter);
        noShoppingView = findViewById(R.id.no_shopping_show);
        // Tapping the empty-list notice reloads page 1 through message 65. The throttled listener
        // limits repeated taps.
        noShoppingView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                uiHandler.sendEmptyMessage(65);
            }
        });
        listViewContainer.setXListViewListener(CommondityChooseActivity.this);
    }
    
    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        super.onJsonSuccess(json, requestCode);
        JSONArray array = new JSONArray();
        switch (requestCode) {
            case 773://可抵扣商品
                // Stops both pull indicators and stamps the refresh time before the data is
                // parsed.
                finishListLoading(true);
                // Page 1 replaces the list, while later pages append to it.
                if (pageIndex == 1) {
                    if (isBkkt) {
                        bkktList.clear();
                    } else if (TextUtils.equals("3", commodityType)) {
                        bkktList.clear();
                    } else {
                        goodsList.clear();
                    }
                }
                if (isBkkt) {
                    array = json.optJSONArray("commodityList");
                } else if (TextUtils.equals("3", commodityType)) {
                    array = json.optJSONArray("commodityList");
                } else {
                    array = json.optJSONArray("goodsList");
                }
                // Pull-to-load stays on only while pages remain. With count 250 there are 3 pages,
                // so it is off once page 3 is loaded.
                pageCount = getPageCount(json.optString("count"));
                listViewContainer.setPullLoadEnable(pageIndex < pageCount);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        if (isBkkt) {
                            Shopping.ShopBkkt shopBkkt = new Gson().fromJson(array.optJSONObject(i).toString(), Shopping.ShopBkkt.class);
                            bkktList.add(shopBkkt);
                        } else if (TextUtils.equals("3", commodityType)) {
                            Shopping.ShopBkkt shopBkkt = new Gson().fromJson(array.optJSONObject(i).toString(), Shopping.ShopBkkt.class);
                            bkktList.add(shopBkkt);
                        } else {
                            Shopping shopping = new Gson().fromJson(array.optJSONObject(i).toString(), Shopping.class);
                            goodsList.add(shopping);
                        }
                    }
                } else if (!EmptyChecker.isEmpty2(courseId)) {
                    if (isBkkt) {
                        bkktList.clear();
                    } else if (TextUtils.equals("3", commodityType)) {
                        bkktList.clear();
                    } else {
                        goodsList.clear();
                    }
                }
                // Message 49 re-renders from whichever list the active branch filled.
                uiHandler.sendEmptyMessage(49);
                break;
            case 1824://输出考试下课程列表
                array = json.optJSONArray("courseList");//课程列表
                if (array.length() > 0) {
                    courseList.clear();
                    // The header is rebuilt only when the server returns courses. An empty
                    // courseList keeps the previous grid, though message 33 is still sent.
                    titleCourse = new FanliCategory.ExamListBean.CourseListBean();
                    titleCourse.setId("1414");
                    titleCourse.setTitle(json.optString("examTitle"));//考试标题
                    titleCourse.setIsTitle(true);//标题项
                    courseList.add(titleCourse);
                    // Rebuilding the grid clears the old highlight so a stale cell does not stay
                    // selected.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        FanliCategory.ExamListBean.CourseListBean courseListBean = new Gson().fromJson(array.optJSONObject(i).toString(), FanliCategory.ExamListBean.CourseListBean.class);
                        courseList.add(courseListBean);
                    }
                }
                uiHandler.sendEmptyMessage(33);
                break;
        }
    }
    
    //  获取分页数量
    public int getPageCount(String count) {
        // Rounds up: total 250 with pageSize 100 gives 2 remainder 50, so 3 pages, while 200 gives
        // exactly 2. Zero or negative gives 0. A non-numeric string, including "" for a missing
        // key, makes Integer.valueOf throw NumberFormatException.
        int total = Integer.valueOf(count);
        if (total > 0) {
            int pageCount = (total % pageSize == 0) ? (total / pageSize) : (total / pageSize + 1);
            return pageCount;//分页后的总页数
        } else {
            return 0;
        }
    }
    
    /**
     * The refresh time is updated only on success, so a failed load keeps the previous timestamp.
     */
    private void finishListLoading(boolean updateTime) {
        listViewContainer.stopRefresh();
        listViewContainer.stopLoadMore();
        if (updateTime) {
            listViewContainer.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
    
    @Override
    protected void sendMessage(int action, int errcode, String errmsg) {//请求失败/错误后显示空白
        super.sendMessage(action, errcode, errmsg);
        // For the goods request, a server error stops the spinners and moves back the page that
        // onLoadMore advanced. Message 49 then redraws the data already held.
        if (action == 773) {
            finishListLoading(false);
            if (pageIndex > 1) {
                pageIndex--;
            }
            uiHandler.sendEmptyMessage(49);
        }
    }
    
    @Override
    protected void onError2(int requestCode) {
        super.onError2(requestCode);
        // Network failures of the goods request are handled the same way as server errors in
        // sendMessage.
        if (requestCode == 773) {
            finishListLoading(false);
            if (pageIndex > 1) {
                pageIndex--;
            }
            uiHandler.sendEmptyMessage(49);
        }
    }
    
    @Override
    protected void onHandlerMessage(Message msg) {//更新UI
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 33://课程筛选
                courseAdapter.setCourses(courseList);
                break;
            case 65://刷新
                pageIndex = 1;
                requestCommodities();
                break;
            case 49://商品列表
                // Counts the list the active branch fills; type "3" shares bkktList with the
                // isBkkt branch.
                int curCnt = isBkkt ? bkktList.size() : TextUtils.equals("3", commodityType) ? bkktList.size()
                        : goodsList.size();
                boolean isData = curCnt > 0;
                if (isData) {
                    if (isBkkt) {
                        // The first argument tells the adapter whether the isBkkt branch or the
                        // type "3" branch supplied bkktList.
                        mShoppingAdapter.setBkktData(true, bkktList, commodityType, discountMoney, endTime2, couponType, needMoney, couponId);
                    } else if (TextUtils.equals("3", commodityType)) {
                        mShoppingAdapter.setBkktData(false, bkktList, commodityType, discountMoney, endTime2, couponType, needMoney, couponId);
                    } else {
                        mShoppingAdapter.setShoppingList(goodsList, commodityType);
                    }
                    noShoppingView.setVisibility(View.GONE);
                    listViewContainer.setVisibility(View.VISIBLE);
                    couponBar.setVisibility(View.VISIBLE);
                } else {
                    noShoppingView.setVisibility(View.VISIBLE);
                    listViewContainer.setVisibility(View.GONE);
                    // When results are empty, couponBar is re-shown only if no course filter was
                    // ever applied; otherwise it keeps its current visibility.
                    if (!hasCourseFilter) {
                        couponBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
    
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonditychoose);
        // Extras must be read before requestCommodities and bindViews, because both use couponId
        // and the branch flags.
        readIntentExtras(getIntent());
        requestCommodities();
        bindViews();
        initCourseList();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 1 with a non-empty examId reloads the course grid for that exam,
            // through loadExamCourses and request code 1824.
            if (requestCode == 1 && data != null) {
                examId = data.getStringExtra("examId");
                if (!TextUtils.isEmpty(examId)) {
                    loadExamCourses(examId);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_commodity://打开课程列表
                screenPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.gobcak_iv://关闭课程列表
                // The back icon first closes an open course panel and only finishes the activity
                // when the panel is hidden.
                if (screenPanel.isShown()) {
                    screenPanel.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
        }
    }
}
