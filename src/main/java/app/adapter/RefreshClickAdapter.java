/*
 * Dialog button callback that, for whichever button is pressed, asks the course adapter's fragment
 * to refresh, and does nothing when that fragment is null.
 */
package app.adapter;

import android.view.View;

import com.prisavan.view.ButtonDialog;

class RefreshClickAdapter implements ButtonDialog.ButtonClickCallback {
    final MyCourseAdapter courseAdapter;

    RefreshClickAdapter(MyCourseAdapter myCourseAdapter) {
        this.courseAdapter = myCourseAdapter;
    }

    @Override // com.prisavan.view.ButtonDialog.ButtonClickCallback
    public void onClick(int i, View view) {
        if (this.courseAdapter.fragment != null) {
            this.courseAdapter.fragment.onRefresh();
        }
    }
}
