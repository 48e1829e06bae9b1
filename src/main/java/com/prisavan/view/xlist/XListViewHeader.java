/*
 * A list header view whose visible height is set from outside through setVisiableHeight, which
 * resizes an inflated container that starts at zero height and stays pinned to the bottom of this
 * layout. setState switches between an arrow and a progress bar and changes the hint text,
 * animating the arrow with two prebuilt half-turn rotations chosen by the previous state. The
 * current state is kept in mState, so repeated calls with the same value change nothing.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan_health.R;

public class XListViewHeader extends LinearLayout {
	private RelativeLayout mContainer = null;
	private ImageView mArrowImageView = null;
	private ProgressBar mProgressBar = null;
	private TextView mHintTextView = null;
	/**
	 * Starts at 0, so a first call of setState(0) returns early without touching any view.
	 */
	private int mState = 0;
	private Animation mRotateUpAnim = null;
	private Animation mRotateDownAnim = null;
	/**
	 * Reports the container's laid-out height, not its layout-params height, so it can lag behind
	 * a value just passed to setVisiableHeight until the next layout pass.
	 */
	public int getVisiableHeight() {
		return mContainer.getHeight();
	}
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * 初始化视图
	 * @param context 上下文对象
	 */
	private void initView(Context context) {
		// Height 0 keeps the header collapsed until setVisiableHeight enlarges it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		// These lookups find views inside the container, so they must come after addView.
		mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
		
		// Both rotations pivot on the arrow's centre, and fillAfter keeps the arrow at -180 after
		// the up rotation until the down rotation turns it back.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
	}
	
	/**
	 * 设置状态：0 普通，1 松开可刷新，2 刷新中
	 * @param state 状态值
	 */
	public void setState(int state) {
		if (state == mState) { 
			return ;
		}
		
		// Any state other than 2, including unknown values, shows the arrow and hides the progress
		// bar.
		if (state == 2) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case 0:
			// Coming from 1 the arrow is still flipped, so the down rotation restores it; coming
			// from 2 only the leftover animation is cleared.
			if (mState == 1) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == 2) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			if (mState != 1) {
				// Clearing first stops any running down rotation before the up rotation starts.
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
			default:break;
		}
		
		// Unknown values are stored too, and later calls compare against them.
		mState = state;
	}
	
	/**
	 * 设置可见的高度
	 * @param height 高度
	 */
	public void setVisiableHeight(int height) {
		// Negative heights are clamped, e.g. -15 becomes 0, so the container collapses rather than
		// getting an invalid height.
		if (height < 0)
			height = 0;
		// The cast holds because initView added the container with a LinearLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

}
