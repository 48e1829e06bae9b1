/*
 * Discover tab with three sub-tabs (exam knowledge points, micro class and exam news) that swap
 * fragments into one container. initViews sets the tab titles and styles and shows
 * KnowledgePointFragment in the container right away. On each tab selection it replaces the
 * container's fragment through the host activity's fragment manager. The knowledge and micro-class
 * fragments are created once and reused, while the news fragment is recreated each time its tab is
 * chosen.
 */
package com.prisavan.fragments.bktk_module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.CustomTabLayout;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragmentNew {

    TestInformationFragment testInfoFragment; // 考试资讯
    MicroClassFragment microClassFragment; // 微课堂
    KnowledgePointFragment knowledgeFragment;
    private CustomTabLayout tabLayout;
    private List<String> tabTitles = new ArrayList<>();
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bktk_discover, null, false);
        mainActivity = (MainActivity) getActivity();
        initViews(view);
        // The floating-ad fetch is guarded the same way as in AttendClassFragment, but passes "15"
        // as its last argument.
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            // 获取首页悬浮广告数据
            MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", App.getInstance().firstCourse.getId(), "1", "15", context);
        }
        return view;
    }

    private void initViews(View view) {
        // Cleared first so that a recreated view does not add the titles to the field's list a
        // second time.
        tabTitles.clear();
        tabTitles.add("考前知识点");
        tabTitles.add("微课堂");
        tabTitles.add("考试资讯");
        tabLayout = view.findViewById(R.id.cus_tablayout);
        tabLayout.setTabStyles(getResources().getColor(R.color.g333333), getResources().getColor(R.color.g999999), 1, 0, 19, 15);
        tabLayout.addTitledTabs(tabTitles, R.layout.bktk_discover_custom_layout, 0);
        // Uses the activity's fragment manager rather than getChildFragmentManager, so the
        // replaced fragments belong to MainActivity and the container id is looked up in its view
        // hierarchy.
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        knowledgeFragment = new KnowledgePointFragment();
        transaction.replace(R.id.id_pager, knowledgeFragment);
        transaction.commit();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                // Positions follow the order of tabTitles; any other position commits an empty
                // transaction.
                switch (tab.getPosition()) {
                    case 0: // 考前知识点
                        if (knowledgeFragment == null) {
                            knowledgeFragment = new KnowledgePointFragment();
                        }
                        transaction.replace(R.id.id_pager, knowledgeFragment);
                        break;
                    case 1: // 微课堂
                        if (microClassFragment == null) {
                            microClassFragment = new MicroClassFragment();
                        }
                        transaction.replace(R.id.id_pager, microClassFragment);
                        break;
                    case 2: // 考试资讯
                        testInfoFragment = new TestInformationFragment();
                        transaction.replace(R.id.id_pager, testInfoFragment);
                        break;
                }
                transaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
