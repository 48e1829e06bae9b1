/*
 * Shows in-progress downloads in two pager tabs, a video fragment and a handout fragment, with a
 * back button and one multi-select edit mode shared by both tabs. Tab taps move the pager and then
 * update the header, while page selection applies the same header update and leaves edit mode if
 * it was on. The edit, select-all and delete controls all work through selectedItems, which
 * updateSelectionUi turns into the bottom-bar label and count. A preference store opened in
 * onCreate gets a boolean written under a fixed key when the activity is destroyed.
 */
package com.prisavan.download.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.fragments.BeDownloadingPDFFragment;
import com.prisavan.download.fragments.BeDownloadingVoideFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class BeDownloadingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout videoLayout, handoutLayout;//视频、讲义tab的布局
    private TextView videoText, handoutText;//视频、讲义tab的文字
    private View videoIndicator, handoutIndicator;
    private NoScrollViewPager viewPager;//切换界面的视图
    private FragmentStatePagerAdapter pagerAdapter;
    private Fragment videoFragment, pdfFragment;
    /**
     * Index 0 holds the video fragment and index 1 the handout fragment; the adapter reads this
     * list for both getItem and getCount, and instantiateItem replaces entries with the attached
     * instances.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private boolean isPdfTab = false;//判断是那个tab,true:为讲义tab
    private ImageView backImage;//返回按钮

    private TextView editText;
    public LinearLayout editLayout;
    private LinearLayout deleteLayout;
    private TextView selectedNumText, selectAllText;//选中几个内容，全选

    /**
     * Opened in onCreate and written in onDestroy, so it must stay non-null for the activity's
     * whole life.
     */
    private CipherSharedPreferences preferences;

    public boolean editMode = false;//编辑模式状态
    private boolean selectAll = true;//全选状态，true：未全选，显示全选，false：已全选，显示 取消全选
    /**
     * Cleared on entering or leaving edit mode, on every reset, and before select-all refills it
     * from the current tab.
     */
    public ArrayList<DownloadInfo> selectedItems = new ArrayList<>();//多选列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloading_layout);
        // The key read just below with a default of true is the same one onDestroy sets to false.
        preferences = new CipherSharedPreferences(activityContext,
                "inDownloading", Context.MODE_PRIVATE);
        preferences.getBoolean("isFristIn", true);
        initViews();
        initFragments();
        // The fragment list is filled first because the adapter's getCount reads it when the pager
        // receives the adapter.
        initViewPager();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }


    private void initViews() {

        videoLayout = findViewById(R.id.voide_ll);
        handoutLayout = findViewById(R.id.handout_ll);
        videoLayout.setOnClickListener(this);
        handoutLayout.setOnClickListener(this);

        videoText = findViewById(R.id.voide_tv);
        handoutText = findViewById(R.id.handout_Tv);

        videoIndicator = findViewById(R.id.lineforbuypre1);
        handoutIndicator = findViewById(R.id.lineforbuypre2);

        editText = findViewById(R.id.edit_tv);
        editText.setOnClickListener(this);

        backImage = findViewById(R.id.gobcak_iv);
        backImage.setOnClickListener(this);

        editLayout = findViewById(R.id.edit_ll);
        deleteLayout = findViewById(R.id.delete_ll);
        selectedNumText = findViewById(R.id.selected_num);//选中个数
        selectAllText = findViewById(R.id.all_selecte_tv);//全选or取消全选

        deleteLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The state adapter can return fragments restored by the FragmentManager after
                // recreation; keeping the returned instance in the list and the matching field
                // keeps later casts aimed at the fragment on screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                if (position == 0) {
                    videoFragment = fragment;
                } else {
                    pdfFragment = fragment;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, including those from setCurrentItem in the tab
                // clicks, so switching pages always leaves edit mode.
                switch (position) {
                    case 0:
                        videoIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        videoText.setTextColor(getResources().getColor(R.color.theme_bar_title));

                        handoutText.setTextColor(getResources().getColor(R.color.g333333));
                        handoutIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));

                        isPdfTab = false;
                        if (editMode) {//编辑模式下切换到视频tab
                            exitEditMode();//退出编辑
                            updateSelectionUi();//刷新底部导航栏
                        }
                        break;
                    case 1:
                        videoIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                        handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));

                        videoText.setTextColor(getResources().getColor(R.color.g333333));
                        handoutIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        isPdfTab = true;
                        if (editMode) {//编辑模式下切换到讲义tab
                            exitEditMode();//退出编辑
                            updateSelectionUi();//刷新底部导航栏
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setNoScroll(true);

    }

    /**
     * 初始化视频和讲义列表
     */
    private void initFragments() {
        videoFragment = new BeDownloadingVoideFragment();
        fragments.add(videoFragment);
        pdfFragment = new BeDownloadingPDFFragment();
        fragments.add(pdfFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.voide_ll://切换到视频tab
                // The pager moves first here: when the page actually changes, onPageSelected runs
                // inside setCurrentItem and applies the header and any exit from edit mode while
                // the new page is already current, so the steps below mostly reapply the same
                // state.
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                videoIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                videoText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutText.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                isPdfTab = false;
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }

                break;
            case R.id.handout_ll://切换到讲义tab
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                videoIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                videoText.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                isPdfTab = true;
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }

                break;

            case R.id.edit_tv://（选中），编辑
                // With nothing selected the button toggles edit mode; with a selection it only
                // clears it and stays in edit mode, so with three items checked one tap empties
                // the selection and a second tap leaves edit mode.
                if (selectedItems.size() == 0) {
                    toggleEditMode();
                } else {
                    resetSelection();
                }
                break;
            case R.id.all_selecte_tv:  //全选、取消全选
                // selectAll true means the next tap selects every item; it is recomputed by
                // updateSelectionUi after each change.
                if (selectAll) {
                    selectAllItems();
                } else {
                    resetSelection();
                }
                break;
            case R.id.delete_ll:  //编辑底部删除
                // The dialog appears only when something is selected; its confirm callback deletes
                // from the current page's fragment, then resetSelection clears the selection and
                // refreshes that page.
                if(selectedItems.size()>0){
                    showTwoButtonDialog(null, "\u786e\u8ba4\u5220\u9664\u6240\u9009\u5185\u5bb9\u4e48\uff1f", "\u786e\u8ba4", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int id, View dialogView) {
                            // Here the target fragment is picked from the pager's current item
                            // rather than from isPdfTab.
                            if (viewPager.getCurrentItem() == 1){
                                ((BeDownloadingPDFFragment)pdfFragment).deleteSelected();
                            }else {
                                ((BeDownloadingVoideFragment)videoFragment).deleteSelected();
                            }
                            resetSelection();

                        }
                    }, "\u53d6\u6d88", null);
                }
                break;
            case R.id.gobcak_iv:
                // Finishing leads to onDestroy, which writes the preference flag.
                finish();
                break;
        }
    }

    /*--------------------------- 编辑 -----------------------------*/
    private void resetSelection() {//取消全选
        // Clearing before refreshAdapter means the refreshed rows find nothing selected; the bar
        // then shows the empty state.
        selectedItems.clear();
        if(viewPager.getCurrentItem() ==1){
            ((BeDownloadingPDFFragment) pdfFragment).refreshAdapter();
        }else {
            ((BeDownloadingVoideFragment) videoFragment).refreshAdapter();//刷新
        }
        updateSelectionUi();
    }

    private void selectAllItems() {//全选
        // Clearing before addAll keeps entries unique: with 1 of 4 checked, the result is exactly
        // the 4 list items, which makes the sizes match in updateSelectionUi.
        selectedItems.clear();
        if(viewPager.getCurrentItem() ==1){
            selectedItems.addAll(((BeDownloadingPDFFragment) pdfFragment).downloadInfos);
            ((BeDownloadingPDFFragment) pdfFragment).refreshAdapter();
        }else {
            selectedItems.addAll(((BeDownloadingVoideFragment) videoFragment).downloadInfos);
            ((BeDownloadingVoideFragment) videoFragment).refreshAdapter();//刷新
        }
        updateSelectionUi();
    }

    /**
     * 界面编辑状态切换
     */

    private void toggleEditMode() { //编辑
        // hasData is only evaluated when entering edit mode, so an empty current list blocks
        // entering, while exiting is always allowed.
        boolean hasData = false;
        if (!editMode) {
            if(viewPager.getCurrentItem() == 1) {
                hasData = ((BeDownloadingPDFFragment) pdfFragment).downloadInfos.size() > 0;
            }else {
                hasData = ((BeDownloadingVoideFragment) videoFragment).downloadInfos.size() > 0;
            }
        }
        if (!editMode && !hasData) return;

        if (editMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * 刷新界面，进入编辑模式
     */
    public void enterEditMode() {
        // The flag is set before the page refresh, so anything read during the refresh sees edit
        // mode on; the bar ends visible after the two visibility calls, and the selection is
        // cleared last.
        editMode = true;
        viewPager.setNoScroll(true);
        editText.setText("\u53d6\u6d88");
        editLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);

        if (viewPager.getCurrentItem() == 1) {
            ((BeDownloadingPDFFragment) pdfFragment).refreshAdapter();
        } else {
            ((BeDownloadingVoideFragment) videoFragment).refreshAdapter();
        }

        selectedItems.clear();
    }

    /**
     * 刷新界面，退出编辑模式
     */
    public void exitEditMode() {
        // Passes false to setNoScroll, unlike enterEditMode, and the bar ends hidden; the bottom
        // labels are left to a later updateSelectionUi call.
        editMode = false;

        viewPager.setNoScroll(false);

        editText.setText("\u7f16\u8f91");
        editLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 1) {
            ((BeDownloadingPDFFragment) pdfFragment).refreshAdapter();
        } else {
            ((BeDownloadingVoideFragment) videoFragment).refreshAdapter();
        }
        selectedItems.clear();
    }

    public void updateSelectionUi() {
        // Uses the list of the tab marked by isPdfTab; the label flips only when the selection is
        // non-empty and matches that list's size, e.g. 4 of 4 sets selectAll to false while 0 of 0
        // keeps it true.
        if (!isPdfTab) {
            if (selectedItems.size() > 0 && ((BeDownloadingVoideFragment) videoFragment).downloadInfos.size() == selectedItems.size()) {

                selectAllText.setText("\u53d6\u6d88\u5168\u9009");
                selectAll = false;
            } else {
                selectAllText.setText("\u5168\u9009");
                selectAll = true;
            }
        }else {
            if (selectedItems.size() > 0 && ((BeDownloadingPDFFragment) pdfFragment).downloadInfos.size() == selectedItems.size()) {

                selectAllText.setText("\u53d6\u6d88\u5168\u9009");
                selectAll = false;
            } else {
                selectAllText.setText("\u5168\u9009");
                selectAll = true;
            }
        }

        // 如果当前有选中项
        if (selectedItems.size() > 0) {
            selectedNumText.setText("\uff08" + selectedItems.size() + "\uff09");
        } else {
            selectedNumText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Writes false under the key onCreate reads with a default of true, so later creations
        // read false instead of that default as long as the store keeps the value.
        super.onDestroy();
        CipherSharedPreferences.CipherEditor editor = preferences.edit();
        editor.putBoolean("isFristIn", false);
        editor.commit();
    }

    /**
     * 判断列表下的视频或题目是否在选中列表中
     */
    public boolean isSelected(DownloadInfo downloadInfo) {
        // Linear scan comparing with DownloadInfo.equals, so matching follows that class's
        // equality and cost grows with the selection size.
        boolean flag = false;
        for (int i = 0; i < selectedItems.size(); i++) {
         if(selectedItems.get(i).equals(downloadInfo)){
             flag = true;
                break;
         }
        }
        return flag;
    }
}
