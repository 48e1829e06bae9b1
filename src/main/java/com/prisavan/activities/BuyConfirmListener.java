/*
 * Dialog button callback that, whatever button is pressed, only calls dismissLoadingDialog on the
 * DepositActActActivity reached through its buy listener.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.view.ButtonDialog;

/**
 * 购买弹窗按钮监听
 */
class BuyConfirmListener implements ButtonDialog.ButtonClickCallback {
    final GoodsBuyClickListener buyListener;

    BuyConfirmListener(GoodsBuyClickListener goodsBuyClickListener) {
        buyListener = goodsBuyClickListener;
    }

    @Override
    public void onClick(int which, View view) {
        buyListener.itemListener.activity.dismissLoadingDialog();
    }
}
