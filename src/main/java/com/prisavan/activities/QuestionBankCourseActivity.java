/*
 * Shows the question-bank screen for one course: the course title, the user's answer statistics, a
 * horizontal strip of study modules and a list of chapter practice units. onCreate seeds the exam
 * and course from the app-wide home data, then refreshCourse fires two requests, modules (code
 * 513) and the unit list (code 21). When the unit list arrives, a third request fetches per-unit
 * analysis (code 4097). onJsonSuccess parses each reply by its code, and UI binding for 513 and 21
 * is posted to uiHandler so onHandlerMessage fills the views. Choosing another course through
 * request code 257 resets the unit ids and runs refreshCourse again.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.QuesBankSpecialPractice;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.MyListView;
import com.prisavan.view.CourseItemDecoration;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.IntelligentQuesbankAdapter;
import app.adapter.MyCourseAdapter3;
import app.adapter.SpecialPracticeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prisavan.activities.ExamUtils;

/**
 * 刷题课程页面
 *
 */
public class QuestionBankCourseActivity extends BaseActivity implements MyCourseAdapter3.OnItemClickListener {
	/**考试id*/
	private String examId;
	/**课程id*/
	private String courseId;
	/**
	 * Course list of the current exam; taken from App.getInstance().homeCourses, replaced by
	 * _initData, and sent back to MainActivity on back when a course was chosen.
	 */
	private HomeSelectCourse homeSelectCourse;
	/**
	 * Course whose data the page shows; courseId and courseTitle are always copied from it when it
	 * is set.
	 */
	private HomeSelectCourse.CourseListBean selectedCourse;
	/**是否是会员中心跳转过来，过来了就不能切换考试*/
	private Boolean vipCenterPage;
	/**从选择课程页面返回后，跳过一次onResume中的刷新*/
	private boolean skipResume;
	/**
	 * Per-user encrypted store named "user_" plus the uid; only read here for the "default_course"
	 * fallback.
	 */
	private CipherSharedPreferences userPreferences;
	/**章节专项训练列表*/
	private ArrayList<QuesBankSpecialPractice> specialPracticeList = new ArrayList<>();
	/**
	 * Comma-joined ids of the listed practice units, built in case 21; while null or empty, no
	 * analysis request is sent.
	 */
	private String unitIds;
	/**
	 * Set once a course comes back from the chooser, so onBackPressed reopens MainActivity instead
	 * of just finishing.
	 */
	private boolean courseChosen = false;
	/**
	 * 累计答题数
	 */
	private String shuatiCount;
	/**
	 * 累计答题正确率
	 */
	private String accuracy;
	/**
	 * 累计答题天数
	 */
	private String studyDays;
	/**
	 * 课程名称
	 */
	private String courseTitle;
	private TextView subShortnameTv;
	private List<MyCourseNewModel> moduleList = new ArrayList<>();
	private TextView cumulativeAnswerTv;
	private TextView correctRateTv;
	private TextView accumulatedDaysTv;
	/**列表布局*/
	private RecyclerView moduleRecyclerView;
	/**列表适配器*/
	private IntelligentQuesbankAdapter moduleAdapter;
	private CourseItemDecoration itemDecoration;
	private SpecialPracticeAdapter specialPracticeAdapter;
	/**章节专项训练列表布局*/
	private MyListView specialPracticeListView;
	/**切换考试*/
	private RelativeLayout switchExamLayout;

	/**
	 * Fetches the course list of the given exam, then looks up courseId in it to refresh
	 * selectedCourse and courseTitle; it does not start the module or unit requests itself.
	 */
	private void _initData(String examId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("examId", examId);
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("market",App.channelName);
		HttpRequestUtil.sendRequest(activityContext, logTag,
				App.apiHost + "/exam/findCourceByExamId",
				"【首页】第二步_输出考试下课程列表", params,
				response -> {
					dismissLoadingDialog();
					try {
						JSONObject jobj = new JSONObject(response);
						if (jobj.optInt("errcode") == 0) {
							homeSelectCourse = (new Gson())
									.fromJson(jobj.toString(), HomeSelectCourse.class);
							// Stamps the requested exam id onto the parsed list, so
							// refreshCourse's exam comparison matches from then on.
							homeSelectCourse.setCategoryId(Integer.parseInt(examId));
							if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && homeSelectCourse.getCourseList().size() > 0) {
								for (int j = 0; j < homeSelectCourse.getCourseList().size(); j++) {
									// If no course in the list has courseId, selectedCourse and
									// courseTitle keep their earlier values.
									if (courseId.equals(homeSelectCourse.getCourseList().get(j).getId())) {
										selectedCourse = homeSelectCourse.getCourseList().get(j);
										courseId = selectedCourse.getId();
										courseTitle = TextUtils.isEmpty(selectedCourse.getShortTitle()) ?
												selectedCourse.getTitle() : selectedCourse.getShortTitle();
									}
								}
							}
						} else {
							AppLogger.logInfo("VolleyHttpUtil", jobj.optString("errmsg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				},
				error -> BaseActivity.showNetworkErrorToast(activityContext));
	}

	/**
	 * 获取用户 答题情况接口
	 */
	private void _getUserAnalysisAndTotalAnalysis(String unitIds) {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("courseid", courseId);
		params.put("unitids", unitIds);
		// Module 31 is the same module value sent by requestUnitList and passed to PaperLoader,
		// so the unit list, the analysis and the practice paper all refer to the same kind of
		// exercise.
		params.put("module", String.valueOf(31));
		// The reply comes back through onJsonSuccess with code 4097.
		showLoading(false);
		requestApiWithCode(App.apiHost  + "/study/getUserUnitShuatiAnalysis",
				"【考试与课程】获取用户章答题情况", params, 4097);
	}

	private void _initBaseData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("market",App.channelName);
		params.put("courseId", courseId);
		params.put("categoryId", examId);
		params.put("type", "1");
		requestApiWithCode(App.apiHost + "/index/getModuleList",
				"【首页】获取模块", params, 513);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionbank_course);
		// Opened with the uid of the account loaded at creation, so the default course read later
		// belongs to that user.
		userPreferences = new CipherSharedPreferences(activityContext,
				"user_" + App.loadAccount(activityContext).getUid(), Context.MODE_PRIVATE);
		if (getIntent() != null) {
			vipCenterPage = getIntent().getBooleanExtra("vipCenterPage",false);
		}
		if (App.getInstance().homeCourses != null) {
			homeSelectCourse = App.getInstance().homeCourses;
		}
		if (App.getInstance().firstCourse != null) {
			selectedCourse = App.getInstance().firstCourse;
		}
		// Both ids are still unset on creation, so they are taken from the global course list and
		// first course; both globals must already be loaded.
		if (TextUtils.isEmpty(examId)) {
			examId = homeSelectCourse.getCategoryId() + "";
		}
		if (TextUtils.isEmpty(courseId)) {
			courseId = selectedCourse.getId();
		}
		initView();// 初始化控件
		initEvent();// 初始化控件触发事件
		// Must follow initView, because refreshCourse writes to subShortnameTv and the replies
		// fill the adapters created there.
		refreshCourse();// 加载课程数据
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume and has already restarted every request, so this
		// one resume pass skips its own analysis request.
		if (skipResume) {
			skipResume = false;
			return;
		}
		// On the first resume unitIds is still null, so nothing is sent; on later resumes, for
		// example after a practice session, the per-unit analysis is fetched again so progress
		// stays current.
		if (unitIds !=null && !unitIds.isEmpty() && courseId != null && !courseId.isEmpty()) {
			_getUserAnalysisAndTotalAnalysis(unitIds);
		}
	}

	@Override
	public void onItemClick(View view, int pos, MyCourseNewModel gridModel) {
		// A push whose isUrl is not "-1" takes priority and is handed to JumpUtil as a string;
		// otherwise the module number drives the navigation.
		if (gridModel.getPush() != null && !"-1".equals(gridModel.getPush().getIsUrl())) {
			// 有推送信息时按推送跳转
			if (gridModel.getPush()!= null) {
				JumpUtil.getInstance().jump(activityContext,
						new JumpParam().setGtPush(gridModel.getPush().toString()));
			}
		} else {
			// getModule must hold a decimal integer, since it is parsed with Integer.parseInt.
			ModuleNavigator moduleNavigator =
					new ModuleNavigator(Integer.parseInt(gridModel.getModule()), gridModel.getTitle(), QuestionBankCourseActivity.this);
			moduleNavigator.setCourseId(gridModel.getCourseId());
			moduleNavigator.startTargetActivity();
		}
	}

	@Override
	protected void onJsonSuccess(JSONObject jobj, int sign) {
		super.onJsonSuccess(jobj, sign);
		// Request codes used here: 513 module list, 21 unit list, 4097 unit analysis and 19
		// service list for purchase.
		switch (sign) {
			case 513:
				shuatiCount = jobj.optString("shuatiCount");
				accuracy = jobj.optString("accury");
				studyDays = jobj.optString("studyDay");
				JSONArray moduleListArr = jobj.optJSONArray("moduleList");
				// Cleared before refilling so a repeated load replaces the modules instead of
				// adding a second copy.
				if (moduleList != null) {
					moduleList.clear();
				}
				for (int a = 0; moduleListArr != null && a < moduleListArr.length(); a++) {
					try {
						MyCourseNewModel module = (new Gson())
								.fromJson(moduleListArr.get(a).toString(), MyCourseNewModel.class);
						if (module != null) {
							moduleList.add(module);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Visibility changes at once; the text and adapter are bound later in
				// onHandlerMessage for message 513.
				if (moduleList.size() > 0) {
					moduleRecyclerView.setVisibility(View.VISIBLE);
					uiHandler.sendEmptyMessage(513);
				} else {
					moduleRecyclerView.setVisibility(View.GONE);
				}
				break;
			case 19:
				// Builds an order from the first listed service and opens the confirmation page;
				// an empty or missing list opens nothing.
				if (jobj.optInt("errcode") == 0) {
					String courseName = jobj.optString("courseName");
					if (jobj.has("list")) {
						JSONArray listArr = jobj.optJSONArray("list");
						if (listArr != null && listArr.length() > 0) {
							Intent intent = new Intent(QuestionBankCourseActivity.this, ConfirmationOrdersActivity.class);
							SelectServices.ListBean services = (new Gson())
									.fromJson(listArr.optString(0), SelectServices.ListBean.class);
							CommodityData commodityData = new CommodityData();
							commodityData.setCourseid(courseId);   // 课程id
							commodityData.setPrice(services.getPrice());  // 服务价格
							commodityData.setCoursename("".equals(courseName) ? "" : courseName); //课程名称
							commodityData.setId(services.getMemberSystemid()); //服务id
							commodityData.setCostprice(services.getCostPrice());  // 服务原价
							commodityData.setValidity(services.getEndtime()); //服务时间
							commodityData.setTitle(services.getTitle());  // 服务名称
							commodityData.setCover(services.getCoverUrl());  // 封面
							// fromid 1 together with both objects as JSON strings forms the extras
							// that ConfirmationOrdersActivity receives from this page.
							intent.putExtra("fromid", 1);
							intent.putExtra("commodityData", (new Gson()).toJson(commodityData));
							intent.putExtra("services", (new Gson()).toJson(services));
							startActivity(intent);
						}
					}

				}
				break;
			case 21:
				try {
					JSONArray unitlist = jobj.optJSONArray("unitlist");
					QuesBankSpecialPractice specialPractice = new QuesBankSpecialPractice();
					// Only the list is cleared here; unitIds keeps growing unless reset first,
					// which onActivityResult does before reloading.
					if (specialPracticeList != null) {
						specialPracticeList.clear();
					}
					if (unitlist != null) {
						for (int a = 0; a < unitlist.length(); a++) {
							specialPractice = (new Gson()).fromJson(unitlist.get(a).toString(), QuesBankSpecialPractice.class);
							if (!"17936".equals(specialPractice.getUnitid())) {//该单元不显示在专项训练中
								specialPracticeList.add(specialPractice);
								// Each kept unit is added to the id string: units "101" then "102"
								// give "101,102", and the excluded unit is left out of both the
								// list and the string.
								if (unitIds == null || unitIds.isEmpty()) {
									unitIds = specialPractice.getUnitid();
								} else {
									unitIds = unitIds + "," + specialPractice.getUnitid();
								}
							}
						}
						// Analysis is requested only after the unit ids are known, since its
						// request carries them.
						if (!TextUtils.isEmpty(unitIds)) {
							_getUserAnalysisAndTotalAnalysis(unitIds);
						}
						// The list is shown on the UI handler; if the reply has no unitlist, no
						// message is sent and the section keeps its state.
						uiHandler.sendEmptyMessage(21);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The analysis is handed to the practice adapter, which pairs it with the listed
			// units.
			case 4097:
				ShuatiAnalysisData data = (new Gson())
						.fromJson(jobj.toString(), ShuatiAnalysisData.class);
				if (specialPracticeAdapter != null) {
					specialPracticeAdapter.setAnalysis(data);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Re-reads the exam's courses only when examId differs from the cached list's category;
	 * otherwise it picks courseId's entry from the cached list. After that it sets the title and
	 * requests modules and units for courseId.
	 */
	private void refreshCourse() {
		if (!TextUtils.isEmpty(examId)) {
			if (!examId.equals(homeSelectCourse.getCategoryId() + "")) {
				//切换考试的情况，需要把当前考试下的课程列表重新获取一下
				_initData(examId);
			} else {
				for (int a = 0; a < homeSelectCourse.getCourseList().size(); a++) {
					//根据课程id找到当前选中的课程
					if (!TextUtils.isEmpty(courseId) && courseId.equals(homeSelectCourse.getCourseList().get(a).getId())) {
						selectedCourse = homeSelectCourse.getCourseList().get(a);
						courseId = selectedCourse.getId();
						courseTitle = TextUtils.isEmpty(selectedCourse.getShortTitle()) ?
								selectedCourse.getTitle() : selectedCourse.getShortTitle();
					}
				}
			}
		}
		// Uses whatever courseTitle holds now; when _initData runs, its reply arrives later and
		// does not update this label.
		subShortnameTv.setText(courseTitle);
		_initBaseData();
		requestUnitList();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 返回图标点击
		findViewById(R.id.gobcak_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// Requires initView to have created specialPracticeAdapter, which onCreate ensures by
		// order.
		specialPracticeAdapter.setOnItemClickListener(new SpecialPracticeAdapter.SpecialPracticeClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				openSpecialPractice(position);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		subShortnameTv = findViewById(R.id.sub_shortname);
		cumulativeAnswerTv = findViewById(R.id.cumulative_answer_tv);
		correctRateTv = findViewById(R.id.correct_rate_tv);
		accumulatedDaysTv = findViewById(R.id.accumulated_days_tv);
		moduleRecyclerView = findViewById(R.id.quesbank_module_rv);
		specialPracticeListView = findViewById(R.id.special_practice_rv);
		switchExamLayout = findViewById(R.id.switch_exam_rl);
		moduleRecyclerView.setLayoutManager(new LinearLayoutManager(activityContext,
				LinearLayoutManager.HORIZONTAL,
				false));
		moduleAdapter = new IntelligentQuesbankAdapter();
		// Added only when the list has no decoration, or its first slot is null, so a second
		// initView cannot stack spacing.
		itemDecoration = new CourseItemDecoration(this, moduleAdapter);
		//防止addItemDecoration重复添加
		if (moduleRecyclerView.getItemDecorationCount() > 0) {
			if (moduleRecyclerView.getItemDecorationAt(0) == null) {
				moduleRecyclerView.addItemDecoration(itemDecoration);
			}
		} else {
			moduleRecyclerView.addItemDecoration(itemDecoration);
		}
		// Makes the horizontal module strip settle on one item at a time after a fling.
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(moduleRecyclerView);

		specialPracticeAdapter = new SpecialPracticeAdapter();
		specialPracticeListView.setAdapter(specialPracticeAdapter);
		// Unboxed here, so vipCenterPage must have been set in onCreate, which reads it with a
		// default of false.
		if (vipCenterPage) { // 会员中心跳过来的，不给切换考试
			switchExamLayout.setOnClickListener(null);
			findViewById(R.id.switch_exam).setVisibility(View.GONE);
		} else {
			switchExamLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(QuestionBankCourseActivity.this, ChooseStudySubjectActivity.class);
					intent.putExtra("examId", examId);
					intent.putExtra("courseListBean", (new Gson()).toJson(selectedCourse));
					intent.putExtra("whereComeFrom", "QuestionBankCourseActivity");
					// The chooser gets the exam id and current course; its result comes back in
					// onActivityResult under 257.
					startActivityForResult(intent, 257);
				}
			});
		}
	}

	/**
	 * position indexes specialPracticeList, which matches the adapter because both are filled from
	 * the same list in onHandlerMessage.
	 */
	public void openSpecialPractice(int position) {
		// 打开所选章节的专项练习
		QuesBankSpecialPractice specialPractice = specialPracticeList.get(position);
		PaperLoader paperLoader = new PaperLoader(QuestionBankCourseActivity.this,
				31, "专项练习", courseId);
		paperLoader.setAnalysisMode(ExamUtils.getInstance().getAnalysisMode(QuestionBankCourseActivity.this));
		paperLoader.loadLastPaper(specialPractice.getUnitid());
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	/**
	 * Asks for the units of courseId without paging; the reply is handled as code 21, and module
	 * 31 matches the practice paper opened from the list.
	 */
	public void requestUnitList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("courseid", courseId);
		params.put("type", "1");
		params.put("isPageing", "0");
		params.put("version", "1");
		params.put("module", String.valueOf(31));
		requestApiWithCode(App.apiHost  + "/study/getUnitlist",
				"【考试与课程】获取课程下章考点列表", params, 21);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the course chooser (257) switches the course.
		if (resultCode == RESULT_OK && requestCode == 257) {
			if (data.getStringExtra("courseListBean") != null && !data.getStringExtra("courseListBean").isEmpty())  {
				courseChosen = true;
				selectedCourse = (new Gson()).fromJson(data.getStringExtra("courseListBean"),
						HomeSelectCourse.CourseListBean.class);
			}
			// With no course returned and none already selected, the course saved under
			// "default_course" is used.
			if (selectedCourse == null) {//没有选中课程时取默认课程
				selectedCourse = (new Gson()).fromJson(userPreferences.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
			}
			courseTitle = TextUtils.isEmpty(selectedCourse.getShortTitle()) ?
					selectedCourse.getTitle() : selectedCourse.getShortTitle();
			courseId = selectedCourse.getId();
			// Marks the upcoming onResume to be skipped, since refreshCourse below already starts
			// fresh requests.
			skipResume = true;
			// Emptied so case 21 builds the id string for the new course instead of adding to the
			// old one.
			unitIds = "";
			refreshCourse();
		}
	}

	@Override
	protected void onRequestFailed(int sign) {
		super.onRequestFailed(sign);
	}

	@Override
	protected void onError2(int sign) {
		super.onError2(sign);
	}

	@Override
	public void onBackPressed() {
		// super runs first; then, after a course switch, MainActivity is started with showtag 1
		// and the JSON course list, but only while MainActivity.homeFragment is non-null.
		super.onBackPressed();
		if (courseChosen) {
			if (MainActivity.homeFragment != null) {
				Intent intent = new Intent(QuestionBankCourseActivity.this, MainActivity.class);
				intent.putExtra("showtag", 1);
				intent.putExtra("homeSelectCourse", (new Gson()).toJson(this.homeSelectCourse));
				startActivity(intent);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		// Binds data parsed in onJsonSuccess: 21 fills or hides the practice section, and 513
		// fills the statistics and module strip.
		switch (msg.what) {
			case 21:
				if (specialPracticeList != null && specialPracticeList.size() > 0) {
					findViewById(R.id.special_practice_ll).setVisibility(View.VISIBLE);
					specialPracticeAdapter.setPractices(specialPracticeList);
					specialPracticeAdapter.notifyDataSetChanged();
				} else {
					findViewById(R.id.special_practice_ll).setVisibility(View.GONE);
				}
				break;
			case 513:
				cumulativeAnswerTv.setText(shuatiCount);
				correctRateTv.setText(accuracy);
				accumulatedDaysTv.setText(studyDays);
				// The module adapter is also given this class's simple name along with the list.
				moduleAdapter.setCourses(moduleList, QuestionBankCourseActivity.class.getSimpleName());
				moduleRecyclerView.setAdapter(moduleAdapter);
				moduleAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
}
