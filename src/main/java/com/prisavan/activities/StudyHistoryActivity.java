/*
 * Two StudyHistoryFragment pages, created with states 2 and 1, sit in a pager whose order matches
 * the tabs array. Tab taps only move the pager. After the first selectTab(0), the page-change
 * listener is the one place that marks the current tab, so swipes and taps update the tabs the
 * same way.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.fragments.StudyHistoryFragment;
import com.prisavan_health.R;

import java.util.ArrayList;

import questionadapter.CoursePagerAdapter;

/**
 * Practice records of the current course in two tabs: unfinished papers (state 2, reopened to
 * go on answering) and finished ones (state 1, opened as reports).
 */
public class StudyHistoryActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_study_history);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Index 0 is the unfinished list, which matches the first tab and the initial
        // selectTab(0).
        fragments.add(StudyHistoryFragment.newInstance(2));
        fragments.add(StudyHistoryFragment.newInstance(1));
        tabs = new TextView[]{findViewById(R.id.history_unfinished_tv), findViewById(R.id.history_finished_tv)};
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.title_bar_back_img).setOnClickListener(this);
        selectTab(0);
    }

    /**
     * Disables the current tab and enables the others; a disabled tab ignores taps, so tapping the
     * tab of the page already shown does nothing.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setEnabled(i != index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back_img) {
            onBackPressed();
            return;
        }
        // setCurrentItem makes the pager fire onPageSelected when the page changes, and that
        // listener marks the tab.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                viewPager.setCurrentItem(i);
            }
        }
    }
}
