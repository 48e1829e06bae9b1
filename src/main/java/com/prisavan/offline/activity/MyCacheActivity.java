/*
 * Shows the cache overview by pulling lists from the video, PDF and Baijiayun managers and
 * grouping the getFinished/getDownloadedList items by category label into the list adapter. It
 * sums those items' file lengths into the downloaded-size label and shows the count of
 * getUnfinished/getDownloadingList items on the entry that opens DownloadingActivity, hiding it
 * when that count is zero. onCreate loads once and schedules refreshTask, which reposts itself
 * every 5 seconds on uiHandler, and onResume reloads the list. Tapping a category opens
 * MyCacheInActivity with that category's lists.
 */
package com.prisavan.offline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.bean.PdfAndMovieData;
import app.download.StorageUtils;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan_health.R;
import download.BaijiayunDownloadManager;
import app.download2.CacheCourseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的缓存页面
 */

public class MyCacheActivity extends BaseActivity implements View.OnClickListener {

	private TextView countText, surplusText, downloadedText;// 正在下载数量
	/**
	 * By the assignments in loadData, downloadingVideos holds getFinished() and finishedVideos
	 * holds getUnfinished(); the PDF and Baijiayun pairs follow the same pattern.
	 */
	private List<DownloadVideoInfo> downloadingVideos, finishedVideos;
	public List<DownloadPDFInfo> downloadingPdfs;
	private List<DownloadPDFInfo> finishedPdfs;
	private List<BaijiayunDownloadInfo> downloadingBaijia, finishedBaijia;
	/**
	 * A running sum that is reset only in refreshTask. addUpDownloadingSizes adds to it, so every
	 * refresh must zero it first.
	 */
	private long totalSize = 0l;
	private ImageView backImage;
	private ListView listView;
	/**
	 * Built in the constructor because it reads fields filled later; each run reloads, resums,
	 * updates both labels and notifies the adapter.
	 */
	Runnable refreshTask;
	private CacheCourseAdapter adapter;
	private List<PdfAndMovieData> categories;
	private LinearLayout downloadingLayout;
	private DownloadVideoManager videoManager;
	private DownloadTaskManager pdfManager;
	private BaijiayunDownloadManager baijiaDownloader;

	public MyCacheActivity() {
		refreshTask = new Runnable() {
			@Override
			public void run() {
				totalSize = 0l;
				loadData();
				addUpDownloadingSizes();
				// Same visibility rule as initViews: the entry shows only when at least one of the
				// three finished lists is non-empty.
				if(finishedVideos.size() > 0 || finishedPdfs.size() > 0 || finishedBaijia.size() > 0 ){
					countText.setText(finishedVideos.size()+finishedPdfs.size()+finishedBaijia.size()+"");
					downloadingLayout.setVisibility(View.VISIBLE);
				}else{
					downloadingLayout.setVisibility(View.GONE);
				}
				downloadedText.setText(StorageUtils.formatFileSize(totalSize));
				// groupByCategory refills the same categories list the adapter was built with, so
				// a notify is enough to redraw it.
				adapter.notifyDataSetChanged();
				// Reposts itself, so refreshes repeat every 5 s after the first run at 1 s.
				uiHandler.postDelayed(this, 5 * 1000);
			}
		};
	}

	/**
	 * Adds getFileLength of every item in the three downloading lists to totalSize, e.g. videos of
	 * 100 MB and 50 MB plus one 2 MB PDF add 152 MB; a source whose manager is null is skipped.
	 */
	private void addUpDownloadingSizes() {
		//计算视频大小
		if (videoManager != null) {
			for (int i = 0; i < downloadingVideos.size(); i++) {
				totalSize += downloadingVideos.get(i).getFileLength();
			}
		}
		//计算PDF大小
		if (pdfManager != null) {
			for (int i = 0; i < downloadingPdfs.size(); i++) {
				totalSize += downloadingPdfs.get(i).getFileLength();
			}
		}
		//计算百家云视频大小
		if (baijiaDownloader != null) {
			for (int i = 0; i < downloadingBaijia.size(); i++) {
				totalSize += downloadingBaijia.get(i).getFileLength();
			}
		}
	}

	/**
	 * Each source is read only when its manager exists; groupByCategory then reads all three
	 * downloading lists.
	 */
	private void loadData() {
		if (videoManager != null) {
			downloadingVideos = videoManager.getFinished();
			finishedVideos = videoManager.getUnfinished();
		}
		if(pdfManager != null){
			downloadingPdfs = pdfManager.getFinished();
			finishedPdfs = pdfManager.getUnfinished();
		}
		if(baijiaDownloader != null){
			downloadingBaijia = baijiaDownloader.getDownloadedList();
			finishedBaijia = baijiaDownloader.getDownloadingList();
		}
		groupByCategory();
	}

	/**
	 * Must run after loadData, since the adapter and the count label read categories and the
	 * finished lists; free storage is read once here.
	 */
	private void initViews() {
		downloadedText = findViewById(R.id.downloaded_tv);
		surplusText = findViewById(R.id.Surplus_tv);
		downloadedText.setText(StorageUtils.formatFileSize(totalSize));
		surplusText.setText(""+ StorageUtils.formatSize(StorageUtils.getAvailableStorage(), false));
		backImage = findViewById(R.id.gobcak_iv);
		backImage.setOnClickListener(this);
		listView = findViewById(R.id.my_cache_lv);
		listView.setEmptyView(findViewById(R.id.nodownvideo));
		downloadingLayout = findViewById(R.id.downloading_ll);
		downloadingLayout.setOnClickListener(this);
		// The adapter keeps the categories list, which is cleared and refilled in place from then
		// on.
		adapter = new CacheCourseAdapter(activityContext, categories);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each category's four lists are passed under the keys "video", "pdf",
				// "zhanshivideo" and "baijia".
				Intent intent = new Intent(MyCacheActivity.this, MyCacheInActivity.class);
				intent.putParcelableArrayListExtra("video", (ArrayList<? extends Parcelable>) categories.get(position).getVideoList());
				intent.putParcelableArrayListExtra("pdf", (ArrayList<? extends Parcelable>) categories.get(position).getPdfList());
				intent.putParcelableArrayListExtra("zhanshivideo", categories.get(position).getZhanShiVideoList());
				intent.putParcelableArrayListExtra("baijia", categories.get(position).getBaiJiaYunVideoList());
				startActivity(intent);
			}

		});

		//正在下载数量
		countText = findViewById(R.id.downloading_num_tv);
		countText.setText(finishedVideos.size()+finishedPdfs.size()+finishedBaijia.size()+"");
		if(finishedVideos.size() > 0 || finishedPdfs.size() > 0 || finishedBaijia.size() > 0 ){
			countText.setText(finishedVideos.size()+finishedPdfs.size()+finishedBaijia.size()+"");
			downloadingLayout.setVisibility(View.VISIBLE);
		}else{
			downloadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * For each item, searches existing categories for a title equal to its label and appends to
	 * the first match, or creates a new entry; e.g. videos labelled A, B, A and then a PDF
	 * labelled B give A with 2 videos and B with 1 video and 1 PDF, in first-seen order.
	 */
	private void groupByCategory() {
		if (categories == null) {
			categories = new ArrayList<>();
		}
		// Reusing and clearing the list keeps it the same object the adapter holds.
		categories.clear();
		for (int i = 0; i < downloadingVideos.size(); i++) {
			String categorylabel = downloadingVideos.get(i).getCategorylabel();
			boolean isHas = false;
			int index = 0;
			for (int j = 0; j < categories.size(); j++) {
				if (categorylabel.equals(categories.get(j).getTitle())) {
					isHas = true;
					index = j;
					break;
				}
			}
			if (isHas) {
				categories.get(index).getVideoList().add(downloadingVideos.get(i));
			} else {
				PdfAndMovieData list = new PdfAndMovieData(categorylabel);
				list.getVideoList().add(downloadingVideos.get(i));
				categories.add(list);
			}
		}
		for (int i = 0; i < downloadingPdfs.size(); i++) {
			String categorylabel = downloadingPdfs.get(i).getCategorylabel();
			boolean isHas = false;
			int index = 0;
			for (int j = 0; j < categories.size(); j++) {
				if (categorylabel.equals(categories.get(j).getTitle())) {
					isHas = true;
					index = j;
					break;
				}
			}
			if (isHas) {
				categories.get(index).getPdfList().add(downloadingPdfs.get(i));
			} else {
				PdfAndMovieData list = new PdfAndMovieData(categorylabel);
				list.getPdfList().add(downloadingPdfs.get(i));
				categories.add(list);
			}
		}
		// Same grouping as above, applied to Baijiayun items.
		for (int i = 0; i < downloadingBaijia.size(); i++) {
			String categorylabel = downloadingBaijia.get(i).getCategorylabel();
			boolean isHave = false;
			int index = 0;
			for (int j = 0; j < categories.size(); j++) {
				if (categorylabel.equals(categories.get(j).getTitle())) {
					isHave = true;
					index = j;
					break;
				}
			}
			if (isHave) {
				categories.get(index).getBaiJiaYunVideoList().add(downloadingBaijia.get(i));
			} else {
				PdfAndMovieData list = new PdfAndMovieData(categorylabel);
				list.getBaiJiaYunVideoList().add(downloadingBaijia.get(i));
				categories.add(list);
			}

		}
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	/**
	 * Unlike refreshTask, this neither resets nor resums totalSize and leaves the count and size
	 * labels untouched.
	 */
	public void updateList() {
		loadData();
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_my_cache_layout);
		// The managers must be set before loadData, whose null checks decide which sources are
		// read.
		videoManager = DownloadVideoManager.getInstance();
		pdfManager = DownloadTaskManager.getInstance();
		baijiaDownloader = BaijiayunDownloadManager.getInstance(this);
		loadData();
		addUpDownloadingSizes();
		initViews();
		// The first refresh runs 1 s after creation; later runs are scheduled by the task itself.
		uiHandler.postDelayed(refreshTask, 1 * 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.downloading_ll://正在下载
				Intent intent = new Intent(MyCacheActivity.this, DownloadingActivity.class);
				startActivity(intent);
				break;
			case R.id.gobcak_iv:
				finish();
				break;
		}
	}

	@Override
	public void onResume() {
		// Also runs right after onCreate, so the lists are loaded twice on first display.
		super.onResume();
		updateList();
	}
}
