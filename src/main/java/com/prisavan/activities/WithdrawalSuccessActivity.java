/*
 * Shows the result of a WeChat withdrawal (approved, pending or rejected), filling labels, icons
 * and colours from the intent's "state", "money", "time", "why" and "wxTitle" extras; the confirm
 * button closes the screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan_health.R;

import db.DBManager;

public class WithdrawalSuccessActivity extends BaseActivity {
	private TextView tv_tip_three;
	private ImageView id_image;
	private TextView id_name;
	private TextView id_money;
	private TextView id_time;
	private TextView id_tv_tip;
	private TextView id_tv_tip_four;
	private TextView id_why;
	private ImageView id_image_tip;
	private TextView id_tv_end_tip;
	private String state;
	private LinearLayout id_ll_one;

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_success);
		initView();
	}

	private void initView() {
		id_tv_tip_four = findViewById(R.id.id_tv_tip_four);
		id_why = findViewById(R.id.id_why);
		id_ll_one = findViewById(R.id.id_ll_one);
		id_name = findViewById(R.id.id_name);
		id_money = findViewById(R.id.id_money);
		id_time = findViewById(R.id.id_time);
		id_image = findViewById(R.id.id_image);
		id_tv_end_tip = findViewById(R.id.id_tv_end_tip);
		id_tv_tip = findViewById(R.id.id_tv_tip);
		id_image_tip = findViewById(R.id.id_image_tip);
		tv_tip_three = findViewById(R.id.id_tv_tip_three);

		findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raises the shared App.isRefreshing flag before closing.
				App.isRefreshing = true;
				finish();
			}
		});
		TextView tetle_tv = findViewById(R.id.tetle_tv);

		Intent intent = getIntent();
		//提现成功
		TextView id_tv_success = findViewById(R.id.id_tv_success);
		View id_view_one = findViewById(R.id.id_view_one);
		if (intent != null) {
			// An empty "wxTitle" falls back to the nickname stored in DBManager.
			if (TextUtils.equals(intent.getStringExtra("wxTitle"), "")) {
				id_name.setText("微信（" + DBManager.getInstance().getWxNickname(this) + "）");
			} else {
				id_name.setText("微信（" + intent.getStringExtra("wxTitle") + "）");
			}
			// A missing amount shows as an empty field.
			id_money.setText(getIntent().getStringExtra("money") == null ? "" : getIntent().getStringExtra("money"));
			state = intent.getStringExtra("state");
			// The "state" extra must be present. Only "1", "0" and "3" change the layout; any
			// other value leaves the layout defaults in place.
			if (state.equals("1")) {//”1“成功，”0“审核中,"3"拒绝
				id_view_one.setBackgroundColor(getResources().getColor(R.color.g33d333));
				id_image.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_yes_two));
				id_tv_success.setTextColor(getResources().getColor(R.color.g333333));
				tetle_tv.setText("提现成功");
				id_tv_end_tip.setText("备注：每月超800元代扣个人所得税");
				id_tv_tip_four.setText("实际到账");
				id_why.setTextColor(getResources().getColor(R.color.g222222));
				id_why.setText(getIntent().getStringExtra("why") == null ? "" : getIntent().getStringExtra("why"));
				tv_tip_three.setText("到账时间");
				id_time.setText(getIntent().getStringExtra("time") == null ? "" : getIntent().getStringExtra("time"));
				id_ll_one.setVisibility(View.VISIBLE);
			} else if (state.equals("0")) {
				// The pending state sets only the time, title, footer and status texts; icons,
				// colours and id_ll_one keep their layout defaults.
				id_time.setText(getIntent().getStringExtra("time") == null ? "" : getIntent().getStringExtra("time"));
				tetle_tv.setText("待审核");
				id_tv_end_tip.setText("提现金额预计7个工作日完成审核，请注意查收！");
				id_tv_tip.setText("待审核");
				tv_tip_three.setText("提交时间");
			} else if (state.equals("3")) {
				tetle_tv.setText("拒绝提现");
				id_tv_end_tip.setVisibility(View.GONE);
				id_image_tip.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_no));
				id_tv_tip.setText("拒绝提现");
				id_tv_success.setText("拒绝提现");
				id_tv_tip_four.setText("拒绝时间");
				id_why.setTextColor(getResources().getColor(R.color.g222222));
				// For a rejection the rows are crossed over: id_why shows the time under the
				// "拒绝时间" label, and id_time shows the reason under "拒绝原因".
				id_why.setText(getIntent().getStringExtra("time") == null ? "" : getIntent().getStringExtra("time"));
				tv_tip_three.setText("拒绝原因");
				id_time.setText(getIntent().getStringExtra("why") == null ? "" : getIntent().getStringExtra("why"));
				// A rejection reuses the success line colour and header icon; the rejection icon
				// goes on id_image_tip instead.
				id_view_one.setBackgroundColor(getResources().getColor(R.color.g33d333));
				id_image.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_yes_two));
				id_tv_success.setTextColor(getResources().getColor(R.color.g333333));
				id_ll_one.setVisibility(View.VISIBLE);
			}
		}
	}

}
