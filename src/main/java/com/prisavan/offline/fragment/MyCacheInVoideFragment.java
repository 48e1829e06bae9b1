/*
 * Lists cached videos from the hosting MyCacheInActivity's videoList, zhanShiList and baijiaList
 * in one VideoCacheAdapter. Each time the view is created, a background thread extracts a frame
 * from each videoList file as its thumbnail and posts a message after each, so the list redraws as
 * thumbnails arrive. In edit mode a tap toggles the selection; otherwise the position chooses
 * which player to open.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.download2.VideoCacheAdapter;
import download.BaijiayunDownloadManager;
import app.download.StorageUtils;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 *  缓存的录播课列表
 */
@SuppressLint("ValidFragment")
public class MyCacheInVoideFragment extends BaseFragmentNew {
	
	private ListView listView;
	private VideoCacheAdapter adapter;
	private MyCacheInActivity activity;
	
	public void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is taken in onCreate, before onCreateView reads its lists; the host must be
		// a MyCacheInActivity.
		activity = (MyCacheInActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View mLayoutView = inflater.inflate(R.layout.com_my_cache_voide_fragement_layout, null, false);
			 
			initListView(mLayoutView);
			// The thread starts after initListView, so the adapter exists before the first
			// thumbnail message is handled.
			loadThread = new Thread(loadThumbnailsTask);
			loadThread.start();
		return mLayoutView;
	}
	
	
	@SuppressLint("InflateParams")
	private void initListView(View view) {
		 listView = (ListView) view.findViewById(R.id.downloaded_voide_lv);//缓存-已缓存->讲练中的课程
		 
		// The empty placeholder appears only when all three lists are empty.
		if (activity.videoList.size()+activity.zhanShiList.size()+activity.baijiaList.size() == 0) {
       		view.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
       		listView.setVisibility(View.GONE);
       	}else{
       		view.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
       		listView .setVisibility(View.VISIBLE);
       	}
		adapter = new VideoCacheAdapter(activity, activity.videoList, activity.zhanShiList, activity.baijiaList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			if (activity.editMode) {
				if (activity.isSelected(position)) {
					activity.selectedPositions.remove(new Integer(position));
					((VideoCacheAdapter.VideoCacheViewHolder) view1.getTag()).checkBox.setSelected(false);
				} else {
					activity.selectedPositions.add(new Integer(position));
					((VideoCacheAdapter.VideoCacheViewHolder) view1.getTag()).checkBox.setSelected(true);
				}
				activity.updateSelectionState();
			} else {
				int size;
				// A null videoList is replaced with an empty one, so every position falls through
				// to baijiaList.
				if (activity.videoList == null) {
					activity.videoList = new ArrayList<DownloadVideoInfo>();
					size = 0;
				} else {
					size = activity.videoList.size();
				}
				// Positions below videoList's size open platform videos; the rest map to
				// baijiaList at position minus that size. Example: with 3 videos, position 4 opens
				// baijiaList entry 1.
				if (size > position) {//一共三个模块：平台录播课、展视频 、直播课
					Intent intent = QuestionVideoActNew.createIntent(context);
					DownloadVideoInfo info = activity.videoList.get(position);
					intent.putExtra("vid", info.getUrlid());
					intent.putExtra("videoPath", info.getFileSavePath());//录播课的本地路径
					intent.putExtra("title", info.getLabel());
					intent.putExtra("isLocal", true);
					intent.putExtra("isCached", true);//是已缓存的状态
					startActivity(intent);
				} else {
					BaijiayunDownloadInfo bjyDownloadInfo = activity.baijiaList.get(position - size);
					// Type 1 opens the offline player with the saved path as vid and its token;
					// other types are replayed from the download task's stored video and signal
					// info.
					if(bjyDownloadInfo.getType() == 1) {//展示课
						startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
								.putExtra("vid", bjyDownloadInfo.getFileSavePath())
								.putExtra("title", bjyDownloadInfo.getLabel())
								.putExtra("token", bjyDownloadInfo.getToken())
								.putExtra("BJYlocal", true)
								);
					}else {//直播课
						// getVodid() must parse as a long, or Long.valueOf throws.
						DownloadTask downloadTask = BaijiayunDownloadManager.getInstance(context).getTask(Long.valueOf(bjyDownloadInfo.getVodid()), 0);
						Intent bjyIntent = new Intent(context, BJYReplayChatRoomActivity.class);
						bjyIntent.putExtra("BJYislocal", true);  //判断是否是已缓存的课程。 是已缓存的课程
						bjyIntent.putExtra("videoDownloadModel", new Gson().toJson(downloadTask.getVideoDownloadInfo()));
						bjyIntent.putExtra("signalDownloadModel", new Gson().toJson(downloadTask.getSignalDownloadInfo()));
						bjyIntent.putExtra("videoTitle", bjyDownloadInfo.getLabel());
						bjyIntent.putExtra("channelnumber", bjyDownloadInfo.getTvid());
						startActivity(bjyIntent);
					}
				}
			}
		});
	}
	
	//读取视频文件截图线程
	private Runnable loadThumbnailsTask=new Runnable() {
		
		@Override
		public void run() {
			// Runs off the main thread and sets each thumbnail on the shared info objects, sending
			// one message per video.
			for (int i = 0; i <activity.videoList.size(); i++) {
				DownloadVideoInfo videoInfo=activity.videoList.get(i);
				videoInfo.setVideoThumbnail(StorageUtils.extractVideoFrame(videoInfo.getFileSavePath()));
				uiHandler.obtainMessage(1).sendToTarget();
			}
			
		}
	};
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * notifyDataSetChanged runs there rather than on the loader thread.
	 */
	private Handler uiHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by the thumbnail loader, triggers a redraw.
			if(msg.what == 1){
				adapter.notifyDataSetChanged();
			}
			
			super.handleMessage(msg);
		}
    };
    
    /**
     * A Thread can be started only once, so onCreateView assigns a new one each time the view
     * is created.
     */
    private Thread loadThread=new Thread(loadThumbnailsTask);
}
