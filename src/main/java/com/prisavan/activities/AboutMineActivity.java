/*
 * Shows the introduction cards of a course category in a horizontal list. onCreate binds an
 * adapter to an empty list and posts the category id from the intent together with the channel
 * name. When the reply's errcode is 0, onJsonSuccess replaces the list's content with the decoded
 * cards.
 */
package com.prisavan.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisavan.App;
import com.prisavan.bean.AboutMineData;
import com.prisavan_health.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.AboutMineAdapter;

/** 了解更多: the introduction cards of the course category (extra "CategoryId") in a carousel. */
public class AboutMineActivity extends BaseActivity {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then notified,
     * never reassigned.
     */
    private final List<AboutMineData> items = new ArrayList<>();
    private AboutMineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_mine);
        findViewById(R.id.about_mine_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.about_mine_rv);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AboutMineAdapter(this, items);
        list.setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryId", getIntent().getStringExtra("CategoryId"));
        params.put("market", App.channelName);
        // Code 1 comes back to onJsonSuccess, which does not check it, since this screen makes
        // only this one request.
        requestApiWithCode(App.apiHost + "/index/getAboutMine", "【关于我们】获取介绍", params, 1);
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int code) {
        JSONArray list = json.optJSONArray("list");
        // On a nonzero errcode or a missing list, the cards already shown stay. BaseActivity has
        // already shown the errmsg.
        if (json.optInt("errcode") != 0 || list == null) {
            return;
        }
        items.clear();
        // The TypeToken carries the element type that Gson needs for a generic List, because the
        // type is erased at runtime.
        items.addAll(new Gson().<List<AboutMineData>>fromJson(list.toString(),
                new TypeToken<List<AboutMineData>>() { }.getType()));
        adapter.notifyDataSetChanged();
    }
}
