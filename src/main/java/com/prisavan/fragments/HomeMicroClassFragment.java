/*
 * Shows the current exam's free micro-classes in a two-column grid. The exam's category comes from
 * the fragment arguments, or from the home course when none is passed. onCreateView wires the
 * adapter and starts one request. The response refills the shared microClasses list, which backs
 * both the adapter and the tap handler. A tap opens the player with the tapped id, the whole list,
 * the position and the category.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.MicroclassPlayActivity;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.bean.HomepageMicroclassAdapter;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 0元课 tab (template 1): the exam's free micro-classes in two columns; a tap plays the class with
 * the list around it, as the discover page's micro-class list does.
 */
public class HomeMicroClassFragment extends BaseFragmentNew {
    /**
     * The same list object is given to the adapter and read by the tap handler, so it is cleared
     * and refilled in place and never replaced.
     */
    private final ArrayList<HomepageMicroClass> microClasses = new ArrayList<>();
    private HomepageMicroclassAdapter adapter;
    private String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_micro_class, container, false);
        // The argument wins over the fallback. The home course's numeric category id is turned
        // into a string to match the request parameter.
        categoryId = getArguments() != null ? getArguments().getString("categoryId") : null;
        if (categoryId == null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        RecyclerView recycler = view.findViewById(R.id.home_micro_class_rv);
        recycler.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new HomepageMicroclassAdapter(context, microClasses);
        // The player receives the whole list and the tapped index as well as the id, so it can
        // move to neighbouring classes.
        adapter.setOnItemClickListener((v, position) -> startActivity(new Intent(context, MicroclassPlayActivity.class)
                .putExtra("ID", microClasses.get(position).getId())
                .putExtra("microclasslist", microClasses)
                .putExtra("selectpostion", position)
                .putExtra("categoryId", categoryId)));
        recycler.setAdapter(adapter);
        loadMicroClasses();
        return view;
    }

    private void loadMicroClasses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        // Only the first page of up to 20 classes is requested, and no later page is fetched.
        params.put("pageIndex", "1");
        params.put("pageSize", "20");
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/index/getMicroClassroomList", "获取微课堂列表", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A non-zero errcode shows the server message and leaves the list as it was.
                if (json.optInt("errcode") != 0) {
                    ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is cleared only after a successful response, so a failed request keeps
                // the earlier items.
                microClasses.clear();
                JSONArray list = json.optJSONArray("list");
                // A missing "list" array ends the loop at once, leaving the list empty so the
                // empty view shows below.
                for (int i = 0; list != null && i < list.length(); i++) {
                    microClasses.add(new Gson().fromJson(list.optJSONObject(i).toString(), HomepageMicroClass.class));
                }
                adapter.notifyDataSetChanged();
                getView().findViewById(R.id.home_micro_class_empty).setVisibility(microClasses.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> showNetworkError());
    }
}
