/*
 * Shows a bottom-anchored consent dialog built from the dialog_agree layout. The privacy-policy
 * title in the agree text becomes a tappable span that opens the privacy policy, the next button
 * dismisses the dialog and then calls the AgreeListener, and the close button only dismisses it.
 * The tp argument selects which sections are shown and what they contain.
 */
package com.prisavan.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan_health.R;

public class TipAgreeDialogUtil {

    private AgreeListener callback;
    private Context context;

    public TipAgreeDialogUtil(Context context, AgreeListener callback) {
        this.context = context;
        this.callback = callback;

    }

    public interface AgreeListener {
        public void onNext();
    }

    public void showAgreeDialog(String tp, String title, String content) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_agree, null);

        TextView textView = view.findViewById(R.id.id_tv_agree);
        String text = textView.getText().toString();
        // The searched title is six characters including its brackets, so start to start + 6
        // covers it exactly; both spans below use that range.
        int start = text.indexOf("《隐私政策》");
        SpannableString spanString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openPrivacyPolicy(context);
            }
        };
        spanString.setSpan(clickableSpan, start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Draws the tappable range in the theme bar text color without an underline.
        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        spanString.setSpan(underlineSpan, start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanString);
        // LinkMovementMethod routes taps on the text to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Dismisses before calling onNext; with a null callback it just closes the dialog.
        view.findViewById(R.id.id_tv_next).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onNext();
                }
            }
        });

        view.findViewById(R.id.id_ima_close).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout id_ll_one = view.findViewById(R.id.id_ll_one);
        LinearLayout id_ll_two = view.findViewById(R.id.id_ll_two);
        TextView id_tv_title_one = view.findViewById(R.id.id_tv_title_one);
        TextView id_tv_title_two = view.findViewById(R.id.id_tv_title_two);
        TextView id_tv_content_one = view.findViewById(R.id.id_tv_content_one);
        TextView id_tv_content_two = view.findViewById(R.id.id_tv_content_two);

        // "1" hides the second section and fills the first; "2" and "3" fill the first with the
        // given title and content and put a fixed text in the second, leaving its title as in the
        // layout. Any other value shows the layout's own texts.
        if (tp.equals("1")) {
            id_ll_two.setVisibility(View.GONE);
            id_tv_title_one.setText(title);
            id_tv_content_one.setText(content);
        } else if (tp.equals("2")) {
            id_tv_title_one.setText(title);
            id_tv_content_one.setText(content);
            id_tv_content_two.setText("访问您设备上的本地文件。上传用户本地反馈文件，更精确的定位到问题所在，及时为您解答。");
        } else if (tp.equals("3")) {
            id_tv_title_one.setText(title);
            id_tv_content_one.setText(content);
            id_tv_content_two.setText("启动设备相册的请求，用于获取相册中的图片更改用户头像。");
        }

        dialog.setContentView(view);
        // Tapping outside doesn't dismiss it, leaving the two buttons to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Window attributes change after show(): gravity is bottom and width equals the full
        // display width, and the final background is a solid gray drawable.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            lp.width = d.getWidth();
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }

    }


}
