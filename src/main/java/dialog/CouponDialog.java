package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;

/**
 * Coupon chooser: a coupon list (R.id.id_tokuten_xl) or an empty note, and a confirm button
 * (R.id.id_commit). The screen fills the list and handles the button.
 */
public class CouponDialog extends Dialog {

    private final XListView listView;
    private final TextView emptyView;

    public CouponDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("选择优惠券");
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        listView = new XListView(context);
        // Fixed ids let the screen find the list and the button through findViewById.
        listView.setId(R.id.id_tokuten_xl);
        // Only the footer load-more remains, and it stays off unless the screen enables it.
        listView.setPullRefreshEnable(false);
        // Height 0 with weight 1 gives the list the space left between the title, the empty note
        // and the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        emptyView = new TextView(context);
        emptyView.setText("暂无可用优惠券");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(pad, pad, pad, pad);
        root.addView(emptyView);
        TextView commit = new TextView(context);
        commit.setId(R.id.id_commit);
        commit.setText("确定");
        commit.setGravity(Gravity.CENTER);
        commit.setPadding(pad, pad, pad, pad);
        root.addView(commit);
        setContentView(root);
        // The empty note shows until the screen calls setListVisible(true).
        setListVisible(false);
    }

    /** Shows the coupon list, or the empty note when there are no coupons. */
    public void setListVisible(boolean visible) {
        // Exactly one of the list and the empty note is visible.
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
