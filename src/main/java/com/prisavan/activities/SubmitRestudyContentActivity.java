/*
 * Fetches one course's restudy details, using the "courseId" intent extra, and shows them
 * read-only. onCreate sends the request under code 38196. onJsonSuccess maps the reply onto
 * RestudyDetailsData and hands it to fillViews on the UI thread, or shows the server message and
 * closes the screen when it is confirmed. fillViews splits the remark text into separate fields,
 * and takes the application time, state and advice straight from the bean.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RestudyDetailsData;
import com.prisavan.view.ButtonDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubmitRestudyContentActivity extends BaseActivity {
	private TextView nameText,telText,idNumberText,lastTimeText,addressText,accountText,pwdText,nextTimeText,applyTimeText,auditText,adviseText;

	private String[] remarkLines;
	private RestudyDetailsData restudyDetails;

	/**
	 * Sends the stored account's uid and sessionid with the course id. The reply is matched in
	 * onJsonSuccess by 38196, so the two codes must stay equal.
	 */
	private void loadDetails(String courseId) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sessionid",
				App.loadAccount(activityContext).getSessionid());
		params.put("courseId", courseId);
		requestApiWithCode(App.apiHost + "/myStudyCenter/restudyDetails", "【我的课程】获取课程对应重学详情", params, 38196);
	}

	@Override
	protected void onJsonSuccess(JSONObject json, int code) {
		super.onJsonSuccess(json, code);
		// Replies under any other code get only the base class handling.
		if (code == 38196) {
			if (json.optInt("errcode") == 0) {
				// The whole response object, not a nested one, is mapped onto the bean.
				restudyDetails = new Gson().fromJson(json.toString(), RestudyDetailsData.class);
				// runOnUiThread runs the task at once when already on the UI thread, and posts it
				// otherwise, so fillViews always touches views from that thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillViews(restudyDetails);
					}
				});
			} else {
				showConfirmDialog(json.optString("errmsg"), new ButtonDialog.ButtonClickCallback() {
					@Override
					public void onClick(int what, View view) {
						finish();
					}
				});
			}

		}
	}


	@Override
	public void setupStatusBar() {
		super.setupStatusBar();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.prisavan_health.R.layout.act_submit_restudy_content);
		// The layout is set before the request, because fillViews looks up its views only when the
		// reply arrives.
		loadDetails(getIntent().getStringExtra("courseId"));
	}

	// remark holds five "label：value" lines separated by <br>; line 3 holds four comma-separated entries
	private void fillViews(final RestudyDetailsData restudyDetails) {
		nameText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_name);
	    telText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_tel);
	    idNumberText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_idnumber);
		lastTimeText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_lasttime);
		 addressText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_adress);
		   accountText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_account);
		     pwdText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_pwd);
		       nextTimeText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_nexttime);
		     applyTimeText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_applytime);
		     auditText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_audit);
		      adviseText = (TextView) findViewById(com.prisavan_health.R.id.act_submit_restudy_content_advise);


		// Each remark line is split on the full-width colon, and only an exact two-part result
		// shows the part after it. For example, "L：V" shows V. "L：" gives one part, because split
		// drops trailing empty strings, so it shows the placeholder. A value holding a second
		// colon gives three parts and also shows the placeholder.
		if (!TextUtils.isEmpty(restudyDetails.getRemark())) {
			remarkLines=restudyDetails.getRemark().split("<br>");
			// With any other line count none of these remark fields are set and they keep their
			// layout text. The application time, state and advice below are still filled.
			if (remarkLines.length == 5) {
				if (remarkLines[0].split("：").length == 2) {
					nameText.setText(remarkLines[0].split("：")[1]);
				}else {
					nameText.setText("未填写");
				}
				 if (remarkLines[1].split("：").length == 2) {
					idNumberText.setText(remarkLines[1].split("：")[1]);
				}else {
					idNumberText.setText("未填写");
				}
				if (remarkLines[2].split("：").length == 2) {
					telText.setText(remarkLines[2].split("：")[1]);
				}else {
					telText.setText("未填写");
				}
				if (remarkLines[4].split("：").length == 2) {
					nextTimeText.setText(remarkLines[4].split("：")[1]);
				}else {
					nextTimeText.setText("未填写");
				}

				// Splits on the full-width comma, so an ASCII comma leaves the line in one piece
				// and fails the count check.
				String[] lastTimeLines=remarkLines[3].split("，");
				// Returning here also skips the application time, state and advice fields. The
				// dialog closes the screen once confirmed.
				if (lastTimeLines.length != 4) {
					showConfirmDialog("未知的数据格式", new ButtonDialog.ButtonClickCallback() {
						@Override
						public void onClick(int what, View view) {
							finish();
						}
					});
					return;
				}
                if (lastTimeLines[0].split("：").length == 2) {
					lastTimeText.setText(lastTimeLines[0].split("：")[1]);
				}else {
					lastTimeText.setText("未填写");
				}
                if (lastTimeLines[1].split("：").length == 2) {
					// An address value of exactly "0" is shown as the placeholder rather than as
					// "0".
					if (lastTimeLines[1].split("：")[1].equals("0")) {
						addressText.setText("未填写");
					} else {
						addressText.setText(lastTimeLines[1].split("：")[1]);
					}
				}else {
					addressText.setText("未填写");
				}
                if (lastTimeLines[2].split("：").length == 2) {
					accountText.setText(lastTimeLines[2].split("：")[1]);
				}else {
					accountText.setText("未填写");
				}
                if (lastTimeLines[3].split("：").length == 2) {
					pwdText.setText(lastTimeLines[3].split("：")[1]);
				}else {
					pwdText.setText("未填写");
				}
			}
			// Runs for any non-empty remark, whether or not it had five lines.
			applyTimeText.setText(restudyDetails.getAddtime());
			auditText.setText(restudyDetails.getCurstate());
			// Hides the whole advice row, not just its text, when advice is null or empty.
			if (TextUtils.isEmpty(restudyDetails.getAdvise())) {
				findViewById(com.prisavan_health.R.id.act_submit_restudy_content_adviselayout).setVisibility(View.GONE);
			}else {
				adviseText.setText(restudyDetails.getAdvise());
			}
		}else {
			// A null or empty remark leaves every field unset, and confirming the dialog closes
			// the screen.
			showConfirmDialog("暂无数据", new ButtonDialog.ButtonClickCallback() {
				@Override
				public void onClick(int what, View view) {
					finish();
				}
			});
		}
	}

}
