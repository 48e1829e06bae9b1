/*
 * Click handler for the pay-deposit button, bound by GoodsItemClickListener to one list position.
 * It either warns about a repeat purchase or has the activity create an order.
 */
package com.prisavan.activities;

import android.text.TextUtils;
import android.view.View;

import com.prisavan.bean.DepositActivityBean;

/**
 * 【支付】立即支付定金监听
 */
class GoodsBuyClickListener implements View.OnClickListener {
    final GoodsItemClickListener itemListener;
    final int position;

    GoodsBuyClickListener(GoodsItemClickListener goodsItemClickListener, int position) {
        itemListener = goodsItemClickListener;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // An isBuy of "1" means the item was already bought; TextUtils.equals tolerates null, and
        // a null flag goes on to ordering.
        if (TextUtils.equals("1",
                itemListener.bean.getList().get(position).getIsBuy())) { // 已经购买过该商品
            itemListener.activity.showDialog("提示", "您已购买过该商品\n请勿重复购买", "确定",
                    new BuyConfirmListener(this));
        } else {
            // The item's deposit amount is sent as the order's total price.
            itemListener.activity.createOrder(
                    itemListener.bean.getList().get(position).getId(),
                    itemListener.bean.getList().get(position).getDepositAmount());
        }
    }
}
