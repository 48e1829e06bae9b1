/*
 * Builds a bottom dialog in code on each show: a header row with the title and a close button,
 * above a single-choice list of the given items. The instance holds at most one dialog, because
 * showing first dismisses the previous one. Item taps and close taps go straight to the caller's
 * listeners, which read or act on the choice.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan_health.R;

/**
 * A bottom dialog with a title, a single-choice list and a close button: a tap marks an item and
 * reports it; the close button's listener decides what to do with the choice.
 */
public class ChoiceDialog {
    private final Activity activity;
    private Dialog dialog;

    public ChoiceDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows items with selection checked (-1: none); closeListener gets the close button's clicks. */
    public void showChoiceDialog(String title, String[] items, final AdapterView.OnItemClickListener itemListener,
                                 View.OnClickListener closeListener, int selection) {
        // Drops any dialog still open, also when items is null and nothing new is shown.
        dismissDialog();
        if (items == null) {
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);
        LinearLayout header = new LinearLayout(activity);
        // 16 dp in pixels, rounded: at density 2.75 this is 44 px.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        // Width 0 with weight 1 lets the title take the free width and pushes the close button to
        // the right end.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = new TextView(activity);
        // Given a resource id so that a shared click listener can tell this view apart.
        closeView.setId(R.id.btnClose_layout_dialog_choice);
        closeView.setText("确定");
        closeView.setOnClickListener(closeListener);
        header.addView(closeView);
        content.addView(header);
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        // A selection outside 0..items.length-1, such as -1, leaves no item checked.
        if (selection >= 0 && selection < items.length) {
            listView.setItemChecked(selection, true);
        }
        listView.setOnItemClickListener(itemListener);
        content.addView(listView);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Full width at the bottom of the screen, as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts fresh.
        dialog = null;
    }
}
