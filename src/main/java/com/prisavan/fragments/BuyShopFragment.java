/*
 * Shows a grid of course goods from the hosting BuyShopActivity's goods list, filtered by the
 * courseId argument. refreshGoods is the only loading path. It is called from onCreateView,
 * setUserVisibleHint and both retry views, and does nothing until the view exists and the fragment
 * is marked visible. The id "-99" shows the activity's full list, and any other id shows a
 * filtered copy. Create the fragment with newInstance so courseId is set, and host it in a
 * BuyShopActivity, because onCreate casts the activity to that type.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.prisavan.activities.BuyShopActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseGoodAdapter2;

public class BuyShopFragment extends BaseFragmentNew implements View.OnClickListener {

    private View rootView;

    private GridView gridView;

    private CourseGoodAdapter2 adapter;

    /**
     * Filtered subset reused across refreshes; for a specific course the adapter holds this same
     * list.
     */
    private List<CourseGood> goods;                        // 商品列表数据

    private BuyShopActivity activity;
    private String courseId;//课程ID
    /**
     * Fragment当前状态是否可见
     */
    private boolean isVisible = false;
    /**
     * Both flags gate refreshGoods, because setUserVisibleHint can arrive before the view exists.
     */
    private boolean isViewCreated = false;

    public BuyShopFragment() {
    }

    public static BuyShopFragment newInstance(String courseId) {
        BuyShopFragment buyShopFragment = new BuyShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        buyShopFragment.setArguments(bundle);
        return buyShopFragment;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.course_split_xlv);
        RelativeLayout in = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseGoodAdapter2(getActivity());
        gridView.setAdapter(adapter);
        gridView.setEmptyView(rootView.findViewById(R.id.no_data));
        rootView.findViewById(R.id.no_data).setOnClickListener(v -> refreshGoods());
    }

    private void refreshGoods() {
        if (isViewCreated && this.isVisible) {
            // A null or empty activity list leaves the grid as it was, showing either the earlier
            // items or the no-data view.
            if (activity.goods != null && activity.goods.size() > 0) {
                // 有全部数据时,再判断courseId,加载对应的商品

                if (goods == null) {
                    goods = new ArrayList<>();
                } else {
                    goods.clear();
                }
                // Requires courseId to have been set from the arguments; without arguments it is
                // null here.
                if (courseId.equals("-99")) {
                    // 课程代码为-99,加载所有商品
                    adapter.setGoods(activity.goods);
                    adapter.notifyDataSetChanged();

                } else {
                    // 课程代码为非-99,只加载对应的课程的商品
                    for (int i = 0; i < activity.goods.size(); i++) {
                        // For example, with courseId "12" and goods whose course ids are 12, 7 and
                        // 12, two goods are shown.
                        if (activity.goods.get(i).getCourseId().equals(courseId)) {
                            goods.add(activity.goods.get(i));
                        }
                    }
                    adapter.setGoods(goods);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:// 重新加载
                refreshGoods();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BuyShopActivity) getActivity();
        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls, so the first refresh
        // happens only on the first inflation.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_buy_shop, container, false);
            initViews();
            isViewCreated = true;
            refreshGoods();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records visibility before refreshing, so the gate in refreshGoods sees the new state.
        this.isVisible = isVisibleToUser;
        refreshGoods();
    }
}
