/*
 * Shows the downloads that DownloadTaskManager reports as unfinished and lets the user pause or
 * resume one by tapping it, or select and delete rows while the hosting DownloadingActivity is in
 * edit mode. The adapter inflates one row per urlid and keeps it in viewsByUrlId, so each download
 * keeps the holder that receives its progress callbacks. On the adapter's first pass through
 * getView, STARTED entries are restarted as they are bound, and WAITING entries are queued and
 * started once the last position has been bound. Holder callbacks write the new state back into
 * the matching downloadList entry and redraw the row, and a finished download is removed from the
 * list. Edit mode and the selected positions belong to the activity.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.download.StorageUtils;

import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.BaseDownloadHolder;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadState;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.activity.DownloadingActivity;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 下载中列表
 */
@SuppressLint("ValidFragment")
public class DownloadingHandoutFragment extends BaseFragmentNew {
	
	 /**
	  * Shared by the fragment, the adapter and every holder; entries are removed on delete and on
	  * success, which shrinks getCount().
	  */
	 public List<DownloadPDFInfo> downloadList;
	private DownloadTaskManager downloadManager;
	private ListView listView;
	/**
	 * One inflated row per urlid, used instead of recycled convertViews; startDownload finds the
	 * clicked row's holder here, so the row must already have been bound by getView.
	 */
	private HashMap<String, View> viewsByUrlId = new HashMap<>();
	private DownloadAdapter adapter;
	/**
	 * Set by a tap outside edit mode and read later by startDownload through
	 * ensureNetworkThenDownload.
	 */
	private DownloadPDFInfo selectedInfo;// 当前点击ListView条目上的下载对象
	private DownloadingActivity activity;
 
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The cast requires the host to be a DownloadingActivity, because its edit flags and
		 // dialogs are used throughout.
		 activity = (DownloadingActivity) getActivity();
	}
	
	 
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_handout_fragement_layout, null,false);
        downloadManager = DownloadTaskManager.getInstance();
  		downloadList = downloadManager.getUnfinished();
         
 		initListView(view);
 		
		 return view;
	}
		
	/**
	 *检测网络
	 *@return 有网返回true，否则返回false
	 */
	private boolean checkNetwork() {
		boolean isWIFI = NetworkUtils.isNetworkConnected(getActivity());
		if (!isWIFI) {
			// When offline, the confirm button opens the system Settings screen and cancel does
			// nothing; false is returned so no download starts.
			activity.showTwoButtonDialog(
					getString(R.string.app_alert),
					getString(R.string.app_no_network),
					getString(R.string.app_confirm),
					new ButtonDialog.ButtonClickCallback() {
 
						@Override
						public void onClick(int where, View v) {
							Intent setting = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
							startActivity(setting);
						}
					},
					getString(R.string.app_cancel),
					new ButtonDialog.ButtonClickCallback() {
 
						@Override
						public void onClick(int where, View v) {
						}
					});
		 
 
			return false;
		}
	 
		return true;
	}
	 
	 
	 
	/***
	 * 编辑状态下删除选中的下载项
	 */
	public void deleteSelected() {
		// Items are resolved first and deleted afterwards, because removing while indexing would
		// shift positions: with [A,B,C] and positions {0,1}, removing A first would make position
		// 1 point at C.
		ArrayList<DownloadPDFInfo> willDeleteInfos = new ArrayList<DownloadPDFInfo>();
		for(Integer position:activity.selectedPositions){
			// Stops at the first position past the end of the list.
			if(position > downloadList.size() - 1) {
				break;
			}
			DownloadPDFInfo kemu = downloadList.get(position);
			willDeleteInfos.add(kemu);
		}
		for(DownloadPDFInfo kemu :willDeleteInfos){
			// If deleteDownload throws, the item stays in the list and its file is kept, because
			// the remove and the file deletion come after it.
			try {
				downloadManager.deleteDownload(kemu);
				downloadList.remove(kemu);
				// Also deletes a companion file at the save path plus ".gif".
				StorageUtils.deleteFile(kemu.getFileSavePath() + ".gif");
			} catch (DbException e) {
					e.printStackTrace();
				}
		}
		exitIfEmpty();
	}
 

	/**
	 * Leaves edit mode only when the list is now empty and the activity is editing.
	 */
	public void exitIfEmpty(){
		if(downloadList.size() == 0){
			if(activity.isEditing){
				activity.exitEditMode();
			}
		}					
	}
	 
	/**
	 * Needs onCreateView to have run first, since the adapter is built in initListView.
	 */
	public void refresh(){
		 adapter.notifyDataSetChanged();
	}
 
	@SuppressLint("InflateParams")
	private void initListView(View view) {
		listView=(ListView) view.findViewById(R.id.handout_downloadings_lv);//缓存-下载中->讲练中的课程
		listView.setEmptyView(view.findViewById(R.id.noloading));//listView的data为空时显示
		adapter=new DownloadAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (activity.isEditing) {
					if (activity.isSelected(position)) {
						// Boxing the position selects remove(Object), so the value is removed, not
						// the element at that index if selectedPositions is a List.
						activity.selectedPositions.remove(new Integer(position));
						((DownloadAdapter.DownloadViewHolder) view.getTag()).checkBox.setSelected(false);
				    } else {
						activity.selectedPositions.add(new Integer(position));
						((DownloadAdapter.DownloadViewHolder) view.getTag()).checkBox.setSelected(true);
				    }
					activity.updateSelectionUi();
				}else{
					selectedInfo = (DownloadPDFInfo) parent.getItemAtPosition(position);
	                DownloadState state = selectedInfo.getState();
		       		// WAITING and STARTED pause the task by cancelling it, ERROR and STOPPED
		       		// resume it after the network checks, and FINISHED only shows a toast.
		       		switch (state) {
		       		case WAITING:
	 			       downloadManager.cancelTask(selectedInfo);
	 					break;
	 				case STARTED:
	 					downloadManager.cancelTask(selectedInfo);
	 					break;
	 				case ERROR:
	 					 ensureNetworkThenDownload();
	 					break;
	 				case STOPPED:
	 					ensureNetworkThenDownload();
	 					break;
	 				case FINISHED:
	 					Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
	 					break;
	
	 				default:
	 					break;
	 				}
				}
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	 
 
	/*** 	* 判断网络是否连接 	* 	 	*/
	private void ensureNetworkThenDownload() {
		if (checkNetwork()) {
			// After a general connectivity check, this tests that the device has an active
			// network; the download itself proceeds over whatever network is active.
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo =  connectivityManager.getActiveNetworkInfo();// 当前网络
			 
			 // An active network is still required after checkNetwork passes; without one, an
			 // error dialog is shown instead of starting.
			 if (networkInfo == null) {
			 	String strReason = "网络连接异常，请检查网络设置！";
			 	showErrorDialog(strReason);
			} else {
					 startDownload();
			}
		}
	}
 	
	/**
	 * 开始下载
	 */
	private void startDownload() {
		try {
			// The clicked row's holder is passed so that it, not a new one, receives the resumed
			// download's callbacks.
			View view = viewsByUrlId.get(selectedInfo.getUrlid());
			downloadManager.startDownload(selectedInfo.getUrl(),selectedInfo.getLabel(), selectedInfo.getUrlid(),
					selectedInfo.getFileSavePath(), selectedInfo.getCategorylabel(),
					selectedInfo.isAutoResume(), selectedInfo.isAutoRename(), (DownloadAdapter.DownloadViewHolder) view.getTag());
		} catch (DbException e) {
			Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
		}
	}
	
	public class DownloadAdapter extends BaseAdapter{
		private final LayoutInflater inflater;
		/**
		 * True until getView binds the last position; after that, binding a row no longer starts
		 * any download.
		 */
		private  boolean firstPass = true;
		/**
		 * WAITING entries are held here so they start only after every row, and so every holder,
		 * is in viewsByUrlId.
		 */
		private  List<DownloadPDFInfo> waitingInfos = new ArrayList<DownloadPDFInfo>();

		public DownloadAdapter() {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return downloadList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return downloadList.get(position);
		}
 
		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DownloadPDFInfo info = (DownloadPDFInfo) getItem(position);
			// Rows are looked up by urlid and convertView is ignored, so a download's holder is
			// never rebound to another item.
			View view = viewsByUrlId.get(info.getUrlid());
			DownloadViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.downloading_video_item, null);
				holder = new DownloadViewHolder(view, info);
				view.setTag(holder);
				viewsByUrlId.put(info.getUrlid(), view);
				holder.updateViews();
			} else {
				holder = (DownloadViewHolder) view.getTag();
			}
			
			// The checkbox state is applied on every bind, because a cached row keeps whatever
			// state it had before.
			if(activity.isEditing){
				holder.checkBox.setVisibility(View.VISIBLE);
				if (activity.isSelected(position)) {
					holder.checkBox.setSelected(true);
				}else{
					holder.checkBox.setSelected(false);
				}
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}
			
			/**
			 * 找到当前下载中状态的课程(找到了就开始下载)，没找到则找到处于等待中状态的课程
			 */
			if(firstPass) {
				if (info.getState() == DownloadState.STARTED) {// 找到当前下载中状态的课程
					try {
						downloadManager.startDownload(info.getUrl(), info.getLabel(), info.getUrlid(),
								info.getFileSavePath(), info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), holder);
					} catch (DbException e) {
						Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
			
					}
				} else if (info.getState() == DownloadState.WAITING) {//找到处于等待中状态的课程
					waitingInfos.add(info);	//把处于等待中状态的课程手动添加到下载任务中				
				}
				
				// Example: with [A STARTED, B WAITING, C WAITING], A starts when position 0 is
				// bound, B and C are queued, and both start when position 2 is bound.
				if (position == downloadList.size() - 1) {//所有的条目遍历完之后
					firstPass = false;
					for (int i=0;i <waitingInfos.size();i++) {//添加等待中的任务
						try {
							downloadManager.startDownload(
							waitingInfos.get(i).getUrl(),
							waitingInfos.get(i).getLabel(),
							waitingInfos.get(i).getUrlid(),
							waitingInfos.get(i).getFileSavePath(),
							waitingInfos.get(i).getCategorylabel(),
							waitingInfos.get(i).isAutoResume(),
							waitingInfos.get(i).isAutoRename(),
							(DownloadViewHolder) viewsByUrlId.get(waitingInfos.get(i).getUrlid()).getTag());
						} catch (DbException e) {
							Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			return view;
		}
		
		
		/**
		 * Draws one download row and handles its download callbacks; downloadInfo is the info the
		 * holder was created with.
		 */
		public class DownloadViewHolder extends BaseDownloadHolder {
			@ViewInject(R.id.video_title)
			private TextView titleView;
			 
			@ViewInject(R.id.loading_progress)
			private ProgressBar progressBar;
			
			@ViewInject(R.id.load_state)
			private TextView stateView;
			
			@ViewInject(R.id.downloading_size)
			private TextView sizeView;
			
			@ViewInject(R.id.download_speed)
			private TextView speedView;
			
			
			@ViewInject(R.id.loading_check)//选中checkbox
			public CheckBox checkBox;
			
			public DownloadViewHolder(View view, DownloadPDFInfo info) {
				super(view, info);
				updateViews();
			}

			
			
			@Override
			public void update(DownloadPDFInfo info) {
				// The superclass replaces the info, then the row is redrawn from it.
				super.update(info);
				updateViews();
			}
 
			@Override
			public void onStarted() {
				// The state is written to the downloadList entry with the same urlid; if no entry
				// is found, for example after a removal, only the row is redrawn.
				DownloadPDFInfo info = findByUrlId(downloadInfo.getUrlid());
				if(info!=null){
					info.setState(DownloadState.STARTED);
				}
				updateViews();
			}
 
			@Override
			public void onWaiting() {
				DownloadPDFInfo info = findByUrlId(downloadInfo.getUrlid());
				if (info!=null) {
					info.setState(DownloadState.WAITING);
				}
				updateViews();
			}

			// 更新UI视图
			public void updateViews() {
				titleView.setText(downloadInfo.getLabel());
		 	  	progressBar.setProgress(downloadInfo.getProgress());
				DownloadState state = downloadInfo.getState();
		       	// ERROR, STOPPED and any other state show the same paused text with speed hidden;
		       	// STARTED hides the state text and shows size and speed.
		       	switch (state) {
		       		case WAITING:
		       			stateView.setText("等待中");
		       			stateView.setVisibility(View.VISIBLE);
		       			speedView.setVisibility(View.GONE);
						break;
					case STARTED:
							stateView.setText("");	
							stateView.setVisibility(View.GONE);
							sizeView.setVisibility(View.VISIBLE);
							speedView.setVisibility(View.VISIBLE);
						break;
					case ERROR:
						stateView.setVisibility(View.VISIBLE);
						stateView.setText("已暂停，点击继续下载");
						speedView.setVisibility(View.GONE);
						break;
					case STOPPED:
							stateView.setVisibility(View.VISIBLE);
							stateView.setText("已暂停，点击继续下载");
							speedView.setVisibility(View.GONE);
						break;
					case FINISHED:
							stateView.setVisibility(View.VISIBLE);
							stateView.setText("已完成");
							speedView.setVisibility(View.GONE);
 						break;
					default:
						stateView.setVisibility(View.VISIBLE);
						stateView.setText("已暂停，点击继续下载");
						speedView.setVisibility(View.GONE);
						break;
				}
 
			}
			
			@Override
			public void onLoading(long total, long current) {
			 	updateViews();
			 	sizeView.setText(StorageUtils.formatFileSize(current)+"/"+StorageUtils.formatFileSize(downloadInfo.getFileLength()));
		    	// 下载速度=下载数据/下载时间
		    	long currentTime=System.currentTimeMillis();
		    	// Speed uses the stored start time and byte count; a zero or future timestamp
		    	// shows 0kB/s, which also avoids dividing by zero.
		    	if (downloadInfo.getLoadingdata()<=0||(downloadInfo.getLoadingdata()>=currentTime)) {
		    		speedView.setText("0kB/s");
		    	}else{
		    		long time=currentTime-downloadInfo.getLoadingdata();//ms
		    		// Example: 3,000,000 bytes now, 1,000,000 before and 4000 ms elapsed gives
		    		// 2,000,000 × 1000 / 4000 = 500,000 B/s.
		    		long speedData=(current-downloadInfo.getCurrentold())*1000;
		    		speedData=speedData/time;//速度B/s
		    		speedView.setText(StorageUtils.formatFileSize(speedData)+"/s");
			    }
		    	
			}
			
			@Override
			public void onSuccess(File result) {
				updateViews();
				
				// Removes the entry by equals() and refreshes the list; the row view stays cached
				// in viewsByUrlId.
				downloadList.remove(downloadInfo);
				adapter.notifyDataSetChanged();			
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DownloadPDFInfo info = findByUrlId(downloadInfo.getUrlid());
				if (info!=null) {
					// Failures are marked ERROR and cancellations STOPPED; both show the paused
					// text and resume when tapped.
					info.setState(DownloadState.ERROR);
				}
				updateViews();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				DownloadPDFInfo info = findByUrlId(downloadInfo.getUrlid());
				if (info!=null) {
					info.setState(DownloadState.STOPPED);
				}
				updateViews();
			}
		}
		
		/**
		 * 根据UrlId找到当前下载中状态的课程
		 * @param urlid
		 */
		private DownloadPDFInfo findByUrlId(String urlid) {
			DownloadPDFInfo mDownloadInfo = null;
			for (DownloadPDFInfo info : downloadList) {
				if (info.getUrlid().equals(urlid)) {
					mDownloadInfo = info;
					break;
				}
			}
		 	return mDownloadInfo;
		}
		
 	} 
}
