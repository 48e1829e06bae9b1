/*
 * onCreate wires the buttons and at once requests the study module for the course id from the
 * Intent. onRequestSuccess parses the reply's teacherInfo with Gson into the teacher field, which
 * fills the QR image and the WeChat label and also gates the copy button. Until a reply with
 * teacher data arrives, teacher is null and taps on copy do nothing. copyWechatAndOpen is static
 * and takes any Context, so it needs no instance of this screen.
 */
package com.prisavan.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.TeacherInfo;
import com.prisavan.view.ToastUtils;
import com.google.gson.Gson;
import com.prisavan_health.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 班主任服务: the head teacher of the course "coursid" (QR code and WeChat id from the course's
 * study module); the copy button puts the WeChat id on the clipboard and opens WeChat.
 */
public class HeadmasterActivity extends BaseActivity {
    /**
     * Null until the study-module reply has been parsed; the copy button reads it.
     */
    private TeacherInfo teacher;

    /** Copies a WeChat id to the clipboard and opens WeChat so the user can add it. */
    public static void copyWechatAndOpen(Context context, String wechat) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id goes to the clipboard first, so it stays copied even when WeChat turns out to be
        // missing below.
        cm.setPrimaryClip(ClipData.newPlainText("wx", wechat));
        ToastUtils.makeText(context, "微信号已复制", Toast.LENGTH_SHORT).show();
        // wxApi is a static on BaseActivity; when it is null, the same not-installed message is
        // shown and WeChat is not opened.
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the caller may pass a non-activity Context, and starting an
        // activity from one requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headmaster);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        findViewById(R.id.headmaster_copy_tv).setOnClickListener(v -> {
            // Taps are ignored until a teacher with a non-empty WeChat id has loaded.
            if (teacher != null && !TextUtils.isEmpty(teacher.getWeixinhao())) {
                copyWechatAndOpen(activityContext, teacher.getWeixinhao());
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("market", App.channelName);
        params.put("courseId", getIntent().getStringExtra("coursid"));
        requestApi(App.apiHost + "/index/getStudyModule", "【我的】班主任服务", params, 1);
    }

    @Override
    protected void onRequestSuccess(JSONObject json, int code) {
        // An absent teacherInfo gives an empty string from optString, which Gson turns into null,
        // so the return below also covers that case.
        teacher = new Gson().fromJson(json.optString("teacherInfo"), TeacherInfo.class);
        if (teacher == null) {
            return;
        }
        ((NetworkImageView) findViewById(R.id.headmaster_qrcode_iv)).setImageUrl(teacher.getQrcode(), App.imageLoader);
        ((TextView) findViewById(R.id.headmaster_wx_tv)).setText("微信号：" + teacher.getWeixinhao());
    }
}
