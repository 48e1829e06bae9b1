/*
 * Builds the account page fragment. It shows the stored account's nickname, username, sex icon,
 * avatar and membership label, fades a title bar in as the page scrolls, and sends taps on each
 * entry to a target activity. Once the activity is created, three server requests are sent: the
 * agreement list, the order list and the unread notice count. Each response reaches
 * handleJsonResponse, which stores a count in a field and posts a handler message; onMessage then
 * draws that count on a badge and refreshes the bottom tab badge. categoryId is resolved in
 * onCreateView, saved to CipherSharedPreferences, and read back by requestUnreadNotices when it is
 * empty.
 */
package com.prisavan.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.activities.CollectedLessonsActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.InvoiceApplyActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetMoreActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyScrollView;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

/**
 * Acts as the click listener for every entry that initViews registers, so all taps go through one
 * switch in onClick.
 */
public class BkktMyFragment extends BaseFragmentNew implements View.OnClickListener {

	/**
	 * Action id passed to requestApi and matched in handleJsonResponse and sendMessage.
	 * ACTIONID_MYAGREEMENT, declared further down, has the same value 65539, so the agreement list
	 * response is handled by this id's case.
	 */
	private static final int ACTIONID_MYSIGNE = 65539;
	/**
	 * Action id of the unread notice request; sendMessage checks it to treat error 40002 on its
	 * own.
	 */
	private static final int ACTIONID_NOTREDNOTICESNUM = 1537;
	private TextView title, notSignedNumber, orderNotbuyNumTv, notNoticeNumberTv;

	private RelativeLayout infoLayout, loginOrRegistLayout;
	private ImageView sexImageView;
	private TextView nickname;
	private TextView username;
	View rootView;
	private RelativeLayout setUpLl, headPortraitRl, myAgreementRl, moreRl;

	private TextView myCourse_tv, learing_report_tv, mistitled_collection_tv,
			mycachetv;
	private RelativeLayout my_notice_iv;
	private LinearLayout walletLl, order_ll, extensionLl, couponLl;
	private RelativeLayout headmaster_tv, collection_course_rl, vipCourseRl;
	/**
	 * Handler message codes posted from handleJsonResponse and read in onMessage to choose which
	 * badge to draw.
	 */
	private static final int SHOW_NOTSIGNED_NUMBER = 1;
	private static final int SHOW_ORDERBUYNUM_NUMBER = 769;
	/**
	 * Also used as the request code when NoticeActivity is opened, so onActivityResult can match
	 * it and fetch the unread count again.
	 */
	private static final int SHOW_UNREADNOTICE_NUMBER = 1281;
	/**
	 * Request code for MyAgreementActivity; its result triggers requestAgreementList.
	 */
	private static final int WRITE_FORUM_REQUEST = 2;

	private CircleNetworkImage head_portrait;
	private String state = "2";// 【我的协议】列表请求的状态参数
	private FrameLayout extensionFl;
	private RelativeLayout serviceCenter;
	/**
	 * Shared by every onClick branch; each branch builds a new Intent before starting an activity.
	 */
	private Intent intent;

	/**
	 * The three counts below start at zero, are filled from server responses, and are summed in
	 * updateTabBadge.
	 */
	private int signedTotal; // 记录签到未读数量
	private int orderTotal; // 记录订单未读数量
	private int unreadNoticeCount; // 记录通知未读数量
	/**
	 * Stays empty until onCreateView resolves it; requestUnreadNotices falls back to the stored
	 * preference while it is empty.
	 */
	private String categoryId = "";
	/**
	 * Chooses between the member and non-member branches of the headmaster and my-course entries
	 * in onClick.
	 */
	private boolean isMember = false;// 是否为会员
	/**
	 * Created in onCreateView, so it is null before that and must not be read earlier.
	 */
	private CipherSharedPreferences settings;

	/** 初始化控件 **/
	private void initViews(View view) {
		// 更多
		moreRl = view.findViewById(R.id.id_more_rl);
		title = view.findViewById(R.id.title_tv);

		//Sticky effect
		MyScrollView myScrollViewOne = view.findViewById(R.id.id_scroll_one);
		// The bar's final text color. Its RGB parts are kept so that only the alpha changes while
		// scrolling.
		int mBgColor = getResources().getColor(R.color.theme_bar_other_title_text);
		// Splits the packed color into red, green and blue bytes. For 0xFF336699 this gives 0x33,
		// 0x66 and 0x99.
		int mRGBColor[] = {(mBgColor & 0xff0000) >> 16,
				(mBgColor & 0x00ff00) >> 8, (mBgColor & 0x0000ff)};
		// Starts with alpha 0, so the title text cannot be seen while the page sits at the top.
		title.setTextColor(Color.argb(0, mRGBColor[0], mRGBColor[1], mRGBColor[2]));
		// Runs on every scroll. It shows the title if it was gone, then sets the background and
		// text alpha from the vertical offset y.
		myScrollViewOne.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            if (title.getVisibility() == View.GONE)
                title.setVisibility(View.VISIBLE);
            if (y == 0) { //置顶，透明
                // mutate() gives this view its own drawable state, so changing the alpha does not
                // affect other views that share the same background drawable.
                title.getBackground().mutate().setAlpha(0);
                title.setTextColor(Color.argb(0, mRGBColor[0], mRGBColor[1],
                        mRGBColor[2]));
            } else if (y >= 0 && y < 160) { //范围内由透明向不透明变
                // Alpha is twice the offset, capped at 255. For example, y = 50 gives 100, y = 127
                // gives 254, and any y from 128 to 159 gives 255.
                title.getBackground().mutate().setAlpha(2 * y >= 255 ? 255 : 2 * y);
                title.setTextColor(Color.argb(2 * y >= 255 ? 255 : 2 * y, mRGBColor[0], mRGBColor[1],
                        mRGBColor[2]));
            } else if (y >= 160) { //完全不透明
                title.getBackground().mutate().setAlpha(255);
                // From 160 onward, the full original color is used, including its own alpha.
                title.setTextColor(mBgColor);

            }
        });

		// 设置中心
		setUpLl = view.findViewById(R.id.set_up_rl);
		setUpLl.setOnClickListener(this);

		// 收藏课程
		collection_course_rl = view.findViewById(R.id.collection_course_rl);
		collection_course_rl.setOnClickListener(this);

		//推广中心
		extensionFl = view.findViewById(R.id.extension_fl);
		// The promotion frame is hidden whenever isFunctionEnabled(0) returns true.
		if (WxFunctionUtil.isFunctionEnabled(0))
			extensionFl.setVisibility(View.GONE);

		//客服中心
		serviceCenter = view.findViewById(R.id.service_center_rl);
		serviceCenter.setOnClickListener(this);

		// 个人信息布局
		infoLayout = view.findViewById(R.id.info_rl);

		// 登录/注册布局
		loginOrRegistLayout = view.findViewById(R.id.login_or_regist_rl);

		// 性别
		sexImageView = view.findViewById(R.id.sex_iv);

		// 昵称
		nickname = view.findViewById(R.id.nickname_tv);

		// 用户名
		username = view.findViewById(R.id.username_tv);

		// 待签到(number)
		notSignedNumber = view.findViewById(R.id.not_signe_number);

		// 头像
		head_portrait = view.findViewById(R.id.head_portrait_cnwi);

		// 头像布局
		headPortraitRl = view.findViewById(R.id.head_portrait_rl);
		headPortraitRl.setOnClickListener(this);

		vipCourseRl = view.findViewById(R.id.VIPCourse);
		// The VIP course row is always hidden here, although a listener is still attached.
		vipCourseRl.setVisibility(View.GONE);//隐藏vip课程
		vipCourseRl.setOnClickListener(this);

		// Account details are filled only when App.isPaused is false. The logged-in layout is
		// shown only if the loaded account has a session id; otherwise the login/register layout
		// is shown. When isPaused is true, a guest nickname and the default avatar are shown
		// instead.
		if (!App.isPaused) {
			if (App.loadAccount(context).getSessionid() != null) { // 登录
				// 性别
				if ("1".equals(App.loadAccount(context).getSex())) {
					sexImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
				} else {
					sexImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
				}
				// 用户名
				username.setText(App.loadAccount(context).getUsername());
				// 昵称
				nickname.setText(App.loadAccount(context).getNickname());

				TextView idUserVip = view.findViewById(R.id.id_user_vip);
				idUserVip.setOnClickListener(this);
				// A null or empty level hides the label. Level "1", "2" or "3" picks one of three
				// member titles, and any other non-empty value shows the ordinary-user text.
				if (App.loadAccount(context) != null && App.loadAccount(context).getLevel() != null && !App.loadAccount(context).getLevel().isEmpty()){
					idUserVip.setVisibility(View.VISIBLE);
					if ("1".equals(App.loadAccount(context).getLevel())) {
						idUserVip.setText("白金会员");
					} else if ("2".equals(App.loadAccount(context).getLevel())) {
						idUserVip.setText("高级会员");
					} else if ("3".equals(App.loadAccount(context).getLevel())) {
						idUserVip.setText("黑卡会员");
					}else {
						idUserVip.setText("普通用户");
					}
				}else {
					idUserVip.setVisibility(View.GONE);
				}
				infoLayout.setVisibility(View.VISIBLE);// 个人信息布局
				loginOrRegistLayout.setVisibility(View.GONE);// 登录/注册布局(不显示)

				// 头像
				head_portrait.setImageUrl(
						App.loadAccount(context).getIcon(),
						App.imageLoader);
			} else {
				infoLayout.setVisibility(View.GONE);// 个人信息布局
				loginOrRegistLayout.setVisibility(View.VISIBLE);// 登录/注册布局
			}
		} else {
			// Guest state: the info and login layouts keep whatever visibility they had before.
			nickname.setText("游客");// 用户名

			// 默认头像
			head_portrait.setDefaultImageResId(R.mipmap.default_icon);

			TextView idUserVip = view.findViewById(R.id.id_user_vip);
			idUserVip.setVisibility(View.GONE);
		}

		// 会长服务
		headmaster_tv = view.findViewById(R.id.headmaster_tv);
		headmaster_tv.setOnClickListener(this);

		// 我的课程
		myCourse_tv = view.findViewById(R.id.my_course_tv);
		myCourse_tv.setOnClickListener(this);

		// 我的缓存
		mycachetv = view.findViewById(R.id.my_cache_tv);
		mycachetv.setOnClickListener(this);

		// 学习报告
		learing_report_tv = view.findViewById(R.id.learing_report_tv);
		learing_report_tv.setOnClickListener(this);

		//错题收藏
		mistitled_collection_tv = view.findViewById(R.id.mistitled_collection_tv);
		mistitled_collection_tv.setOnClickListener(this);

		// 我的钱包
		walletLl = view.findViewById(R.id.wallet_ll);
		walletLl.setOnClickListener(this);

		// 我的消息
		my_notice_iv = view.findViewById(R.id.my_notices_iv);
		my_notice_iv.setOnClickListener(this);

		// 我的订单
		order_ll = view.findViewById(R.id.order_ll);
		order_ll.setOnClickListener(this);

		// 我的协议
		myAgreementRl = view.findViewById(R.id.my_agreement_rl);
		myAgreementRl.setOnClickListener(this);

		//订单未支付数量
		orderNotbuyNumTv = view.findViewById(R.id.order_notbuy_num);

		//通知未读数量
		notNoticeNumberTv = view.findViewById(R.id.not_notice_number);

		// 优惠卷
		couponLl = view.findViewById(R.id.coupon_ll);

		// 推广中心
		extensionLl = view.findViewById(R.id.extension_ll);

		extensionLl.setOnClickListener(this);
		couponLl.setOnClickListener(this);
		view.findViewById(R.id.my_vip).setOnClickListener(this);
		view.findViewById(R.id.id_apply_invoice).setOnClickListener(this);

		// Hidden each time initViews runs, after its listener has been set.
		headmaster_tv.setVisibility(View.GONE);

	}

	/**
	 * Asks for the order list with a fixed categoryid and state "0". Action id 1 is matched by
	 * case 1 in handleJsonResponse, which reads the response's total.
	 */
	private void requestOrderList() { // 获取订单列表
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("uid", App.loadAccount(context).getUid());
		hashMap.put("sessionid", App.loadAccount(context).getSessionid());
		hashMap.put("market", App.channelName);
		hashMap.put("categoryid", "1414");
		hashMap.put("state", "0");
		requestApi(App.apiHost + "/order/myOrderList", "【我的订单】我的订单列表", hashMap,
				1);
	}

	@Override
	protected void handleJsonResponse(JSONObject json, int actionid)
			throws Exception {
		// The base class sees every response first; then the switch handles this fragment's action
		// ids.
		super.handleJsonResponse(json, actionid);
		switch (actionid) {
			case ACTIONID_MYSIGNE:// 获取签到数量
				// getJSONObject throws if "val" is missing, and the exception leaves this method.
				// optInt gives 0 when "total" is absent.
				signedTotal = json.getJSONObject("val").optInt("total"); // 总签到数量
				handler.sendEmptyMessage(SHOW_NOTSIGNED_NUMBER);
				break;
			case ACTIONID_NOTREDNOTICESNUM:// 获取通知未读数量
				// Stores the count, then posts a message so that onMessage updates the badge view.
				unreadNoticeCount = json.getInt("unRead");
				handler.sendEmptyMessage(SHOW_UNREADNOTICE_NUMBER);
				break;
			case 1:// 订单
				orderTotal = json.getInt("total");
				handler.sendEmptyMessage(SHOW_ORDERBUYNUM_NUMBER);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so the matching list or count is requested again whenever the
		// child activity returns.
		switch (requestCode) {
			case WRITE_FORUM_REQUEST:
				requestAgreementList();
				break;
			case 3:
				// 获取订单列表
				requestOrderList();
				break;
			case SHOW_UNREADNOTICE_NUMBER:
				requestUnreadNotices();// 获取通知未读数量
				break;
			default:
				break;
		}
	}

	/* 获取通知未读数量 */
	public void requestUnreadNotices() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("uid", App.loadAccount(context).getUid());
		hashMap.put("sessionid", App.loadAccount(context).getSessionid());
		// An empty categoryId is replaced by the value saved in onCreateView, or by "10" when
		// nothing was saved. The result is kept in the field for later calls.
		if (TextUtils.isEmpty(categoryId)) {
			categoryId = settings.getString("categoryId", "10");
		}
		hashMap.put("masterId",categoryId);
		requestApi(App.apiHost + "/notice/getUnreadNum", "【通知】通知获取未读数量",
				hashMap, ACTIONID_NOTREDNOTICESNUM);
	}

	private void requestAgreementList() {
		HashMap<String, String> hashMap = new HashMap<>();
		// Reads the account through getActivity(), unlike the other requests, which use context.
		hashMap.put("sessionid", App.loadAccount(getActivity()).getSessionid());
		hashMap.put("uid", App.loadAccount(getActivity()).getUid());
		hashMap.put("pageCurrent", String.valueOf(1));
		// Uses the category resolved in onCreateView, which already handles a null homeCourses.
		hashMap.put("categoryId", categoryId);
		hashMap.put("state", state);
		hashMap.put("market", App.channelName);
		requestApi(App.apiHost + "/setting/myAgreement",
				"【我的协议】获取我的协议列表", hashMap, ACTIONID_MYAGREEMENT, false,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run at this point, so settings and categoryId are set before
		// requestUnreadNotices reads them.
		requestAgreementList();
		// 获取订单列表
		requestOrderList();
		// 获取通知未读数量
		requestUnreadNotices();
	}

	private static final int ACTIONID_MYAGREEMENT = 65539;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			// Passes the current categoryId on to the more-settings screen.
			case R.id.id_more_rl:
				intent = new Intent(getActivity(), SetMoreActivity.class);
				intent.putExtra("categoryId",categoryId);
				startActivity(intent);
				break;

			// Most branches follow one pattern: App.isPaused true opens the login prompt,
			// App.isLoading true shows an error dialog, and otherwise the target activity starts.
			case R.id.VIPCourse:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), VIPCoursesActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;
			case R.id.collection_course_rl: //【我的收藏】
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), CollectedLessonsActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}

				break;

			// 设置中心
			case R.id.set_up_rl:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), SetUpActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}

				break;

			// 优惠卷
			case R.id.coupon_ll:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), MyCouponActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;

			//推广中心
			case R.id.extension_ll:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), PromotionCenterActivity.class);
						startActivity(intent);
					}
                        }else {
                            LoginGuard.showLogin(context);
                        }
				break;

			case R.id.id_user_vip:
			case R.id.head_portrait_rl: // 头像区域
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), ModifyMyDataActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;
			case R.id.headmaster_tv: // 会长服务

				// Members get the usual pattern, opening the VIP course activity.
				if (isMember){
					if (!App.isPaused) {
						if (App.isLoading) {
							showErrorDialog("离线模式暂不支持");
						} else {
							intent = new Intent(getActivity(), MyVIPCourseActivity.class);
							startActivity(intent);
						}
					} else {
						LoginGuard.showLogin(context);
					}
				}else {
					// The non-member path skips the isPaused check and passes the id of
					// MainActivity.defaultCourse to HeadmasterActivity.
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), HeadmasterActivity.class);
						intent.putExtra("coursid", MainActivity.defaultCourse.getId()); // 设置会长服务数据
						startActivity(intent);
					}
				}
				break;
			case R.id.my_course_tv: // 我的课程
				if (isMember){
					// Members switch to tab 5 of the main activity instead of starting an
					// activity.
					mainActivity.showTabFragment(5);
				}else {
					if (!App.isPaused) {
						if (App.isLoading) {
							showErrorDialog("离线模式暂不支持");
						} else {
							intent = new Intent(getActivity(), MyCourseActivityNew.class);
							intent.putExtra("examId", categoryId);
							startActivity(intent);
						}
					} else {
						LoginGuard.showLogin(context);
					}
				}
				break;
			case R.id.my_cache_tv: // 我的缓存
				// The cache screen checks only isPaused, not isLoading, so it opens during loading
				// as well.
				if (!App.isPaused) {
					intent = new Intent(getActivity(), MyCacheActivity.class);
					startActivity(intent);
				} else {
					LoginGuard.showLogin(context);
				}
				break;

			//学习报告
			case R.id.learing_report_tv:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(),
								LearningReportActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;


			// 错题集
			case R.id.mistitled_collection_tv:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;

			// 我的订单
			case R.id.order_ll:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), MyOrderActivity.class);
						// Request code 3 makes onActivityResult fetch the order list again on
						// return.
						startActivityForResult(intent, 3);
					}
				} else {
					LoginGuard.showLogin(context);
 				}
				break;

			//我的协议
			case R.id.my_agreement_rl:
			case R.id.my_agreement_rl_copy:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), MyAgreementActivity.class);
						// On return, WRITE_FORUM_REQUEST leads to requestAgreementList.
						startActivityForResult(intent, WRITE_FORUM_REQUEST);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;
			case R.id.service_center_rl:
					// Shows the call dialog with no isPaused or isLoading check.
					showServicePhoneDialog();
				break;
			case R.id.wallet_ll:
				//我的钱包
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), MyWalletActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;
			case R.id.my_notices_iv://我得消息
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), NoticeActivity.class);
						startActivityForResult(intent, SHOW_UNREADNOTICE_NUMBER);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;
			case R.id.my_vip:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), MyVIPCourseActivity.class);
						startActivity(intent);
					}
				}else{
					LoginGuard.showLogin(context);
				}
				break;

			case R.id.id_apply_invoice:
			case R.id.id_apply_invoice_copy:
				if (!App.isPaused) {
					if (App.isLoading) {
						showErrorDialog("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), InvoiceApplyActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLogin(context);
				}
				break;
			default:
				break;
		}
	}

	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters come only from the fragment
		// container later.
		rootView = inflater.inflate(
				R.layout.bkkt_my_fragment_layout,
				null, false);
		// initViews runs before mainActivity and categoryId are set, so it must not depend on
		// either.
		initViews(rootView);

		mainActivity = (MainActivity) getActivity();

		// homeCourses takes priority. MainActivity.homeSelectCourse is used only when homeCourses
		// is null and the activity is present. If neither applies, categoryId stays empty.
		if (App.getInstance().homeCourses != null) {
			categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
		} else if (mainActivity != null && MainActivity.homeSelectCourse != null) {
			categoryId = String.valueOf(MainActivity.homeSelectCourse.getCategoryId());
		}
		settings = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);   //初始化shared存储
		// Only a non-empty id is saved, so an earlier saved value is never overwritten with an
		// empty one.
		if (!TextUtils.isEmpty(categoryId)) {
			CipherSharedPreferences.CipherEditor editor = settings.edit();
			editor.putString("categoryId", categoryId);
			editor.apply();
		}
		// The ad list is loaded only when logging is enabled and a first course exists.
		if (App.isLogEnabled && App.getInstance().firstCourse != null) {
			MainActivity.loadAdList("modalBanner", categoryId, App.getInstance().firstCourse.getId(), "1", "10", context);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reruns initViews on the view from onCreateView. This refreshes the account info after
		// returning from other screens and registers the listeners again.
		initViews(rootView);
	}

	public void dialPhone(String tel) {
		// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		startActivity(phoneIntent);
	}
	@Override
	protected void sendMessage(int actionId, int errorcode, String errormsg) {
		switch (actionId) {
			// Errors for 65539 are only logged, with no message shown to the user.
			case ACTIONID_MYSIGNE:
				AppLogger.logError(tag, "----ACTIONID_MYSIGNE ----errcode: " + errorcode + " errmsg:" + errormsg);
				break;
			case ACTIONID_NOTREDNOTICESNUM:
				// For the notice count, only error code 40002 shows a toast and logs; other codes
				// are dropped silently.
				if (errorcode == 40002) {
					showToast(R.string.unknown_error);
					AppLogger.logError(tag, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errorcode + " errmsg:" + errormsg);
				}
				break;
			default:
				// Every other action id uses the base class error handling.
				super.sendMessage(actionId, errorcode, errormsg);
				break;
		}

	}

	@Override
	protected void onMessage(Message message) {
		// Runs before the switch, so every message also refreshes the bottom tab badge.
		updateTabBadge(); // 更新底部Tab角标
		switch (message.what) {
			case SHOW_NOTSIGNED_NUMBER:
				setBadgeCount(notSignedNumber, signedTotal);
				break;
			case SHOW_ORDERBUYNUM_NUMBER:
				setBadgeCount(orderNotbuyNumTv, orderTotal);
				break;
			case SHOW_UNREADNOTICE_NUMBER:
				setBadgeCount(notNoticeNumberTv, unreadNoticeCount);
				break;
		}
	}

	/**
	 * 更新底部Tab的角标
	 */
	public void updateTabBadge() {
		if (mainActivity != null && MainActivity.mainBarAdapter != null) {
			int totalNumber = 0; // 总数
			// Any non-zero sum turns the badge on. For example, counts of 0, 2 and 0 give 2, so it
			// is shown; all zeros hide it.
			totalNumber = signedTotal + unreadNoticeCount + orderTotal;
			MainActivity.mainBarAdapter.setShowType6Badge(totalNumber > 0);
		}
	}

	public void setBadgeCount(TextView textView, int count) {
		// A count is drawn only while the fragment is attached; otherwise the badge is hidden.
		if (count > 0 && isAdded()) {
			textView.setVisibility(View.VISIBLE);
			// Counts above 99 are capped in the text with a different background. For example, 150
			// shows "99+" and 5 shows "5".
			if (count > 99) {
				textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
				textView.setText("99+");
			} else {
				textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
				textView.setText(String.valueOf(count));
			}
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private void showServicePhoneDialog() {
		// The dialog can be closed by tapping outside it or with the back key.
		final Dialog mDialog = new Dialog(context, R.style.dialog_style);
		//点击Dialog外部消失
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);


		View dialView = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);

		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// This call comes before setContentView, which Android requires for window features.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent decor with zero padding lets the inflated layout draw edge to edge at the
		// bottom.
		dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		//设置填充
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置高度
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		lp = dialogWindow.getAttributes();
		// The window is sized to the full display height and width.
		lp.height = display.getHeight();
		lp.width = display.getWidth();
		dialogWindow.setAttributes(lp);

		dialView.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the dialer with the fixed service number, then closes the dialog.
				dialPhone("4001234567");
				mDialog.dismiss();
			}
		});

		dialView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(dialView);
		mDialog.show();
	}

}
