/*
 * Shows downloaded course content in two pager tabs, a video list fragment and a handout fragment,
 * and runs one multi-select edit mode over whichever tab is current. Tab taps and page changes
 * both recolor the tab labels and indicators, set isPdfTab, and leave edit mode if it was on. The
 * edit, select-all and delete controls all work through selectedItems, which updateSelectionUi
 * turns into the bottom-bar label and count, and which isSelected answers membership checks
 * against. The fragments must exist before the pager adapter is attached, and the activity reaches
 * them by casting the two stored fragment fields.
 */
package com.prisavan.download.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.LocalCacheBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.fragments.BeDownloadedPDFFragment;
import com.prisavan.download.fragments.BeDownloadedVoideFragment;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class BeDownloadedActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout videoLayout, handoutLayout;//视频、讲义tab的布局
    private TextView videoText, handoutText;//视频、讲义tab的文字
    private View videoIndicator, handoutIndicator;
    private NoScrollViewPager viewPager;//切换界面的视图
    private FragmentStatePagerAdapter pagerAdapter;
    private Fragment videoFragment, pdfFragment;
    /**
     * Index 0 holds the video fragment and index 1 the handout fragment; the adapter reads this
     * list for both getItem and getCount, and instantiateItem overwrites entries with the
     * instances the pager actually attaches.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private boolean isPdfTab = false;//判断是那个tab,true:为讲义tab
    public LocalCacheBean localCache;//本地缓存的课程

    private TextView editText;
    public LinearLayout editLayout;
    private LinearLayout deleteLayout;
    private TextView selectedNumText, selectAllText;//选中几个内容，全选

    public boolean editMode = false;//编辑模式状态
    private boolean selectAll = true;//全选状态，true：未全选，显示全选，false：已全选，显示 取消全选
    /**
     * Cleared on entering or leaving edit mode, on every reset, and just before select-all fills
     * it from the current tab's list.
     */
    public ArrayList<DownloadInfo> selectedItems = new ArrayList<>();//多选列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);
        // Null when the intent carries no extra under this key; a value of another type would fail
        // this cast with ClassCastException.
        localCache = (LocalCacheBean) getIntent().getSerializableExtra("localcourse");
        initViews();
        // The fragment list must be filled before initViewPager sets the adapter, because getCount
        // reads its size; swapping these calls would leave the adapter reporting zero pages when
        // it is attached.
        initFragments();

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
                // After the activity is recreated, the state adapter can return fragments restored
                // by the FragmentManager rather than the ones built in initFragments; storing the
                // returned instance in the list and in videoFragment or pdfFragment keeps the
                // casts elsewhere pointed at the fragment on screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                // Position 0 is the video page and any other position the handout page, matching
                // the order used in initFragments.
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
                // Fires on page changes, including those caused by setCurrentItem from the tab
                // clicks; each case mirrors the matching click branch so the header looks the same
                // either way.
                switch (position) {
                    case 0:
                        videoIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        videoText.setTextColor(getResources().getColor(R.color.theme_bar_title));

                        handoutText.setTextColor(getResources().getColor(R.color.g333333));
                        handoutIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));

                        isPdfTab = false;
                        if (editMode) {//编辑模式下切换到视频tab
                            exitEditMode();//退出编辑
                            // exitEditMode clears the selection, so this resets the count and the
                            // select-all label to the empty state.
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
        // The order of these adds defines page positions: video at 0, handout at 1.
        videoFragment = new BeDownloadedVoideFragment();
        fragments.add(videoFragment);
        pdfFragment = new BeDownloadedPDFFragment();
        fragments.add(pdfFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.voide_ll://切换到视频tab
                videoIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                videoText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutText.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                isPdfTab = false;
                // Leaving edit mode before setCurrentItem means exitEditMode, which refreshes
                // whichever page is current, refreshes the tab being left.
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }

                // If the page really changes, onPageSelected runs next and repeats the same header
                // updates; by then editMode is already false, so it does not exit again.
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }

                break;
            case R.id.handout_ll://切换到讲义tab
                videoIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                videoText.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                isPdfTab = true;
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;

            case R.id.edit_tv://（选中），编辑
                // With nothing selected the button toggles edit mode; once something is selected
                // it only clears the selection and stays in edit mode. For example, with two items
                // checked the first tap empties the selection and a second tap leaves edit mode.
                if (selectedItems.size() == 0) {
                    toggleEditMode();
                } else {
                    resetSelection();
                }
                break;
            case R.id.all_selecte_tv:  //全选、取消全选
                // selectAll true means not everything is selected yet, so this tap selects all;
                // updateSelectionUi recomputes the flag after every change.
                if (selectAll) {
                    selectAllItems();
                } else {
                    resetSelection();
                }
                break;
            case R.id.delete_ll:  //编辑底部删除
                // The confirmation dialog is offered only when at least one item is selected.
                if(selectedItems.size()>0){
                    showTwoButtonDialog(null, "\u786e\u8ba4\u5220\u9664\u6240\u9009\u5185\u5bb9\u4e48\uff1f", "\u786e\u8ba4", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int id, View dialogView) {
                            // The target fragment is chosen from isPdfTab, which every tab click
                            // and page selection sets; after the fragment deletes, resetSelection
                            // empties the selection and refreshes the current page.
                            if (isPdfTab){
                                ((BeDownloadedPDFFragment)pdfFragment).deleteSelected();
                            }else {
                                ((BeDownloadedVoideFragment)videoFragment).deleteSelected();
                            }
                            resetSelection();
                        }
                    }, "\u53d6\u6d88", null);
                }
                break;
        }
    }

    /*--------------------------- 编辑 -----------------------------*/
    private void resetSelection() {//取消全选
        // Clearing before the refresh means the refreshed list finds nothing selected; the bar is
        // then updated to its empty state.
        selectedItems.clear();
        if(viewPager.getCurrentItem() ==1){
            ((BeDownloadedPDFFragment) pdfFragment).notifyAdapterChanged();
        }else {
            ((BeDownloadedVoideFragment) videoFragment).notifyAdapterChanged();//刷新
        }
        updateSelectionUi();
    }

    private void selectAllItems() {//全选
        // Clearing before addAll prevents duplicates after a partial selection: with 2 of 5
        // checked, the result is exactly the 5 list entries, so updateSelectionUi sees equal sizes
        // and flips the label.
        selectedItems.clear();
        if(viewPager.getCurrentItem() ==1){
            selectedItems.addAll(((BeDownloadedPDFFragment) pdfFragment).downloadInfoList);
            ((BeDownloadedPDFFragment) pdfFragment).notifyAdapterChanged();
        }else {
            selectedItems.addAll(((BeDownloadedVoideFragment) videoFragment).downloadInfoList);
            ((BeDownloadedVoideFragment) videoFragment).notifyAdapterChanged();//刷新
        }
        updateSelectionUi();
    }


    private void toggleEditMode() { //编辑
        // hasData is only computed when about to enter edit mode, so entering is refused when the
        // current tab's list is empty, while leaving edit mode is always allowed.
        boolean hasData = false;
        if (!editMode) {
            if(viewPager.getCurrentItem() == 1) {
                hasData = ((BeDownloadedPDFFragment) pdfFragment).downloadInfoList.size() > 0;
            }else {
                hasData = ((BeDownloadedVoideFragment) videoFragment).downloadInfoList.size() > 0;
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
        // The flag is set before the current page is asked to refresh, so anything the refresh
        // reads already sees edit mode on; the selection is cleared only at the end.
        editMode = true;
        viewPager.setNoScroll(true);
        editText.setText("\u53d6\u6d88");
        editLayout.setVisibility(View.VISIBLE);
        if (viewPager.getCurrentItem() == 1) {
            ((BeDownloadedPDFFragment) pdfFragment).notifyAdapterChanged();
        } else {
            ((BeDownloadedVoideFragment) videoFragment).notifyAdapterChanged();
        }
        selectedItems.clear();
    }

    /**
     * 刷新界面，退出编辑模式
     */
    public void exitEditMode() {
        // Hides the bottom edit bar and resets the button text before refreshing the current page;
        // the bar labels are not touched here, so the tab handlers call updateSelectionUi
        // afterwards.
        editMode = false;

        editText.setText("\u7f16\u8f91");
        editLayout.setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 1) {
            ((BeDownloadedPDFFragment) pdfFragment).notifyAdapterChanged();
        } else {
            ((BeDownloadedVoideFragment) videoFragment).notifyAdapterChanged();
        }

        selectedItems.clear();
    }

    public void updateSelectionUi() {
        // Compares against the list of the tab marked by isPdfTab. The label flips only when the
        // selection is non-empty and as large as that list: 3 of 3 selected sets selectAll to
        // false, 2 of 3 sets it to true, and an empty list with an empty selection keeps the
        // select-all text.
        if (!isPdfTab) {
            if (selectedItems.size() > 0 && ((BeDownloadedVoideFragment) videoFragment).downloadInfoList.size() == selectedItems.size()) {
                selectAllText.setText("\u53d6\u6d88\u5168\u9009");
                selectAll = false;
            } else {
                selectAllText.setText("\u5168\u9009");
                selectAll = true;
            }
        }else {
            if (selectedItems.size() > 0 && ((BeDownloadedPDFFragment) pdfFragment).downloadInfoList.size() == selectedItems.size()) {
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

    /**
     * 判断列表下的视频或题目是否在选中列表中
     */
    public boolean isSelected(DownloadInfo downloadInfo) {
        // Linear scan using DownloadInfo.equals, so matching follows however that class defines
        // equality, and cost grows with the size of the selection.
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
