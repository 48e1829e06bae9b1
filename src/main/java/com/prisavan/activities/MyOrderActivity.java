/*
 * Hosts the order lists in one fragment container with three tabs. All orders and unpaid orders
 * both use PaymentToBeMadeFragment, told apart by the isAll argument, and paid orders use
 * PaymentMadeFragment. onCreate shows the all-orders fragment first, with a categoryId from the
 * intent or from App's home courses, and then initViews wires the tabs and the invoice button.
 * Each tab click builds a new fragment and replaces the container inside the transaction begun in
 * onClick, and updateTabs recolours the tab texts and indicators to match. Only the fragment
 * created in onCreate is given a categoryId.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.PaymentMadeFragment;
import com.prisavan.fragments.PaymentToBeMadeFragment;
import com.prisavan.utils.LoginGuard;
import com.prisavan_health.R;

/**
 * "我的订单"界面
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate before any click can arrive, since onClick begins its transaction from it.
	 */
	private FragmentManager fragmentManager;
	private LinearLayout paymentToBeMadeLayout, paymentMadeLayout;
	private TextView toBeMadeTab, allTab, madeTab, invoiceButton;
	private View allIndicator, toBeMadeIndicator, madeIndicator;
	private Fragment toBeMadeFragment, madeFragment, allFragment;

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}


	/**
	 * 调整TAB的显示
	 */
	private void updateTabs(int tab) {
		// Tab 1 is all orders, 2 unpaid, 3 paid; the chosen tab gets the theme colour and its
		// indicator, and any other value changes nothing.
		switch (tab) {
			case 1:
				allIndicator.setVisibility(View.VISIBLE);
				toBeMadeIndicator.setVisibility(View.GONE);
				madeIndicator.setVisibility(View.GONE);

				allTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
				toBeMadeTab.setTextColor(getResources().getColor(R.color.g333333));
				madeTab.setTextColor(getResources().getColor(R.color.g333333));
				break;
			case 2:
				allIndicator.setVisibility(View.GONE);
				toBeMadeIndicator.setVisibility(View.VISIBLE);
				madeIndicator.setVisibility(View.GONE);

				allTab.setTextColor(getResources().getColor(R.color.g333333));
				toBeMadeTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
				madeTab.setTextColor(getResources().getColor(R.color.g333333));
				break;
			case 3:
				allIndicator.setVisibility(View.GONE);
				toBeMadeIndicator.setVisibility(View.GONE);
				madeIndicator.setVisibility(View.VISIBLE);

				allTab.setTextColor(getResources().getColor(R.color.g333333));
				toBeMadeTab.setTextColor(getResources().getColor(R.color.g333333));
				madeTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
				break;
		}
	}



	private void initViews() {
		invoiceButton = (TextView) findViewById(R.id.request_an_invoice_tv);
		invoiceButton.setOnClickListener(this);
		HomeSelectCourse homeSelectCourse = MainActivity.homeSelectCourse;
		// The template id comes from MainActivity's static homeSelectCourse when it is set,
		// otherwise from App's homeCourses; any non-zero id hides the invoice button.
		int templateId = homeSelectCourse == null ? App.getInstance().homeCourses.getTemplateId() : homeSelectCourse.getTemplateId();
		if (templateId != 0){
			invoiceButton.setVisibility(View.GONE);
		}

		paymentToBeMadeLayout = (LinearLayout) findViewById(R.id.payment_to_be_made_ll);
		paymentMadeLayout = (LinearLayout) findViewById(R.id.payment_made_ll);

		toBeMadeTab = (TextView) findViewById(R.id.payment_to_be_made_tv);
		allTab = (TextView) findViewById(R.id.id_tv_payment_all);
		madeTab = (TextView) findViewById(R.id.payment_made_tv);

		allIndicator = findViewById(R.id.id_view_pay_all);
		toBeMadeIndicator = findViewById(R.id.lineforbuypre1);
		madeIndicator = findViewById(R.id.lineforbuypre2);

		paymentToBeMadeLayout.setOnClickListener(this);
		paymentMadeLayout.setOnClickListener(this);
		findViewById(R.id.id_ll_payment_all).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result to each fragment currently held by the manager; super is not
		// called.
		if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View view) {
		//开始Fragment事务
		FragmentTransaction trans = fragmentManager.beginTransaction();
		// A transaction is begun for every click and committed at the end, including the invoice
		// and default cases, which add no fragment.
		switch (view.getId()) {
			case R.id.id_ll_payment_all:
				allFragment = new PaymentToBeMadeFragment();
				Bundle bundleall = new Bundle();
				bundleall.putBoolean("isAll", true);
				allFragment.setArguments(bundleall);
				trans.replace(R.id.my_order_fl, allFragment);
				updateTabs(1);
				break;
			case R.id.payment_to_be_made_ll:
				toBeMadeFragment = new PaymentToBeMadeFragment();
				Bundle bundletobe = new Bundle();
				bundletobe.putBoolean("isAll", false);
				toBeMadeFragment.setArguments(bundletobe);
				trans.replace(R.id.my_order_fl, toBeMadeFragment);
				updateTabs(2);
				break;
			case R.id.payment_made_ll:
				madeFragment = new PaymentMadeFragment();
				trans.replace(R.id.my_order_fl, madeFragment);
				updateTabs(3);
				break;
			case R.id.request_an_invoice_tv:
				// When App.isPaused is set the user is sent to login; otherwise App.isLoading
				// shows a message dialog instead of opening the invoice screen.
				if (!App.isPaused) {
					if (App.isLoading) {
						showMessageDialog("离线模式暂不支持");
					} else {
						Intent intent = new Intent(this, InvoiceApplyActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.requireLogin(activityContext);
				}
				break;
			default:
				break;
		}
		// Committing replaces whatever fragment the container held, so each tab click starts its
		// list afresh.
		trans.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity_layout);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		allFragment = new PaymentToBeMadeFragment();
		Bundle bundleall = new Bundle();
		bundleall.putBoolean("isAll", true);
		// Example: with no categoryId extra and a home category id of 5, the fragment receives the
		// string "5".
		String categoryId = !TextUtils.isEmpty(getIntent().getStringExtra("categoryId"))
				? getIntent().getStringExtra("categoryId")
				: "" + App.getInstance().homeCourses.getCategoryId();
		bundleall.putString("categoryId", categoryId);
		allFragment.setArguments(bundleall);
		trans.replace(R.id.my_order_fl, allFragment);
		trans.commit();
		// updateTabs is not called here, so the indicators keep their layout state until the first
		// tab click.
		initViews();
	}


}
