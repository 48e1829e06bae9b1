/*
 * Lists the current exam's video modules, type 4 from the module endpoint, in a vertical list. The
 * category comes from the arguments, or from the home course as a fallback. One request runs when
 * the view is created. The response replaces the contents of the modules list and hands it to the
 * adapter. A tap opens the video module page with the category and the tapped module's course id.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.HomeVideoModuleActivity;
import com.prisavan.bean.HomeVideoModuleList;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.ModuleAdapter2;

/**
 * 视频 tab: the exam's video modules (/index/getModuleListNew, type 4); a tap opens the video
 * module page on that module's course, which picks the player.
 */
public class HomeVideoModuleFragment extends BaseFragmentNew {
    private final ArrayList<HomeVideoModuleList> modules = new ArrayList<>();
    private ModuleAdapter2 adapter;
    private String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_video_module, container, false);
        categoryId = getArguments() != null ? getArguments().getString("categoryId") : null;
        if (categoryId == null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        RecyclerView recycler = view.findViewById(R.id.home_video_module_rv);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ModuleAdapter2();
        // Only the course id of the tapped module is passed, together with the category the list
        // was loaded for.
        adapter.setOnModuleClickListener((v, module) -> startActivity(new Intent(context, HomeVideoModuleActivity.class)
                .putExtra("categoryId", categoryId)
                .putExtra("courseId", module.getCourseId())));
        recycler.setAdapter(adapter);
        loadModules();
        return view;
    }

    private void loadModules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // Type "4" selects the video modules, and the modules come back under "moduleList".
        params.put("type", "4");
        // This request sends App.channelName as the market.
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/index/getModuleListNew", "【首页】获取模块", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // On a non-zero errcode the server's message is shown and the current modules stay
                // on screen.
                if (json.optInt("errcode") != 0) {
                    ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is cleared only after a successful response, then rebuilt from each
                // JSON object through Gson.
                modules.clear();
                JSONArray list = json.optJSONArray("moduleList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    modules.add(new Gson().fromJson(list.optJSONObject(i).toString(), HomeVideoModuleList.class));
                }
                // The adapter receives the list before the change notification, so the redraw uses
                // the new items.
                adapter.setModules(modules);
                adapter.notifyDataSetChanged();
                // A missing or empty moduleList shows the empty view, and any module hides it.
                getView().findViewById(R.id.home_video_module_empty).setVisibility(modules.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> showNetworkError());
    }
}
