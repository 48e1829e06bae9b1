/*
 * Shows in-progress downloads in two pages, video at position 0 and handout at position 1, and
 * runs one edit mode shared by both. The selection lives here in selectedPositions and is exposed
 * through isSelected and public fields. The activity reads each fragment's public lists
 * (downloadList, videoTasks, baijiayunTasks) to decide whether editing may start and whether
 * everything is selected. Changing tabs while editing leaves edit mode and clears the selection. A
 * "isFristIn" preference is read into the static isFirstIn on creation and stored as false on
 * destroy.
 */
package com.prisavan.offline.activity;

import android.annotation.SuppressLint;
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
import com.prisavan.offline.fragment.DownloadingHandoutFragment;
import com.prisavan.offline.fragment.DownloadingVoideFragment;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中的Activity
 */

public class DownloadingActivity extends BaseActivity implements View.OnClickListener {
	@SuppressLint("UseSparseArrays")
	private LinearLayout handoutLayout, voideLayout, deleteLayout;
	private TextView voideText, handoutText, editText, allSelectTv;
	private View voideLine, handoutLine;
	private Fragment voideFragment, handoutFragment;
	public LinearLayout editLayout;
	private NoScrollViewPager pager;
	private FragmentStatePagerAdapter pagerAdapter;
	/**
	 * Index 0 holds the video fragment and index 1 the handout fragment; the adapter overwrites
	 * entries with the instances it actually attaches.
	 */
	private List<Fragment> fragments = new ArrayList<>();// 视图集合
	public boolean isEditing = false;// 是否正在编辑
	private TextView selectedNumText;// 选中条数
	private boolean isHandoutTab;
	/**
	 * Static, so it is shared by every instance; it is true until an earlier onDestroy has stored
	 * false under "isFristIn".
	 */
	public static boolean isFirstIn;
	private CipherSharedPreferences preferences;
	private ImageView backImage;
	/**
	 * Indices into the current tab's list; on the video tab they span the combined count, e.g. 3
	 * videoTasks plus 2 baijiayunTasks gives 0..4.
	 */
	public ArrayList<Integer> selectedPositions = new ArrayList<>();
	/**
	 * Tracks the select-all button label: true shows "全选", and a tap selects everything;
	 * updateSelectionUi sets it from the current counts.
	 */
	private boolean isAllSelected = true;// 为true时点击执行全选

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading_layout);
		DownloadVideoManager.getInstance();
		preferences = new CipherSharedPreferences(activityContext, "inDownloading", MODE_PRIVATE);
		// The key must match the one written in onDestroy, including its spelling.
		isFirstIn = preferences.getBoolean("isFristIn", true);

		// Views come first because the page listener and onClick style them; fragments must be in
		// the list before the adapter is set, since getCount reads its size.
		initViews();
		initFragments();
		initViewPager();
	}

	private void initViewPager() {
		pager = findViewById(R.id.viewpager);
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
				// The superclass may return a fragment the manager already holds, e.g. one
				// restored after recreation, instead of calling getItem, so the attached instance
				// is written back to the list and fields so later casts and refresh calls reach
				// the visible page.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				// With two pages, only position 1 reaches the else branch.
				if (position == 0) {
					voideFragment = fragment;
				} else {
					handoutFragment = fragment;
				}
				return fragment;
			}
		};
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				// ViewPager also calls this when setCurrentItem changes the page, so a tab tap
				// runs this styling twice; the second pass finds isEditing already false.
				switch (position) {
					case 0:// 视频
						voideLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
						voideText.setTextColor(getResources().getColor(R.color.theme_bar_title));
						handoutText.setTextColor(getResources().getColor(R.color.g333333));
						handoutLine.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
						isHandoutTab = false;
						// Selected indices belong to one tab's list, so edit mode is left, which
						// clears them, and the label and count are reset before the other list is
						// shown.
						if (isEditing) {
							exitEditMode();// 回到普通状态
							updateSelectionUi();
						}
						break;
					case 1:// 讲义
						voideLine.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
						handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
						voideText.setTextColor(getResources().getColor(R.color.g333333));
						handoutLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
						isHandoutTab = true;
						if (isEditing) {
							exitEditMode();// 回到普通状态
							updateSelectionUi();
						}
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		pager.setNoScroll(true);
	}

	private void initViews() {
		voideLayout = findViewById(R.id.voide_ll);// 视频
		handoutLayout = findViewById(R.id.handout_ll);// 讲义
		voideLayout.setOnClickListener(this);
		handoutLayout.setOnClickListener(this);
		voideText = findViewById(R.id.voide_tv);
		handoutText = findViewById(R.id.handout_Tv);
		voideLine = findViewById(R.id.lineforbuypre1);
		handoutLine = findViewById(R.id.lineforbuypre2);
		editText = findViewById(R.id.edit_tv);
		editText.setOnClickListener(this);
		backImage = findViewById(R.id.gobcak_iv);
		backImage.setOnClickListener(this);
		editLayout = findViewById(R.id.edit_ll);
		deleteLayout = findViewById(R.id.delete_ll);
		selectedNumText = findViewById(R.id.selected_num);// 选中条数
		allSelectTv = findViewById(R.id.all_selecte_tv);// 选择全部
		deleteLayout.setOnClickListener(this);
		allSelectTv.setOnClickListener(this);
	}

	/**
	 * The order of the adds fixes the page positions that every getCurrentItem() == 1 check relies
	 * on.
	 */
	private void initFragments() {
		voideFragment = new DownloadingVoideFragment();
		fragments.add(voideFragment);
		handoutFragment = new DownloadingHandoutFragment();// 讲义
		fragments.add(handoutFragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// commit writes synchronously, so the next onCreate reads false.
		CipherSharedPreferences.CipherEditor editor = preferences.edit();
		editor.putBoolean("isFristIn", false);
		editor.commit();
	}

	/**
	 * Empties the selection, redraws the visible tab's list so no row shows as selected, then
	 * resets the label and count.
	 */
	private void clearSelection() {
		selectedPositions.clear();
		if (pager.getCurrentItem() == 1) {//当前是否是课件缓存
			((DownloadingHandoutFragment) handoutFragment).refresh();
		} else {
			((DownloadingVoideFragment) voideFragment).refreshAdapter();
		}
		updateSelectionUi();
	}
	/**
	 * Rebuilds the selection as every index of the visible tab's list, e.g. a handout list of 4
	 * gives [0, 1, 2, 3]; clearing first keeps indices from repeating.
	 */
	private void selectAll() {
		selectedPositions.clear();
		if (pager.getCurrentItem() == 1) {
			//当前是否是课件缓存
			for (int i = 0; i < ((DownloadingHandoutFragment) handoutFragment).downloadList.size(); i++) {
				selectedPositions.add(new Integer(i));
			}
			((DownloadingHandoutFragment) handoutFragment).refresh();
		} else {
			DownloadingVoideFragment voideFragment = ((DownloadingVoideFragment) this.voideFragment);
			for (int i = 0; i < ((DownloadingVoideFragment) this.voideFragment).videoTasks.size() + ((DownloadingVoideFragment) this.voideFragment).baijiayunTasks.size(); i++) {
				selectedPositions.add(new Integer(i));
			}
			voideFragment.refreshAdapter();
		}
		updateSelectionUi();
	}
	private void toggleEditMode() {
		// 编辑中时总能退出编辑，否则需有内容才可进入编辑
		boolean isCanClick = isEditing || (pager.getCurrentItem() == 1 ? ((DownloadingHandoutFragment) handoutFragment).downloadList.size() > 0 :
				((DownloadingVoideFragment) voideFragment).videoTasks.size() +((DownloadingVoideFragment) voideFragment).baijiayunTasks.size() > 0);
		// Example: on the video tab with 0 videoTasks and 0 baijiayunTasks and not editing,
		// isCanClick is false and the tap does nothing.
		if (isCanClick) {
			if (!isEditing) {
				enterEditMode();
			} else {
				exitEditMode();
			}
		}
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	/**
	 * 进入编辑模式
	 */
	@SuppressLint("SetTextI18n")
	public void enterEditMode() {
		// The visible fragment is refreshed after the flag is set, so its redraw sees edit mode;
		// the edit button's text becomes the cancel label.
		isEditing = true;
		pager.setNoScroll(true);
		editText.setText("取消");
		editLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		if (pager.getCurrentItem() == 1) {
			((DownloadingHandoutFragment) handoutFragment).refresh();
		} else {
			((DownloadingVoideFragment) voideFragment).refreshAdapter();
		}
		selectedPositions.clear();
	}

	/**
	 * 恢复基本状态
	 */
	@SuppressLint("SetTextI18n")
	public void exitEditMode() {
		// Mirrors enterEditMode, and the selection is emptied so the next edit session starts with
		// nothing chosen.
		isEditing = false;
		pager.setNoScroll(false);
		editText.setText("编辑");
		editLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		if (pager.getCurrentItem() == 1) {
			((DownloadingHandoutFragment) handoutFragment).refresh();
		} else {
			((DownloadingVoideFragment) voideFragment).refreshAdapter();
		}
		selectedPositions.clear();
	}
	/**
	 * Compares the selection size with the visible tab's item count, e.g. 5 items with 5 selected
	 * shows "取消全选" and sets isAllSelected false so the next tap clears; the size > 0 test keeps an
	 * empty list at "全选".
	 */
	public void updateSelectionUi() {
		// Uses isHandoutTab rather than the pager position; both tab handlers set it along with
		// the page.
		if (!isHandoutTab) {
			if(selectedPositions.size() > 0 && ((DownloadingVoideFragment) voideFragment).videoTasks.size() +
					((DownloadingVoideFragment) voideFragment).baijiayunTasks.size()  == selectedPositions.size()){
				allSelectTv.setText("取消全选");
				isAllSelected = false;
			}else{
				allSelectTv.setText("全选");
				isAllSelected = true;
			}
		} else {
			if(selectedPositions.size() > 0 && ((DownloadingHandoutFragment) handoutFragment).downloadList.size() == selectedPositions.size()){
				allSelectTv.setText("取消全选");
				isAllSelected = false;
			}else{
				allSelectTv.setText("全选");
				isAllSelected = true;
			}
		}

		// The count is shown in full-width parentheses, e.g. "（3）", and hidden when nothing is
		// selected.
		if(selectedPositions.size() > 0){
			selectedNumText.setText("（"+selectedPositions.size()+"）");
		}else{
			selectedNumText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.voide_ll:
				if (pager != null)
					pager.setCurrentItem(0);
				voideLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
				voideText.setTextColor(getResources().getColor(R.color.theme_bar_title));
				handoutText.setTextColor(getResources().getColor(R.color.g333333));
				handoutLine.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
				isHandoutTab = false;
				if (isEditing) {
					exitEditMode();// 回到普通状态
					updateSelectionUi();
				}
				break;
			case R.id.handout_ll:
				if (pager != null) {
					pager.setCurrentItem(1);
				}
				voideLine.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
				handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
				voideText.setTextColor(getResources().getColor(R.color.g333333));
				handoutLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
				isHandoutTab = true;
				if (isEditing) {
					exitEditMode();// 回到普通状态
					updateSelectionUi();
				}
				break;
			case R.id.edit_tv:// 编辑
				// With items selected, the button clears them but stays in edit mode; only with an
				// empty selection does it toggle edit mode.
				if(selectedPositions.size() == 0) {
					toggleEditMode();
				}else{
					clearSelection();
				}
				break;
			case R.id.gobcak_iv:
				finish();
				break;
			case R.id.delete_ll:
				if(selectedPositions.size() > 0) {
					// The dialog only appears when something is selected; the cancel button gets a
					// null callback.
					showTwoButtonDialog(null, "确认删除所选内容么？", "确认",
							new ButtonDialog.ButtonClickCallback() {
								@Override
								public void onClick(int flag, View v) {
									if (pager.getCurrentItem() == 1) {//当前是否是课件缓存
										((DownloadingHandoutFragment) handoutFragment).deleteSelected();
									}else{
										((DownloadingVoideFragment) voideFragment).deleteSelected();
									}
									// Cleared after deleting because the old indices would point
									// at rows that have moved.
									clearSelection();
								}
							}, "取消", null);
				}
				break;
			case R.id.all_selecte_tv:// 全选
				// isAllSelected reflects the label last set by updateSelectionUi, so the button
				// selects all or clears accordingly.
				if(isAllSelected){
					selectAll();
				}else{
					clearSelection();
				}
				break;
		}
	}

	public boolean isSelected(int position) {
		// The boxed value is compared with equals, so the check matches by number through a linear
		// scan.
		return selectedPositions.contains(new Integer(position));
	}

}
