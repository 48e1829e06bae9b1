/*
 * Abstract holder that binds one DownloadVideoInfo to a row view, running xUtils view injection on
 * the root in its constructor, while subclasses implement the download lifecycle callbacks to
 * redraw that row.
 */
package com.prisavan.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 描述：    视频下载Holder
 */

public abstract class BaseDownloadHolder2 {

	protected DownloadVideoInfo videoInfo;

	public BaseDownloadHolder2(View root, DownloadVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
		// XUtils3 IOC注入
		x.view().inject(this, root);
	}

	public final DownloadVideoInfo getVideoInfo() {
		return videoInfo;
	}

	/**
	 * Rebinds the holder to another video without running view injection again.
	 */
	public void setVideoInfo(DownloadVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	/**
	 * 更新UI进度
	 */
	public abstract void onProgress(long fileLength, long downLength);
	public abstract void onFileReady(File file);
	public abstract void onError(Throwable ex, boolean isOnCallback);
	public abstract void onCancelled(Callback.CancelledException cex);
	public abstract void onStarted();
	public abstract void onWaiting();
}
