/*
 * Runnable that calls prepareSplash and then jumpToNextPage on its SplashActivity, in that order.
 */
package com.prisavan.loginandregister;

class SplashJumpTask implements Runnable {

    final SplashActivity activity;

    SplashJumpTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.prepareSplash();
        activity.jumpToNextPage();
    }
}
