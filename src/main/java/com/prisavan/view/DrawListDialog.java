/*
 * Builds a dialog in code with a title, an empty-state text, a list of prize rows and a close
 * label, then fills the list from a MyPrizeBean. The constructor creates one ArrayAdapter that
 * lasts as long as the dialog. updatePrizes, and its alias setPrizeData, turn the bean into
 * display strings and replace the adapter's contents, so a dialog that is already showing can be
 * refreshed without being rebuilt.
 */
package com.prisavan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.bean.MyPrizeBean;

import java.util.ArrayList;
import java.util.List;

/** Live-room dialog listing the prizes the viewer has won; refreshed when new prizes arrive. */
public class DrawListDialog extends Dialog {

    private final ArrayAdapter<String> adapter;
    private final TextView emptyView;

    public DrawListDialog(Activity owner, Context context, MyPrizeBean prizes) {
        super(context);
        // Records the activity that owns the dialog, so getOwnerActivity returns it later.
        setOwnerActivity(owner);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The 16 dp padding is converted to pixels, so it is 48 px at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("我的奖品");
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        emptyView = new TextView(context);
        emptyView.setText("暂无奖品");
        emptyView.setGravity(Gravity.CENTER);
        // The empty text is a child of the layout. setEmptyView below makes the ListView switch
        // visibility between the list and this text depending on whether the adapter is empty.
        root.addView(emptyView);
        // The adapter is backed by a new resizable ArrayList so clear and addAll work; an adapter
        // over a fixed-size list would throw on them.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);
        root.addView(list);
        TextView close = new TextView(context);
        close.setText("知道了");
        close.setGravity(Gravity.CENTER);
        close.setPadding(pad, pad, pad, 0);
        close.setOnClickListener(v -> dismiss());
        root.addView(close);
        setContentView(root);
        // The first fill takes the same path as later refreshes, so a null bean just leaves the
        // list empty with the empty text showing.
        updatePrizes(prizes);
    }

    /** Shows the prizes of this bean (prize title, or the coupon title, and its end time). */
    public void updatePrizes(MyPrizeBean prizes) {
        List<String> rows = new ArrayList<>();
        // A null bean or a null list produces no rows, which still clears whatever was shown
        // before.
        if (prizes != null && prizes.getList() != null) {
            for (MyPrizeBean.List prize : prizes.getList()) {
                // The prize title is used when it is non-empty; otherwise the row falls back to
                // getTitle.
                String name = !TextUtils.isEmpty(prize.getPrizeTitle()) ? prize.getPrizeTitle() : prize.getTitle();
                String end = prize.getEndtime();
                // The validity suffix is added only when an end time is present; without one the
                // row is the name alone.
                rows.add(TextUtils.isEmpty(end) ? name : name + "（有效期至 " + end + "）");
            }
        }
        // The list is cleared and then refilled, so the rows are replaced and not appended, and
        // the same bean sent twice gives no duplicate rows.
        adapter.clear();
        adapter.addAll(rows);
    }

    public void setPrizeData(MyPrizeBean prizes) {
        updatePrizes(prizes);
    }
}
