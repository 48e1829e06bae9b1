/*
 * Shows one course's slice of the time-limited goods list that its host TimeLimitActivity already
 * holds. Each page is created with a course id. An id of -99 shows every item, and any other id
 * keeps only the items whose course id matches. The adapter is filled only once the view exists
 * and the page is visible, so refreshList is called from view creation, from visibility changes
 * and from the two retry views.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prisavan.activities.TimeLimitActivity;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SeckillAdapter;

//限时列表Fragment
public class TimeLimitFragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the list and adapter are built once and reused when the
     * view is requested again.
     */
    private View rootView;

    private String courseId;

    private TimeLimitActivity activity;
    /**
     * Together, these two flags gate refreshList. The adapter is filled only after initViews has
     * run and while the page is visible.
     */
    private boolean isVisibleToUser =false;
    private boolean isInitialized =false;
    /**
     * This page's own filtered copy. It is cleared and refilled on each refresh, so repeated
     * refreshes do not duplicate items.
     */
    private List<IndexDataTwo.commodityList> commodities;

    private ListView listView;
    private SeckillAdapter adapter;

    //初始化视图
    private void initViews() {
        listView =  rootView.findViewById(R.id.course_split_xlv);
        RelativeLayout RlnNetWork=  rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter=new SeckillAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        // Tapping the empty placeholder retries the same filtering, which helps when the
        // activity's data arrived after the first attempt.
        rootView.findViewById(R.id.no_data).setOnClickListener(v -> {
            refreshList();
        });
    }

    private void refreshList() {
        if(isInitialized && isVisibleToUser){
            // Does nothing while the activity has no items, so the list keeps what it showed
            // before.
            if (activity.commodities != null && activity.commodities.size() > 0) {
                if (commodities == null) {
                    commodities = new ArrayList<>();
                } else {
                    commodities.clear();
                }
                // The id -99 skips filtering and hands over the activity's full list. courseId
                // must be set through newInstance, or this comparison throws.
                if (courseId.equals("-99")) {
                    adapter.setCommodities(activity.commodities);
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < activity.commodities.size(); i++) {
                        if (activity.commodities.get(i).getCourseId().equals(courseId)) {
                            commodities.add(activity.commodities.get(i));
                        }
                    }
                    adapter.setCommodities(commodities);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

     /**
     * 点击刷新内容
     * no_network_refresh
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                //点击了刷新按钮
                refreshList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate, so refreshList can read the activity's commodities without looking
        // up the activity again.
        activity = (TimeLimitActivity) getActivity();
        if(getArguments() != null){
            courseId = getArguments().getString("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once. refreshList is called after isInitialized is set, so a page that is
        // already visible is filled immediately.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_time_limit, container, false);
            //初始化列表
            initViews();
            isInitialized = true;
            refreshList();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint may arrive before the view exists. refreshList ignores such calls until
        // isInitialized is true.
        this.isVisibleToUser = isVisibleToUser;
        refreshList();
    }
    //创建
    public static TimeLimitFragment newInstance(String courseId){
        TimeLimitFragment fragment = new TimeLimitFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }
}
