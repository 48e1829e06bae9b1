/*
 * Adds the filled-in chat log to the adapter on the UI thread. If the list was already at the
 * bottom, it also cancels any pending scrollToBottom and schedules one 150 ms later, so only one
 * scroll stays queued.
 */
package com.prisavan.cclive.activity;

class ProfileSuccessRunnable implements Runnable {
    UserProfileCallback callback;

    ProfileSuccessRunnable(final UserProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.activity.scroll.isAtBottom()) {
            this.callback.adapter.addMessageWithFlag(this.callback.chatlog, this.callback.flag);
            this.callback.activity.scroll.removeCallbacks(this.callback.activity.scrollToBottom);
            this.callback.activity.scroll.postDelayed(this.callback.activity.scrollToBottom, 150L);
        }
        else {
            this.callback.adapter.addMessageWithFlag(this.callback.chatlog, this.callback.flag);
        }
    }
}
