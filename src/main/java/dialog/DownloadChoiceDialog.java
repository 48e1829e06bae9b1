/*
 * Download chooser whose content is built by showChoices each time it is called, which then shows
 * the dialog; the constructor only keeps the callback. Each option dismisses the dialog before
 * calling the callback, and an option is enabled only when it has no state note and is available.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether to download the video or its handout. An item already cached, or a handout
 * without a URL, can't be chosen.
 */
public class DownloadChoiceDialog extends Dialog {

    /** What the user picked. */
    public interface DownloadChoiceCallback {
        void onVideoDownload();

        void onHandoutDownload();
    }

    private final DownloadChoiceCallback callback;

    public DownloadChoiceDialog(Context context, DownloadChoiceCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void showChoices(boolean videoCached, boolean handoutCached, String title, String handoutUrl) {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        root.addView(option("视频", videoCached ? "已缓存" : null, true, () -> callback.onVideoDownload()));
        boolean hasHandout = !TextUtils.isEmpty(handoutUrl);
        // The handout's note is the cached one when cached, else a no-handout note when the URL is
        // null or empty; e.g. handoutCached false and a null URL gives a disabled option with that
        // note.
        root.addView(option("讲义", handoutCached ? "已缓存" : (hasHandout ? null : "暂无讲义"), hasHandout,
                () -> callback.onHandoutDownload()));
        setContentView(root);
        show();
    }

    private TextView option(String label, String state, boolean available, Runnable action) {
        TextView view = new TextView(getContext());
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(state == null ? label : label + "（" + state + "）");
        // A disabled TextView doesn't run its click listener, so a cached or unavailable item
        // can't be picked.
        view.setEnabled(state == null && available);
        view.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        return view;
    }
}
