/*
 * Shows a modal, full-screen customer service phone dialog over the given activity, with three
 * buttons found in the inflated layout: open the dialer with the number filled in, copy the number
 * to the clipboard, or close. Back presses and outside touches are turned off, so only the dial
 * and close buttons dismiss it. Copying leaves the dialog open.
 */
package com.prisavan.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

  /*客服电话弹出框*/
  public class CallDialogHelper {
      public void showCallDialog(BaseActivity activity) {
          final Dialog dialog = new Dialog(activity, R.style.dialog_style);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setCancelable(false);
          View inflate = LayoutInflater.from(activity).inflate(R.layout.call_phone_dialog, null);
          Window dialogWindow = dialog.getWindow();
          dialogWindow.setGravity(Gravity.CENTER);
          // The Android framework requires window features to be requested before setContentView,
          // which happens at the end of this method.
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          // A transparent decor with zero padding lets the layout's own background reach the
          // window edges.
          dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
          dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
          WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
          Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
          WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
          // The default display's pixel size is applied to the window, so the dialog covers the
          // whole screen.
          p.height = defaultDisplay.getHeight();                            // 高度设置为屏幕高度
          p.width = defaultDisplay.getWidth();                             // 宽度设置为屏幕宽度
          dialogWindow.setAttributes(p);
          inflate.findViewById(R.id.id_dial_tv).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // ACTION_DIAL only opens the dialer with the number filled in and does not place
                  // the call, so no call permission is needed here.
                  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                  activity.startActivity(intent);
                  dialog.dismiss();
              }
          });
          inflate.findViewById(R.id.id_copy_tv).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The toast is shown before the clipboard write, and this button does not
                  // dismiss the dialog.
                  ToastUtils.makeText(activity, "电话号已复制~", Toast.LENGTH_SHORT).show();
                  ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                  // 将文本内容放到系统剪贴板里。
                  ClipData copy_cm = ClipData.newPlainText("tel", "4000000000");
                  cm.setPrimaryClip(copy_cm);
              }
          });
          inflate.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();
              }
          });
          dialog.setContentView(inflate);
          dialog.show();
      }
  }
