/*
 * Runs on the UI handler after a profile lookup fails and only refreshes the adapter, without
 * adding the chat log.
 */
package com.prisavan.cclive.activity;

class ProfileErrorRunnable implements Runnable {
    UserProfileCallback callback;

    ProfileErrorRunnable(final UserProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.adapter.notifyDataSetChanged();
    }
}
