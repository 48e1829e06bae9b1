/*
 * onCreate sets up an empty list adapter and an empty-state label, works out the category, and
 * requests one page of goods tagged GOODS. onJsonSuccess parses the commodityList array with Gson,
 * swaps it into the adapter, and shows the label only when the list is empty.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan_health.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import app.adapter.CourseGoodAdapter;

/**
 * "VIP专享课": the goods on sale for the exam category passed as "CateID" (empty: the home
 * category). The buy gates send users here; a row opens CommodityDetailsActivity to buy.
 */
public class VIPCoursesActivity extends BaseActivity {
    private static final int GOODS = 1;
    private CourseGoodAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_courses);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.vip_courses_empty_tv);
        adapter = new CourseGoodAdapter(this);
        ((ListView) findViewById(R.id.vip_courses_lv)).setAdapter(adapter);
        String categoryId = getIntent().getStringExtra("CateID");
        // Falls back to the category of the app-wide home course list when none was passed; if
        // neither exists, the id stays null and is sent below as an empty string.
        if ((categoryId == null || categoryId.isEmpty()) && App.getInstance().homeCourses != null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("categoryId", categoryId == null ? "" : categoryId);
        params.put("market", App.channelName);
        // Only the first page is requested, capped at 50 goods; nothing here loads more.
        params.put("pageIndex", "1");
        params.put("pageSize", "50");
        requestApiWithCode(App.apiHost + "/commodity/getCommodityList", "VIP专享课列表", params, GOODS);
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int code) {
        JSONArray array = json.optJSONArray("commodityList");
        // Returns for another request code, a non-zero errcode or a missing list, leaving both the
        // adapter's rows and the empty label as they were.
        if (code != GOODS || json.optInt("errcode") != 0 || array == null) {
            return;
        }
        // The TypeToken subclass keeps the generic List<CourseGood> type, so Gson builds
        // CourseGood objects rather than maps.
        List<CourseGood> goods = new Gson().fromJson(array.toString(), new TypeToken<List<CourseGood>>() {
        }.getType());
        adapter.replaceGoods(goods);
        emptyView.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
