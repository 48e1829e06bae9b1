/*
 * Shows two content tabs in a ViewPager under a scrollable TabLayout, each tab drawn with a custom
 * text view. onCreateView inflates the layout and calls bindViews, which finds the tab strip and
 * pager and then calls setupTabs. setupTabs builds the title and fragment lists, the adapter, the
 * custom tab views and a listener that restyles tabs as the selection changes.
 */
package com.prisavan.fragments.bktk_module;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.TabStyleHelper;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TabPagerAdapter;

public class TestInformationFragment extends BaseFragmentNew {
    ViewPager viewPager;
    TabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    TextView selectedTabText;
    List<String> tabTitles = new ArrayList<>();
    List<Fragment> tabFragments = new ArrayList<>();
    private View rootView;

    /**
     * Must run before setupTabs, because that method uses the tabLayout and viewPager found here.
     */
    private void bindViews(View rootView) {
        this.rootView = rootView;
        String examId = ""+App.getInstance().currentCategory.getCategoryId();
        tabLayout = rootView.findViewById(R.id.id_dry_tab);
        viewPager = rootView.findViewById(R.id.examination_encyclopedia_home_vp);
        setupTabs();
    }

    private void setupTabs() {
        // Clearing both lists first keeps a repeated setup from adding duplicate tabs or pages.
        if (tabTitles != null) {
            tabTitles.clear();
            tabFragments.clear();
        }
        tabTitles.add("热点头条");
        tabTitles.add("备考干货");
        tabFragments.add(new HotHeadlinesFragment());
        tabFragments.add(new DryPreparationFragment());
        // The pager is given the child fragment manager, so the page fragments belong to this
        // fragment.
        pagerAdapter = new TabPagerAdapter<>(getChildFragmentManager(), tabFragments, tabTitles);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setFocusableInTouchMode(false);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager recreates the tabs from the adapter's titles. The custom views are
        // therefore attached after this call; any set earlier would be discarded.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = createTabView(tabTitles.get(i));
            tab.setCustomView(view);
        }
        // The first tab is styled by hand because it starts selected and the listener added below
        // fires only on later changes.
        selectedTabText = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_item_text);
        selectedTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        selectedTabText.setTextColor(Color.parseColor("#FF5876E2"));
        selectedTabText.setBackgroundResource(R.drawable.shape_tab_bg_pink);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabStyleHelper.applyStyle(tab, R.drawable.shape_tab_bg_pink, "#FF5876E2");
                selectedTabText = tabLayout.getTabAt(tab.getPosition()).getCustomView().findViewById(R.id.tab_item_text);
                selectedTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                selectedTabText.setTextColor(Color.parseColor("#FF5876E2"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabStyleHelper.applyStyle(tab, R.drawable.examination_encyclopedia_home_fragment_drawable2, "#FFF7F7F7");
                selectedTabText = tabLayout.getTabAt(tab.getPosition()).getCustomView().findViewById(R.id.tab_item_text);
                selectedTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                selectedTabText.setTextColor(Color.parseColor("#FF9D9B9B"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fram_information, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Returns a tab view in the unselected style (grey text, default background). The selection
     * listener switches it to the highlighted style.
     */
    public View createTabView(String name) {
        View v = LayoutInflater.from(getContext()).inflate
                (R.layout.examination_encyclopedia_home_fragment_item2, null);
        TextView titleTv = (TextView) v.findViewById(R.id.tab_item_text);
        titleTv.setTextColor(Color.parseColor("#FF9D9B9B"));
        titleTv.setText(name);
        titleTv.setBackgroundResource(R.drawable.examination_encyclopedia_home_fragment_drawable2);
        return v;
    }
}
