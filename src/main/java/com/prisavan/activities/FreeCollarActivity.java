/*
 * Builds one FreeCollarContentFragment for each course in the app-wide home course list, in list
 * order, and gives them to a pager that the tab strip mirrors. Each page gets its course id as an
 * int, its index and the pager itself.
 */
package com.prisavan.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.FreeCollarContentFragment;
import com.prisavan.view.CustomScrollViewPager;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import questionadapter.CoursePagerAdapter;

/**
 * 免费领课 (main tab 3, push page 15): one tab per course of the current exam, each page the free
 * goods of that course.
 */
public class FreeCollarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collar);
        findViewById(R.id.free_collar_back).setOnClickListener(v -> finish());
        TabLayout tabs = findViewById(R.id.free_collar_tabs);
        CustomScrollViewPager pager = findViewById(R.id.free_collar_pager);
        List<HomeSelectCourse.CourseListBean> courses = App.getInstance().homeCourses.getCourseList();
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            // Each course id string must parse as an integer, or Integer.parseInt throws while the
            // screen is being created.
            pages.add(new FreeCollarContentFragment(Integer.parseInt(courses.get(i).getId()), i, pager));
        }
        pager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), pages));
        tabs.setupWithViewPager(pager);
        // Tabs exist only after setupWithViewPager has created one per page, so titles are set
        // here, and tab i matches course i.
        for (int i = 0; i < courses.size(); i++) {
            tabs.getTabAt(i).setText(courses.get(i).getShortTitle());
        }
    }
}
