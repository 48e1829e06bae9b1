/*
 * Shows the user's coupons in three swipeable pages, one per state, with tappable tab headers kept
 * in step with the pager. createFragments fills the list that the pager adapter reads, so it runs
 * before initViews. Tab titles, underlines and fragments all share the same index order, which
 * also matches the state each fragment is given. One request at start fetches the count for every
 * state, and the counts are written into the tab titles.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.fragments.MyCouponFragment;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TitledFragmentPagerAdapter;

import org.json.JSONObject;

/**
 * 优惠券中心页面
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private ViewPager viewPager;
    /**
     * These three lists are parallel: index i in each belongs to the same tab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<TextView> tabTitles = new ArrayList<>();
    private List<View> tabLines = new ArrayList<>();

    //请求参数
    private int pageIndex = 1;//第几页
    /**
     * A large page size, so the whole list fits in one page.
     */
    private int pageSize = 100;//每页多少个
    private int couponState = 0;//优惠券类型   0=未使用  1=已使用  2=已过期

    //刷新tab
    private void highlightTab(int position) {
        // Highlights only the tab at position and greys the others. A position outside 0 to 2
        // greys every tab.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (position == i) {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.g333333));
                tabLines.get(i).setVisibility(View.VISIBLE);
            } else {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.g999999));
                tabLines.get(i).setVisibility(View.GONE);
            }

        }
    }

    //创建三种状态的优惠券页
    private void createFragments() {
        // Index i is also the state passed to each fragment, so pager position and coupon state
        // always match.
        for (int i =0;i<3;i++){
            Bundle bundle = new Bundle();
            bundle.putInt("state",i);
            fragments.add(MyCouponFragment.newInstance(bundle));
        }
    }


    @SuppressLint("FindViewByIdCast")
    private void initViews() {
        titleTv = (TextView) findViewById(R.id.id_title);
        titleTv.setText("我的优惠券");
        findViewById(R.id.unused_ll).setOnClickListener(this);
        findViewById(R.id.used_ll).setOnClickListener(this);
        findViewById(R.id.expired_ll).setOnClickListener(this);
        tabTitles.add((TextView) findViewById(R.id.my_coupon_title1));
        tabLines.add(findViewById(R.id.my_coupon_line1));

        tabTitles.add((TextView) findViewById(R.id.my_coupon_title2));
        tabLines.add(findViewById(R.id.my_coupon_line2));

        tabTitles.add((TextView) findViewById(R.id.my_coupon_title3));
        tabLines.add(findViewById(R.id.my_coupon_line3));
        viewPager = (ViewPager) findViewById(R.id.my_coupon_vp);
        //侧滑切换
        TitledFragmentPagerAdapter myFragmentPagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        // The pager reads the fragments list directly, so the list must be filled before the
        // adapter is set.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        //侧滑选中监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the headers right when the user swipes instead of tapping a tab.
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 3 with only three pages keeps every coupon page alive after the first load.
        viewPager.setOffscreenPageLimit(3);

    }

    //获取各状态优惠券的数量
    private void requestCouponList(){
        // Only the state from couponState (0) is sent, yet the reply carries counts for all three
        // states, which is all this screen reads.
        Map<String, String> ps = new HashMap<>();
        ps.put("sessionid", App.loadAccount(activityContext).getSessionid());
        ps.put("uid", App.loadAccount(activityContext).getUid());
        ps.put("pageIndex",String.valueOf(pageIndex));
        ps.put("pageSize",String.valueOf(pageSize));
        //状态
        ps.put("state",String.valueOf(couponState));
        ps.put("categoryId","1414");
        ps.put("type","5");
        ps.put("isGetZuHe","1");
        // Shows the loading indicator before the request goes out.
        showLoading(false);
        requestApiWithCode(App.apiHost + "/coupon/myCoupon", "【推荐有礼】h5我的优惠券", ps, 2306);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onJsonSuccess(JSONObject obj, int tag) {
        // optInt returns 0 for a missing key, so a missing count shows as "(0)". Example:
        // unUseCount 4 sets the first title to "未使用(4)". A non-zero errcode leaves the titles
        // unchanged.
        if (tag == 2306){
            if (obj.optInt("errcode") == 0){
                tabTitles.get(0).setText("未使用"+"("+obj.optInt("unUseCount")+")");
                tabTitles.get(1).setText("已使用"+"("+obj.optInt("useCount")+")");
                tabTitles.get(2).setText("已过期"+"("+obj.optInt("expireCount")+")");
            }



        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View v) {
        // Each tap moves the pager and also highlights the tab directly, so tapping the tab that
        // is already showing still refreshes the highlight.
        switch (v.getId()) {
                case R.id.expired_ll:
                    viewPager.setCurrentItem(2);
                    highlightTab(2);
                    break;

                case R.id.unused_ll:
                    viewPager.setCurrentItem(0);
                    highlightTab(0);
                    break;

                case R.id.used_ll:
                    viewPager.setCurrentItem(1);
                    highlightTab(1);
                    break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_activity_layout);
        // Fragments are created first because initViews hands the list to the pager adapter; the
        // count request comes last and updates the tab titles built there.
        createFragments();
        initViews();
        requestCouponList();

    }
}
