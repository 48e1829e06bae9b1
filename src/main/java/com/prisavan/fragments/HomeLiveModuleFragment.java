/*
 * Lists the live modules for a category and opens the matching screen when one is tapped.
 * onCreateView reads "categoryId", binds the ListView to an adapter over the shared modules list,
 * and requests the modules with request code 4880. handleJsonResponse rebuilds that list from the
 * "liveModule" array and posts message 4880, and onMessage then tells the adapter to refresh.
 * onResume asks again when StudyRecordManager reports that a refresh is due. A tapped row is
 * stored in courseLive, and openLiveModule routes on its purchase and free flags.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.HomeLiveListActivity;
import com.prisavan.bean.LiveModule;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.LiveModuleAdapter2;

import java.util.ArrayList;
import java.util.HashMap;

import studyrecord.StudyRecordManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页 直播模块
 */
public class HomeLiveModuleFragment extends BaseFragmentNew {

    /**
     * The adapter holds this same list, so it is changed in place (clear and add) and never
     * replaced, or the adapter would keep showing the old data.
     */
    private ArrayList<LiveModule> modules = new ArrayList<LiveModule>();

    private String categoryId;
    private View rootView;

    private ListView listview;
    private LiveModuleAdapter2 adapter2;
    private LiveModule courseLive;

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int reqCode) {
        try {
            // Errors from the base handling are printed so that the list parsing below still runs.
            super.handleJsonResponse(jsonObject, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (reqCode) {
            case 4880:
                // The list is cleared first, so a reply with a missing or empty "liveModule" array
                // leaves it empty and the list is still refreshed.
                modules.clear();
                if (jsonObject.has("liveModule")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("liveModule");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject moduleJson = jsonArray.optJSONObject(i);
                            // Each array element is turned back into a string and decoded with
                            // Gson into a LiveModule.
                            LiveModule liveModule = new Gson().fromJson(moduleJson.toString(), LiveModule.class);
                            modules.add(liveModule);
                        }
                    }
                }
                // The list changes here, but the adapter is told through message 4880, which
                // onMessage handles.
                handler.sendEmptyMessage(4880);
                break;
        }
    }

    /**
     * 获取直播模块
     */
    private void getLiveModule() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", App.loadAccount(context).getUid());
        hashMap.put("sessionid", App.loadAccount(context).getSessionid());
        // Only an empty-string categoryId falls back to the home course category.
        // TextUtils.equals(null, "") is false, so a missing argument is sent as null.
        hashMap.put("categoryId", TextUtils.equals(categoryId, "") ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : categoryId);
        hashMap.put("market", App.channelName);
        hashMap.put("ip", NetworkUtils.getIpAddress());
        hashMap.put("type", "1");
        requestApi(
                App.apiHost + "/live/getLiveModule",
                "【班级】获取直播模块",
                hashMap,
                4880,
                true,
                true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_home_live_module, null);
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
        }
        initListview();
        getLiveModule();
        return rootView;
    }

    private void initListview() {
        // The view with id gobcak_iv is hidden for this screen.
        View view = rootView.findViewById(R.id.gobcak_iv);
        view.setVisibility(View.GONE);
        listview = (ListView) rootView.findViewById(R.id.listview);
        adapter2 = new LiveModuleAdapter2(context, modules);
        listview.setAdapter(adapter2);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                courseLive = (LiveModule) parent.getItemAtPosition(position);
                // The item is kept in courseLive, which openLiveModule reads.
                openLiveModule();
            }
        });
    }

    //打开直播
    private void openLiveModule(){

        // Order matters: isBuy 1 wins and opens the live list. Otherwise isfree 1 opens the detail
        // page with IsFreeCollarPage set, and anything else opens the same page without it. Both
        // detail paths pass memberSysId as "id" and set IsLiveModuleBuy.
        if (courseLive.getIsBuy() == 1) {//已购买
            Intent intent = new Intent(getActivity(), HomeLiveListActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId",courseLive.getCourseId());
            intent.putExtra("liveid", courseLive.getLiveid());
            startActivity(intent);

        } else if (courseLive.getIsfree() == 1) {//免费
            Intent intent = new Intent(context, CommodityDetailsActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId",courseLive.getCourseId());
            intent.putExtra("liveid", courseLive.getLiveid());
            intent.putExtra("IsFreeCollarPage", true);
            intent.putExtra("IsLiveModuleBuy",true);
            intent.putExtra("id",courseLive.getMemberSysId());
            startActivity(intent);
        } else {//未购买
            Intent intent = new Intent(context, CommodityDetailsActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId",courseLive.getCourseId());
            intent.putExtra("liveid", courseLive.getLiveid());
            intent.putExtra("IsLiveModuleBuy",true);
            intent.putExtra("id",courseLive.getMemberSysId());
            startActivity(intent);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Asks for the modules again only when StudyRecordManager says a refresh is due, and not
        // on every resume.
        if (StudyRecordManager.getInstance().shouldRefresh(context)) {
            getLiveModule();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 4880:
                adapter2.notifyDataSetChanged();
                break;
            default:
                super.onMessage(msg);
                break;
        }
    }
}
