/*
 * Lists the live modules of a category and routes a tap by purchase state. onCreate reads
 * categoryId, sets up the list with its empty view and sends the module request with code 4880.
 * onJsonSuccess rebuilds liveModules from the "liveModule" array, then posts message 4880 so the
 * handler refreshes the adapter. onResume requests the modules again when ExamUtils reports that a
 * refresh is needed.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.bean.LiveModule;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.LiveModuleAdapter2;

import org.json.JSONArray;
import org.json.JSONObject;

import com.prisavan.activities.ExamUtils;

public class HomeLiveModuleActivity extends BaseActivity {

    private LiveModuleAdapter2 liveAdapter;
    private String categoryId; //类目id
    private ListView listView;

    /**
     * Passed to the adapter at construction and only changed in place, never reassigned.
     */
    private ArrayList<LiveModule> liveModules = new ArrayList<>();

    /**
     * Set by the item click, then read by openSelectedModule.
     */
    private LiveModule liveModule; //直播模块

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_live_module);
        categoryId = getIntent().getStringExtra("categoryId");
        initListView();
        requestLiveModules();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ExamUtils.getInstance().needsRefresh(activityContext)) {
            requestLiveModules();
        }
    }

    //获取数据
    private void requestLiveModules() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // An empty categoryId falls back to the home course's category. A missing extra is null,
        // does not equal "", and is sent as it is.
        map.put("categoryId", TextUtils.equals(categoryId, "") ? App.getInstance().homeCourses.getCategoryId() + "" : categoryId);
        map.put("market", App.channelName);
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("type", "1");
        // Request code 4880 links this call to the case in onJsonSuccess and to the handler
        // message that refreshes the list.
        requestApiFull(App.apiHost + "/live/getLiveModule", "【班级】获取直播模块", map, 4880, true, true);
    }

    //初始化listview
    private void initListView() {
        listView = findViewById(R.id.listview);
        // The view shown when the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.act_live_home_none_fromfindfragment));
        liveAdapter = new LiveModuleAdapter2(activityContext, liveModules);
        listView.setAdapter(liveAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                liveModule = (LiveModule) parent.getItemAtPosition(position);
                openSelectedModule();
            }
        });

    }

    private void openSelectedModule() {
        // isBuy is checked first, so a module with isBuy 1 and isfree 1 opens the live list, not
        // the details page.
        if (liveModule.getIsBuy() == 1) { //已购买
            Intent intent = new Intent(HomeLiveModuleActivity.this, HomeLiveListActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", liveModule.getCourseId());
            intent.putExtra("liveid", liveModule.getLiveid());
            startActivity(intent);
        } else if (liveModule.getIsfree() == 1) { //已免费
            Intent intent = new Intent(activityContext, CommodityDetailsActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", liveModule.getCourseId());
            intent.putExtra("liveid", liveModule.getLiveid());
            // The free branch differs from the unpaid one only by this IsFreeCollarPage flag.
            intent.putExtra("IsFreeCollarPage", true);
            intent.putExtra("IsLiveModuleBuy", true);
            intent.putExtra("id", liveModule.getMemberSysId());
            startActivity(intent);
        } else{ //未购买
            Intent intent = new Intent(activityContext, CommodityDetailsActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", liveModule.getCourseId());
            intent.putExtra("liveid", liveModule.getLiveid());
            intent.putExtra("IsLiveModuleBuy", true);
            intent.putExtra("id", liveModule.getMemberSysId());
            startActivity(intent);
        }

    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 4880:
                liveAdapter.notifyDataSetChanged();
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // super runs for every request code before this activity's own case.
        super.onJsonSuccess(json, requestCode);
        switch (requestCode) {
            case 4880:
                // The list is cleared even when the reply has no "liveModule" array, so such a
                // reply empties the screen.
                liveModules.clear();
                if (json.has("liveModule")) {
                    JSONArray jsonArray = json.optJSONArray("liveModule");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject listItem = jsonArray.optJSONObject(i);
                            Gson gson = new Gson();
                            LiveModule bean = gson.fromJson(listItem.toString(), LiveModule.class);
                            liveModules.add(bean);
                        }
                    }
                }
                // The adapter is refreshed through the handler, not straight from this callback.
                uiHandler.sendEmptyMessage(4880);
                break;
        }
    }
}
