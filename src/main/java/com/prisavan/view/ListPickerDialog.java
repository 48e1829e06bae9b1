/*
 * Lets the user pick one of the given items in one of two layouts, chosen when the dialog first
 * creates its content: a single-choice ListView where a tap picks, or a NumberPicker wheel with a
 * confirm label. The setters only store options and onCreate reads them then, so they must be
 * called before the dialog is first shown. Both paths end in pick, which dismisses the dialog and
 * then reports the position to the listener.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * Dialog to pick one item: by default a list of all items (a tap picks), or with
 * setShowAll(false) a wheel with a confirm button.
 */
public class ListPickerDialog<T> extends Dialog {

    /** The item at this position was picked. */
    public interface OnItemSelectListener<T> {
        void onItemSelected(int position);
    }

    /**
     * The caller's list is held as given, and in list mode the adapter wraps it directly.
     */
    private final List<T> items;
    private OnItemSelectListener<T> listener;
    /**
     * The preselected index in both modes, kept within range by setSelectedIndex.
     */
    private int selected;
    private boolean showAll = true;
    private boolean cyclic;
    private int width = LinearLayout.LayoutParams.MATCH_PARENT;

    public ListPickerDialog(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    public void setOnItemSelectListener(OnItemSelectListener<T> l) {
        listener = l;
    }

    public void setSelectedIndex(int index) {
        // Clamps to the item range: with 5 items, 9 becomes 4 and -2 becomes 0. With an empty list
        // the upper bound is -1, so the result is 0.
        selected = Math.max(0, Math.min(index, items.size() - 1));
    }

    /**
     * Same as setSelectedIndex.
     */
    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /** The wheel wraps from the last item to the first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** Width of the content in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    private void pick(int position) {
        // The dialog is dismissed before the listener runs, so the listener acts with this dialog
        // already closing.
        dismiss();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (showAll) {
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Each row shows the item's toString through ArrayAdapter.
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
            // Marks the preselected row as checked and scrolls it into view.
            list.setItemChecked(selected, true);
            list.setSelection(selected);
            list.setOnItemClickListener((parent, view, position, id) -> pick(position));
            root.addView(list);
        } else {
            NumberPicker wheel = new NumberPicker(context);
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                // String.valueOf turns a null item into the label "null" and does not throw.
                labels[i] = String.valueOf(items.get(i));
            }
            wheel.setMinValue(0);
            // The maximum is the last index. With no items it stays 0 and the displayed values are
            // set to null, because NumberPicker needs at least as many labels as values; the wheel
            // then shows the plain number 0.
            wheel.setMaxValue(Math.max(0, labels.length - 1));
            wheel.setDisplayedValues(labels.length > 0 ? labels : null);
            // selected was already clamped, so it lies within the wheel's 0 to max range.
            wheel.setValue(selected);
            wheel.setWrapSelectorWheel(cyclic);
            root.addView(wheel);
            TextView confirm = new TextView(context);
            confirm.setText("确定");
            confirm.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            confirm.setPadding(pad, pad, pad, pad);
            // Reads the wheel's value when confirm is tapped, not when the dialog was built.
            confirm.setOnClickListener(v -> pick(wheel.getValue()));
            root.addView(confirm);
        }
        // The width is MATCH_PARENT unless setWidth gave a pixel width; the height always wraps
        // the content.
        setContentView(root, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
