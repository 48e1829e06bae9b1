/*
 * Collects and submits a course restudy application. onCreate reads the course, type, name, record
 * id and category from the intent. loadUserInfo then requests the learner's stored data under code
 * 38193, and fillUserInfo binds it to the views once it is parsed. Tapping the address opens a
 * province picker whose result fills that field. Tapping the next exam time fetches exam periods
 * under code 2, fills startTimes and opens a bottom list dialog. Submit sends either the full form
 * or a short fast request, both answered under 38192, and a success ends the screen with
 * RESULT_OK.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.UserLearnData;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.MarqueeTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitRestudyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "CategoryID" extra. onClick uses it to pick between the fast and the full
	 * submission.
	 */
	private String categoryId;
	private String courseId;
	private String  courseType;
	private String courseName,restudyId;
    private MarqueeTextView courseNameView;
    private TextView  nameText,telText,idNumberText,lastExamTimeText,
                     addressText,nextExamTimeText,bottomTipText;
    private EditText accountInput,pwdInput;
    private Button submitBtn;
    /**
     * Set only by a successful 38193 reply, which must arrive before fillUserInfo runs.
     */
    private UserLearnData userLearnData;
	/**
	 * Start times from the latest code 2 reply. The list is created once and then cleared on each
	 * later reply, and it backs the dialog's adapter.
	 */
	private ArrayList<String> startTimes;

	// 显示考期选择对话框
	private void showExamTimeDialog() {
		// When startTimes is null or empty the list gets no adapter, so the dialog opens empty
		// with only its cancel button.
		final View view = View.inflate(activityContext, com.prisavan_health.R.layout.act_submit_restudy_info_nexttime, null);
		// 创建自定义样式dialog
		final Dialog dialog = new Dialog(activityContext, com.prisavan_health.R.style.dialog_style);

		// 对话框的关闭
		view.findViewById(com.prisavan_health.R.id.act_submit_restudy_info_nexttime_btn).setOnClickListener(new View.OnClickListener() {//取消按钮
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        ListView listView=(ListView)view.findViewById(com.prisavan_health.R.id.act_submit_restudy_info_nexttime_listview);
		if (startTimes != null && startTimes.size() != 0) {
			listView.setAdapter(new TimeAdapter(SubmitRestudyInfoActivity.this,0,startTimes));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Copies the tapped row's text into the next exam time field, then closes the
					// dialog.
					nextExamTimeText.setText((String)parent.getItemAtPosition(position));
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		if(window != null){
			// The listener sizes the window from the measured content, capping its height at 70%
			// of the screen. On a 2000 px screen the cap is 1400, so 900 px of content stays at
			// 900 and 1600 px is cut to 1400. It stays registered, so it re-applies the size
			// before each draw.
			view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				@Override
				public boolean onPreDraw(){
					// 获取view的实际高度
					int height = view.getMeasuredHeight();
					int width = view.getMeasuredWidth();
					WindowManager wm = (WindowManager)activityContext.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics outMetrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(outMetrics);
					int maxHeight = (int) (outMetrics.heightPixels * 0.7); // 最大窗口高度
					if(height < maxHeight){
						window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
					}else{
						window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
					}
					return true;
				}
			});
		}
		// These run right after show(), with a wrap-content height. The pre-draw listener then
		// replaces that height when the view is about to be drawn.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#656565")));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void loadExamPeriods() {
		// While firstCourse is null the tap does nothing and no dialog opens.
		if (App.getInstance().firstCourse==null) {
			return;
		}
		showLoading(false);
		Map<String, String> params = new HashMap<>();
		params.put("uid",App.loadAccount(activityContext).getUid());
		params.put("sessionid",App.loadAccount(activityContext).getSessionid());
		params.put("courseid",courseId);
		showLoading(true);
		requestApiWithCode(App.apiHost +"/setting/getkqlist", "【我的协议】考期—获取考期列表", params,2);
	}

	/**
	 * Runs only after a successful user-info reply. The view fields stay null until then, and the
	 * click listeners are attached only here.
	 */
	private void fillUserInfo() {
		 courseNameView=(MarqueeTextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_coursename);
		 nameText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_name);
		 telText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_tel);
		 idNumberText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_idnumber);
		 lastExamTimeText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_lasttime);
		 addressText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_adress);
		 nextExamTimeText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_nexttime);
		 bottomTipText=(TextView)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_bottom);
		 accountInput=(EditText)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_account);
		 pwdInput=(EditText)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_pwd);
		 submitBtn=(Button)findViewById(com.prisavan_health.R.id.act_submit_restudy_info_btn);
		courseNameView.setText(courseName);
		nameText.setText(userLearnData.getLinkman());
		telText.setText(userLearnData.getTel());
		idNumberText.setText(userLearnData.getIdcard());
		 // The last exam time is set only when non-empty. Otherwise it keeps its layout text,
		 // which the required-field check in submitRelearn then reads.
		 if (userLearnData.getOldExamTime()!=null && !userLearnData.getOldExamTime().isEmpty()) {
			lastExamTimeText.setText(userLearnData.getOldExamTime());
		}
		bottomTipText.setText(Html.fromHtml("提示：<font color='red'>*</font>为必填项"));
		accountInput.setHintTextColor(getResources().getColor(com.prisavan_health.R.color.theme_bar_title));
		pwdInput.setHintTextColor(getResources().getColor(com.prisavan_health.R.color.theme_bar_title));
		addressText.setOnClickListener(this);
		nextExamTimeText.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	private  void submitRelearn() {
		// All eight values, shown or typed, must be non-empty. If any is empty the user sees a
		// message and no request is sent.
		if (TextUtils.isEmpty(nameText.getText().toString()) || TextUtils.isEmpty(telText.getText().toString())
				|| TextUtils.isEmpty(idNumberText.getText().toString())|| TextUtils.isEmpty(accountInput.getText().toString())
				|| TextUtils.isEmpty(pwdInput.getText().toString()) || TextUtils.isEmpty(lastExamTimeText.getText().toString())
				|| TextUtils.isEmpty(addressText.getText().toString())|| TextUtils.isEmpty(nextExamTimeText.getText().toString())) {
			showMessageDialog("必填项不能为空!");
		}else {
			Map<String, String> params = new HashMap<>();
			params.put("uid", App.loadAccount(activityContext).getUid());
			params.put("sessionid", App.loadAccount(activityContext).getSessionid());
			params.put("linkman",nameText.getText().toString());
			params.put("courseid",courseId);
			params.put("idcard",idNumberText.getText().toString());
			params.put("tel",telText.getText().toString());
			params.put("lastexamtime",lastExamTimeText.getText().toString());
			params.put("examarea",addressText.getText().toString());
			params.put("ksac",accountInput.getText().toString());
			params.put("ksacpassword",pwdInput.getText().toString());
			params.put("nextexamtime",nextExamTimeText.getText().toString());
			params.put("coursetype",courseType);
			showLoading(true);
			// Uses code 38192, shared with the fast submission, so both get the same result
			// dialog.
			requestApiWithCode(App.apiHost + "/myStudyCenter/relearn", "【我的课程】申请重学", params, 38192);
		}
	}

	private void loadUserInfo() {
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		// Without the "id" extra the screen closes before any request, so fillUserInfo never runs.
		if (restudyId== null) {
			finish();
			return;
		}else {
			params.put("id",restudyId);
		}
		requestApiWithCode(App.apiHost + "/myStudyCenter/userinforelearn", "【我的课程】重学获取用户信息", params, 38193);
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();

	}

	/**
	 * Rows reuse convertView and keep their TextView in a ViewHolder stored as the view's tag.
	 * getView inflates its own row layout, so the 0 resource id passed to the base class is not
	 * used here.
	 */
	private class TimeAdapter extends ArrayAdapter<String> {
		public TimeAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getContext()).inflate(com.prisavan_health.R.layout.act_submit_restudy_info_nexttime_listviewitem, null);
				viewHolder.textView = (TextView) view.findViewById(com.prisavan_health.R.id.act_submit_restudy_info_nexttime_listviewitem_txt);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.textView.setText(getItem(position));
			return view;
		}

		class ViewHolder {
			private TextView textView;
		}
	}
    public void submitFasterRelearn() 
    {
		// Sends only the uid, session, course id and type. None of the form fields are checked or
		// included.
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("courseid",courseId);
		params.put("coursetype",courseType);
		showLoading(false);
		requestApiFull(App.apiHost + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", params, 38192, false, false);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the address picker launch. A missing or empty "adress" extra
		// leaves the current address unchanged.
		if (requestCode == 1&&data!=null && !TextUtils.isEmpty(data.getStringExtra("adress") )) {
			addressText.setText(data.getStringExtra("adress"));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.prisavan_health.R.id.act_submit_restudy_info_adress:
			startActivityForResult(new Intent(SubmitRestudyInfoActivity.this, SelectProvinceActivity.class),1);
			break;
		case com.prisavan_health.R.id.act_submit_restudy_info_nexttime:
			loadExamPeriods();
			break;
		case com.prisavan_health.R.id.act_submit_restudy_info_btn:
			// A null category, or any value other than the three below, takes the full form path.
			if(categoryId != null)
			{
				if(categoryId.equals("1210") || categoryId.equals("1016") || categoryId.equals("1162")){   //快速重学
					submitFasterRelearn();
				}else {
					submitRelearn();
				}
				
			}else {
				submitRelearn();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			courseId = getIntent().getStringExtra("courseId");
			courseType=getIntent().getStringExtra("coursetype");
			courseName = getIntent().getStringExtra("coursename");
			restudyId = getIntent().getStringExtra("id");
			categoryId=getIntent().getStringExtra("CategoryID");
		}
		setContentView(com.prisavan_health.R.layout.act_submit_restudy_info);
		// View lookups wait for the user-info reply. loadUserInfo may finish the activity before
		// any request goes out.
		loadUserInfo();
	}

	@Override
	protected void onJsonSuccess(JSONObject json, int code) {
		super.onJsonSuccess(json, code);
		// The loading dialog is dismissed for every code, including codes handled only by the base
		// class.
		dismissLoadingDialog();
		switch (code) {
			case 38193:
				if (json.optInt("errcode") == 0) {
					// The whole response object is mapped onto UserLearnData.
					userLearnData = new Gson().fromJson(json.toString(), UserLearnData.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillUserInfo();
						}
					});
				}else {
					showConfirmDialog(json.optString("errmsg"), new ButtonDialog.ButtonClickCallback() {
						@Override
						public void onClick(int what, View view) {
							finish();
						}
					});
				}
				break;
				case 2:
					// This branch does not check errcode. A missing "list" leaves startTimes
					// empty, yet the dialog still opens.
					JSONArray jsonArray = json.optJSONArray("list");
					if (startTimes == null) {
						startTimes = new ArrayList<>();
					}else {
						startTimes.clear();
					}
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						// Entries whose starttime equals this fixed text are left out of the
						// choices.
						if (TextUtils.equals("尚未报名",jsonObject.optString("starttime"))) {
							continue;
						}
						startTimes.add(jsonObject.optString("starttime"));
					}
					// The dialog is built through uiHandler, so it is created on the thread that
					// handler belongs to.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showExamTimeDialog();
						}
					});
					break;

				case 38192:
					// Any response to 38192 is shown as-is; confirming it returns RESULT_OK and
					// closes only when errcode is 0.
					final boolean relearnOk = json.optInt("errcode") == 0;
					showConfirmDialog(json.optString("errmsg"), new ButtonDialog.ButtonClickCallback() {
						@Override
						public void onClick(int what, View view) {
							if (relearnOk) {
								setResult(RESULT_OK);
								finish();
							}
						}
					});
					break;
				default:
					break;
		}
	}
}
