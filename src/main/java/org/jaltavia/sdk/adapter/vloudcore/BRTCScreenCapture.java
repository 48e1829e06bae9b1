/*
 * Drives screen-capture permission and lifecycle on Android 5.0 and later. start moves the state
 * from 0 to 1 and posts message code 3 to the handler given through setHandler. requestPermission
 * registers a receiver and launches the nested activity, which publishes itself in currentActivity
 * and broadcasts the action the receiver listens for. The activity's result goes back to the same
 * handler as message code 2, and handlePermissionResult turns the permission data into a
 * ScreenCapturerAndroid. stop posts message code 4 and returns the state to 0, while a floating
 * overlay view can be shown and removed alongside.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.utils.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

import app.proxy.MainThreadEventProxy;

@TargetApi(21)
public class BRTCScreenCapture {

    private Context context;
    private MainThreadEventProxy listener;
    /**
     * 0 means idle and 1 means a capture was started; start and stop test it, and the nested
     * activity resets it to 0 when no usable result arrives.
     */
    private AtomicInteger state;
    /**
     * Must be set through setHandler before start or stop, since both post to it without a null
     * check.
     */
    private Handler handler;
    private View floatingView;
    private boolean captureStarted;
    private ScreenCapturerAndroid screenCapturer;

    /**
     * Static so the helper activity, which the system creates, is visible here; while it is
     * non-null start refuses with ALREADY_START, and it is cleared once the activity handles its
     * result.
     */
    public static BRTCScreenCaptureActivity currentActivity;

    public enum CaptureResult {
        NO_ERROR,
        INVALID_STATE,
        OS_VERSION_UNSUPPORT,
        ALREADY_START,
    }

    public BRTCScreenCapture(Context context) {
        this.context = context;
        this.state = new AtomicInteger(0);
    }

    /**
     * Returns false until handlePermissionResult has built a capturer; after that it only toggles
     * the stream on that capturer.
     */
    public boolean disableScreenStream() {
        if (screenCapturer == null) {
            return false;
        }

        screenCapturer.enableScreenStream(false);
        return true;
    }

    public boolean enableScreenStream() {
        if (screenCapturer == null) {
            return false;
        }

        screenCapturer.enableScreenStream(true);
        return true;
    }

    /**
     * A nonzero state wins over the OS check, which wins over a pending helper activity. On
     * success the state is set to 1 before posting, and any queued code 3 message is dropped so
     * repeated calls leave one queued.
     */
    public CaptureResult start() {
        if (state.get() != 0) {
            return CaptureResult.INVALID_STATE;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return CaptureResult.OS_VERSION_UNSUPPORT;
        }
        if (currentActivity != null) {
            LogUtil.e("BRTCScreenCapture", "start failed you may best confim the user permission");
            return CaptureResult.ALREADY_START;
        }
        state.set(1);
        handler.removeMessages(3);
        handler.sendEmptyMessage(3);
        return CaptureResult.NO_ERROR;
    }

    /**
     * While idle it returns false and posts nothing; the state is reset right after posting, so a
     * later start can succeed before the handler has processed code 4.
     */
    public boolean stop() {
        if (state.get() == 0) {
            return false;
        }

        handler.removeMessages(4);
        handler.sendEmptyMessage(4);
        state.set(0);
        captureStarted = false;
        return true;
    }

    public boolean isCaptureStarted() {
        return captureStarted;
    }

    /**
     * A second call does nothing because the field is nulled after removal.
     */
    public void removeFloatingView() {
        if (floatingView != null) {
            WindowManager windowManager = (WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(floatingView);
            floatingView = null;
        }
    }

    public void setListener(MainThreadEventProxy listener) {
        this.listener = listener;
    }

    public MediaProjectionManager projectionManager;
    private BroadcastReceiver receiver = new AssistantActivityReceiver(this);

    /**
     * The receiver is registered before the activity starts, so the broadcast from the activity's
     * onCreate cannot arrive unheard; FLAG_ACTIVITY_NEW_TASK is needed because context need not be
     * an Activity.
     */
    public void requestPermission() {
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BRTCScreenCapture.OnAssistantActivityCreated");
        context.registerReceiver(receiver, intentFilter);

        // start permission request activity
        Intent intent = new Intent(context, BRTCScreenCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unregisters the receiver first, so it needs a prior requestPermission; Android throws
     * IllegalArgumentException for an unregistered receiver. Only request code 1001 with RESULT_OK
     * yields a capturer, and anything else reports -1308 and returns null. The capturer is stored
     * for the enable and disable methods, and its projection callback reports -7001.
     */
    public final ScreenCapturerAndroid handlePermissionResult(int requestCode, int resultCode, Intent mediaProjectionPermissionResultData) {
        context.unregisterReceiver(receiver);
        switch (requestCode) {
            case 1001:
                break;
            default:
                LogUtil.d("BRTCScreenCapture", "Unknown request code: " + requestCode);
                if (listener != null)
                    listener.onError(-1308, "", null);
                return null;
        }
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.e("BRTCScreenCapture", "Screen Cast Permission Denied, resultCode: " + resultCode);
            if (listener != null)
                listener.onError(-1308, "", null);
            return null;
        }

        screenCapturer = new ScreenCapturerAndroid(mediaProjectionPermissionResultData,
                new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        LogUtil.w("BRTCScreenCapture", "User stopped MediaProjection");
                        if (listener != null)
                            listener.onError(-7001, "", null);
                    }
                });

        return screenCapturer;
    }

    public static class BRTCScreenCaptureActivity extends Activity {
        public BRTCScreenCapture capture;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent mediaProjectionPermissionResultData) {
            // The result is forwarded only while bound to a capture that is still started and data
            // is present; resultCode travels in arg2 for handlePermissionResult to judge, and the
            // code 2 message replaces any pending one.
            if (this.capture != null && this.capture.state != null && this.capture.state.get() != 0 && mediaProjectionPermissionResultData != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = requestCode;
                msg.arg2 = resultCode;
                msg.obj = mediaProjectionPermissionResultData;
                this.capture.captureStarted = true;
                this.capture.handler.removeMessages(2);
                this.capture.handler.sendMessage(msg);
                if (this.capture.listener != null)
                    this.capture.listener.onScreenCaptureStarted();
            } else if (this.capture != null && this.capture.state != null) {
                this.capture.state.set(0);
                this.capture.captureStarted = false;
            }
            // The static reference is cleared on every path, which ends the ALREADY_START refusal.
            finish();
            capture = null;
            currentActivity = null;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            currentActivity = this;
            sendBroadcast(new Intent("BRTCScreenCapture.OnAssistantActivityCreated"));
        }
    }

    /**
     * From Android 6.0 the overlay permission is checked first; without it a toast is shown and
     * the view is not stored.
     */
    public void addFloatingView(View view) {
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(view.getContext())) {
                // 运行时权限
                Toast.makeText(context.getApplicationContext(), "Can't show floating window for no drawing overlay permission", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        floatingView = view;

        WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        // API 26 and up uses TYPE_APPLICATION_OVERLAY, API 25 uses TYPE_PHONE because the test is
        // greater than N (24), and 24 or lower keeps TYPE_TOAST.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        new WindowManager.LayoutParams(type);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
        // Not focusable, so key input keeps going to the window below, while touches outside are
        // still reported to the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.format = PixelFormat.TRANSLUCENT;

        windowManager.addView(view, params);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;

    }
}
