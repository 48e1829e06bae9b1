/*
 * Runnable that calls prepareSplash and then jumpToNextPage on its SplashActivity, in that order.
 */
package com.prisavan.loginandregister;

class SplashInitTask implements Runnable {

    final SplashActivity activity;

    SplashInitTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.prepareSplash();
        activity.jumpToNextPage();
    }
}
