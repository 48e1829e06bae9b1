/*
 * Gates the app behind a user-agreement dialog and then offers one-key login, visitor (uuid) login
 * or a fallback to SMS login. onCreate reads intent flags and encrypted preferences and calls
 * showAgreementDialog; once the agreement is accepted, initView builds the one-key helper and
 * fetchClientInfo loads server settings into App before handleNextStep picks the login to run.
 * Refusing leads through two exit dialogs that either return to the agreement or quit. Results
 * come back through onHandlerMessage: message 2 starts one-key login and 1824 stores the chosen
 * course and opens the next screen. App's static fields and the static serverMode are shared,
 * process-wide state.
 */
package com.prisavan.loginandregister;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CipherSharedPreferences.CipherEditor;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.TextDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;
import studyrecord.StudyRecordManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLoginModeActivity extends BaseActivity implements View.OnClickListener {

	// 0 测试库 1 正式库 2 预发库

	private static int serverMode = 0;
	private CipherSharedPreferences preferences;
	private TextView head_tv;
	private TextView try_btn;
	/**
	 * Created once in onCreate and reused by applyServerConfig, so onCreate must run before any
	 * server switch.
	 */
	private CipherEditor editor;
	private OneKeyLoginHelper oneKeyLoginHelper;
	private Account account = new Account();
	/**
	 * True until the agreement is accepted; showAgreementDialog re-reads it from preferences on
	 * every call rather than trusting this copy.
	 */
	private boolean isFirstOpen = true;
	private TextView netTV,netTvAli;
	// 是否已同意用户协议
	private boolean hasLogin = false;
	// 是否在线
	private boolean isOnline = false;
	// 是否是 登出跳转过来的
	private boolean isFromLogout = false;
	// 试用用户
	private boolean isTryUser = false;

	// 是否已点击一键登录
	private boolean mIsOneKeyLoginClicked = false;

	/**
	 * Runs on each path that accepts or skips the agreement, and may run more than once; every
	 * call re-attaches the listeners, replaces oneKeyLoginHelper and, when isOnline is set, shows
	 * the signed-in-elsewhere dialog again.
	 */
	private void initView() {
		if (isOnline) {
			TextDialog dialog = TextDialog.create(activityContext);
			dialog.setTitleAndMessage("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER);
			dialog.setConfirmButton("我知道了", (which, v) -> {
				dismissLoadingDialog();
			});
			dialog.show();
		}

		netTV = (TextView) findViewById(R.id.changeNet);
		netTvAli = (TextView) findViewById(R.id.changeNet_ali);
		netTV.setVisibility(View.GONE);
		netTvAli.setVisibility(View.GONE);
		netTV.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// Cycles the mode 0 → 1 → 2 → 0; from 2 it wraps to 0, then the new mode is
				// applied and saved.
				if (ChooseLoginModeActivity.serverMode < 2) {
					ChooseLoginModeActivity.serverMode++;
				} else {
					ChooseLoginModeActivity.serverMode = 0;
				}
				applyServerConfig();
			}
		});
		netTvAli.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// Passing the current flag toggles it: with the gateway on, true is passed and
				// setApiGatewayEnabled turns it off.
				setApiGatewayEnabled(App.useApiGateway);
			}
		});
		ImageView welcomeImage = (ImageView) findViewById(R.id.main_IV);
		TextView head_tv = (TextView) findViewById(R.id.small_head_TV);
		TextView btn_login = (TextView) findViewById(R.id.login_btn);
		try_btn = (TextView) findViewById(R.id.have_try);
		// Before the agreement, the dialog is opened with step 2 (LOGIN_VISITOR), so accepting
		// ends in loginUuidLogin through fetchClientInfo and handleNextStep.
		try_btn.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				if (hasLogin) {
					loginUuidLogin();
				} else {
					showAgreementDialog(2);
				}
			}
		});

		// Error handling by code: 700000 closes this screen only for trial users, 600008 asks the
		// user to enable mobile data, and any other code falls back to SMS login only once the
		// agreement is accepted.
		oneKeyLoginHelper = new OneKeyLoginHelper(this) {
			@Override
			public void onLoginError(String errorCode, String errorMsg) {
				// ret=600008 用户未手动开启移动网络
				switch (errorCode) {
					case "700000":
						if (isTryUser) {
							ChooseLoginModeActivity.this.finish();
						}
						break;
					case "600008":
						ToastUtils.makeText(activityContext, "建议您开启移动网络后重试！", Toast.LENGTH_SHORT).show();
						break;
					default:
						if (hasLogin) {
							showLoginFallback();
						}
						break;
				}
			}

			@Override
			public void onPreLoginSucceeded(String token) {
				// 是否是 登出过来的
				if (isFromLogout) {
					uiHandler.sendEmptyMessage(2);
				}
			}

			// During a trial login this screen is also closed, so returning from SMS login does
			// not land back here.
			@Override
			public void showLoginFallback() {
				Intent intentSS = new Intent(activityContext,
						ShortMessageLoginActivity.class);
				ChooseLoginModeActivity.this.startActivity(intentSS);
				if (App.isTryLogin) {
					App.finishActivity(ChooseLoginModeActivity.class);
				}
			}
		};
	}

	/**
	 * Writes the base URLs and server flags for the chosen mode into App, labels the toggle and
	 * persists the mode under "urlkey" so it can be restored; the default branch covers mode 2 and
	 * any other value.
	 */
	private void applyServerConfig() {
		switch (serverMode) {
			case 0:
				App.isPreRelease = false;
				App.isTestServer = true;
				App.manageApiBaseUrl = "http://test.manageapi.exam-service.example:8084";
				App.apiBaseUrl = "http://test.api.exam-api.example:8091";
				netTV.setText("测试库");
				break;
			case 1:
				App.isPreRelease = false;
				App.isTestServer = false;
				App.manageApiBaseUrl = "http://pe.manageapi.exam-service.example:8084";
				App.apiBaseUrl = "https://api.exam-api.example";
				netTV.setText("正式库");
				break;
			default:
				App.isPreRelease = true;
				App.isTestServer = false;
				App.manageApiBaseUrl = "http://pe.manageapi.exam-service.example:8084";
				App.apiBaseUrl = "http://yufa.api.exam-api.example:8091";
				netTV.setText("预发库");
				break;
		}
		editor.putInt("urlkey", ChooseLoginModeActivity.serverMode);
		editor.apply();
	}

	/**
	 * Step codes passed through showAgreementDialog and fetchClientInfo to handleNextStep;
	 * LOGIN_CACHED starts no login.
	 */
	private static final int LOGIN_CACHED = 0x00;
	private static final int LOGIN_ONEKEY = 0x01;
	private static final int LOGIN_VISITOR = 0x02;

	private void clearCachedLogin() {
		// A pending push jump is marked as made first and then made through JumpUtil with the
		// jump the manager still returns.
		if (StudyRecordManager.getInstance().hasPendingJump(activityContext)) {
			StudyRecordManager.getInstance().clearPendingJump(activityContext);
			JumpUtil.getInstance().jump(activityContext,
					StudyRecordManager.getInstance().getPendingJump(activityContext));
		}
	}

	/**
	 * 显示退出用户使用的第一个弹窗
	 */
	private void showExitConfirmDialog() {
		// Not cancelable, so the user must pick one of three buttons: refuse again (second
		// dialog), reopen the agreement, or try as a visitor. The visitor path runs the same setup
		// as accepting but does not write the "isFirstOpen" flag here.
		Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_exit_one, null);
		// Has to come before setContentView below, since a window feature can't be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		if (null != window) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Full screen width, height fitted to the inflated layout.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		view.findViewById(R.id.tv_disagree).setOnClickListener(v -> {
			dialog.dismiss();
			showSecondExitDialog();
		});
		view.findViewById(R.id.tv_agree).setOnClickListener(v -> {
			dialog.dismiss();
			showAgreementDialog(LOGIN_CACHED);
		});

		view.findViewById(R.id.tv_agree_try).setOnClickListener(v -> {
			dialog.dismiss();
			initView();
			clearCachedLogin();
			fetchClientInfo(LOGIN_VISITOR);
			App.getInstance().initAfterAgreement();
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 显示退出用户的第二个弹窗
	 */
	private void showSecondExitDialog() {
		// Last chance before quitting: refusing exits the app, agreeing reopens the agreement
		// dialog.
		Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_exit_two, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		if (null != window) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		TextView tvContent = view.findViewById(R.id.tv_content);
		tvContent.setText("亲，要不要再想想？");
		view.findViewById(R.id.tv_disagree).setOnClickListener(v -> {
			dialog.dismiss();
			App.exitApp();
		});
		view.findViewById(R.id.tv_agree).setOnClickListener(v -> {
			dialog.dismiss();
			showAgreementDialog(LOGIN_CACHED);
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * uuid 登陆
	 */
	private void loginUuidLogin() {
		// Label that identifies this request in the request log.
		StringBuilder key = new StringBuilder();
		key.append("【登录_注册】");
		key.append("uuid登录");
		Map<String, String> userMap = new HashMap<>(16);
		userMap.put("ip", NetworkUtils.getIpAddress());
		userMap.put("market", App.market);
		userMap.putAll(CommonParamsUtil.getCommonParams(this));
		// Sends ip, market and the common parameters. On errcode 0 the response becomes the
		// Account, is marked as a trial login and saved to preferences, then subject selection
		// opens with this activity's uiHandler. Another errcode shows the server's errmsg,
		// malformed JSON is only logged, and a network error shows a toast; both callbacks close
		// the loading dialog first.
		HttpRequestUtil.sendRequest(activityContext, logTag, App.apiBaseUrl + "/userInfo/uuidlogin", key.toString(), userMap, response -> {
			dismissLoadingDialog();
			try {
				JSONObject object = new JSONObject(response);
				if (object.getInt("errcode") == 0) {
					account = new Gson().fromJson(object.toString(), Account.class);
					App.isTryLogin = true;
					App.setAccount(activityContext, account);
					CipherEditor editor = preferences.edit();
					editor.putBoolean("login_state", true); // 登陆状态
					editor.putString("app_account", object.toString()); // 对象
					editor.putString("sessionid", account.getSessionid());
					editor.putString("uid", account.getUid());
					editor.putBoolean("isTryLogin", App.isTryLogin);
					editor.apply();
					ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
				} else {
					String errmsg = object.optString("errmsg");
					ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, error -> {
			dismissLoadingDialog();
			toast(R.string.network_error);
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 试用用户启动此页面，不能关闭进程
		boolean isTryUser = getIntent().getBooleanExtra("isTryUser", false);
		if (!isTryUser) {
			// Any user who is not on a trial ends the process on back, because this screen is the
			// start of the flow.
			App.exitApp();
			ProcessKiller.killProcess();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With the agreement accepted but no helper yet, the post-agreement setup runs and one-key
		// login starts from handleNextStep after fetchClientInfo; with a helper, the click is
		// recorded so message 2 can start login again. Without the agreement, the dialog opens
		// with LOGIN_ONEKEY as its next step.
		if (id == R.id.btn_layout) {
			if (this.hasLogin) {
				if (this.oneKeyLoginHelper == null) {
					initView();
					clearCachedLogin();
					fetchClientInfo(LOGIN_ONEKEY);
					JumpUtils.init(activityContext);
					App.getInstance().initAfterAgreement();
				} else {
					mIsOneKeyLoginClicked = true;
					this.oneKeyLoginHelper.startOneKeyLogin();
				}
			} else {
				showAgreementDialog(LOGIN_ONEKEY);
			}
		} else if (id == R.id.signout_tv) {
			App.exitApp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chooseloginmode);
		// 是否是 登出 跳转过来的
		isFromLogout = getIntent().getBooleanExtra("isFromLogout", false);
		isTryUser = getIntent().getBooleanExtra("isTryUser", false);
		isOnline = getIntent().getBooleanExtra("isOnline", false);
		// Preferences must be open before showAgreementDialog below, which reads "isFirstOpen"
		// from them.
		preferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
		editor = preferences.edit();
		isFirstOpen = preferences.getBoolean("isFirstOpen", true);
		findViewById(R.id.btn_layout).setOnClickListener(this);
		findViewById(R.id.signout_tv).setOnClickListener(this);
		head_tv = (TextView) findViewById(R.id.head_tv);
		head_tv.setText(getString(com.xiaomi.R.string.app_name));
		// Always passes LOGIN_CACHED, so a first launch that is accepted fetches client info and
		// starts no login; later launches only build the views.
		showAgreementDialog( LOGIN_CACHED);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any loading dialog left over from a screen that was opened before this one
		// resumed.
		dismissLoadingDialog();
		// 放开预取号的 单点操作标志
		OneKeyLoginHelper.loginBusy = false;
		// Refreshed from the intent so that a flag set while paused is seen here.
		isOnline = getIntent().getBooleanExtra("isOnline", false);
	}

	/**
	 * Values other than the three step codes are ignored. LOGIN_ONEKEY relies on
	 * oneKeyLoginHelper, which initView creates before each fetchClientInfo call in this class.
	 */
	private void handleNextStep(int nextStep) {
		switch (nextStep) {
			case LOGIN_ONEKEY:
				oneKeyLoginHelper.startOneKeyLogin();
				break;
			case LOGIN_CACHED:
				break;
			case LOGIN_VISITOR:
				loginUuidLogin();
				break;
		}
	}

	/**
	 * 显示用户协议弹窗
	 *
	 * @param nextStep 下一步
	 */
	private void showAgreementDialog(int nextStep) {
		// When the agreement was accepted earlier, the dialog is skipped along with
		// fetchClientInfo, so nextStep is not acted on in that case.
		isFirstOpen = preferences.getBoolean("isFirstOpen", true);
		if (!isFirstOpen) {
			hasLogin = true;
			initView();
			clearCachedLogin();
			return;
		}
		Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(activityContext).inflate(R.layout.act_agreement_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		if (null != window) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		TextView tv_content = view.findViewById(R.id.content_tv);
		view.findViewById(R.id.notuse_tv).setOnClickListener(v -> {
			hasLogin = false;
			dialog.dismiss();
			showExitConfirmDialog();
		});
		// Order matters: the flag is saved first, and initView creates the helper before
		// fetchClientInfo, whose callback may call startOneKeyLogin on it.
		view.findViewById(R.id.okuse_tv).setOnClickListener(v -> {
			CipherEditor editor = preferences.edit();
			editor.putBoolean("isFirstOpen", false);
			editor.apply();
			hasLogin = true;
			dialog.dismiss();
			initView();
			clearCachedLogin();
			fetchClientInfo(nextStep);
			JumpUtils.init(activityContext);
			App.getInstance().initAfterAgreement();
		});
		try {
			String appName = getResources().getString(com.xiaomi.R.string.app_name);
			String hintText = "感谢您使用" + appName + "APP!\n我们非常重视您的个人信息和隐私"
					+ "保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必"
					+ "认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意”的"
					+ "行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的"
					+ "任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
			// Each title, brackets included, is 6 characters long, hence the +6 span ends. If a
			// title were missing, indexOf gives -1, setSpan throws, and the catch leaves the
			// dialog without this text.
			int useIndex = hintText.indexOf("《用户协议》");
			int secrectIndex = hintText.indexOf("《隐私政策》");
			SpannableString spannableHint = new SpannableString(hintText);
			spannableHint.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					// 用户协议
					ShortMessageLoginActivity.openUserAgreement(activityContext);
				}
			}, useIndex, useIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableHint.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					// 隐私政策
					ShortMessageLoginActivity.openPrivacyPolicy(activityContext);
				}
			}, secrectIndex, secrectIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Paints the link ranges in the theme color and turns the underline off, so the links
			// stand out by color only.
			spannableHint.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					ds.setColor(ContextCompat.getColor(activityContext,
							R.color.theme_home_bar_text));
					ds.setUnderlineText(false);
				}
			}, useIndex, useIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableHint.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					ds.setColor(ContextCompat.getColor(activityContext,
							R.color.theme_home_bar_text));
					ds.setUnderlineText(false);
				}
			}, secrectIndex, secrectIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_content.setText(spannableHint);
			// Needed for taps on the ClickableSpans to reach their onClick.
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 获取客户端ip、日志上传及网关配置
	 */
	private void fetchClientInfo(int nextStep) {
		// Copies the fields that are present into App. A missing "isuploadlog" or "useapigateway"
		// resets that flag to false, while a missing ip, interval or upload URL keeps its old
		// value. handleNextStep runs after success, after a parse failure and after a network
		// error, so login goes on whatever the result.
		Map<String, String> map = new HashMap<>();
		map.put("market", App.market);

		showLoading(false);
		HttpRequestUtil.sendRequest(activityContext, logTag, App.apiBaseUrl + "/userInfo/getClientInfo", "获取请求ip信息",
				map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoadingDialog();
						try {
							JSONObject object = new JSONObject(response);
							if (object.has("clientip")) {
								App.clientIp = object.optString("clientip");
							}

							if (object.has("isuploadlog")) {
								App.uploadLogEnabled = object.optBoolean("isuploadlog");
							} else {
								App.uploadLogEnabled = false;
							}

							if (object.has("uploadlog_timespan_second")) {
								App.getInstance().logIntervalSeconds = object.optInt("uploadlog_timespan_second");
							}
							if (object.has("useapigateway")) {
								App.useApiGateway = object.optBoolean("useapigateway");
							} else {
								App.useApiGateway = false;
							}
							if (object.has("uploadlogurl")) {
								App.uploadLogUrl = object.optString("uploadlogurl");
							}
							//不管获取IP是否成功都进入跳转流程
							handleNextStep(nextStep);
						} catch (JSONException e) {
							//不管获取IP是否成功都进入跳转流程
							handleNextStep(nextStep);
							e.printStackTrace();
						}
					}
				}, error -> {
					//不管获取IP是否成功都进入跳转流程
					handleNextStep(nextStep);
					dismissLoadingDialog();
					// On a network error both log upload and the gateway are switched off.
					App.uploadLogEnabled = false;
					App.useApiGateway = false;
				});
	}

	/**
	 * The parameter reads inverted: true turns the gateway off and sets the label to closed, false
	 * turns it on.
	 */
	private void setApiGatewayEnabled(boolean closed){
		if(closed) {
			App.useApiGateway = false;
			netTvAli.setText("已关闭");
		} else {
			App.useApiGateway = true;
			netTvAli.setText("已开启");
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		// Message codes: 1824 carries the chosen course, 1 hides the trial button, 2 comes from a
		// successful pre-login; any other code goes to the base class.
		switch (msg.what) {
			case 1824:
				// 获取课程信息
				HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
				// A null course is ignored; otherwise it is saved as JSON under "App_category" and
				// passed on, to ChooseUserMessageActivity when "userSaleInfo" is true and to
				// MainActivity when it isn't.
				if (homeSelectCourse == null)
					break;
				CipherSharedPreferences cipherPreferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
				CipherEditor editor = cipherPreferences.edit();
				editor.putString("App_category", new Gson().toJson(homeSelectCourse));
				editor.apply();
				boolean isOnlyShowOne = cipherPreferences.getBoolean("userSaleInfo", false);
				if (isOnlyShowOne) {
					Intent intent = new Intent(activityContext, ChooseUserMessageActivity.class);
					intent.putExtra("act", "main");
					intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
					activityContext.startActivity(intent);
				} else {
					Intent intent = new Intent(activityContext, MainActivity.class);
					intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
					activityContext.startActivity(intent);
				}
				break;
			case 1:
				if (!App.tryLoginEnabled) {
					try_btn.setVisibility(View.GONE);
				}
				break;
			case 2:
				// No null check is needed here, because mIsOneKeyLoginClicked is only set in
				// onClick once the helper exists. Without the agreement, the dialog opens with
				// step 1 (LOGIN_ONEKEY).
				if(mIsOneKeyLoginClicked) {
					oneKeyLoginHelper.startOneKeyLogin();
				}else if (hasLogin) {
					if (this.oneKeyLoginHelper != null) {
						this.oneKeyLoginHelper.startOneKeyLogin();
					}
				} else {
					showAgreementDialog(1);
				}
				break;
			default:
				super.onHandlerMessage(msg);
				break;
		}
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
		// When dark status-bar icons can't be set, the bar gets a black tint with alpha 0x55 (85
		// of 255, about one third) so light icons stay readable.
		if (!LoginUtils.setLightStatusBar(ChooseLoginModeActivity.this, true)) {
			LoginUtils.setStatusBarColor(ChooseLoginModeActivity.this, 0x55000000);
		}
	}
}
