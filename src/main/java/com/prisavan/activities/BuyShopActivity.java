/*
 * Builds a pager of course tabs, each showing a BuyShopFragment for one course, after two chained
 * requests. initViews resolves the category from the intent or the app's home courses and sends
 * the course-list request (1824). Its success response seeds the list with an all-courses entry,
 * adds the parsed courses and then requests the goods list (2305). The goods response refills the
 * public goods list and posts message 1, whose handler builds the tabs. Any successful response
 * hides the network-error layout, failures show it, and its refresh button restarts the chain.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.fragments.BuyShopFragment;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.TitledFragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyShopActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager; //切换 Fragment
    /**
     * Replaced with a new empty list by each requestCourses call, so a refresh does not duplicate
     * entries.
     */
    private List<SelectCourseGridData> courseGrids; // 科目列表
    private String categoryId; //考试分类 id
    private ModifyTabLayout tabLayout;
    private TitledFragmentPagerAdapter tabAdapter;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private RelativeLayout networkLayout;

    /**
     * Filled from the goods response; it is cleared when the response has no commodities and stays
     * null until a non-empty list arrives.
     */
    public List<CourseGood> goods;



    /**
     * true hides the error layout; false shows it and also shows the network-error toast through
     * toastNetworkError.
     */
    private void showNetworkLayout(boolean b) {
        if (b) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            toastNetworkError();
        }
    }

    /**
     * 初始化View组件
     *
     */
    private void initViews() {

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
        }

        // Falls back to the home course category when the intent gives none or an empty one; if
        // neither exists categoryId stays null and String.valueOf sends the text "null" in both
        // requests.
        if (categoryId == null || categoryId.isEmpty()) {
            if (App.getInstance().homeCourses != null) {
                categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }
        }
        tabLayout = (ModifyTabLayout)findViewById(R.id.tb_home);
        tabLayout.setViewHeight(DisplayUtils.dpToPx(activityContext,44F)); //变化height
        tabLayout.setBottomLineWidth(DisplayUtils.dpToPx(activityContext,33F));//下划线宽度
        tabLayout.setBottomLineHeight(DisplayUtils.dpToPx(activityContext,3F));//底部线的高度
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);//下划线颜色
        tabLayout.setTextSize(16F);
        tabLayout.setmTextColorSelectId(R.color.gfecc34);//选中
        tabLayout.setmTextColorUnSelectId(R.color.g222222);//未选中
        viewPager = (ViewPager)findViewById(R.id.my_course_vp); // vp
        networkLayout = (RelativeLayout) findViewById(R.id.rl_network);//初始化 View组件
        findViewById(R.id.no_network_refresh).setOnClickListener(this);
        requestCourses();
    }



    /**
     * 设置tab
     *
     */
    private void setupTabs() {
        // Nothing is built when no courses were loaded, which also covers a course response whose
        // errcode was not zero.
        if (courseGrids != null && courseGrids.size() > 0) {
            titles.clear();
            fragments.clear();

            // One fragment and one title per course, index-aligned, so tab i shows course i; the
            // first is the all-courses entry, whose id -99 is passed as "-99".
            for (int i = 0; i < courseGrids.size(); i++) {
                fragments.add(BuyShopFragment.newInstance(String.valueOf(courseGrids.get(i).getId())));
                titles.add(courseGrids.get(i).getShortTitle());
            }
            // A new adapter on each call replaces the old one, so a refresh rebuilds every tab.
            tabAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            tabAdapter.setTitles(titles);
            viewPager.setAdapter(tabAdapter); //绑定 ViewPager
            tabLayout.setupWithViewPager(viewPager); //绑定 Tablayout。

        }


    }

    //获取商品列表
    private void loadGoodsList() {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        // A page size of 1000 asks for the goods in one page; no further page is requested.
        params.put("pageSize", String.valueOf(1000));
        // Uses the category resolved in initViews, the same one sent with the course-list request.
        params.put("categoryId", String.valueOf(categoryId));
        params.put("isRecommend", "0");
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiFull(App.apiHost + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params, 2305, true, false);


    }


    @Override
    protected void onHandlerMessage(Message msg) {
        if (msg.what == 1) {
            setupTabs(); //设置页面
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // Hides the error layout before handling either request code, even when errcode is not
        // zero.
        showNetworkLayout(true);
        switch (requestCode) {
            case 1824:{
                try {
                    if (json.optInt("errcode") == 0) {
                        JSONArray array = json.getJSONArray("courseList");
                        SelectCourseGridData data = new SelectCourseGridData();
                        data.setShortTitle("全部课程");
                        // The all-courses entry always goes first; with two courses returned the
                        // list holds three entries and three tabs follow.
                        data.setId(-99);
                        courseGrids.add(data);
                        for (int i = 0; i < array.length(); i++) {
                            SelectCourseGridData courseData = new Gson().fromJson(array.optJSONObject(i).toString(),
                                    SelectCourseGridData.class);
                            courseGrids.add(courseData);
                        }
                    }
                    // The goods request is sent whatever errcode was, but not when getJSONArray
                    // throws, in which case the chain stops here.
                    loadGoodsList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2305: {
                JSONArray jsonArray = json.optJSONArray("commodityList");
                if (jsonArray != null&& jsonArray.length() > 0) {
                    if (goods == null) {
                        goods = new ArrayList<>();
                    } else{
                        goods.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entry = jsonArray.optJSONObject(i);
                        CourseGood good = new Gson().fromJson(entry.toString(), CourseGood.class);
                        goods.add(good);
                    }
                } else if (goods != null) {
                    goods.clear();
                }
                // Tabs are built only after the goods response, so the fragments are created once
                // goods holds this response's data.
                uiHandler.obtainMessage(1).sendToTarget();
                break;
            }
        }
    }

    @Override
    protected void onError2(int requestCode) {
        showNetworkLayout(false);
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        showNetworkLayout(false);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 获取考试下的课程列表
     */
    public void requestCourses() {
        courseGrids = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("examId", String.valueOf(categoryId));
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params, 1824);

    }

    /**
     * Only shows the network-error toast; showNetworkLayout(false) calls it.
     */
    public void toastNetworkError() {
        ToastUtils.makeText(activityContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop);
        initViews();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                // Restarts the whole chain: courses, then goods, then tabs.
                requestCourses();
                break;

        }

    }


}
