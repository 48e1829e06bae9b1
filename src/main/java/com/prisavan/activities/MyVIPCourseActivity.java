/*
 * Shows the user's courses on three swipeable pages, each an AvailableCoursesFragment built with
 * page number 1, 2 or 3, under a row of three tab labels. onCreate builds the fragment list and
 * then wires the pager, the labels and a page-change listener. Both a tap on a label and a swipe
 * end in selectTab, which restyles the labels and their underlines. An optional "state" string
 * extra picks the starting page, and a RESULT_OK from a started screen is passed back to this
 * screen's caller before it closes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.fragments.AvailableCoursesFragment;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import questionadapter.CoursePagerAdapter;

import java.util.ArrayList;

/**
 * 我的课程 三个Fragment
 */
public class MyVIPCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list order fixes the pager positions: index 0 holds the fragment built with 1, index 1
     * the one built with 2, and index 2 the one built with 3.
     */
    private Fragment firstFragment, secondFragment, thirdFragment;
    /**
     * Tab labels for pager positions 0, 1 and 2; selectTab keeps the chosen one disabled.
     */
    private TextView lblMyCourses, lblMyCourseExpired, lblMyCourseFreeze;
    /**
     * Underline strips below each label, recolored by selectTab to mark the chosen tab.
     */
    private View lineMyCourses, lineMyCourseExpired, lineMyCourseFreeze;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViewPager looks up its views.
        setContentView(R.layout.activity_my_vip_course);
        // Fragments must exist before initViewPager builds the pager adapter from the list, so
        // this call has to come first.
        createFragments();
        initViewPager();
    }

    private void createFragments() {
        fragments = new ArrayList<>();
        firstFragment = AvailableCoursesFragment.newInstance(1);
        fragments.add(firstFragment);
        secondFragment = AvailableCoursesFragment.newInstance(2);
        fragments.add(secondFragment);
        thirdFragment = AvailableCoursesFragment.newInstance(3);
        fragments.add(thirdFragment);
    }

    private void initViewPager() {
        //绑定view
        viewPager = findViewById(R.id.viewPager);
        lblMyCourses = findViewById(R.id.lbl_Mycourses);
        lblMyCourseExpired = findViewById(R.id.lbl_MyCourseExpired);
        lblMyCourseFreeze = findViewById(R.id.lbl_MyCourseFreeze);
        lineMyCourses = findViewById(R.id.line_lbl_Mycourses);
        lineMyCourseExpired = findViewById(R.id.line_lbl_MyCourseExpired);
        lineMyCourseFreeze = findViewById(R.id.line_lbl_MyCourseFreeze);

        // The adapter receives the list built in createFragments, so page i shows
        // fragments.get(i).
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments));
        lblMyCourses.setOnClickListener(this);
        lblMyCourseExpired.setOnClickListener(this);
        lblMyCourseFreeze.setOnClickListener(this);

        // This listener is added before the intent check below, so a starting page chosen there
        // also passes through onPageSelected and restyles the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // This handles swipes; taps on labels also call selectTab directly in onClick.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Any other value of the extra, or no extra at all, leaves the pager on its first page.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("state") != null) {
                //state ：2打开已过期页，3打开已冻结页
                if (getIntent().getStringExtra("state").equals("3")) {
                    viewPager.setCurrentItem(2);
                } else if (getIntent().getStringExtra("state").equals("2")) {
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // If switching the status bar to light mode reports failure, a fixed color is applied
        // instead.
        if (!LoginUtils.setStatusBarLightMode(this, true)){
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result is forwarded with its data unchanged to whoever started this screen,
        // and the screen closes; other result codes are ignored and the screen stays open.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each label moves the pager to its page and restyles the tabs right away, without waiting
        // for the page-change listener.
        switch (v.getId()) {
            case R.id.lbl_Mycourses:
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.lbl_MyCourseExpired:
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.lbl_MyCourseFreeze:
                viewPager.setCurrentItem(2);
                selectTab(2);
                break;
        }
    }

    /**
     * 改变选项卡状态
     *
     * @param selected 需要选中的选项
     */
    private void selectTab(int selected) {

        // All three tabs are first reset to enabled with a grey underline, so afterwards only the
        // chosen one differs; a value outside 0 to 2 leaves every tab in this reset state.
        lblMyCourses.setEnabled(true);
        lblMyCourseExpired.setEnabled(true);
        lblMyCourseFreeze.setEnabled(true);
        lineMyCourses.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        lineMyCourseExpired.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        lineMyCourseFreeze.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));

        // The chosen label is disabled and its underline gets the accent color; a disabled view
        // delivers no clicks, so tapping the current tab does nothing.
        if (selected == 0) {
            lblMyCourses.setEnabled(false);
            lineMyCourses.setBackgroundColor(android.graphics.Color.parseColor("#ffaf02"));
        } else if (selected == 1) {
            lblMyCourseExpired.setEnabled(false);
            lineMyCourseExpired.setBackgroundColor(android.graphics.Color.parseColor("#ffaf02"));
        } else if (selected == 2) {
            lblMyCourseFreeze.setEnabled(false);
            lineMyCourseFreeze.setBackgroundColor(android.graphics.Color.parseColor("#ffaf02"));
        }
    }
}
