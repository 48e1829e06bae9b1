/*
 * Reports a network failure on the study-history screen by showing a short network-error toast,
 * then has the fragment refresh its list and notify its adapter.
 */
package com.prisavan.fragments;

import android.widget.Toast;

import com.prisavan_health.R;

class StudyHistoryErrorRunnable implements Runnable {
    final StudyHistoryFragment fragment;

    StudyHistoryErrorRunnable(StudyHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.fragment.context, R.string.network_error, Toast.LENGTH_SHORT).show();
        this.fragment.refreshListView();
        this.fragment.adapter.notifyDataSetChanged();
    }
}
