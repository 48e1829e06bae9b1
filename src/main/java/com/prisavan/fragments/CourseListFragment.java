/*
 * Shows a paged list of course commodities for the big class and category passed in as arguments,
 * fetched from the commoditylist endpoint. Loading starts only once the view exists and the
 * fragment is visible to the user. A refresh resets pageIndex to 1, while pull-up raises it by
 * one; both then request the page pageIndex holds. Each successful response clears courseList on
 * page 1, appends the new page, and posts message 17 so onMessage hands the list to the adapter.
 * Failures step pageIndex back and stop every refresh indicator through finishRefresh.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.SelectCourseData;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.SelectCourseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment extends BaseFragmentNew implements XListView.XListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private String bigClassId, categoryId;
    private XListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView noDataView;
    private SelectCourseAdapter adapter;
    /**
     * pageIndex is 1-based and is sent as pageindex; it is only ever rolled back while above 1, so
     * it never drops below 1.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Holds every page loaded since the last page-1 response; list row positions are offset by one
     * from indexes here because of the header row.
     */
    private List<SelectCourseData.ListBean> courseList = new ArrayList<>();
    /**
     * tryLoadData requests nothing until both flags are true; setUserVisibleHint may arrive before
     * or after onCreateView, and whichever sets its flag second triggers the load.
     */
    private boolean isUserVisible = false, isViewCreated = false;

    /**
     * Arguments survive fragment re-creation, which is why onCreate reads the ids back from these
     * same keys.
     */
    public static CourseListFragment newInstance(String bigId, String categoryId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("bigclassid", bigId);
        args.putString("categoryid", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bigClassId = getArguments().getString("bigclassid");
            categoryId = getArguments().getString("categoryid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is built again, so the
        // lookups and the first load run once; the settings below run on every call and attach a
        // new, empty adapter each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_list,
                    container, false);
            listView = (XListView) rootView
                    .findViewById(R.id.list_couse_lv);
            noDataView = (ImageView) rootView.findViewById(R.id.no_data);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
            refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
            isViewCreated = true;
            tryLoadData();
        }
        refreshLayout.setOnRefreshListener(this);
        listView.setEmptyView(noDataView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new SelectCourseAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast(R.string.network_error);
                return;
            }
            // Position 0 is the list header and positions past courseList.size() are footer rows,
            // so both are ignored; for example a tap at position 1 opens courseList index 0.
            if (position != 0 && position <= courseList.size()) {
                AppLogger.logDebug(tag, "-------未改变的position：" + position + "-------");
                position = position - 1;
                AppLogger.logDebug(tag, "-------添加下拉刷新与上拉加载功能导致数组越界，position-1处理，值为：" + position + "-------");
                startActivity(new Intent(getContext(), CourseCatalogueActivity.class)
                        .putExtra("commodityId"
                                , courseList.get(position).getId()));
            }
        });
        // 重新加载
        noDataView.setOnClickListener(v -> reloadFirstPage());
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at the first page, so the response handler clears courseList
        // before adding.
        pageIndex = 1;
        dismissLoading();
        requestCourseList(false);
    }

    /**
     * 请求商品信息列表
     */
    private void requestCourseList(boolean isCache) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bigclass", bigClassId);
        params.put("categoryid", categoryId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        // The success callback calls dismissLoading first, so the loading state ends whichever
        // branch follows.
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/commodity/commoditylist", "【选课】获取课程商品列表", params, response -> {
            dismissLoading();
            try {
                JSONObject object = new JSONObject(response);
                // optInt returns 0 when errcode is absent, so a response without it is treated as
                // success.
                if (object.optInt("errcode") == 0) {
                    finishRefresh(true);
                    // 判断是否是第一页，如果是，清除缓存数据
                    if (pageIndex == 1) {
                        courseList.clear();
                    }
                    // 判断能否加载更多
                    if ((pageIndex >= 1) && pageIndex < object.optInt("pagecount")) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    SelectCourseData selectCourseData = new Gson().fromJson(object.toString(), SelectCourseData.class);
                    if (null != selectCourseData && null != selectCourseData.getList() && selectCourseData.getList().size() > 0) {
                        courseList.addAll(selectCourseData.getList());
                        // 17 equals 0x11, the case onMessage handles; only a non-empty page posts
                        // it, so the adapter is not refreshed on the empty branch.
                        handler.obtainMessage(17).sendToTarget();
                    } else {
                        showErrorDialog("暂无课程信息~");
                    }
                } else {
                    showErrorDialog(object.optString("errmsg"));
                    // Rolling back makes the next pull-up ask for the same page: a failed page 3
                    // returns pageIndex to 2, and the next onLoadMore raises it to 3 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    finishRefresh(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            showToast(R.string.network_error);
            // Same rollback as the server-error branch, here for a request that failed before any
            // response arrived.
            if (pageIndex > 1) {
                pageIndex--;
            }
            finishRefresh(false);
        });
    }

    /**
     * 结束刷新或者加载更多
     */
    private void finishRefresh(boolean success) {
        // 加载更多
        listView.stopLoadMore();
        // 下拉刷新
        listView.stopRefresh();
        // 设置更新日期
        if (success) {
            // The displayed refresh time changes only after a successful load; both XListView
            // states are stopped above because either a pull-down or a pull-up may be the one in
            // progress.
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
        // 结束刷新
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, in which case tryLoadData sees isViewCreated still
        // false and does nothing.
        isUserVisible = isVisibleToUser;
        tryLoadData();
    }

    /**
     * 请求商品列表
     */
    private void reloadFirstPage() {
        // Requests whatever page pageIndex holds, so it serves the empty-view tap, the
        // visible-load path and onLoadMore alike.
        requestCourseList(true);
    }

    /**
     * 视图已创建且可见时加载数据
     */
    private void tryLoadData() {
        if (isViewCreated && isUserVisible) {
            loadIfVisible();
        }
    }

    /**
     * 可见，加载数据
     */
    private void loadIfVisible() {
        // Becoming visible restarts from page 1 on either branch below; they differ only in the
        // flag passed to requestCourseList.
        pageIndex = 1;
        // 如果选课标识有修改
        if (SelectCourseFragment.isSelected) {
            requestCourseList(false);
            SelectCourseFragment.isSelected = false;
        } else {
            reloadFirstPage();
        }
    }

    /**
     * Raises pageIndex before requesting; the failure paths lower it again.
     */
    @Override
    public void onLoadMore() {
        // 上拉加载处理
        pageIndex++;
        // 请求商品列表：上拉加载
        reloadFirstPage();
    }

    @Override
    protected void onRequestStart(int what) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        // Steps the page back and stops the refresh indicators, the same handling as
        // onRequestFailed.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishRefresh(false);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 0x11:
                // Hands the accumulated courseList to the adapter and stops the swipe spinner once
                // the data is shown.
                adapter.setCourses(courseList);
                refreshLayout.setRefreshing(false);
                break;
            default:
                super.onMessage(msg);
                break;
        }
    }

    @Override
    protected void onRequestFailed(int what) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishRefresh(false);
    }
}
