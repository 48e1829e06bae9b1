package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan_health.R;

/**
 * Bottom bar with a numeric badge that stays hidden until add is first called.
 */
public class SelectdwBottomBar extends RelativeLayout{
	private TextView badgeText;
	private int count = 0;
	
	public SelectdwBottomBar(Context context) {
		this(context,null);
	}
	public SelectdwBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public SelectdwBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.selectdw_baottonbar, this, true);
		badgeText = (TextView)v.findViewById(R.id.shuzi_dw);
		badgeText.setVisibility(View.GONE);
	}
	
	/**
	 * Zero is accepted and still makes the badge visible. count only grows until reset.
	 */
	public void add(int n)throws Exception{
		if (n<0)throw new Exception(SelectdwBottomBar.class.getSimpleName()+" " +
				"add(int n).The param must be a positive num");
		badgeText.setVisibility(View.VISIBLE);
		count+=n;
		// Counts of 100 or more are shown as "99+".
		if (count<100) {
			badgeText.setText(""+count);
		}else{
			badgeText.setText("99+");
		}
	}
	
	/**
	 * Hides the badge and clears the count, so the next add starts from n.
	 */
	public void reset(){
		count = 0;
		badgeText.setVisibility(View.GONE);
	}
	
}
