/*
 * Three MyQuestionListFragment pages share the course and category ids from the Intent and differ
 * only in their status filter. The tab row and the pager are kept in step both ways: a tab tap
 * moves the pager, and the page-change listener runs selectTab when the pager is swiped. One click
 * listener serves the back arrow, the ask button and every tab, and tells them apart by view id or
 * identity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.fragments.MyQuestionListFragment;
import com.prisavan_health.R;

import java.util.ArrayList;

import questionadapter.CoursePagerAdapter;

/**
 * The questions asked about one course (extras "courseId", "CategoryId"), in three tabs: all, in
 * progress, completed; the ask button opens SubmitQuestionsActivity for that course.
 */
public class MyQuestionListActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;
    private ViewPager viewPager;
    private String courseId;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_question_list);
        courseId = getIntent().getStringExtra("courseId");
        categoryId = getIntent().getStringExtra("CategoryId");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Same filters as MyQuestionActivity: -1 all, 1 in progress, 4 completed.
        fragments.add(MyQuestionListFragment.newInstance(-1, courseId, categoryId));
        fragments.add(MyQuestionListFragment.newInstance(1, courseId, categoryId));
        fragments.add(MyQuestionListFragment.newInstance(4, courseId, categoryId));
        // The order must match the fragments list, because a tab's array index is used as its page
        // index.
        tabs = new TextView[]{findViewById(R.id.my_quiz_all), findViewById(R.id.my_quiz_ing), findViewById(R.id.my_quiz_complete)};
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 3 keeps all three pages alive once built, so switching tabs does not rebuild
        // a list.
        viewPager.setOffscreenPageLimit(3);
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
        findViewById(R.id.ask_question_tv).setOnClickListener(this);
        selectTab(0);
    }

    /**
     * Marks the chosen tab by disabling it and enabling the rest; for example, index 1 leaves only
     * the in-progress tab disabled. A disabled tab also does not fire its click listener.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setEnabled(i != index);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_back_img) {
            onBackPressed();
        } else if (id == R.id.ask_question_tv) {
            startActivity(new Intent(this, SubmitQuestionsActivity.class)
                    .putExtra("courseId", courseId).putExtra("categoryid", categoryId));
        } else {
            // Any other clicked view is matched to a tab by identity. Its index is both the page
            // to show and the tab to mark, so marking does not wait for onPageSelected, which
            // fires only when the page actually changes.
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == v) {
                    viewPager.setCurrentItem(i);
                    selectTab(i);
                }
            }
        }
    }
}
