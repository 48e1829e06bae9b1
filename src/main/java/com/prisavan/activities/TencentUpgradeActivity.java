/*
 * Presents an app-upgrade dialog built from the Beta library's pending upgrade info and drives the
 * download of the new version. Confirming, or tapping the progress bar while idle, starts a
 * download, and every task status reported through the DownloadListener callbacks is funnelled
 * into updateDownloadState to set the text and visibility. `isDownloading` is shared between the
 * global upgrade-state listener and the click handlers to decide whether a tap may start or cancel
 * a download. Upgrade type 2 removes every way out: the cancel button is hidden and the back key
 * is ignored. The download listener is registered after the views exist and is unregistered on
 * destroy.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.TencentUpgradeProgressbar;
import com.prisavan_health.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

/**
 * 类描述：腾讯自动更新弹窗
 */
public class TencentUpgradeActivity extends BaseActivity implements View.OnClickListener, DownloadListener {
    TextView upgradeFeatureText, confirmButton, cancelButton, upgradingText;
    TencentUpgradeProgressbar upgradeProgressBar;
    /**
     * Read once in onCreate and required by initViews, which reads its feature text.
     */
    UpgradeInfo upgradeInfo;
    /**
     * 是否下载标志
     */
    boolean isDownloading = false;
    /**
     * 更新类型，2 为强制更新
     */
    int upgradeType = 0;

    private void initViews() {
        TextView contentText = (TextView) findViewById(R.id.tv_upgrade_info);
        upgradeFeatureText = (TextView) findViewById(R.id.tv_upgrade_feature);
        confirmButton = (TextView) findViewById(R.id.tv_upgrade_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_upgrade_cancel);
        //更新进度条
        upgradeProgressBar = (TencentUpgradeProgressbar) findViewById(R.id.tencentcircleProgressBar);
        // An empty feature description hides its view rather than showing a blank line.
        if (TextUtils.isEmpty(upgradeInfo.newFeature)) {
            upgradeFeatureText.setVisibility(View.GONE);
        } else {
            upgradeFeatureText.setVisibility(View.VISIBLE);
            upgradeFeatureText.setText(upgradeInfo.newFeature);
        }
        //更新中
        upgradingText = (TextView) findViewById(R.id.text_uping);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // For type 2 the user cannot dismiss the dialog, and onBackPressed enforces the same rule.
        if (upgradeType == 2) {
            cancelButton.setVisibility(View.GONE);
        }
        // Assigns the library's single static listener, replacing any listener set elsewhere.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean b) {

            }

            @Override
            public void onUpgradeFailed(boolean b) {
                // Clearing the flag is what lets a later tap on the progress bar start a new
                // attempt.
                isDownloading = false;
                upgradingText.setText("下载失败，请点击进度条重试");

            }

            @Override
            public void onUpgrading(boolean b) {
                isDownloading = true;
            }

            @Override
            public void onDownloadCompleted(boolean b) {

            }

            @Override
            public void onUpgradeNoVersion(boolean b) {

            }
        };
        upgradeProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a download is running, so repeated taps do not restart it.
                if (!isDownloading) {
                    DownloadTask task = Beta.startDownload();
                    updateDownloadState(task);
                }
            }
        });
    }

    /**
     * 根据下载任务状态更新界面
     */
    public void updateDownloadState(DownloadTask task) {
        //设置最新下载状态
        int state = task.getStatus();
        // Status 1 turns the label into an install prompt that starts the task again when tapped.
        // Status 2 shows progress and hides both buttons. Statuses 3 and 0/4/5 clear
        // `isDownloading` so the progress bar can retry. Any other status leaves the screen
        // unchanged.
        switch (state) {
            case 1:
                upgradingText.setText("立即安装");
                upgradingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadTask task = Beta.startDownload();
                        updateDownloadState(task);
                    }
                });
                break;
            case 0:
            case 4:
            case 5:
                isDownloading = false;
                upgradingText.setText("下载失败，请点击进度条重试");
                break;
            case 2:
                upgradeProgressBar.setVisibility(View.VISIBLE);
                upgradingText.setVisibility(View.VISIBLE);
                upgradingText.setText("更新中...");
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                break;
            case 3:
                isDownloading = false;
                upgradingText.setText("下载暂停，请点击进度条重试");
                break;
            default:
                break;
        }
    }

    /**
     * 重设返回键功能，强制更新时不响应返回键
     */
    @Override
    public void onBackPressed() {
        if (upgradeType == 2) {

        } else {
            super.onBackPressed();
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upgrade_cancel:
                // Only when no download is reported running is it cancelled before leaving.
                if (!isDownloading) {
                    Beta.cancelDownload();
                }
                onBackPressed();
                break;
            case R.id.tv_upgrade_confirm:
                // Hidden before the download starts so the dialog cannot be closed mid-download
                // through this button.
                cancelButton.setVisibility(View.GONE);
                updateDownloadState(Beta.startDownload());
                break;
            default:
                break;
        }
    }


    /**
     * 以下为DownloadListener接口回调，按下载任务状态刷新界面
     */
    @Override
    public void onReceive(DownloadTask task) {
        updateDownloadState(task);
        // Both values come from the saved/total ratio, once scaled to 360 for the ring's angle and
        // once to 100 for the label. For example, 512 of 1024 bytes gives 180 and "50%".
        upgradeProgressBar.setProgress(Integer.valueOf(DateStringUtils.formatWhole(Double.valueOf((double) task.getSavedLength() / task.getTotalLength() * 360.0))), DateStringUtils.formatWhole(Double.valueOf((double) task.getSavedLength() / task.getTotalLength() * 100.0)) + "%");
    }

    @Override
    public void onCompleted(DownloadTask task) {
        updateDownloadState(task);
    }

    @Override
    public void onFailed(DownloadTask task, int code, String reason) {
        updateDownloadState(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tencent_bugly_update_app);
        // Keeps the dialog-styled activity from closing on a tap outside it.
        setFinishOnTouchOutside(false);
        upgradeInfo = Beta.getUpgradeInfo();
        upgradeType = upgradeInfo.upgradeType;
        initViews();
        // Registered after initViews so callbacks find the views already bound.
        Beta.registerDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Beta.unregisterDownloadListener();
    }

}
