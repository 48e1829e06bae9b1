/*
 * Shows the user's questions in a three-page ViewPager, one MyQuestionFragment each for the values
 * -1, 1 and 4, all scoped by the course and category ids from the intent. Tab clicks move the
 * pager and call updateTabs, and swipes reach updateTabs through the page-change listener.
 * onResume rebuilds the fragment list, adapter and listener on every resume and restores the page
 * that was showing. A RESULT_OK from a started screen is passed on to this activity's caller and
 * the activity finishes.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.fragments.MyQuestionFragment;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import questionadapter.CoursePagerAdapter;

import java.util.ArrayList;

/**
 * "我的提问"界面
 */
public class MyQuestionActivity extends BaseActivity implements View.OnClickListener {
	private TextView completeTab, allTab, ingTab;
	private ViewPager viewPager;
	private View completeLine, allLine, ingLine;
	private ArrayList<Fragment> fragments;
	private String courseId;
	private String categoryId;

	/**
	 * Resets all three tabs to enabled and grey, then disables and colours the chosen one; indexes
	 * 0 to 2 follow pager order, and any other value leaves every tab enabled.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateTabs(int tab) {
		allTab.setEnabled(true);
		ingTab.setEnabled(true);
		completeTab.setEnabled(true);
		allLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
		ingLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
		completeLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
		if (tab == 0) {
			allTab.setEnabled(false);
			allLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
		} else if (tab == 1) {
			ingTab.setEnabled(false);
			ingLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
		} else if (tab == 2) {
			completeTab.setEnabled(false);
			completeLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
		}
	}


	private void createFragments() {
		fragments = new ArrayList<>();
		// Pager index to value: 0 gets -1, 1 gets 1, 2 gets 4; the tab indexes in updateTabs use
		// the same order.
		fragments.add(MyQuestionFragment.newInstance(-1,courseId,categoryId));
		fragments.add(MyQuestionFragment.newInstance(1,courseId,categoryId));
		fragments.add(MyQuestionFragment.newInstance(4,courseId,categoryId));
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		allTab = (TextView) findViewById(R.id.my_quiz_all);
		ingTab = (TextView) findViewById(R.id.my_quiz_ing);
		completeTab = (TextView) findViewById(R.id.my_quiz_complete);

		allLine = findViewById(R.id.line_my_quiz_all);
		ingLine = findViewById(R.id.line_my_quiz_ing);
		completeLine = findViewById(R.id.line_my_quiz_complete);

		viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments));
		// A limit of 4 exceeds the three pages, so every page stays attached once created.
		viewPager.setOffscreenPageLimit(4);

		allTab.setOnClickListener(this);
		ingTab.setOnClickListener(this);
		completeTab.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
				updateTabs(position);
			}
		});
	}


	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
		if (!LoginUtils.setStatusBarLightMode(this, true)) {
			// Falls back to a fixed status bar colour when light mode cannot be set.
			LoginUtils.setStatusBarColor(this, 1426063360);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored and this activity stays open.
		if(resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK,data);
		this.finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.my_quiz_all:
				viewPager.setCurrentItem(0);
				updateTabs(0);
				break;
			case R.id.my_quiz_ing:
				viewPager.setCurrentItem(1);
				updateTabs(1);
				break;
			case R.id.my_quiz_complete:
				viewPager.setCurrentItem(2);
				updateTabs(2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_questions);
		if (getIntent() != null) {
			courseId = getIntent().getStringExtra("questioncourseid");
			categoryId = getIntent().getStringExtra("CategoryId");
		}
		// The fragments must exist before initViewPager hands them to the pager adapter.
		createFragments();
		initViewPager();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getIntent()!=null){
			// The ids are read again so the rebuilt fragments get the current intent's course and
			// category.
			courseId= getIntent().getStringExtra("questioncourseid");
			categoryId= getIntent().getStringExtra("CategoryId");
		}
		// The page is read before the rebuild because initViewPager sets a fresh adapter; clearing
		// listeners first stops a second listener being added on each resume.
		int currentPage = viewPager.getCurrentItem();
		viewPager.clearOnPageChangeListeners();
		createFragments();
		initViewPager();
		viewPager.setCurrentItem(currentPage);
		updateTabs(currentPage);
	}
}
