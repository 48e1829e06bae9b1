/*
 * Shows a purchase page with two tabs that swap a single-family fragment and a general-practice
 * fragment in one frame, underlining and colouring the active tab. onCreate inflates the layout,
 * binds the views, then takes the support fragment manager. On a fresh start it adds the
 * single-family fragment; after recreation it restyles the tabs if the restored fragment is the
 * general-practice one. Each tab click replaces the frame's content with a new fragment instance.
 * The status bar is set to dark mode, with a translucent black colour as fallback.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.GeneralPracticeFragment;
import com.prisavan.fragments.SingleFamilyFragment;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

/**
 * 考前护航购买页
 */
public class BuyPreexamEscortActivity extends BaseActivity implements View.OnClickListener {

    // --------------------------------------------------顶部标签栏-------------------------------------------------//

    /**
     * 单科/家庭签顶部标签栏
     */
    private LinearLayout singleFamilyLayout;

    /**
     * 全科顶部标签栏
     */
    private LinearLayout generalPracticeLayout;


    // --------------------------------------------------标签栏中的文字-------------------------------------------------//

    /**
     * 单科/家庭签顶部标签栏的文字
     */
    private TextView singleFamilyTv;

    /**
     * 全科顶部标签栏中的文字
     */
    private TextView generalPracticeTv;



    // --------------------------------------------------下划线-------------------------------------------------//

    /**
     * 单科/家庭签划线
     */
    private View singleFamilyLine;

    /**
     * 全科划线
     */
    private View generalPracticeLine;


    /**
     * Each is replaced by a new instance on every tab click; after recreation the fragment
     * manager, not these fields, decides what the frame shows.
     */
    private Fragment singleFamilyFragment;
    private Fragment generalPracticeFragment;
    /**
     * Set in onCreate after initViews, so it must not be used during initViews.
     */
    private FragmentManager fragmentManager = null;

    /**
     * Binds the tab views and their click listeners; it runs before fragmentManager is assigned,
     * so nothing here touches fragments.
     */
    private void initViews() {
        singleFamilyLayout = (LinearLayout)findViewById(R.id.single_family_ll);
        generalPracticeLayout = (LinearLayout)findViewById(R.id.general_practice_ll);
        singleFamilyLayout.setOnClickListener(this);
        generalPracticeLayout.setOnClickListener(this);

        singleFamilyTv = (TextView)findViewById(R.id.single_family_tv);
        generalPracticeTv = (TextView)findViewById(R.id.general_practice_tv);

        singleFamilyLine = findViewById(R.id.lineforbuypre1);
        generalPracticeLine = findViewById(R.id.lineforbuypre2);

        FrameLayout buyPreexamEscortFl = (FrameLayout)findViewById(R.id.buy_preexa_escort_fl); //切换框
        singleFamilyLayout = (LinearLayout)findViewById(R.id.single_family_ll);
        generalPracticeLayout = (LinearLayout)findViewById(R.id.general_practice_ll);

        readIntentExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_buy_preexa_escort_layout);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the previous fragment itself, so adding one
        // here as well would put a second fragment into the frame.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            singleFamilyFragment = new SingleFamilyFragment();
            fragmentTransaction.add(R.id.buy_preexa_escort_fl, singleFamilyFragment);
            fragmentTransaction.commit();
        } else if (fragmentManager.findFragmentById(R.id.buy_preexa_escort_fl) instanceof GeneralPracticeFragment) {
            singleFamilyLine.setVisibility(View.GONE);
            generalPracticeTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
            singleFamilyTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
            generalPracticeLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A new transaction per click; it is committed after the switch even when neither tab id
        // matches, in which case it is empty.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.single_family_ll:
                singleFamilyFragment = new SingleFamilyFragment();
                // replace removes whatever fragment the frame holds, so clicking the active tab
                // again swaps in a fresh instance.
                fragmentTransaction.replace(R.id.buy_preexa_escort_fl, singleFamilyFragment);
                singleFamilyLine.setVisibility(View.VISIBLE);
                singleFamilyTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                generalPracticeTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                generalPracticeLine.setVisibility(View.GONE);
                break;
            case R.id.general_practice_ll:
                generalPracticeFragment = new GeneralPracticeFragment();
                fragmentTransaction.replace(R.id.buy_preexa_escort_fl, generalPracticeFragment);

                singleFamilyLine.setVisibility(View.GONE);
                generalPracticeTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                singleFamilyTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                generalPracticeLine.setVisibility(View.VISIBLE);
                break;
        }
        fragmentTransaction.commit();

    }

    /**
     * 设置沉浸式状态栏
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When setStatusBarDarkMode returns false, a semi-transparent black status bar colour is
        // set instead.
        if (!LoginUtils.setStatusBarDarkMode(this, true)) {
            // 半透明黑色状态栏
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    public void readIntentExtras() {
        getIntent().getStringExtra("courseId");
    }

}
