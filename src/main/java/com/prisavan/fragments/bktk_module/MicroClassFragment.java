/*
 * Shows a paged two-column grid of micro-class items for the currently selected category, with
 * pull-to-refresh and paging when scrolled to the bottom. onCreateView builds the views and
 * requests page one. The swipe listener calls refreshList and the scroll listener calls
 * loadNextPage; each waits one second, sets isRefreshing and pageIndex, then calls
 * loadMicroClassList. That request's callback clears or extends microClassList, which the adapter
 * and the click handler both read. It also stores totalCount, which the scroll listener compares
 * against the list size to decide whether to load more.
 */
package com.prisavan.fragments.bktk_module;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MicroclassPlayActivity;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.MicroClassAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroClassFragment extends BaseFragmentNew {

    private MicroClassAdapter adapter;
    private MyRecycleView microClassRecycler;
    private VpSwipeRefreshLayout refreshLayout;

    private NestedScrollView scrollView;
    private View bottomLayout;

    /**
     * Page numbers are 1-based: a refresh resets this to 1, and loadNextPage increments it before
     * requesting.
     */
    private int pageIndex = 1;
    private ArrayList<HomepageMicroClass> microClassList = new ArrayList<>();

    /**
     * True means the next response replaces the list instead of appending to it; it starts true,
     * so the first load from onCreateView replaces the list.
     */
    private boolean isRefreshing = true;

    /**
     * Set before a delayed page load is posted and cleared only in the response or error callback,
     * so scrolling cannot queue a second page load meanwhile.
     */
    private boolean isLoadingNextPage = false;

    /**
     * Stays 0 until a successful response, so before then the size >= totalCount check holds and
     * the end marker shows instead of paging.
     */
    private int totalCount = 0;


    /**
     * Sends the user's uid and session, market, selected category id, current page and a fixed
     * page size of 10.
     */
    private void loadMicroClassList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId",String.valueOf(App.getInstance().selectedCategory.getCategoryId()));
        params.put("pageIndex", pageIndex+"");
        params.put("pageSize", "10");
        HttpRequestUtil.request(context, tag, App.baseUrl + "/index/getMicroClassroomList", "获取微课堂列表", params,
                response -> {
                    isLoadingNextPage = false;
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        // A refresh empties the list only once a response arrives, so the old
                        // items stay visible while the request is in flight; this also runs when
                        // errcode is non-zero, leaving the list empty.
                        if (isRefreshing){
                            microClassList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (errcode == 0) {
                            totalCount = json.optInt("totalCount");
                            if (json.has("list")){
                                JSONArray list = json.optJSONArray("list");
                                for (int i=0; i<list.length(); i++){
                                    Gson gson = new Gson();
                                    // Each element is converted by Gson into a HomepageMicroClass
                                    // and appended, so page 2's items follow page 1's in the grid.
                                    HomepageMicroClass teachers = gson.fromJson(list.optJSONObject(i).toString(), HomepageMicroClass.class);
                                    microClassList.add(teachers);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // On malformed JSON only the stack trace is printed, and any clearing done
                        // above stands.
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Clearing the flag lets a later bottom scroll try again.
                    isLoadingNextPage = false;
                    BaseActivity.showNetworkErrorToast(context);
                });
    }

    private void loadNextPage() {
        if (isLoadingNextPage) {
            return;
        }
        isLoadingNextPage = true;
        int duration = 1000;
        // After the one-second delay, pageIndex is incremented before the request is sent.
        refreshLayout.postDelayed(() -> {
            isRefreshing = false;
            pageIndex++;
            loadMicroClassList();
        }, duration);
    }

    private void refreshList() {
        int duration = 1000;
        refreshLayout.postDelayed(() -> {
            isRefreshing = true;
            pageIndex = 1;
            loadMicroClassList();
            // The spinner is hidden as soon as the request is sent, not when its response arrives.
            refreshLayout.setRefreshing(false);
        }, duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bktk_microclass, null, false);
        initViews(view);
        loadMicroClassList();
        return view;
    }

    private void initViews(View view) {
        microClassRecycler = view.findViewById(R.id.microclassrecyclerview);
        refreshLayout = view.findViewById(R.id.swrefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(() -> refreshList());

        // Nested scrolling is turned off, so the outer NestedScrollView does the scrolling, and
        // its listener drives paging.
        microClassRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        microClassRecycler.setNestedScrollingEnabled(false);
        adapter = new MicroClassAdapter(context);
        adapter.setMicroClasses(microClassList);
        microClassRecycler.setAdapter(adapter);
        // The empty view is registered on the recycler, with relayout_micro_class as the view
        // given.
        microClassRecycler.setEmptyView(view.findViewById(R.id.relayout_micro_class));
        adapter.setOnItemClickListener(new MicroClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomepageMicroClass microClass = microClassList.get(position);

                // Sends the whole list, the tapped position and the category id as a string, so
                // the player can move across the loaded items.
                startActivity(new Intent(context, MicroclassPlayActivity.class)
                        .putExtra("ID", microClass.getId())
                        .putExtra("microclasslist",microClassList)
                        .putExtra("selectpostion",position)
                        .putExtra("categoryId",String.valueOf(App.getInstance().selectedCategory.getCategoryId())));
            }
        });

        bottomLayout = view.findViewById(R.id.microclass_bottomlayout);
        scrollView = view.findViewById(R.id.microclassestedscrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the bottom: show the end marker when everything is loaded, otherwise fetch the next page
                if (scrollY == v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()){
                    // With totalCount 25 and 20 items loaded, this loads the next page; once 25
                    // are held, the end marker appears.
                    if (microClassList.size() >= totalCount){
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        loadNextPage();
                    }
                }
                else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

}
