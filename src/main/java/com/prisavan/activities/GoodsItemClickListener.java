/*
 * Makes the goods list single-select: a tap clears every item's checked flag, checks the tapped
 * item and shows the live pay button wired to that position. It then refreshes the adapter so the
 * checkboxes redraw.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.AdapterView;

import com.prisavan.bean.DepositActivityBean;

/**
 * 商品列表项单击监听
 */
class GoodsItemClickListener implements AdapterView.OnItemClickListener {
    final DepositActActActivity activity;
    final DepositActivityBean bean;

    GoodsItemClickListener(DepositActActActivity depositActActActivity, DepositActivityBean depositActivityBean) {
        activity = depositActActActivity;
        bean = depositActivityBean;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < bean.getList().size(); i++) {
            bean.getList().get(i).setChecked(false);
        }
        bean.getList().get(position).setChecked(true);
        if (bean.getList().get(position).isChecked()) {
            activity.payDepositView.setVisibility(View.VISIBLE);
            activity.payDepositGrayView.setVisibility(View.GONE);
            // Each tap replaces the previous listener, so only the latest tapped position is
            // bought.
            activity.payDepositView.setOnClickListener(new GoodsBuyClickListener(this, position));
        }

        activity.adapter.notifyDataSetChanged();
    }
}
