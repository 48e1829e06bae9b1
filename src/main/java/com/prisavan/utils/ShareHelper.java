package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.prisavan.App;
import com.prisavan.exoplayer.NetworkSpeedReceiver;
import com.prisavan.view.ShareDialog;

import java.io.File;

/**
 * Sharing to WeChat through the share popup (ShareDialog, which sends through the WeChat SDK and
 * tells the user when WeChat is missing), the files shared or saved, and, for the live rooms, the
 * watch on the network that tells the room when the connection drops (-1) or comes back.
 */
public class ShareHelper {
    private Activity activity;
    private ShareDialog popup;
    private int anchorId;
    private int rootLayoutId;
    private NetworkSpeedReceiver networkReceiver;

    /** The live room's network callback: the room's own onNetworkChanged / onNetworkStateChanged. */
    public interface ShareCallback extends OnLiveRoomListener {
    }

    /** A share popup over activity. */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.popup = new ShareDialog(activity);
    }

    /** Tells callback about network changes until release. */
    public ShareHelper(Context context, final ShareCallback callback) {
        networkReceiver = new NetworkSpeedReceiver(context, type -> {
            callback.onNetworkChanged(type);
            callback.onNetworkStateChanged(type);
        });
    }

    public void release() {
        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public void setRootLayoutId(int rootLayoutId) {
        this.rootLayoutId = rootLayoutId;
    }

    /** Offers the file at imagePath (title and description empty) or a link, above the anchor view. */
    public void share(String urlOrImagePath, String title, String description) {
        popup.share(urlOrImagePath, title, description, null);
        show(anchorId);
    }

    public void showShare(String url, String title, String description) {
        popup.bindShareActions(url, title, description, 0, null);
        show(rootLayoutId);
    }

    private void show(int viewId) {
        dim(activity);
        popup.showAtViewId(viewId);
    }

    private static void dim(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
    }

    /** Opens the share popup over the screen of context (an Activity) for a link or an image file. */
    public static void showShareDialog(Context context, String urlOrImagePath, String title, String description, int iconRes) {
        Activity activity = (Activity) context;
        ShareDialog dialog = new ShareDialog(activity);
        dialog.bindShareActions(urlOrImagePath, title, description, iconRes, null);
        dim(activity);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Writes bitmap as name (e.g. "/SignShare.png") in the app's share folder; the path, or null. */
    public static String saveBitmapToShareDir(Bitmap bitmap, String name) {
        File dir = App.getInstance().getExternalFilesDir("share");
        if (dir == null) {
            dir = new File(App.getInstance().getCacheDir(), "share");
        }
        return ImageUtils.writeBitmap(bitmap, new File(dir, name));
    }

    public static String saveImageToGallery(Context context, Bitmap bitmap, String name) {
        return ImageUtils.saveImageToGallery(context, bitmap, name);
    }
}
