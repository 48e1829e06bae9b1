/*
 * Shows the screen after an account is deleted and offers two ways on from it. The "know" button
 * clears the stored login, opens ChooseLoginModeActivity and leaves this screen. The phone-number
 * text also clears the stored login, then opens a bottom dialog that hands the number to the
 * dialer. The optional gobcakhome view opens the same login chooser without clearing anything.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

public class DestroyAccountSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView knowTv;
    private TextView telTv;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Writes through a CipherSharedPreferences editor that has a null name and private mode. It
     * sets autologin to "0" and login_state to false, and stores null for the saved user, password
     * and session id. apply() writes asynchronously, so the change is not yet on disk when the
     * next activity starts.
     */
    public void clearStoredLogin() {
        CipherSharedPreferences.CipherEditor edit = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE).edit();
        edit.putString("autologin", "0");
        edit.putBoolean("login_state", false);
        edit.putString("account_user", null);
        edit.putString("account_pwd", null);
        edit.putString("sessionid", null);
        edit.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.know:
                clearStoredLogin();
                startActivity(new Intent(this, ChooseLoginModeActivity.class));
                // The chooser is started first, then onBackPressed leaves this screen, so the
                // chooser is what remains in front.
                onBackPressed();
                return;
            case R.id.tv_tel:
                // Stored credentials are cleared before the dialog appears, so they are gone even
                // if the user then cancels the dialog.
                clearStoredLogin();
                showDialDialog();
                return;
            default:
                return;
        }
    }

    private void showDialDialog() {

        // The dialog ignores outside touches and the back key, so it closes only through its dial
        // and cancel buttons.
        final Dialog Dialog = new Dialog(this.activityContext, R.style.dialog_style);
        Dialog.setCanceledOnTouchOutside(false);
        Dialog.setCancelable(false);
        View dialog = LayoutInflater.from(activityContext).inflate(R.layout.com_dial_phone_popw_layout,
                null);
        Window dialogWindow = Dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // requestWindowFeature has to run before setContentView further down, because Android
        // rejects window features once content has been added.
        Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // 清除padding
        dialogWindow.getDecorView().setPadding(0, 0, 0,
                0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高
        // The window is sized to the default display's full pixel width and height, and its decor
        // has a transparent background with no padding, so the inflated layout controls what shows
        // at the bottom.
        lp.height = (d.getHeight());
        lp.width = (d.getWidth());
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            // 拨打电话
            @Override
            public void onClick(View v) {
                Intent dialIntent = new Intent();
                // ACTION_DIAL only fills in the dialer; ACTION_CALL needs the call permission,
                // which the app does not hold, and throws.
                dialIntent.setAction(Intent.ACTION_DIAL);
                // The number is read from telTv's current text and trimmed, so it matches what the
                // user sees on screen.
                dialIntent.setData(Uri.parse("tel:" + telTv.getText().toString().trim()));
                startActivity(dialIntent);
                // After the dialer opens, this screen is left and the dialog is dismissed.
                onBackPressed();
                Dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出弹窗
                Dialog.dismiss();
            }
        });
        Dialog.setContentView(dialog);
        Dialog.show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account_success);
        telTv = (TextView) findViewById(R.id.tv_tel);
        knowTv = (TextView) findViewById(R.id.know);
        telTv.setOnClickListener(this);
        knowTv.setOnClickListener(this);
        // findViewById returns null when the layout has no gobcakhome view, so the listener is
        // attached only when the view exists.
        if (findViewById(R.id.gobcakhome) != null) {
            findViewById(R.id.gobcakhome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DestroyAccountSuccessActivity.this, ChooseLoginModeActivity.class);
                    DestroyAccountSuccessActivity.this.startActivity(intent);
                    onBackPressed();
                }
            });
        }
    }
}
