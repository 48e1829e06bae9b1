/*
 * Runs one paper of questions, one ViewPager page per question. It times the work, saves each
 * answer to the server and hands the paper in. readIntent takes the paper from
 * App.getInstance().testPaper and the intent extras and fixes the static studyMode, which
 * initViews then uses to build the pages and pick the start page. Leaving a page charges its
 * seconds through recordWasteTime and then posts its answer through submitAnswer. Every request
 * carries an integer tag that the success and failure callbacks decode: 100000 + index*100 + sub
 * for answers, 200000 + index for collect, 20 for correction, 98 for wrong-question removal and 99
 * for hand-in. eventHandler posts a one-second clock tick and an inactivity task, and
 * dispatchTouchEvent re-arms the inactivity task on every touch.
 */
package com.prisavan.question;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ExamChoiceAdapter;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.StudyTimeDeductTask;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

import questionadapter.AnswerCardAdapter;
import questionadapter.CoursePagerAdapter;
import studyrecord.StudyRecordManager;

/**
 * Study screen for one paper; in Analysis mode it only lets the user review, and every timer and
 * save path below checks for that mode first.
 */
public class QuestionAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Analysis is the review mode in which ticking, inactivity pausing and answer saving are all
	 * skipped; Practice and Exam differ mainly in which submit controls are shown and in how the
	 * end of the paper is handled.
	 */
	public enum StudyMode {
		EnumStudyMode_Practice, EnumStudyMode_Exam, EnumStudyMode_Analysis
	}

	// 学习模式
	public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;

	/**
	 * Shared with App.getInstance().testPaper rather than copied; many paths return early when it
	 * is null.
	 */
	public TestPaperNew paper;
	public FragmentManager fragmentManager;
	public ViewPager viewPager;

	/**
	 * Built in question order, so a page position, a fragment index and a question-list index are
	 * always the same number.
	 */
	public ArrayList<Fragment> fragments;

	/**
	 * Last scroll state seen, kept so onPageScrollStateChanged can tell a drag that ended without
	 * settling on a new page.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * lastIndex is zero-based; it chooses the start page and is sent to the server as lastqid
	 * after adding one.
	 */
	public int currentIndex = 0, lastIndex = -1;
	/**
	 * Total seconds spent on the paper, raised by one on each timeTicker run and sent as
	 * totalwastetime and as the hand-in wastetime.
	 */
	public long elapsedSeconds = 0;

	// 为 "gone" 时从第一题开始，且不计已用时间
	public String isGone;

	/**
	 * 601 * 1000 = 601000 ms, so about ten minutes and one second must pass after the last finger
	 * lift before autoSubmitTask runs.
	 */
	private int autoSubmitDelay = 601 * 1000;// 无操作后自动暂停的时间
	/**
	 * Zero means no page is being timed, and recordWasteTime then does nothing.
	 */
	private long pageStartTime = 0;// 记录每一页的时间

	// 答题统计
	private int rightCount = 0, wrongCount = 0;

	// 考试界面设置、计时器、交卷状态
	public boolean settingEnabled = true, timerRunning = true, handInState = true;
	/**
	 * While true, resumeTimer does nothing, so the pause dialog keeps every timer stopped until
	 * its dismiss listener clears this flag.
	 */
	public boolean autoSubmitFired = false;

	// 考点练习的传过来的参数
	public String courseId;
	public String unitId;
	private String typeTitle;
	private String knowledgePointId;
	public String studyType;
	public String learnType;

	/**
	 * Used only in onDestroy to get the window token for hiding the keyboard.
	 */
	private View rootView;

	/**
	 * lengthText exists only after the correction dialog is built and shows the typed length
	 * against 100.
	 */
	private TextView timeText, titleText, answerButton, lengthText;

	private CheckBox collectCheckBox;
	private CheckBox errorOptionOne, errorOptionTwo, errorOptionThree, errorOptionFour, contentOptionFive, contentOptionSix, contentOptionSeven, contentOptionEight;

	private ImageView settingButton;
	private Dialog correctionDialog, answerCardDialog;
	/**
	 * Created on first use in toggleTimeDialog and reused for every later pause.
	 */
	private PauseDialog timeDialog;
	private Button commitButton;
	private EditText correctionInput;
	private AnswerCardAdapter answerCardAdapter;

	/**
	 * Read in readIntent and only passed on to the report screen.
	 */
	private String zqId, zqtimer, zqlevel, zqquestionNum, zqtitle, zqtype;

	// 定时执行 saveTask
	private StudyRecordTimer answerSaver;

	/**
	 * Collects the qid of each question whose removal request (tag 98) succeeded.
	 */
	private ArrayList<String> wrongQuestionIds = new ArrayList<>();

	/**
	 * Filled by the checkbox handlers and the text watcher of the correction dialog, then sent by
	 * submitCorrection.
	 */
	private String errorTypeText, contentTypeText, correctionContent;

	/**
	 * Reports which question is on screen through answerSaver.reportShuati, on whatever schedule
	 * StudyRecordTimer gives it after startTimer in readIntent.
	 */
	private TimerTask saveTask = new TimerTask() {
		public void run() {
			if (paper == null)
				return;

			String learnType = QuestionAct.this.learnType;// learnType

			QuestionNew question = paper.getQuestionList().get(currentIndex);
			// Nothing is reported until the question's details have been loaded.
			if (!question.isHasLoadDetail()) {
				return;
			}
			QuestionNew target = question;
			// For a question with sub-questions, the sub-question now shown is reported instead of
			// the parent.
			if (question.getSubquestionList().size() > 0) {
				target = question.getSubquestionList().get(question.getCurSubQuestionIndex());
			}

			HashMap<String, String> params = new HashMap<>();
			params.put("paperid", QuestionAct.this.paper.getPaperid());
			params.put("questionid", target.getQid());
			params.put("knowpointid", target.getKnowcontent());
			params.put("unitid", QuestionAct.this.unitId);

			answerSaver.setCourseId(QuestionAct.this.courseId);
			answerSaver.reportShuati(params,  learnType);
		}
	};

	/**
	 * Every touch cancels the pending inactivity task; only a finger lift posts it again, so the
	 * countdown always runs from the last lift.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (studyMode != StudyMode.EnumStudyMode_Analysis) {
					eventHandler.removeCallbacks(autoSubmitTask);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (studyMode != StudyMode.EnumStudyMode_Analysis) {
					eventHandler.removeCallbacks(autoSubmitTask);
					// A touch while the pause dialog shows ends the pause: the flag is cleared
					// first, because resumeTimer ignores calls while it is set.
					if ((timeDialog != null && timeDialog.isShowing())) {
						autoSubmitFired = false;
						timeDialog.dismiss();
						updateTimer(false);
					} else {
						// Re-arms the inactivity countdown for another autoSubmitDelay
						// milliseconds.
						eventHandler.postDelayed(autoSubmitTask, autoSubmitDelay);
					}
				}
				break;
			default:
				if (studyMode != StudyMode.EnumStudyMode_Analysis) {
					eventHandler.removeCallbacks(autoSubmitTask);
				}
				break;
		}

		// The touch is still passed on as usual, so views behave the same whatever the timers do.
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Request code 1 returns question_index and subquestion_index extras, which jumpToQuestion
	 * reads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:
				if (Activity.RESULT_OK == resultCode)
					jumpToQuestion(data);
				break;
		}
	}

	/**
	 * Exceptions from the default back handling are printed and swallowed; in Analysis mode the
	 * screen is also finished directly.
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (studyMode == StudyMode.EnumStudyMode_Analysis) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				InputMethodHelper.hideKeyboard(activityContext);
				onBackPressed();
				break;
			case R.id.title_collect_btn:
				// When App.isPaused is set, login is demanded instead and the box is unchecked
				// again, so no collect state is shown without a request.
				if (!App.isPaused) {
					toggleCollect();
				} else {
					LoginGuard.requireLogin(activityContext);
					collectCheckBox.setChecked(false);
				}
				break;
			case R.id.id_commit_answer:
				checkSubmit();
				break;
			case R.id.id_rl_three:
				// 定时
				autoSubmitFired = true;
				// The flag is set before the toggle so that resumeTimer stays blocked while the
				// dialog is up.
				toggleTimeDialog();
				break;
			case R.id.id_set:
				// 设置
				showSettingDialog(settingEnabled);
				break;
			case R.id.id_check_one:
				// Each box passes its state after the click, so a second click on a checked box
				// arrives as false and clears the choice.
				onErrorTypeChecked(errorOptionOne, errorOptionOne.isChecked());
				break;
			case R.id.id_check_two:
				onErrorTypeChecked(errorOptionTwo, errorOptionTwo.isChecked());
				break;
			case R.id.id_check_three:
				onErrorTypeChecked(errorOptionThree, errorOptionThree.isChecked());
				break;
			case R.id.id_check_four:
				onErrorTypeChecked(errorOptionFour, errorOptionFour.isChecked());
				break;
			case R.id.id_check_five:
				onContentTypeChecked(contentOptionFive, contentOptionFive.isChecked());
				break;
			case R.id.id_check_six:
				onContentTypeChecked(contentOptionSix, contentOptionSix.isChecked());
				break;
			case R.id.id_check_seven:
				onContentTypeChecked(contentOptionSeven, contentOptionSeven.isChecked());
				break;
			case R.id.id_check_eight:
				onContentTypeChecked(contentOptionEight, contentOptionEight.isChecked());
				break;
			case R.id.id_commit:
				// 提交纠错
				if (errorTypeChosen && contentRangeChosen && detailFilled) {
					submitCorrection();
					errorTypeChosen = false;
					contentRangeChosen = false;
					detailFilled = false;
				} else if (!errorTypeChosen) {
					ToastUtils.makeText(activityContext, "请完善反馈类型~", Toast.LENGTH_SHORT).show();
				} else if (!contentRangeChosen) {
					ToastUtils.makeText(activityContext, "请完善纠错范围~~", Toast.LENGTH_SHORT).show();
				} else if (!detailFilled) {
					ToastUtils.makeText(activityContext, "请完善详细描述信息~~", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.id_error_correction:
				// 纠错
				if (!App.isPaused) {
					// Timing stops while correcting, and the dialog's dismiss listener resumes it.
					pauseTimer();
					showErrorCorrectionDialog();
				} else LoginGuard.requireLogin(activityContext);
				break;
			case R.id.id_answer_card:
				// 答题卡
				showAnswerCard(true);
				break;
		}
	}

	/**
	 * Order matters: readIntent sets paper, learnType and studyMode before initViews reads them,
	 * loadAnswerCache seeds the counters before any submitAnswer, and initStudyTimer needs
	 * learnType and courseId.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnew);
		rootView = findViewById(R.id.activity_question_layout);
		readIntent();
		loadAnswerCache();
		initViews();
		initStudyTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The current question's answer is posted one last time if it has one, unless learnType
		// parses to 7; learnType must be numeric here, since Integer.parseInt reads it.
		if (studyMode != StudyMode.EnumStudyMode_Analysis) {
			if (paper != null && !EmptyChecker.isEmpty2(paper.getQuestionList()) && paper.getQuestionList().size() > currentIndex
					&& !TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer()))
			{
				if (Integer.parseInt(learnType) != 7) {
					recordWasteTime(true);
					submitAnswer();
				}
			}
		}

		// Drops pending ticks, the inactivity task and queued result messages in one call.
		eventHandler.removeCallbacksAndMessages(null);


		if (answerSaver != null) answerSaver.stopTimer();

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null && inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}

		if (answerCardDialog != null) {
			if (answerCardDialog.isShowing()) {
				answerCardDialog.dismiss();
			}
			// Cleared so later dismiss checks on answerCardDialog skip it.
			answerCardDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// answerSaver is switched off while the screen is not in front, and onResume switches it
		// on again.
		if (answerSaver != null && answerSaver.isEnabled()) {
			answerSaver.setEnabled(false);
		}

		updateTimer(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (answerSaver != null &&!answerSaver.isEnabled()) answerSaver.setEnabled(true);
		// Resuming has no effect while autoSubmitFired is set, so a pause dialog shown before
		// leaving still holds the timers.
		updateTimer(false);


	}

	private void initViews() {

		viewPager = findViewById(R.id.view_pager_question);

		int count;
		if (paper != null) {
			count = paper.getQuestionList().size();
		} else {
			count = 0;
		}

		fragments = new ArrayList<>();

		// One fragment per question, each given its QuestionNew, so page i shows question i.
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				QuestionFragmentNew fragment = QuestionFragmentNew.newInstance(i);
				fragment.setQuestion(paper.getQuestionList().get(i));
				fragments.add(fragment);
			}
		}

		final CoursePagerAdapter adapter = new CoursePagerAdapter(fragmentManager, fragments);

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A swipe that changes page passes through SETTLING before IDLE, so DRAGGING
				// straight to IDLE means the page did not move; on the last page that is a swipe
				// past the end, which saves and then runs showAnswerCard(false).
				if (state == ViewPager.SCROLL_STATE_IDLE && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
					if (paper.getQuestionList().size() - 1 == currentIndex) {
						InputMethodHelper.hideKeyboard(activityContext);
						if (studyMode != StudyMode.EnumStudyMode_Analysis
								&& !TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
							recordWasteTime(true);
							submitAnswer();
						}
						// After the call above has reset pageStartTime this adds only
						// milliseconds, which truncate to zero seconds; when timing was stopped it
						// starts a new page clock.
						if (pageStartTime != 0) {
							recordWasteTime(true);
						} else {
							pageStartTime = System.currentTimeMillis();
						}

						showAnswerCard(false);
					}
				}
				scrollState = state;
			}

			// currentIndex still holds the page being left here, so time and answer are charged to
			// that question before currentIndex moves to position.
			@Override
			public void onPageSelected(int position) {

				InputMethodHelper.hideKeyboard(activityContext);

				if (studyMode != StudyMode.EnumStudyMode_Analysis &&
						!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
					recordWasteTime(true);
					submitAnswer();
				}
				if (pageStartTime != 0) {
					recordWasteTime(true);
				} else {
					pageStartTime = System.currentTimeMillis();
				}
				currentIndex = position;
				// The collect checkbox is synced to the newly shown question.
				refreshCollectState();
			}
		});

		titleText = findViewById(R.id.moduleTitle);
		titleText.setText(typeTitle);

		collectCheckBox = findViewById(R.id.title_collect_btn);
		timeText = findViewById(R.id.lbl_time);

		ImageView timerImage = findViewById(R.id.id_timer_image);

		// 设置
		settingButton = findViewById(R.id.id_set);
		settingButton.setOnClickListener(this);

		answerButton = (TextView) findViewById(R.id.id_commit_answer);
		answerButton.setOnClickListener(this);

		LinearLayout btn3 = (LinearLayout) findViewById(R.id.id_rl_three);
		btn3.setOnClickListener(this);

		// The listed learnType values get the hand-in label and all others the submit label; every
		// branch parses learnType, so it must be numeric.
		if (Integer.parseInt(learnType) == 294 || Integer.parseInt(learnType) == 11 || Integer.parseInt(learnType) == 5
				|| Integer.parseInt(learnType) == 154 || Integer.parseInt(learnType) == 333)
		{
			answerButton.setText("交卷");
		} else {
			answerButton.setText("提交");
		}

		// Only Exam mode shows the submit button; Analysis also hides the timer block.
		if (studyMode == StudyMode.EnumStudyMode_Analysis) {
			btn3.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
		} else {
			if (studyMode == StudyMode.EnumStudyMode_Exam) {
				answerButton.setVisibility(View.VISIBLE);
			} else {
				answerButton.setVisibility(View.GONE);
			}
		}


		findViewById(R.id.title_bar_back).setOnClickListener(this);
		findViewById(R.id.id_error_correction).setOnClickListener(this);
		findViewById(R.id.id_answer_card).setOnClickListener(this);
		collectCheckBox.setOnClickListener(this);

		if (paper != null) {
			int last = paper.getLastqid() - 1;//lastIndex 从0开始，而getLastqid从1开始
			// Three cases: a lastqid of 1 or less starts at 0, an in-range value starts there, and
			// anything past the end triggers a scan for the first unanswered question.
			if (last <= 0) {
				lastIndex = 0;
			} else if (last < fragments.size()) {
				lastIndex = last;
			} else {
				boolean found = false;
				if (paper.getQuestionList() != null && paper.getQuestionList().size() > 0) {
					// isRight "0" counts as unanswered, as in checkSubmit; if the first question
					// is unanswered the paper starts at 0.
					if (!"0".equals(paper.getQuestionList().get(0).isRight())) {
						for (int i = 0; i < paper.getQuestionList().size(); i++) {
							if (paper.getQuestionList().get(i).getStruct() == 2) {
								for (int y = 0; y < paper.getQuestionList().get(i).getSubquestionList().size(); y++) {
									if ("0".equals(paper.getQuestionList().get(i).getSubquestionList().get(y).isRight())) {
										// The start page is one before the first unanswered
										// question; with five questions where the third is the
										// first unanswered, i is 2 and lastIndex becomes 1.
										lastIndex = i - 1;
										found = true;
										break;
									}
								}

								if (found) {
									break;
								}

							} else {
								if ("0".equals(paper.getQuestionList().get(i).isRight())) {
									lastIndex = i - 1;
									break;
								}
							}

							// When no unanswered question is found, the final pass sets lastIndex
							// to size - 2.
							if (i == paper.getQuestionList().size() - 1) {
								lastIndex = i - 1;
								break;
							}

						}
					} else {
						lastIndex = 0;
					}
				}
			}
		}

		if (studyMode == StudyMode.EnumStudyMode_Analysis) {
			btn3.setVisibility(View.GONE);
			jumpToQuestion(getIntent());
		} else {
			// Catches a lastIndex of -1, which the scan gives when the first question's
			// sub-question is unanswered, and any value past the last page.
			if (lastIndex < 0 || lastIndex >= fragments.size()) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(lastIndex);
			}
		}

		// 显示引导
		CipherSharedPreferences pref = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
		boolean showGuide = pref.getBoolean("showGuide", true);
		if (showGuide) {
			GuideDialog dialog = new GuideDialog(this);
			dialog.show();

			CipherSharedPreferences.CipherEditor editor = pref.edit();
			editor.putBoolean("showGuide", false);
			editor.apply();
		}


		// Runs after the start page is chosen, so isGone "gone" always wins and opens the first
		// question.
		if ("gone".equals(isGone)) {
			viewPager.setCurrentItem(0);
		}
	}


	/**
	 * Decodes request tags: 100000 to 199999 is an answer save, 200000 and above a collect for
	 * that question index, 98 a removal and 99 a hand-in; tag 100203 reaches onAnswerSaveFailed as
	 * 203.
	 */
	@Override
	protected void onRequestFailed(int id) {

		if (id >= 100000 && id < 200000) {
			onAnswerSaveFailed(id - 100000);
		} else if (id >= 200000) {
			// Collect failures go through handler message 2 so the toast and checkbox update run
			// on the handler's thread.
			eventHandler.obtainMessage(2, id - 200000).sendToTarget();
		} else if (id == 98) {
			ToastUtils.makeTextWithTag(activityContext, "移除错题失败", Toast.LENGTH_SHORT, "").show();
		} else if (id == 99) {
			ToastUtils.makeTextWithTag(activityContext, "试卷提交失败！请重新提交！", Toast.LENGTH_SHORT, "").show();
		}
	}

	@Override
	protected void onRequestError(int id) {

		// Same tag decoding as onRequestFailed, with longer toasts; the hand-in toast is skipped
		// when activityContext is null.
		if (id >= 100000 && id < 200000) {
			onAnswerSaveFailed(id - 100000);
		} else if (id >= 200000) {
			eventHandler.obtainMessage(2, id - 200000).sendToTarget();
		} else if (id == 98) {
			ToastUtils.makeText(activityContext, "移除错题失败!", Toast.LENGTH_LONG).show();
		} else if (id == 99) {
			if (activityContext == null) {
				return;
			}
			ToastUtils.makeText(activityContext, "试卷提交失败！请重新提交！", Toast.LENGTH_LONG).show();
		}
	}

	private void onAnswerSaveFailed(int id) {
		// The argument is index*100 + sub, so 203 means question index 2 and sub-question index 3,
		// shown to the user as question 3, part 4; the split holds only while a question has fewer
		// than 100 sub-questions.
		int positon = id / 100;
		int subPosiont = id % 100;

		QuestionNew question = paper.getQuestionList().get(positon);

		if (question.getSubquestionList().size() > 0) {
			// The answer is cleared so the question shows as unanswered and has to be done again.
			question.getSubquestionList().get(subPosiont).setUseranswer(null);
			ToastUtils.makeText(activityContext, "您第" + (positon + 1) + "题的第" + (subPosiont + 1) + "小题答案保存失败！请重做！",
					Toast.LENGTH_LONG).show();
			AppLogger.logDebug(logTag, "用户答案保存失败！  答案试题为第" + (positon + 1) + "题  第" + (subPosiont + 1) + "小题");
		} else {
			question.setUseranswer(null);
			ToastUtils.makeText(activityContext, "您第" + (positon + 1) + "题答案保存失败！请重做！", Toast.LENGTH_LONG).show();
			AppLogger.logDebug(logTag, "用户答案保存失败！  答案试题为第" + (positon + 1) + "题");
		}
	}

	/**
	 * 保证两位整形
	 */
	private String padTwoDigits(int num) {
		// Values 0 to 9 get a leading zero, so 7 becomes "07"; 12 stays "12" and negatives are not
		// padded.
		return (num >= 0 && num < 10) ? "0" + Integer.toString(num) : num + "";
	}

	/**
	 * 交卷
	 */
	private void checkSubmit() {
		// In Analysis mode submitting just closes the screen.
		if (studyMode == StudyMode.EnumStudyMode_Analysis) {
			finish();
		} else {
			if (paper == null) {
				toastResource(R.string.unknown_error);
				return;
			}

			//先保存当前答案
			if (!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
				recordWasteTime(true);
				submitAnswer();
			}

			// 检查是否还有未答的题目
			boolean state = true;
			// Any question, or any sub-question of a struct 2 question, with isRight "0" marks the
			// paper incomplete and leads to the confirmation dialog instead of a direct hand-in.
			for (int i = 0; i < paper.getQuestionList().size(); i++) {
				QuestionNew question = paper.getQuestionList().get(i);
				if (question.getStruct() == 2) {
					for (QuestionNew subquestion : question.getSubquestionList()) {
						if ("0".equals(subquestion.isRight())) {
							state = false;
							break;
						}
					}
				} else if ("0".equals(question.isRight())) {
					state = false;
					break;
				}
			}

			if (state) {
				submitWithoutConfirm();
			} else {
				confirmSubmit();
			}
		}

	}

	/**
	 * 暂停或恢复计时
	 */
	private void updateTimer(boolean pause) {

		// Review mode never runs the timers, so both pause and resume are skipped.
		if (studyMode == StudyMode.EnumStudyMode_Analysis) return;

		if (pause) {
			pauseTimer();
		} else {
			resumeTimer();
		}
	}

	private void readIntent() {

		// Loads the persisted switch state that showSettingDialog edits.
		settingEnabled = StudyRecordManager.getInstance().loadSetting(this);
		Intent intent = getIntent();

		fragmentManager = getSupportFragmentManager();

		paper = App.getInstance().testPaper;

		courseId = intent.getStringExtra("courseId");

		// A missing or empty courseId extra falls back to App.getInstance().firstCourse.
		if (intent.getStringExtra("courseId") == null || intent.getStringExtra("courseId").equals("")) {
			courseId = App.getInstance().firstCourse.getId();
		}

		learnType = intent.getStringExtra("learnType");

		studyType = intent.getStringExtra("studytype");

		typeTitle = intent.getStringExtra("typetitle");

		knowledgePointId = intent.getStringExtra("kpId");

		unitId = intent.getStringExtra("unitid");

		zqtimer = intent.getStringExtra("zqtimer");
		zqtitle = intent.getStringExtra("zqtitle");
		zqquestionNum = intent.getStringExtra("zqquestionNum");
		zqtype = intent.getStringExtra("zqtype");
		zqlevel = intent.getStringExtra("zqlevel");
		zqId = intent.getStringExtra("zqId");


		// isGone is never null afterwards, so string comparisons on it are safe from null.
		isGone = intent.getStringExtra("isGone") == null ? "" : intent.getStringExtra("isGone");

		if (paper != null) {
			paper.setLearnType(learnType);
		}

		// setStudyMode switches on this String, so the isAnalysisMode extra must be present.
		analysisMode = intent.getStringExtra("isAnalysisMode");
		String title = "";
		if (paper != null) {
			title = paper.getUnitname() + paper.getCoursename();
		}

		StudyRecordManager.getInstance().startRecord(this, courseId, unitId, String.valueOf(learnType), typeTitle, knowledgePointId, analysisMode, title);

		setStudyMode(analysisMode);

		// With isGone "gone" the clock restarts at 0; otherwise it resumes from the paper's stored
		// wastetime.
		if (paper != null) {
			if ("gone".equals(isGone)) {
				elapsedSeconds = 0;
			} else {
				elapsedSeconds = paper.getWastetime();
			}
		}

		answerSaver = new StudyRecordTimer(activityContext);
		// saveTask reads paper and currentIndex from this activity, so it sees whatever page the
		// user is on when it runs.
		answerSaver.startTimer(saveTask);
	}

	/**
	 * 不提示直接主动交卷
	 */
	private void submitWithoutConfirm() {
		// Both Exam and Practice hand in with state true; Analysis does nothing.
		if (studyMode == StudyMode.EnumStudyMode_Exam) {
			handInPaper(true);
		} else if (studyMode == StudyMode.EnumStudyMode_Practice) {
			handInPaper(true);
		}
	}

	/**
	 * 显示确认交卷对话框
	 */
	private void confirmSubmit() {
		// Both modes ask before handing in; cancelling only closes the loading dialog and leaves
		// the paper open.
		if (studyMode == StudyMode.EnumStudyMode_Exam) {
			showDialogWithOptions(
					"确认提交",
					"检测到您还有未答的题目，确认提交？",
					"确认",
					new ButtonDialog.ButtonClickCallback() {

						@Override
						public void onClick(int which, View view) {
							handInPaper(true);
						}
					}, "取消", new ButtonDialog.ButtonClickCallback() {

						@Override
						public void onClick(int which, View view) {
							dismissLoadingDialog();
						}
					}, true);
		} else if (studyMode == StudyMode.EnumStudyMode_Practice) {
			// Tells showAnswerCard to stop and wait, because the report is then opened only after
			// the hand-in succeeds.
			confirmPending = true;
			showDialogWithOptions(
					"是否提交？",
					"检测到您还有未答的题目，确认提交？",
					"提交",
					new ButtonDialog.ButtonClickCallback() {

						@Override
						public void onClick(int which, View view) {
							handInPaper(true);
						}
					}, "取消", new ButtonDialog.ButtonClickCallback() {

						@Override
						public void onClick(int which, View view) {
							dismissLoadingDialog();
						}
					}, true);
		}
	}

	/**
	 * Maps each answered qid to whether it was judged right, so each question changes the right
	 * and wrong counters only once, or when its verdict flips.
	 */
	private HashMap<String, Boolean> answeredMap;

	// 练习模式下正在等待确认交卷
	private boolean confirmPending;

	private void loadAnswerCache() {
		// Seeds the counters from App state: 10 entries with App.retryCount 7 give rightCount 7
		// and wrongCount 3; an empty map leaves answeredMap null for submitAnswer to create.
		if (App.permissionMap.size() > 0) {
			answeredMap = new HashMap<>();
			answeredMap.putAll(App.permissionMap);
			rightCount = App.retryCount;
			wrongCount = answeredMap.size() - rightCount;
		}
	}

	private void scheduleTimers() {
		if (timerRunning) {
			// Callbacks are removed before posting so a second call cannot leave two tick chains
			// running, which would count two seconds per second.
			eventHandler.removeCallbacks(timeTicker);
			eventHandler.removeCallbacks(autoSubmitTask);
			eventHandler.postDelayed(timeTicker, 1000);
			eventHandler.postDelayed(autoSubmitTask, autoSubmitDelay);
			pageStartTime = System.currentTimeMillis();
		} else {
			eventHandler.removeCallbacks(timeTicker);
			eventHandler.removeCallbacks(autoSubmitTask);

			// Flushes the page time with isUser false, which leaves pageStartTime alone; it is
			// then zeroed so no time is counted until timing resumes.
			recordWasteTime(false);

			pageStartTime = 0;
		}
	}

	/**
	 * Filled by showErrorCorrectionDialog, which must run before the checkbox handlers can use
	 * them.
	 */
	private CheckBox[] errorOptionBoxes = new CheckBox[4];
	private CheckBox[] contentOptionBoxes = new CheckBox[4];

	private boolean errorTypeChosen, contentRangeChosen, detailFilled;

	private void onErrorTypeChecked(CheckBox box, boolean isChecked) {
		// Makes the four boxes act as a single choice: checking one unchecks the rest and sets its
		// label, and unchecking leaves the label empty.
		errorTypeText = "";
		if (isChecked) {
			for (CheckBox probe : errorOptionBoxes) {
				if (probe != box) probe.setChecked(false);
				else {
					switch (probe.getId()) {
						case R.id.id_check_one:
							errorTypeText = "错别字";
							break;
						case R.id.id_check_two:
							errorTypeText = "解析不匹配";
							break;
						case R.id.id_check_three:
							errorTypeText = "答案错误";
							break;
						case R.id.id_check_four:
							errorTypeText = "其他";
							break;
					}
				}
			}
		}

		// The flag ends true if any box is checked and false if none is.
		for (CheckBox b : errorOptionBoxes) {
			if (b.isChecked()) {
				errorTypeChosen = true;
				break;
			} else {
				errorTypeChosen = false;
			}
		}

		// The background only signals readiness; the commit click still checks all three flags
		// itself.
		if (errorTypeChosen && contentRangeChosen && detailFilled) {
			commitButton.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
		} else {
			commitButton.setBackgroundResource(R.drawable.shape_dialog_error_commit);
		}
	}

	private void onContentTypeChecked(CheckBox box, boolean isChecked) {
		// Same single-choice rule as onErrorTypeChecked, applied to the four content-range boxes.
		contentTypeText = "";
		if (isChecked) {
			for (CheckBox probe : contentOptionBoxes) {
				if (probe != box) probe.setChecked(false);
				else {
					switch (probe.getId()) {
						case R.id.id_check_five:
							contentTypeText = "试题内容";
							break;
						case R.id.id_check_six:
							contentTypeText = "参考答案";
							break;
						case R.id.id_check_seven:
							contentTypeText = "解析";
							break;
						case R.id.id_check_eight:
							contentTypeText = "其他";
							break;
					}
				}
			}
		}

		for (CheckBox checkBox : contentOptionBoxes) {
			if (checkBox.isChecked()) {
				contentRangeChosen = true;
				break;
			} else {
				contentRangeChosen = false;
			}
		}

		if (errorTypeChosen && contentRangeChosen && detailFilled) {
			commitButton.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
		} else {
			commitButton.setBackgroundResource(R.drawable.shape_dialog_error_commit);
		}
	}


	/**
	 * 显示纠错对话框
	 */
	private void showErrorCorrectionDialog() {
		// A new dialog and new boxes are built on each opening, and the option arrays are pointed
		// at the new boxes.
		View view = View.inflate(activityContext, R.layout.dialog_error_correction, null);
		correctionDialog = new Dialog(activityContext, R.style.dialog_style);

		errorOptionOne = (CheckBox) view.findViewById(R.id.id_check_one);
		errorOptionOne.setOnClickListener(this);
		errorOptionBoxes[0] = errorOptionOne;

		errorOptionTwo = (CheckBox) view.findViewById(R.id.id_check_two);
		errorOptionTwo.setOnClickListener(this);
		errorOptionBoxes[1] = errorOptionTwo;

		errorOptionThree = view.findViewById(R.id.id_check_three);
		errorOptionThree.setOnClickListener(this);
		errorOptionBoxes[2] = errorOptionThree;

		errorOptionFour = view.findViewById(R.id.id_check_four);
		errorOptionFour.setOnClickListener(this);
		errorOptionBoxes[3] = errorOptionFour;

		contentOptionFive = view.findViewById(R.id.id_check_five);
		contentOptionFive.setOnClickListener(this);
		contentOptionBoxes[0] = contentOptionFive;

		contentOptionSix = view.findViewById(R.id.id_check_six);
		contentOptionSix.setOnClickListener(this);
		contentOptionBoxes[1] = contentOptionSix;

		contentOptionSeven = view.findViewById(R.id.id_check_seven);
		contentOptionSeven.setOnClickListener(this);
		contentOptionBoxes[2] = contentOptionSeven;

		contentOptionEight = view.findViewById(R.id.id_check_eight);
		contentOptionEight.setOnClickListener(this);
		contentOptionBoxes[3] = contentOptionEight;

		commitButton = (Button) view.findViewById(R.id.id_commit);
		commitButton.setOnClickListener(this);

		correctionInput = view.findViewById(R.id.id_subjective_questions_answer);
		correctionInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows a count such as "37/100" and keeps the full text for submitCorrection.
				lengthText.setText(s.length() + "/100");
				correctionContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 100 characters or more; this code does not cut the text.
				if (correctionContent.length() >= 100) {
					ToastUtils.makeTextWithTag(QuestionAct.this, "最多输入100个字~", Toast.LENGTH_SHORT, "").show();
				}

				if (s.length() > 0) {
					detailFilled = true;
				} else {
					detailFilled = false;
				}

				if (errorTypeChosen && contentRangeChosen && detailFilled) {
					commitButton.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
				} else {
					commitButton.setBackgroundResource(R.drawable.shape_dialog_error_commit);
				}
			}
		});
		lengthText = view.findViewById(R.id.id_tv_length);

		view.findViewById(R.id.id_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						correctionDialog.dismiss();
					}
				});
		correctionDialog.setContentView(view);
		correctionDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Pairs with the pauseTimer call made before the dialog opened.
						resumeTimer();
					}
				});
		correctionDialog.setCanceledOnTouchOutside(true);
		correctionDialog.show();


		correctionDialog.getWindow()
				.setGravity(Gravity.BOTTOM);
		correctionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFFFFF")));
		correctionDialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

	}

	/**
	 * 暂停界面
	 */

	private void toggleTimeDialog() {
		// Built once: its show listener pauses the timers and its dismiss listener clears
		// autoSubmitFired and resumes them.
		if (timeDialog == null) {
			timeDialog = new PauseDialog(activityContext);
			timeDialog.setUsedTime(formatTime(elapsedSeconds));
			timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					autoSubmitFired = false;
					resumeTimer();
				}
			});
			timeDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					pauseTimer();
				}
			});
		}

		// Shows only while timing runs and the dialog is hidden; any other call dismisses it.
		if (timerRunning && !timeDialog.isShowing()) {
			// The dialog is reused, so the used time is refreshed before each showing.
			timeDialog.setUsedTime(formatTime(elapsedSeconds));
			timeDialog.show();

		} else {
			timeDialog.dismiss();
		}
	}

	/*分析模式*/
	private String analysisMode;

	/**
	 * 设置学习状态，几种状态，考试前，考试中，考试后查看
	 */
	public void setStudyMode(String modeIndex) {
		// "1" is Analysis and hides id_rl_two, "2" is Practice and shows it, and "3" or any other
		// value is Exam.
		switch (modeIndex) {
			case "1":
				studyMode = StudyMode.EnumStudyMode_Analysis;
				RelativeLayout layout0 = (RelativeLayout) findViewById(R.id.id_rl_two);
				layout0.setVisibility(View.GONE);
				break;
			case "2":
				studyMode = StudyMode.EnumStudyMode_Practice;
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.id_rl_two);
				layout.setVisibility(View.VISIBLE);
				break;
			case "3":
				studyMode = StudyMode.EnumStudyMode_Exam;
				break;
			default:
				studyMode = StudyMode.EnumStudyMode_Exam;
		}
	}

	/*
	 * 计时器
	 */
	private StudyTimeDeductTask studyTimer;

	/**
	 * Created during construction with the default Handler constructor, so it runs messages on the
	 * thread that built the activity; what 0 refreshes the clock, 1 applies a collect success, 2
	 * reports a collect failure and 3 leaves after hand-in.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					timeText.setText(formatTime(elapsedSeconds));
					break;

				case 1: {
					//收藏试题
					int positon = (Integer) msg.obj;
					QuestionNew question = paper.getQuestionList().get(positon);

					// For a question with sub-questions the collect state lives on the first
					// sub-question, the same place toggleCollect and refreshCollectState read.
					if (question.getSubquestionList().size() > 0) question = question.getSubquestionList().get(0);

					if (question.getCollectstate().equals("1")) {
						question.setCollectstate("0");
						AppLogger.logDebug(logTag, "用户取消收藏保存成功！  试题为第" + ((positon + 1)) + "题");
						ToastUtils.makeText(activityContext, "取消收藏成功", Toast.LENGTH_LONG).show();
					} else {
						question.setCollectstate("1");
						AppLogger.logDebug(logTag, "用户添加收藏保存成功！  试题为第" + ((positon + 1)) + "题");
						ToastUtils.makeText(activityContext, "收藏成功", Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 2:
					//收藏失败
					int positon = (Integer) msg.obj;
					QuestionNew question = paper.getQuestionList().get(positon);

					if (question.getSubquestionList().size() > 0) question = question.getSubquestionList().get(0);

					// On failure the state was never changed, so "1" here means a cancel attempt
					// failed.
					if (question.getCollectstate().equals("1")) {//反过来
						ToastUtils.makeText(activityContext, "第" + (positon + 1) + "题取消收藏失败", Toast.LENGTH_LONG).show();
					} else {
						ToastUtils.makeText(activityContext, "第" + (positon + 1) + "题添加收藏失败", Toast.LENGTH_LONG).show();
					}

					refreshCollectState();
					break;

				case 3:
					// A screen already closing (practice mode opened the report itself) opens none.
					if (handInState && !isFinishing()) {
						paper.getStudyedSubjectQuestions();
						// 打开报表页面
						Intent intent = new Intent(QuestionAct.this, ReportActNew.class);

						intent.putExtra("reportPaperId", paper.getPaperid());
						intent.putExtra("learnType", paper.getLearnType());
						intent.putExtra("unitid", unitId);
						intent.putExtra("typetitle", typeTitle);
						intent.putExtra("courseId", courseId);
						intent.putExtra("kpId", knowledgePointId);
						intent.putExtra("isAnalysisMode", analysisMode);
						intent.putExtra("zqId", zqId);
						intent.putExtra("zqtimer", zqtimer);
						intent.putExtra("zqlevel", zqlevel);
						intent.putExtra("zqquestionNum", zqquestionNum);
						intent.putExtra("zqtitle", zqtitle);
						intent.putExtra("zqtype", zqtype);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					break;
			}

		}
	};

	/**
	 * Tags the request 200000 + currentIndex, so currentIndex 4 gives 200004 and the reply finds
	 * question 4 again; with no courseId nothing is sent.
	 */
	private void requestCollect(boolean collect) {
		if (courseId == null) {
			return;
		}

		QuestionNew question = paper.getQuestionList().get(currentIndex);
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("courseid", courseId);
		params.put("unitid", unitId);
		params.put("qid", question.getQid());
		params.put("type", this.learnType);
		params.put("state", collect ? "1" : "0");

		requestApiFullWithTag(App.apiHost + "/study/collectQuestion", "【考点练习】收藏取消收藏试题", params, currentIndex + 200000, false,
				false, "");
	}

	/**
	 * Posts itself again every 1000 ms, adding one second and asking the handler to redraw the
	 * clock each time.
	 */
	private Runnable timeTicker = new Runnable() {
		public void run() {
			elapsedSeconds += 1;
			eventHandler.sendEmptyMessage(0);
			eventHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Opens the pause dialog and stops the timers; it does not hand the paper in.
	 */
	private Runnable autoSubmitTask = new Runnable() {
		public void run() {
			autoSubmitFired = true;
			toggleTimeDialog();
			updateTimer(true);
		}
	};

	/**
	 * Adds whole seconds since pageStartTime to the shown question, or to its current
	 * sub-question; a page started 12,500 ms ago with stored "30" becomes "42".
	 */
	public void recordWasteTime(boolean isUser) {
		if (pageStartTime == 0) {
			return;
		}

		long now = System.currentTimeMillis();
		long elapsedTime = now - pageStartTime;

		// isUser true restarts the page clock from now; false leaves it for the caller, as
		// scheduleTimers zeroes it.
		if (isUser) {
			pageStartTime = now;// 更新开始计时时间
		}

		if (elapsedTime <= 0) {
			return;
		}

		if (paper == null || paper.getQuestionList() == null || currentIndex >= paper.getQuestionList().size()) {
			return;
		}

		QuestionNew question = paper.getQuestionList().get(currentIndex);
		int index = question.getCurSubQuestionIndex();
		if (question.getSubquestionList().size() > 0 && index < question.getSubquestionList().size()) {
			question = question.getSubquestionList().get(index);
		}

		int wastetime = (int) elapsedTime / 1000;
		if (question.getQwastetime() == null){
			question.setQwastetime(wastetime + "");
			AppLogger.logDebug("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (index + 1) + "  时间 " + wastetime + "秒");
		}
		else {
			// A stored value of 0 or less is replaced rather than added to.
			int newwastetime = Integer.valueOf(question.getQwastetime());
			if (newwastetime > 0) {
				question.setQwastetime((newwastetime + wastetime) + "");
				AppLogger.logDebug("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (index + 1) + "  时间 " + newwastetime + "+" + wastetime + "秒");
			} else {
				question.setQwastetime(wastetime + "");
				AppLogger.logDebug("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (index + 1) + "  时间 " + wastetime + "秒");
			}
		}

	}

	public void submitAnswer() {
		if (this.paper == null) {
			return;
		}

		// Records the answered page as the resume point sent as lastqid.
		lastIndex = currentIndex;
		QuestionNew question = this.paper.getQuestionList().get(currentIndex);
		int questionIndex = question.getCurSubQuestionIndex();

		if (question.getSubquestionList().size() > 0 && questionIndex < question.getSubquestionList().size()) {
			question = question.getSubquestionList().get(questionIndex);
		}

		// An answer text of "@" is not saved or counted.
		if (TextUtils.equals(question.getUserAnswerTxt(), "@")) {
			return;
		}

		if (answeredMap == null) {//答题统计
			answeredMap = new HashMap<>();
			boolean isRight = true;
			// isRight "1" or "3" counts as right; every other value counts as wrong.
			if ("1".equals(question.isRight()) || "3".equals(question.isRight()))
				rightCount++;
			else {
				isRight = false;
				wrongCount++;
			}
			answeredMap.put(question.getQid(), isRight);
		} else { //统计答题情况
			boolean answered = false;
			boolean isRight = true;
			Iterator<String> it = answeredMap.keySet().iterator();

			while (it.hasNext()) {
				String key = it.next();
				if (key.equals(question.getQid())) {
					answered = true;
					break;
				}
			}

			if ("1".equals(question.isRight()) || "3".equals(question.isRight())) {
				isRight = true;
			} else {
				isRight = false;
			}

			// A new qid adds to one counter; a flip from right to wrong moves one count from right
			// to wrong, the reverse moves it back, and an unchanged verdict changes nothing.
			if (!answered) {
				if (isRight) rightCount++;
				else wrongCount++;
				answeredMap.put(question.getQid(), isRight);
			} else {
				if (answeredMap.get(question.getQid())) {
					if (!isRight) {
						rightCount--;
						wrongCount++;
						answeredMap.put(question.getQid(), isRight);
					}
				} else {
					if (isRight) {
						rightCount++;
						wrongCount--;
						answeredMap.put(question.getQid(), isRight);
					}
				}
			}
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("paperid", this.paper.getPaperid());
		params.put("qid", question.getQid());
		params.put("courseid", courseId);
		params.put("wastetime", (question.getQwastetime() == null ? "0" : question.getQwastetime()));
		params.put("useranswer", question.getUseranswer());
		// Commas are removed, so "A,C" is sent as "AC"; an empty answer text is sent as "A".
		params.put("letter", TextUtils.isEmpty(question.getUserAnswerTxt()) ? "A" : question.getUserAnswerTxt().replace(",", ""));
		params.put("isright", question.isRight());
		params.put("totalwastetime", elapsedSeconds + "");//试卷的总时间
		params.put("kaoqi", this.paper.getKaoqi());
		params.put("type", this.learnType);
		params.put("unitid", unitId);
		params.put("suff", this.paper.getSuff());
		params.put("lastqid", String.valueOf(lastIndex + 1));// 记录最后一题位置
		params.put("rightnum", rightCount + "");
		params.put("wrongnum", wrongCount + "");

		// The tag packs the position: question 2, sub-question 3 gives 100203, which the callbacks
		// unpack.
		requestApiFullWithTag(App.apiHost + "/study/saveanswerinfo", "【考点练习】保存刷题答案", params, (currentIndex * 100 + 100000 + questionIndex), false, true, "");
	}

	private void initStudyTimer() {
		studyTimer = new StudyTimeDeductTask(this, learnType, courseId);
		studyTimer.onVisibilityChanged(true);
	}

	/**
	 * Stops the study timer and marks timing off; scheduleTimers then cancels the ticks and
	 * flushes page time.
	 */
	private void pauseTimer() {
		if (studyTimer != null) studyTimer.cancel();

		timerRunning = false;
		if (studyMode != StudyMode.EnumStudyMode_Analysis) {
			scheduleTimers();
		}
	}

	private void resumeTimer() {
		// Blocked while the pause dialog holds autoSubmitFired, so other dialogs closing cannot
		// restart the clock under it.
		if (!autoSubmitFired) {
			if (null != studyTimer) studyTimer.start();
			timerRunning = true;
			if (studyMode != StudyMode.EnumStudyMode_Analysis) {
				scheduleTimers();
			}
		}
	}

	/**
	 * 收藏和取消收藏
	 */
	private void toggleCollect() {
		QuestionNew question = null;

		try {
			question = paper.getQuestionList().get(currentIndex);
		} catch (Exception e) {
		}

		if (question.getSubquestionList().size() > 0) {
			question = question.getSubquestionList().get(0);
		}

		// With no known state only the checkbox is synced, which unchecks it; otherwise the
		// opposite state is requested.
		if (question.getCollectstate() == null) {
			refreshCollectState();
		} else {
			if ("1".equals(question.getCollectstate())) {

				requestCollect(false);
			} else {
				requestCollect(true);
			}
		}

	}

	/**
	 * Reads the same first-sub-question state used when collecting, treating null as not
	 * collected.
	 */
	public void refreshCollectState() {
		QuestionNew question = paper.getQuestionList().get(currentIndex);

		if (question.getSubquestionList().size() > 0) question = question.getSubquestionList().get(0);

		if (question.getCollectstate() == null) {
			collectCheckBox.setChecked(false);
		} else {
			collectCheckBox.setChecked("1".equals(question.getCollectstate()));
		}
	}

	private String formatTime(long secondsRaw) {
		int seconds = (int) secondsRaw;
		// Zero or less gives "00:00"; 75 gives "01:15"; 3725 gives 62 minutes, so the hour form is
		// used: "01:02:05".
		if (seconds <= 0) {
			return "00:00";
		} else {
			int minutes = seconds / 60;
			if (minutes < 60) {
				seconds = seconds % 60;
				return padTwoDigits(minutes) + ":"
						+ padTwoDigits(seconds);
			} else {
				int hours = minutes / 60;
				// 100 hours or more, that is 360000 seconds or more, is shown capped at
				// "99:59:59".
				if (hours > 99) return "99:59:59";
				minutes = minutes % 60;
				seconds = seconds - hours * 3600 - minutes * 60;
				return padTwoDigits(hours) + ":" + padTwoDigits(minutes)
						+ ":" + padTwoDigits(seconds);
			}
		}
	}

	/**
	 * 提交纠错
	 */
	private void submitCorrection() {
		// Corrections are filed against the top-level question even when it has sub-questions;
		// success (tag 20) closes the dialog in onJsonSuccess.
		if (paper == null || paper.getQuestionList() == null || currentIndex >= paper.getQuestionList().size()) return;

		QuestionNew question = paper.getQuestionList().get(currentIndex);

		HashMap<String, String> params = new HashMap<>();

		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("qid", question.getQid());
		params.put("type", errorTypeText);
		params.put("range", contentTypeText);
		params.put("content", correctionContent);

		showLoading(true);
		requestApiWithTag(App.apiHost + "/question/questioncorrection", "【考点练习】",
				params, 20, "");
	}

	/**
	 * 交卷，state 为 true 时提交状态 "1"，否则为 "2"
	 */
	public void handInPaper(Boolean state) {
		// learnType "13" never hands in.
		if ("13".equals(learnType)) {
			return;
		}

		if (paper == null || paper.getPaperid() == null) {
			return;
		}

		// handInState decides what message 3 does once the server accepts: true opens the report,
		// false only finishes.
		if (state) {
			handInState = true;
		} else {
			handInState = false;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("paperid", paper.getPaperid());

		if (state) {
			params.put("state", "1");
		} else {
			params.put("state", "2");
		}

		params.put("type", this.learnType);
		params.put("wastetime", String.valueOf(elapsedSeconds));
		params.put("lastqid", String.valueOf(lastIndex + 1));
		requestApiWithTag(App.apiHost + "/study/handinpaper", "【考点练习】提交试卷", params,
				99, "");
	}

	@Override
	protected void onJsonSuccess(JSONObject json, int id) {
		// Answer-save success is only logged; collect success goes to handler message 1 with the
		// question index.
		if (id >= 100000 && id < 200000) {
			int realId = id - 100000;
			int positon = realId / 100;
			int subPsoiont = realId % 100;

			if (paper.getQuestionList().get(positon).getSubquestionList().size() > 0) {
				AppLogger.logDebug(logTag, "用户答案保存成功！  答案试题为第" + (positon + 1) + "题 第" + (subPsoiont + 1) + "小题");
			} else {
				AppLogger.logDebug(logTag, "用户答案保存成功！  答案试题为第" + (positon + 1) + "题");
			}

		} else if (id >= 200000) {
			eventHandler.obtainMessage(1, id - 200000).sendToTarget();
		}
		else if (id == 20 && correctionDialog != null && correctionDialog.isShowing()) {
			correctionDialog.dismiss();
			ToastUtils.makeText(activityContext, "已成功提交纠错内容", Toast.LENGTH_SHORT).show();
		} else {
			switch (id) {
				case 98:
					QuestionNew question = paper.getQuestionList().get(currentIndex);
					wrongQuestionIds.add(question.getQid());
					ToastUtils.makeText(activityContext, "移除错题成功", Toast.LENGTH_SHORT).show();
					break;

				case 99:
					// Hand-in success goes through message 3 so the report is opened by the
					// handler.
					eventHandler.obtainMessage(3).sendToTarget();
					break;
			}
		}

	}

	/**
	 * Flipping the switch saves the setting at once through StudyRecordManager; the height is
	 * capped in a pre-draw listener.
	 */
	private void showSettingDialog(boolean isChecked) {
		View view = View.inflate(activityContext,
				R.layout.dialog_user_set, null);
		final Dialog dialog = new Dialog(activityContext,
				R.style.dialog_style);
		view.findViewById(R.id.id_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Switch switchs = (Switch) view.findViewById(R.id.id_switch);
		switchs.setChecked(isChecked);
		switchs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				settingEnabled = isChecked;
				StudyRecordManager.getInstance().saveSetting(QuestionAct.this,
						settingEnabled);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		if (window != null) {
			view.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							int mDialogHeight = view.getMeasuredHeight();
							int mDialogWidth = view.getMeasuredWidth();
							WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
							DisplayMetrics metrics = new DisplayMetrics();
							wm.getDefaultDisplay().getMetrics(metrics);
							// Caps the dialog at 30% of screen height: on a 2000 px screen a 700
							// px dialog is set to 600 px.
							int h = (int) (metrics.heightPixels * 0.3);
							if (mDialogHeight < h) {
								window.setLayout(
										WindowManager.LayoutParams.MATCH_PARENT, mDialogHeight);
							} else {
								window.setLayout(
										WindowManager.LayoutParams.MATCH_PARENT, h);
							}
							// The listener stays registered and returns true, so the cap is
							// applied again before every draw.
							return true;
						}
					});
		}

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#656565")));
		// Runs right away, before any pre-draw pass, so the listener's capped height replaces this
		// wrap-content height.
		dialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}


	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
	}

	public void jumpToQuestion(Intent extras) {
		if (paper == null) {
			viewPager.setCurrentItem(0);
			return;
		}

		// A missing or out-of-range question_index, read as -1 by default, opens page 0.
		int questionIndex = extras.getIntExtra("question_index", -1);

		if (questionIndex < 0 || questionIndex >= paper.getQuestionList().size()) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(questionIndex);

			QuestionNew question = paper.getQuestionList().get(questionIndex);
			if (question.getStruct() == 2)//是套题里面的小题
			{
				int subQuestionIndex = extras.getIntExtra("subquestion_index", -1);

				// For struct 2 questions the fragment is told to show the chosen sub-question if
				// its index is valid.
				if (subQuestionIndex >= 0 && subQuestionIndex < question.getSubquestionList().size()) {
					QuestionFragmentNew questionFragment = (QuestionFragmentNew) this.fragments.get(questionIndex);
					questionFragment.selectSubQuestion(subQuestionIndex);
				}
			}
		}
	}

	private void onContentItemClicked(int position) {
		if (paper == null) {//防止没有数据加载的情况
			toastResource(R.string.unknown_error);
			return;
		}
		if (paper.getQuestionList() == null || paper.getQuestionList().size() < 1) return;
		QuestionNew paperQuestion = paper.getQuestionList().get(position);
		if (paperQuestion == null) return;
		// Questions with sub-questions open a picker whose choice comes back through
		// questionSubmitListener; others jump straight to the question and close the card.
		if (paperQuestion.getStruct() == 2) {
			SubquestionSelectDialog dialog;
			if (studyMode == StudyMode.EnumStudyMode_Analysis) { //进入分析
				dialog = new SubquestionSelectDialog(activityContext, paperQuestion, false, true);
			} else {
				dialog = new SubquestionSelectDialog(activityContext, paperQuestion, true);
			}
			dialog.position = position;
			dialog.setListener(questionSubmitListener);
			dialog.show();
		} else {
			Intent data = new Intent();
			data.putExtra("question_index", position);
			data.putExtra("subquestion_index", 0);
			jumpToQuestion(data);
			if (answerCardDialog != null) answerCardDialog.dismiss();
		}
	}


	private AdapterView.OnItemClickListener gridItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			onContentItemClicked(position);
		}
	};

	/**
	 * Turns a picker choice into the same extras jumpToQuestion reads, then closes the answer
	 * card.
	 */
	SubquestionSelectDialog.OnItemSelectListener questionSubmitListener = new SubquestionSelectDialog.OnItemSelectListener() {
		@Override
		public void onItemSelected(int questionIndex, int subQuestionIndex) {
			Intent data = new Intent();
			data.putExtra("question_index", questionIndex);
			data.putExtra("subquestion_index", subQuestionIndex);
			jumpToQuestion(data);
			if (answerCardDialog != null) answerCardDialog.dismiss();
		}
	};

	/**
	 * In Analysis mode each cell gets a status code: "3" right, "4" wrong, "2" not done, and "1"
	 * for unsupported scoring or a partly answered composite question.
	 */
	private void bindAnswerCard(GridView gridView, View dialogContent) {
		if (studyMode == StudyMode.EnumStudyMode_Analysis) {
			TextView doRightTV = (TextView) dialogContent
					.findViewById(R.id.do_right_tv);
			TextView doWrongTV = (TextView) dialogContent
					.findViewById(R.id.do_wrong_tv);
			TextView notDoneTV = (TextView) dialogContent
					.findViewById(R.id.not_done_tv);
			TextView notSupportTV = (TextView) dialogContent
					.findViewById(R.id.not_support_tv);


			dialogContent.findViewById(R.id.id_tools_ll).setVisibility(View.VISIBLE);


			List<SelectCourseGridData> listData = new ArrayList<SelectCourseGridData>();
			if (paper != null && paper.getQuestionList() != null && paper.getQuestionList().size() >= 1) {

				int doRightNumber = 0, doWrongNumber = 0, notDoNumber = 0,
						notSupportNumber = 0;
				for (int i = 0; i < paper.getQuestionList().size(); i++) {

					if (paper.getQuestionList().get(i).getIsright() == 0) {
						if (paper.getQuestionList().get(i).getSubquestionList() == null || paper.getQuestionList().get(i).getSubquestionList().size() == 0) {
							listData.add(new SelectCourseGridData("" + (i + 1), "2"));
							notDoNumber++;
						} else {
							boolean isDo = false;
							// With getIsright 0, each answered sub-question adds to the
							// unsupported count and each blank one to not-done; three subs with
							// two answered add 2 and 1, and the cell gets "1".
							for (int j = 0; j < paper.getQuestionList().get(i).getSubquestionList().size(); j++) {
								if (!"".equals(paper.getQuestionList().get(i).getSubquestionList().get(j).getUseranswer())) {
									isDo = true;
									notSupportNumber++;
								} else {
									notDoNumber++;
								}
							}
							if (isDo) {
								listData.add(new SelectCourseGridData("" + (i + 1), "1"));
							} else {
								listData.add(new SelectCourseGridData("" + (i + 1), "2"));
							}
						}
					}
					else if (paper.getQuestionList().get(i).getIsright() == 1) {
						listData.add(new SelectCourseGridData("" + (i + 1), "3"));
						doRightNumber++;
					} else if (paper.getQuestionList().get(i).getIsright() == 2) {
						listData.add(new SelectCourseGridData("" + (i + 1), "4"));
						doWrongNumber++;
					} else if (paper.getQuestionList().get(i).getIsright() == 3) {
						notSupportNumber++;
						listData.add(new SelectCourseGridData("" + (i + 1), "1"));
					}
				}

				doRightTV.setText("做对(" + doRightNumber + ")");
				doWrongTV.setText("做错(" + doWrongNumber + ")");
				notDoneTV.setText("未做(" + notDoNumber + ")");
				notSupportTV.setText("不支持判分(" + notSupportNumber + ")");

				ExamChoiceAdapter gridViewAdapter = new ExamChoiceAdapter(3, this, listData);
				gridView.setAdapter(gridViewAdapter);
				if (gridItemListener != null) {
					gridView.setOnItemClickListener(gridItemListener);
				}
			} else {
				toastResource(R.string.unknown_error);
			}
		} else {
			// Other modes use AnswerCardAdapter; if it throws, the grid is left without an
			// adapter.
			dialogContent.findViewById(R.id.id_tools_ll).setVisibility(View.GONE);
			try {
				answerCardAdapter = new AnswerCardAdapter(activityContext, paper, studyMode);
				gridView.setAdapter(answerCardAdapter);
			} catch (Exception e) {
			}
			if (gridItemListener != null) {
				gridView.setOnItemClickListener(gridItemListener);
			}
		}

	}

	public void showAnswerCard(boolean isGlobalCheck) {
		// Reached from the end-of-paper swipe in Practice: checkSubmit either hands in directly or
		// raises the confirmation dialog and sets confirmPending.
		if (!isGlobalCheck && studyMode == StudyMode.EnumStudyMode_Practice) {
			confirmPending = false;
			checkSubmit();
			// 有未答题目时等待确认，交卷成功后再打开报表
			if (confirmPending) return;
			Intent intent = new Intent(this, ReportActNew.class);
			intent.putExtra("reportPaperId", paper.getPaperid());
			intent.putExtra("learnType", paper.getLearnType());
			intent.putExtra("unitid", unitId);
			intent.putExtra("typetitle", typeTitle);
			intent.putExtra("courseId", courseId);
			intent.putExtra("kpId", knowledgePointId);
			intent.putExtra("isAnalysisMode", analysisMode);
			intent.putExtra("zqId", zqId);
			intent.putExtra("zqtimer", zqtimer);
			intent.putExtra("zqlevel", zqlevel);
			intent.putExtra("zqquestionNum", zqquestionNum);
			intent.putExtra("zqtitle", zqtitle);
			intent.putExtra("zqtype", zqtype);
			startActivity(intent);
			// Finishing here lets message 3 see isFinishing and skip opening a second report.
			finish();
			return;
		}

		answerCardDialog = new Dialog(activityContext, R.style.dialog_style);

		LayoutInflater inflater = LayoutInflater.from(activityContext);

		View dialogContent = inflater.inflate(R.layout.dialog_answer_card, null);

		GridView gridView = (GridView) dialogContent.findViewById(R.id.id_grid_choose);
		bindAnswerCard(gridView, dialogContent);
		dialogContent.findViewById(R.id.id_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answerCardDialog.dismiss();
					}
				});

		TextView submitView = dialogContent
				.findViewById(R.id.id_commit);
		// Only Exam mode shows the hand-in button on the card.
		if (studyMode == StudyMode.EnumStudyMode_Analysis
				|| studyMode == StudyMode.EnumStudyMode_Practice) {
			submitView.setVisibility(View.GONE);
		} else {
			submitView.setVisibility(View.VISIBLE);
		}
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerCardDialog != null) {
					answerCardDialog.dismiss();
				}
				checkSubmit();// 交卷
			}
		});

		answerCardDialog.setContentView(dialogContent);
		answerCardDialog.setCanceledOnTouchOutside(true);
		answerCardDialog.show();
		final Window window = answerCardDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			dialogContent.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							int dialogHeight = dialogContent.getMeasuredHeight();
							int dialogWidth = dialogContent.getMeasuredWidth();
							WindowManager windowManager = (WindowManager) activityContext
									.getSystemService(Context.WINDOW_SERVICE);
							DisplayMetrics displayMetrics = new DisplayMetrics();
							windowManager.getDefaultDisplay().getMetrics(
									displayMetrics);
							// Caps the card at 70% of screen height: on a 2000 px screen anything
							// over 1400 px is cut to 1400.
							int h = (int) (displayMetrics.heightPixels * 0.7);
							if (dialogHeight < h) {
								window.setLayout(
										WindowManager.LayoutParams.MATCH_PARENT,
										dialogHeight);
							} else {
								window.setLayout(
										WindowManager.LayoutParams.MATCH_PARENT,
										h);
							}
							return true;
						}
					});
		}
		if (answerCardDialog.getWindow() != null) {
			answerCardDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#656565")));
			// Applied at once, then replaced by the capped height when the pre-draw listener runs.
			answerCardDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

}
