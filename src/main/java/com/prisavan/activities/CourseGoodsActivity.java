/*
 * Hosts a SelectCourse2OtherSplitFragment that lists the goods of one course category, and shows
 * the course name as the title. The three intent extras are read only when bigClass is non-empty.
 * Otherwise categoryId, courseName and bigClass stay "" and are passed that way. The fragment is
 * stored in the saved state under "mSplitFragment" and restored from it on recreation, so both
 * places must use the same key.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.SelectCourse2OtherSplitFragment;
import com.prisavan_health.R;

/**
 * 课程商品列表页
 */
public class CourseGoodsActivity extends BaseActivity {
    private SelectCourse2OtherSplitFragment splitFragment;

    private String categoryId = "";
    private String courseName = "";
    private String bigClass = "";
    private TextView titleView;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_course_goods_activity_layout);

        // categoryId and courseName are read only when bigClass is present. Without it, the title
        // is blank and the fragment receives three empty strings.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bigClass"))) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseName = getIntent().getStringExtra("courseName");
            bigClass = getIntent().getStringExtra("bigClass");
        }
        titleView = findViewById(R.id.id_title);//课程名称
        titleView.setText(courseName);
        // On recreation, the saved fragment instance is reused instead of building new arguments.
        if (savedInstanceState != null) {
            splitFragment = (SelectCourse2OtherSplitFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "mSplitFragment");
        } else {
            Bundle splitBundle = new Bundle();
            splitBundle.putString("categoryId", categoryId);
            splitBundle.putString("courseName", courseName);
            splitBundle.putString("bigClass", bigClass);
            splitFragment = SelectCourse2OtherSplitFragment.newInstance(true);
            splitFragment.setArguments(splitBundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs on every onCreate, so the container always holds this one fragment instance.
        transaction.replace(R.id.course_goods_layout, splitFragment);
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate, or splitFragment would be null on
        // recreation.
        getSupportFragmentManager().putFragment(outState, "mSplitFragment", splitFragment);
    }
}
