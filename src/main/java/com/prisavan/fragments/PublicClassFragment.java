/*
 * Shows a pull-to-refresh list of public live classes under two tabs: live preview (type "1") and
 * highlight replays (type "2"). A tab click calls setTabSelected, which restyles the tabs, sets
 * type and calls requestClassList. That sends one list request with request code 38178, and
 * handleResponse parses the reply with Gson into PublicClassData, refills classList and hands it
 * to the adapter together with type. The same request runs again on pull-to-refresh and on every
 * onResume. initViews selects the highlight tab, so the first request asks for type "2".
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.PublicClassData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.LiveClassAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PublicClassFragment extends BaseFragmentNew implements XListView.XListViewListener {
    private View rootView;
    private XListView listView;
    private TextView livePreviewTab, highlightTab;
    private LiveClassAdapter adapter;
    private String type = "1";
    private List<PublicClassData.ListBean> classList;
    private View livePreviewLine, highlightLine;

    /**
     * True selects the highlight-replays tab and false selects live preview. The chosen tab gets
     * colour g222222 and its underline, and the other tab gets g888888 with its underline hidden.
     */
    private void setTabSelected(boolean isTabSelected) {
        if (isTabSelected) {
            highlightTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g222222));
            livePreviewTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g888888));

            livePreviewLine.setVisibility(View.GONE);
            highlightLine.setVisibility(View.VISIBLE);

            // type goes out as the request's "type" parameter and also reaches
            // adapter.setClassData, so rows are drawn for the tab they were fetched for.
            type = "2";

        } else {
            livePreviewTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g222222));
            highlightTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g888888));

            livePreviewLine.setVisibility(View.VISIBLE);
            highlightLine.setVisibility(View.GONE);

            type = "1";
        }

        // Every tab click re-requests the list, including a click on the tab that is already
        // selected.
        requestClassList();
    }

    /**
     * Closes both the refresh and the load-more indicators. When isDate is true it also stamps the
     * header with the current time, for example "2024-05-01 09:30:00".
     */
    private void refreshList(boolean isDate) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isDate)
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

    private void requestClassList() {
        //【直播】获取公开课直播列表
        HashMap<String, String> map = new HashMap();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", type);

        // courseid is sent only when a first course exists, while categoryId is always sent and is
        // empty when homeCourses is null.
        if (App.getInstance().firstCourse != null)
            map.put("courseid", App.getInstance().firstCourse.getId());

        map.put("categoryId", App.getInstance().homeCourses != null ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : "");

        // 38178 is the request code handleResponse matches to recognise this list reply; an
        // earlier list request still pending is cancelled, so a reply is shown under its own tab.
        if (requestCallback != null) HttpRequestUtil.cancelRequests(Integer.valueOf(requestCallback.hashCode()));
        requestApi(App.apiHost + "/live/getOpenLiveList", "【直播】获取公开课直播列表2", map, 38178);
    }

    private void initViews() {
        // The list is created once and then cleared and refilled in place by handleResponse, so
        // the adapter always receives this same instance.
        classList = new ArrayList<>();

        livePreviewTab = rootView.findViewById(R.id.id_live_preview);
        highlightTab = rootView.findViewById(R.id.id_highlight_replays);
        listView = rootView.findViewById(R.id.id_list);
        livePreviewLine = rootView.findViewById(R.id.id_view_live_preview);
        highlightLine = rootView.findViewById(R.id.id_view_highlight_replays);

        adapter = new LiveClassAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setEmptyView(rootView.findViewById(R.id.tips_ll));
        listView.setXListViewListener(this);
        // Pull-to-load is switched off, so the list is only ever replaced whole by a refresh.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(this);

        rootView.findViewById(R.id.id_rl_live_preview).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                setTabSelected(false);
            }
        });
        rootView.findViewById(R.id.id_rl_highlight_replays).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                setTabSelected(true);
            }
        });

        // Selecting the highlight tab here issues the first request from inside onCreateView, and
        // onResume then requests again.
        setTabSelected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public_class, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onRefresh() {
        requestClassList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        requestClassList();
    }

    @Override
    protected void handleResponse(String response, int requestCode) throws Exception {
        super.handleResponse(response, requestCode);

        if (requestCode == 38178) { //【直播】获取公开课直播列表
            // The indicators are stopped before parsing, so they close even when the reply yields
            // no data; a null parse result leaves the old rows in place.
            refreshList(true);
            PublicClassData data = new Gson().fromJson(response, PublicClassData.class);
            if (data != null) {
                classList.clear();
                classList.addAll(data.getList());
                adapter.setClassData(classList, type);
            }
        }
    }
}
