/*
 * Pop-up that shows a list of ads one at a time, starting at index 0. The close mark advances to
 * the next ad and dismisses after the last, while tapping the image records the click, opens the
 * ad's target and dismisses at once, skipping any ads left.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.JumpUtil;

import java.util.List;

import app.common.AdmBannerMapper;
import imageloader.ImageLoader2;

/**
 * Home pop-up ads, one after another: tapping an ad records the click and opens its target;
 * closing shows the next ad.
 */
public class AdDialog extends Dialog {

    private final List<ADMData.ListBean> ads;
    private final ImageView imageView;
    private int index;

    public AdDialog(Context context, List<ADMData.ListBean> ads) {
        super(context);
        this.ads = ads;
        FrameLayout root = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView);
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(24);
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(v -> next());
        imageView.setOnClickListener(v -> {
            // Uses the current index, so the record and the jump match the image on screen.
            ADMData.ListBean ad = ads.get(index);
            MainActivity.postAdRecord(ad.getId(), "2", "", getContext(), getClass().getSimpleName());
            JumpUtil.getInstance().jump(getContext(), new JumpParam(AdmBannerMapper.toViewPagerBanner(ad)));
            dismiss();
        });
        setContentView(root);
        // Loads the first ad right away, so the list needs at least one entry or get(0) throws.
        bind();
    }

    private void bind() {
        ImageLoader2.with(getContext()).load(ads.get(index).getImg()).into(imageView);
    }

    private void next() {
        // E.g. with 3 ads, closing at index 2 gives 3 < 3 false, so the dialog dismisses.
        if (index + 1 < ads.size()) {
            index++;
            bind();
        } else {
            dismiss();
        }
    }
}
