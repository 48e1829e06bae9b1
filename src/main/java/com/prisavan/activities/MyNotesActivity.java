/*
 * Lists the user's notes for one course, page by page, in a pull-to-refresh XListView, and opens a
 * note's unit through PaperLoader on tap. readSelectedCourse must run before initViews, because
 * initViews sends the first request and that request reads selectedCourse. pageIndex and
 * loadingMore track paging: onLoadMore advances the page, onRefresh resets to page 1 and clears
 * the list, each success appends to notesList, and a failed load-more steps the page back. A page
 * of exactly 10 notes keeps load-more enabled.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.NotesAdapter;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyNotesData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的笔记界面
 */
public class MyNotesActivity extends BaseActivity implements
		XListView.XListViewListener {
	private XListView listView;
	private NotesAdapter notesAdapter;
	/**
	 * 1-based page number sent as pageindex.
	 */
	private int pageIndex = 1;
	/**
	 * True only while a load-more request is outstanding; it tells rollBackPage whether there is
	 * an increment to undo.
	 */
	private boolean loadingMore;
	private List<MyNotesData.NotesListBean> notesList;
	private MyNotesData notesData;

	public HomeSelectCourse.CourseListBean selectedCourse;
	@Override
	protected void onRequestFailed(int i) {
		super.onRequestFailed(i);
		// Example: load-more asks for page 3 and fails, so pageIndex returns to 2 and the next
		// pull asks for page 3 again.
		rollBackPage();
		finishLoading(false);
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	private void rollBackPage() {
		if (loadingMore) {
			loadingMore = false;
			pageIndex--;
		}
	}

	/**
	 * 从上一个界面传递过来的数据
	 */
	private void readSelectedCourse() {
		Intent intent = getIntent();
		// A missing or empty courseId extra falls back to App's firstCourse; requestNotes omits
		// courseId when selectedCourse is null.
		if (intent != null) {
			if (intent.getStringExtra("courseId") != null
					&& !intent.getStringExtra("courseId").equals("")) {
				// 科目Id不为空的话，就以该科目作为选中科目
					selectedCourse = new HomeSelectCourse.CourseListBean();
					selectedCourse.setId(intent.getStringExtra("courseId"));
			} else {
				selectedCourse = App.getInstance().firstCourse;
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		notesList = new ArrayList<MyNotesData.NotesListBean>();
		listView = (XListView) findViewById(R.id.id_list_view);
		listView.setEmptyView(findViewById(R.id.select_unit_no_data_img_layout));
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		notesAdapter=new NotesAdapter(this);
		listView.setAdapter(notesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tapped position is shifted down by one to index notesList; the unit id of
				// that note selects the paper to load.
				PaperLoader paperLoader=new PaperLoader(MyNotesActivity.this,Integer.parseInt("13"),"我的笔记",
						selectedCourse.getId(),"",notesList.get(position-1).getUnitid());
				paperLoader.setFrom("www");
				paperLoader.setAnalysisMode("2");
				paperLoader.loadNewPaper();
			}
		});
		requestNotes();
	}

	private void requestNotes() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		// The request uses selectedCourse, taken from the intent or the app-wide first course.
		if (selectedCourse!=null) {
			params.put("courseId", selectedCourse.getId());
		}
		params.put("pageindex", pageIndex+"");
		// Page size 10 must match the size check in onSuccess2 that decides whether another page
		// may exist.
		params.put("pagesize", 10+"");
		params.put("from", "www");
		requestApiWithCode(App.apiHost + "/study/findNotesLists", "【考试与课程】获取我的笔记_模块",
				params, 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notes);
		readSelectedCourse();
		initViews();
	}
	/**
	 * 结束加载过程
	 *
	 * @param refresh 是否为刷新操作
	 */
	public void finishLoading(boolean refresh) {
		listView.stopLoadMore();
		listView.stopRefresh();
		if (refresh) {
			listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
		}
	}

	@Override
	public void onRefresh() {
		listView.setPullLoadEnable(true);
		// Clearing before the request keeps page 1 from being appended after old notes.
		notesList.clear();
		pageIndex = 1;
		loadingMore = false;
		requestNotes();
	}
	@Override
	protected void onSuccess2(String result, int requestId) throws Exception {
		super.onSuccess2(result, requestId);
		switch (requestId){
			case 0:
				loadingMore = false;
				// finishLoading(true) stamps the refresh time on every success, including
				// load-more responses.
				finishLoading(true);
				notesData=new Gson().fromJson(result,MyNotesData.class);
				// Gson parsing runs on the calling thread; only the list and adapter updates are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (notesData!=null&&notesData.getNotesList()!=null){
							notesList.addAll(notesData.getNotesList());
							// Example: a full page of 10 keeps load-more on, while a page of 7
							// turns it off because no further page is expected.
							if (notesData.getNotesList().size()==10) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							notesAdapter.setNotes(notesList);
						}
					}
				});
				break;
		}
	}
	@Override
	public void onLoadMore() {
		// Incremented before the request and rolled back if the request fails.
		loadingMore = true;
		pageIndex++;
		requestNotes();
	}
	@Override
	protected void onError2(int requestId) {
		super.onError2(requestId);
		// Stops both loading indicators without stamping a refresh time.
		finishLoading(false);
	}
}
