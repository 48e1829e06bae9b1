/*
 * Shows the detail entries of one purchased course, passed in as JSON under the "course" extra,
 * and routes a tap on an entry to the matching screen. onCreate parses the course and wires the
 * list, and onResume calls loadDetails. handleResponse then fills courseDetails from the
 * "courseList" array, and onHandlerMessage switches between the list and the empty tip after
 * message 1. The click listener reads courseDetails by adapter position, so the adapter contents
 * and that list must stay in step. It compares the entry's end time with the current time to
 * choose between opening content and offering a renewal dialog.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MyCourseDetailAdapter;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyCourse;
import com.prisavan.bean.MyCourseDetail;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan_health.R;
import com.google.gson.Gson;

import dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程详情
 */
public class MyCourseDetailActivity extends BaseActivity {
	private MyCourseDetailAdapter adapter;
	private RecyclerView recyclerView;//recyclerView列表
	private RelativeLayout emptyLayout;//空列表提示
	private TextView titleView;//课程名称
	private MyCourse	myCourse;//我的课程
	/**
	 * Cleared and refilled on every response, then passed to the adapter; the click listener
	 * indexes it by the tapped position.
	 */
	private List<MyCourseDetail> courseDetails = new ArrayList<>();

	/**
	 * Must run after myCourse is parsed, because it reads the course name here and the click
	 * handler reads course fields later.
	 */
	private void initBaseState() {
		emptyLayout = findViewById(R.id.tips_ll);
		titleView = findViewById(R.id.title_tv);
		titleView.setText(myCourse.getCourseName());
		recyclerView = findViewById(R.id.my_course_detail_rv);
		adapter = new MyCourseDetailAdapter(activityContext);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// Builds a one-element course list from myCourse for the navigation helpers, then
		// dispatches on the entry: video goods first, then chapter lessons with time left,
		// otherwise the general path.
		adapter.setOnItemClickListener(position -> {
			MyCourseDetail detail = courseDetails.get(position);
			HomeSelectCourse.CourseListBean bean = new HomeSelectCourse.CourseListBean();
			List<HomeSelectCourse.CourseListBean> list = new ArrayList<>();
			bean.setId(myCourse.getCourseId());
			bean.setTitle(myCourse.getCourseName());
			list.add(bean);
			//判断是否过期
			long diff = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), detail.getEndTime());
			//判断是否是视频商品
			if (detail.getType().equals("videogoods")){
				// Video goods open their own screen whatever diff is, and the return skips every
				// later check.
				Intent intent = new Intent(MyCourseDetailActivity.this, RecommendAGoodLessonActivity.class);
				intent.putExtra("videoProductID", detail.getMemberSystemId());
				intent.putExtra("courseId", myCourse.getCourseId());
				intent.putExtra("module", detail.getModule());
				startActivity(intent);
				return;
			}
			// diff is treated as time left: a positive value counts as in date, zero or below as
			// expired. An in-date chapter-lesson entry goes straight to the chapter screen with a
			// comma-joined "categoryId,examTitle,module" string and the unit flag parsed from
			// isShowUnit.
			if (detail.getTitle().contains("章节课") && diff > 0){
				//跳转到章节课
				SelectSubjectActivity.submitInterestCourses(activityContext, list, myCourse.getCategoryId()+","+myCourse.getExamTitle()+","+detail.getModule(), 4, Integer.parseInt(myCourse.getIsShowUnit()));
			}else {
				// Every entry that is not an in-date chapter lesson first calls
				// submitInterestCourses with mode 2 and the bare category id; the expiry and title
				// checks below then choose what else happens.
				SelectSubjectActivity.submitInterestCourses(activityContext, list, myCourse.getCategoryId(), 2,0);
				//课程到期
				if (diff <= 0){
					// An expired entry (diff zero or below) shows a renewal dialog instead of
					// opening content.
					View viewLayout = View.inflate(activityContext, R.layout.act_mycourse_dialog, null);
					CustomDialog dialog = new CustomDialog(activityContext, 0, 0, viewLayout, R.style.MyDialogStyle);
					dialog.show();
					dialog.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
						dialog.dismiss();
					});
					// Renew chooses the fromid extra for SelectServicesActivity: 3 for the three
					// high-frequency titles, 2 plus upcoursetag for other titles, and the default
					// 1 when the title contains 考前押题, which skips the inner checks. Example: a
					// title containing 高频考点 gives fromid 3 without highBuy.
					dialog.findViewById(R.id.renew_tv).setOnClickListener(v -> {
						Intent intent = new Intent();
						int fromint = 1;
						// A chapter-lesson title goes to the chapter screen with mode 1 and does
						// not start SelectServicesActivity or dismiss the dialog.
						if (detail.getTitle().contains("章节课")){
							//跳转到章节课
							SelectSubjectActivity.submitInterestCourses(activityContext, list, myCourse.getCategoryId(), 1, Integer.parseInt(myCourse.getIsShowUnit()));
						}else {
							if (!detail.getTitle().contains("考前押题")) {
								if (detail.getTitle().contains("高频题库")
									|| detail.getTitle().contains("高频考点")
									|| detail.getTitle().contains("高频易错")) {
									fromint=3;
									if (detail.getTitle().contains("高频题库")) {
										// Only the question-bank title adds highBuy; the other two
										// high-frequency titles carry fromid 3 alone.
										intent.putExtra("highBuy",true);
									}
								} else if (detail.getTitle().contains("章节课")) {
									//跳转到章节课
									SelectSubjectActivity.submitInterestCourses(activityContext, list, myCourse.getCategoryId(), 1, Integer.parseInt(myCourse.getIsShowUnit()));
									fromint = 0;
								} else {
									fromint=2;
									intent.putExtra("upcoursetag", 1);
								}
							}
							intent.putExtra("module",detail.getModule());
							intent.putExtra("memberSystemid",detail.getMemberSystemId());
							intent.putExtra("fromid",fromint);
							intent.putExtra("courseId",bean.getId());
							intent.setClass(activityContext, SelectServicesActivity.class);
							activityContext.startActivity(intent);
							dialog.dismiss();
						}
					});
				} else if (detail.getTitle().contains("热门试卷")){
					//跳转到热门试卷
					activityContext.startActivity(new Intent(activityContext,HotPaperActivity.class)
							.putExtra("courseId",myCourse.getCourseId()));
				}else {
					//跳转到相应页面
					ModuleNavigator help = new ModuleNavigator(Integer.parseInt(detail.getModule()),detail.getTitle(),(BaseActivity) activityContext);
					// Any other in-date entry: the module string is parsed with Integer.parseInt,
					// so a non-numeric module throws NumberFormatException before ModuleNavigator
					// is built.
					help.setCourseId(myCourse.getCourseId());
					help.setCourseData(list, myCourse.getCategoryId()+","+myCourse.getExamTitle()+","+detail.getModule(), Integer.parseInt(myCourse.getIsShowUnit()));
					help.startTargetActivity();
				}
			}
		});
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}
	/**
	 * 加载服务数据
	 */
	public void loadDetails(boolean shouldShowLoading) {
		// 16 is only the map's initial capacity.
		HashMap<String, String> params = new HashMap<>(16);
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("market", App.channelName);
		params.put("courseId", myCourse.getCourseId());
		// 65552 is the request id that handleResponse switches on to recognise this response.
		requestApiFull(App.apiHost + "/myStudyCenter/findMyCourseDetail", "【我的课程】我的课程详情", params, 65552, shouldShowLoading, true);
	}

	public void reloadDetails() {
		loadDetails(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_my_course_detail_layout);
		myCourse = new Gson().fromJson(getIntent().getStringExtra("course"),MyCourse.class);
		initBaseState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests the list again on every resume, including the first one right after onCreate.
		reloadDetails();
	}
	@Override
	protected void handleResponse(String result, int requestId, Object requestExtra) throws Exception {
		switch (requestId) {
			case 65552:
				// Clearing before parsing means a non-zero errcode leaves the list empty, so the
				// empty tip shows.
				courseDetails.clear();
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("errcode") == 0) {
					JSONArray courseLists = jsonObject.optJSONArray("courseList");
					if (courseLists != null && courseLists.length() > 0) {
						int code;
						MyCourseDetail detail;
						int listLength = courseLists.length();
						for(code = 0; code < listLength; ++code) {
							// Each array element is turned back into a JSON string and parsed into
							// a MyCourseDetail with Gson.
							detail = new Gson().fromJson(courseLists.get(code).toString(), MyCourseDetail.class);
							courseDetails.add(detail);
						}
					}else {
						courseDetails.clear();
					}
				}
				// Message 1 is sent whatever errcode was, handing the view update to
				// onHandlerMessage.
				uiHandler.sendEmptyMessage(1);
				break;
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// The adapter receives the list only when it is non-empty; on an empty list the
				// recycler view is just hidden.
				if (courseDetails.size() > 0){
					recyclerView.setVisibility(View.VISIBLE);
					adapter.setCourses(courseDetails);
					emptyLayout.setVisibility(View.GONE);
				}else {
					recyclerView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
}
