/*
 * Shows the in-progress downloads screen with two pager tabs: one for video downloads and one for
 * handouts. The lists arrive as parcelable extras in onCreate. The video tab numbers its items as
 * one run across videoList, zhanShiList and baijiaList, in that order. Tab taps, the edit label,
 * select-all and delete all go through onClick. Each of these changes selectedPositions, refreshes
 * the visible fragment and calls updateSelectionState so the select-all label and the count stay
 * in step. Deletes go to the download managers, and the activity finishes once every list is
 * empty.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.offline.fragment.MyCacheInHandoutFragment;
import com.prisavan.offline.fragment.MyCacheInVoideFragment;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;
import com.prisavan_health.R;

import download.BaijiayunDownloadManager;
import app.download.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 我的缓存-缓存中
 */
public class MyCacheInActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout voideLl;
    private TextView voideTv;
    private LinearLayout handoutLl;

    public ArrayList<DownloadVideoInfo> videoList;
    public ArrayList<DownloadPDFInfo> pdfList;
    public ArrayList<ZhanShiDownloadInfo> zhanShiList;
    /**
     * True while the bottom edit bar is shown; only enterEditMode sets it and only exitEditMode
     * clears it.
     */
    public boolean editMode = false;

    private TextView handoutTv;
    private View lineVoide, lineHandout;
    private TextView editTv;
    private Fragment voideFragment, handoutFragment;
    private NoScrollViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;

    public LinearLayout editLl;
    private TextView allSelectTv;
    private TextView selectedNum;
    private LinearLayout deleteLl;

    private DownloadVideoManager videoManager;
    private DownloadTaskManager pdfManager;
    private BaijiayunDownloadManager baijiaManager;


    /**
     * Chooses which list deletion and the select-all check use; onPageSelected and the two tab
     * clicks keep it in step with the pager page.
     */
    private boolean pdfTabSelected = false;//pdf的tab是否选中

    /**
     * Holds the video fragment at index 0 and the handout fragment at index 1; instantiateItem
     * replaces entries with the instances the adapter actually attaches.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Holds indices into the current tab's list, or into the combined video sequence, not item
     * ids; entering or leaving edit mode clears it, and so does each delete.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();//选中的数据
    /**
     * True means the next tap on the select-all label selects everything; updateSelectionState
     * sets it false once every item on the current tab is selected.
     */
    private boolean allSelected = true;//全选的状态
    public ArrayList<BaijiayunDownloadInfo> baijiaList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);

        videoManager = DownloadVideoManager.getInstance();
        pdfManager = DownloadTaskManager.getInstance();
        baijiaManager = BaijiayunDownloadManager.getInstance(this);

        // Each extra has to be present, because toggleEditMode, selectAll, updateSelectionState
        // and the delete paths call size() on all four lists without a null check.
        videoList = getIntent().getParcelableArrayListExtra("video");
        pdfList = getIntent().getParcelableArrayListExtra("pdf");
        zhanShiList = getIntent().getParcelableArrayListExtra("zhanshivideo");
        baijiaList = getIntent().getParcelableArrayListExtra("baijia");
        // Views are bound before the pager is built because its page-change callback styles the
        // tab views; fragments are added before the adapter can ask for them.
        initViews();
        initFragments();
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // FragmentStatePagerAdapter can hand back restored fragments through instantiateItem
        // rather than the ones from getItem, which is why that method is overridden below.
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
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Storing the attached instance keeps voideFragment and handoutFragment pointing
                // at the fragment on screen, so refreshAdapter calls reach the live one.
                fragments.set(position, fragment);
                if (position == 0) {
                    voideFragment = fragment;
                } else {
                    handoutFragment = fragment;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Applies the same styling and edit-exit steps as the tab clicks in onClick;
                // leaving edit mode on a page change drops the selection, since those indices
                // belong to the other tab's list.
                switch (position) {
                    case 0:
                        lineVoide.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                        lineHandout.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                        pdfTabSelected = false;
                        if (editMode) {
                            exitEditMode();
                            updateSelectionState();
                        }
                        break;
                    case 1:
                        lineVoide.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                        handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        voideTv.setTextColor(getResources().getColor(R.color.g333333));
                        lineHandout.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        pdfTabSelected = true;
                        if (editMode) {
                            exitEditMode();
                            updateSelectionState();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
        viewPager.setNoScroll(true);
    }

    private void initViews() {
        voideLl = (LinearLayout) findViewById(R.id.voide_ll);
        handoutLl = (LinearLayout) findViewById(R.id.handout_ll);
        voideLl.setOnClickListener(this);
        handoutLl.setOnClickListener(this);
        voideTv = (TextView) findViewById(R.id.voide_tv);
        handoutTv = (TextView) findViewById(R.id.handout_Tv);
        lineVoide = findViewById(R.id.lineforbuypre1);
        lineHandout = findViewById(R.id.lineforbuypre2);

        //edit
        editTv = (TextView) findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);
        editLl = (LinearLayout) findViewById(R.id.edit_ll);
        deleteLl = (LinearLayout) findViewById(R.id.delete_ll);
        selectedNum = (TextView) findViewById(R.id.selected_num);
        allSelectTv = (TextView) findViewById(R.id.all_selecte_tv);
        deleteLl.setOnClickListener(this);
        allSelectTv.setOnClickListener(this);


    }

    private void initFragments() {
        voideFragment = new MyCacheInVoideFragment();
        fragments.add(voideFragment);
        handoutFragment = new MyCacheInHandoutFragment();
        fragments.add(handoutFragment);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_tv://编辑
                // With items selected, the edit label first clears the selection; only with
                // nothing selected does it switch edit mode.
                if (selectedPositions.size() == 0) {
                    //编辑模式切换
                    toggleEditMode();
                } else {
                    clearSelection();
                }
                break;
            case R.id.all_selecte_tv://全选
                // While allSelected is true not every item is selected yet, so the tap selects
                // all; otherwise it clears the selection.
                if (allSelected) {
                    //全选
                    selectAll();
                } else {
                    //取消全选
                    clearSelection();
                }
                break;
            case R.id.delete_ll://删除
                // The confirm dialog appears only when something is selected, and pdfTabSelected
                // picks which list the positions refer to.
                if (selectedPositions.size() > 0) {
                    showTwoButtonDialog(null, "确认删除所选内容么？", "确认", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int position, View v) {
                            if (pdfTabSelected) {
                                //讲义
                                deletePdfs();
                            } else {
                                //视频
                                deleteVideos();
                            }
                        }
                    }, "取消", null);
                }
                break;

            case R.id.voide_ll:
                lineVoide.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                lineHandout.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                pdfTabSelected = false;
                // Exiting edit mode clears selectedPositions before the page switches, so indices
                // from one tab never carry over to the other.
                if (editMode) {
                    exitEditMode();
                    updateSelectionState();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.handout_ll:
                lineVoide.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
                handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                voideTv.setTextColor(getResources().getColor(R.color.g333333));
                lineHandout.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                pdfTabSelected = true;
                if (editMode) {
                    exitEditMode();
                    updateSelectionState();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;

        }
    }

    private void toggleEditMode() {
        if (!editMode) {

            // Becomes true only when the current tab has at least one item, so a tap on an empty
            // tab leaves edit mode off.
            boolean itemNumZero = false;

            if (viewPager.getCurrentItem() == 1) {
                if (pdfList.size() > 0) {
                    itemNumZero = true;
                }
            } else {
                if (videoList.size()+zhanShiList.size()+baijiaList.size() > 0) {
                    itemNumZero = true;
                }
            }

            if (itemNumZero) {
                enterEditMode();
            }

        } else {
            exitEditMode();
        }
    }

    private void clearSelection() {
        // Clearing the selection before the refresh makes the visible rows redraw unchecked, then
        // the label and count are reset.
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            //讲义
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshAdapter();
            }
        } else {
            //视频
            if (voideFragment != null) {
                ((MyCacheInVoideFragment) voideFragment).refreshAdapter();
            }
        }
        updateSelectionState();
    }

    private void selectAll() {
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            //讲义
            for (int i = 0; i < pdfList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshAdapter();
            }
        } else {
            //视频
            for (int i = 0; i < videoList.size()+zhanShiList.size()+baijiaList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            if (voideFragment != null) {
                ((MyCacheInVoideFragment) voideFragment).refreshAdapter();
            }
        }
        updateSelectionState();
    }

    //当前item是否被选中
    public boolean isSelected(int position) {
        // contains compares through Integer.equals, so the boxed value matches by number rather
        // than by identity.
        if (selectedPositions.contains(new Integer(position))) {
            return true;
        }
        return false;
    }

    //编辑模式
    public void enterEditMode() {
        editMode = true;
        viewPager.setNoScroll(true);

        editTv.setText("取消");
        editLl.setVisibility(View.VISIBLE);
        if (viewPager.getCurrentItem() == 1) {
            //讲义
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshAdapter();
            }
        } else {
            //视频
            if (voideFragment != null) {
                ((MyCacheInVoideFragment) voideFragment).refreshAdapter();
            }
        }
        // Entering edit mode always starts with an empty selection.
        selectedPositions.clear();
    }

    //重置状态
    public void exitEditMode() {
        editMode = false;
        editTv.setText("编辑");
        editLl.setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 1) {
            //讲义
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshAdapter();
            }
        } else {
            //视频
            if (voideFragment != null) {
                ((MyCacheInVoideFragment) voideFragment).refreshAdapter();
            }
        }
        selectedPositions.clear();
    }

    //更新选中的状态
    public void updateSelectionState() {
        // Example: with 2 videos, 0 zhanShi and 1 baijia item, selecting all 3 positions switches
        // the label to cancel-all; an empty tab never switches, because the size must be above
        // zero.
        if (!pdfTabSelected) {
            //视频下，被选中的条目和list的长度相等，全选按钮是取消全选
            if (selectedPositions.size() > 0 && (videoList.size()+zhanShiList.size()+baijiaList.size()) == selectedPositions.size()) {
                allSelectTv.setText("取消全选");
                allSelected = false;
            } else {
                allSelectTv.setText("全选");
                allSelected = true;
            }
        } else {
            if (selectedPositions.size() > 0 && pdfList.size() == selectedPositions.size()) {
                allSelectTv.setText("取消全选");
                allSelected = false;
            } else {
                allSelectTv.setText("全选");
                allSelected = true;
            }
        }

        if (selectedPositions.size() > 0) {
            // The count is shown in full-width parentheses, so 3 selections show as （3）; with none
            // selected the text is empty.
            selectedNum.setText("（" + selectedPositions.size() + "）");
        } else {
            selectedNum.setText("");
        }

    }

    //删除视频
    private void deleteVideos() {
        List<DownloadVideoInfo> waiteDelete = new ArrayList<>();
        List<BaijiayunDownloadInfo> waiteDeleteBaijia = new ArrayList<>();
        List<ZhanShiDownloadInfo> waiteDeleteZhanshi = new ArrayList<>();

        // Positions map onto the three lists in order: with 2 videos and 1 zhanShi, position 1 is
        // videoList[1], 2 is zhanShiList[0] and 3 is baijiaList[0]. Items are gathered before any
        // removal so removals cannot shift later positions.
        for (Integer position : selectedPositions) {
            // An index past the end of all three lists throws, and the empty catch skips that
            // position.
            try {
                // 位置按视频、展示、百家云的顺序连续编号
                if (videoList.size()>position){
                    waiteDelete.add(videoList.get(position));
                }else if (zhanShiList.size()+videoList.size()>position){
                    waiteDeleteZhanshi.add(zhanShiList.get(position - videoList.size()));
                }else {
                    waiteDeleteBaijia.add(baijiaList.get(position - videoList.size() - zhanShiList.size()));
                }

            } catch (Exception e) {

            }

        }
        // An item leaves the in-memory list only after the manager's delete succeeds; a
        // DbException leaves it listed.
        for (DownloadVideoInfo item : waiteDelete) {
            try {
                videoManager.deleteDownload(item);
                videoList.remove(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        for (BaijiayunDownloadInfo item : waiteDeleteBaijia) {
            try {
                baijiaManager.delete(item);
                baijiaList.remove(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // clearSelection refreshes the visible fragment and resets the labels; when no list has
        // items left, the activity closes.
        clearSelection();
        if (pdfList.size() == 0 && videoList.size()+zhanShiList.size()+baijiaList.size() == 0) {
            finish();
        }

    }

    //删除讲义
    private void deletePdfs() {
        List<DownloadPDFInfo> waiteDelete = new ArrayList<>();
        // As with videos, items are collected by position before any removal so the indices stay
        // valid.
        for (Integer position : selectedPositions) {

            waiteDelete.add(pdfList.get(position));
        }

        for (DownloadPDFInfo item : waiteDelete) {
            // The order is database row, then in-memory entry, then the saved file; a DbException
            // skips the last two steps for that item.
            try {
                //数据库删除
                pdfManager.deleteDownload(item);
                //内存删除
                pdfList.remove(item);
                //本地文件删除
                StorageUtils.deleteFile(item.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        clearSelection();
        if (pdfList.size() == 0 && videoList.size()+zhanShiList.size()+baijiaList.size() == 0) {
            finish();
        }

    }
}
