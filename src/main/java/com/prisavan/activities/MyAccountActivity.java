/*
 * Lets a signed-in user withdraw their referral balance to a WeChat account. It loads the
 * withdrawable amount and ID status, checks whether a WeChat official account is bound, and
 * submits a withdrawal with the typed real name and ID number. Results from BaseActivity's request
 * helper come back to onJsonSuccess, tagged 2057 for getCertificationInfo and 2064 for
 * withdrawals; the bind check and token exchange use their own Volley listeners. Binding runs
 * WeChat auth, polls for the auth code, trades it for a union id and opens the mini program; each
 * resume then rechecks the binding. Response callbacks fill fields such as isBound, openId,
 * nickname and withdrawalAmount, and later clicks read them.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.AccountUserMessage;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ToastHelper;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEt;
    private EditText cardEt;
    private TextView withdrawalMoneyTv;
    private TextView lookAccountTv;
    private TextView leftTv;
    private TextView bindingTv;
    /**
     * Nickname exactly as checkWechatBind receives it, still Base64-encoded; submitWithdraw sends
     * it in this form.
     */
    private String nickname;
    /**
     * Base64-decoded nickname, shown in leftTv and passed to the success screen as wxTitle.
     */
    private String decodedNickname;
    private LinearLayout fourLayout;
    private CheckBox agreeCheck;
    private ImageView commitImage;
    private String wechatOpenId;
    private String unionId;
    /**
     * Stays null until a token exchange yields a unionid; onResume rechecks the binding only once
     * it is non-null.
     */
    private String savedUnionId;
    /**
     * Filled by checkWechatBind on both the bound (0) and the unbound (40002) reply, and opened by
     * launchMiniProgram.
     */
    private String miniProgramUrl;
    private AccountUserMessage userMessage;
    // 标识用户是否有身份信息，false为没有
    private boolean hasIdCard;
    /**
     * The openid from the latest successful bind check, sent with the withdrawal.
     */
    private String openId;
    /**
     * Starts at 0.0, so tryWithdraw refuses until a 2057 reply sets a value of at least 2.
     */
    private Double withdrawalAmount = 0.00;
    // 表示是否已绑定微信公众号
    private boolean isBound = false;


    /**
     * Runs in onCreate and again in every onResume, so the shown amount is refreshed each time the
     * screen returns; the reply is handled under tag 2057 in onJsonSuccess.
     */
    private void requestCertificationInfo() {
        Map<String, String> ps = new HashMap<>();
        ps.put("sessionid", App.loadAccount(activityContext).getSessionid());
        ps.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost + "/fanli/getCertificationInfo", "【推荐有礼】获取可提现金额和实名认证信息", ps, 2057);
    }


    /**
     * Must run before any request is sent, because reply handlers and validateInputs write to
     * these views.
     */
    private void initViews() {
        nameEt = findViewById(R.id.id_et_name);
        nameEt.setHighlightColor(getResources().getColor(R.color.g4482d5));
        cardEt = findViewById(R.id.id_et_card);
        cardEt.setHighlightColor(getResources().getColor(R.color.g4482d5));
        withdrawalMoneyTv = findViewById(R.id.id_withdrawal_money);
        lookAccountTv = findViewById(R.id.id_tv_look_account);
        bindingTv = findViewById(R.id.id_binding);
        leftTv = findViewById(R.id.id_tv_left);
        fourLayout = findViewById(R.id.id_ll_four);
        agreeCheck = findViewById(R.id.id_check);

        fourLayout.setOnClickListener(this);
        bindingTv.setOnClickListener(this);
        lookAccountTv.setOnClickListener(this);
        commitImage = findViewById(R.id.id_image_commit);
        commitImage.setOnClickListener(this);

        // Both fields share one watcher, so each edit to either one re-runs validateInputs and
        // updates the commit image.
        cardEt.addTextChangedListener(textWatcher);
        nameEt.addTextChangedListener(textWatcher);

    }


    /**
     * Only afterTextChanged does anything: it re-checks all three conditions on the full current
     * text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validateInputs();
        }
    };

    /**
     * Trades the auth code (wxAuthCode) for a token through the OAuth2 endpoint, with appKey and
     * appSecret in the query string.
     */
    private void requestAccessToken() {
        String requestUrl =
                App.wxApiHost + "/sns/oauth2/access_token?appid="
                        + appKey + "&secret=" + appSecret + "&code="
                        + wxAuthCode + "&grant_type=authorization_code";

        HttpRequestUtil.getString(activityContext, logTag, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj =
                                        new JSONObject(response);
                                // 提取授权凭证
                                String token =
                                        obj.getString("access_token");
                                // 获取用户的openid
                                wechatOpenId =
                                        obj.getString("openid");
                                // getString throws JSONException when a key is missing, so a reply
                                // without unionid ends in the catch and the mini program is not
                                // opened.
                                unionId = obj.getString("unionid");
                                // Keeping the id here makes later onResume calls send it to
                                // checkWechatBind.
                                savedUnionId = unionId;
                                if (null != savedUnionId) {
                                    // 启动小程序
                                    launchMiniProgram();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 请求地址含有密钥，不写入日志
                            AppLogger.logInfo("返回字符串为空", "sns/oauth2/access_token");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

    }

    /**
     * miniProgramUrl is only set from checkWechatBind replies, so this opens whatever URL the last
     * bind check returned.
     */
    private void launchMiniProgram() {
        JumpUtils.openUrl(this, miniProgramUrl, null);
    }

    /**
     * Static handle copied from the inherited wxApi each time bindWechat runs.
     */
    public static IWXAPI wxApi2;


    /**
     * Checks run in order (bound, agreement box, amount), and the first failure shows its toast
     * and stops. Example: an amount of 1.5 fails the last check; 2.0 passes and the request is
     * sent.
     */
    private void tryWithdraw() {
        // 判断是否已经绑定微信
        if (!isBound) {
            ToastHelper.makeText(MyAccountActivity.this, "绑定微信公众号才可提现", Toast.LENGTH_LONG).show();
            return;
        }

        if (!agreeCheck.isChecked()) {
            ToastHelper.makeText(MyAccountActivity.this, "请输入正确的身份信息", Toast.LENGTH_LONG)
                    .show();
            return;
        } else if (withdrawalAmount < 2) {
            ToastHelper.makeText(MyAccountActivity.this, "暂不可提现，可提现金额不可小于最低提现金额2元", Toast.LENGTH_LONG)
                    .show();
            return;
        } else {
            // 提交请求
            submitWithdraw();
        }

    }

    /*
     *服务号微信登录
     */
    private void bindWechat() {
        // The install check comes first, so no auth request or polling starts on a device without
        // WeChat.
        wxApi2 = wxApi;

        if (!wxApi2.isWXAppInstalled()) {
            ToastHelper.makeText(activityContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
            return;
        }
        isWxAuthing = true;
        // Clearing the code first keeps the poll from acting on a code left over from an earlier
        // auth.
        wxAuthCode = "";
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxApi2.sendReq(req);
        // Removing any queued run before posting means repeated taps leave only one polling chain.
        uiHandler.removeCallbacks(pollWechatTask);
        uiHandler.post(pollWechatTask);
    }

    /**
     * Re-posts itself every 500 ms while wxAuthCode is empty. This class only ever clears the
     * code, so the poll ends only when the code is set from outside the class, and then it runs
     * the token exchange once.
     */
    private Runnable pollWechatTask = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                uiHandler.postDelayed(this, 500);
            } else {
                // 获取accessToken
                requestAccessToken();

            }
        }
    };

    /**
     * 微信提现的申请接口
     */
    private void submitWithdraw() {
        // Amount is the text of withdrawalMoneyTv, so it is sent as formatted there (e.g. "2.0").
        // openId and nickname come from the latest successful bind check.
        Map<String, String> ps = new HashMap<>();
        ps.put("sessionid", App.loadAccount(activityContext).getSessionid());
        ps.put("uid", App.loadAccount(activityContext).getUid());
        ps.put("trueName", nameEt.getText().toString());
        ps.put("idCardNo", cardEt.getText().toString());
        ps.put("market", App.channelName);
        ps.put("amount", withdrawalMoneyTv.getText().toString());
        ps.put("openId", openId);
        ps.put("nickName", nickname);
        ps.put("mch_appid", getString(R.string.gzh_app_id));
        requestApiWithCode(App.apiHost + "/fanli/withdrawals", "【推荐有礼】申请提现", ps, 2064);
    }

    /**
     * Passes only when the box is checked, the name is longer than one character and the ID is
     * exactly 18 characters. Each branch also sets the commit image to match. Example: name "Li"
     * with a 17-character ID returns false.
     */
    public boolean validateInputs() {
        if (agreeCheck.isChecked()) {
            if (nameEt.getText().toString().length() > 1) {
                if (cardEt.getText().toString().length() == 18) {
                    commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit));
                    return true;
                } else {
                    commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
                    return false;
                }
            } else {
                commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
                return false;
            }
        }

        commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The whole row toggles the checkbox. Revalidating straight after keeps the commit
            // image in step, since toggling does not fire the text watcher.
            case R.id.id_ll_four:
                if (agreeCheck.isChecked()) {
                    agreeCheck.setChecked(false);
                } else {
                    agreeCheck.setChecked(true);
                }
                validateInputs();
                break;

            case R.id.id_binding:
                // bindWechat runs only while isBound is false; once a bind check has returned
                // errcode 0, the tap just shows a toast.
                if (!isBound) {
                    bindWechat();
                } else {
                    ToastHelper.makeText(activityContext,
                            "已绑定微信公众号", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.id_tv_look_account:
                Intent intent = new Intent(MyAccountActivity.this, AccountDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.id_image_commit:

                // tryWithdraw runs only after the input checks pass, so its own bound and amount
                // checks see valid name and ID fields.
                if (validateInputs()) {
                    tryWithdraw();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // Views are bound before the requests go out, because their replies write into those
        // views.
        initViews();
        requestCertificationInfo();
        // savedUnionId is always null here, so this first check is sent without a unionid
        // parameter.
        checkWechatBind(savedUnionId);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When the global refresh flag is set, the screen finishes and clears the flag. The
        // requests below are still sent in this same call.
        if (App.isRefreshing) {
            finish();
            App.isRefreshing = false;
        }
        requestCertificationInfo();
        // Recheck only after this instance has obtained a union id, such as after returning from
        // the mini program that launchMiniProgram opened.
        if (savedUnionId != null) {
            checkWechatBind(savedUnionId);

        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Sends the session, both app ids and (when known) the union id. Errcode 0 marks the user
     * bound and stores openid, the nickname and the mini program URL; 40002 marks them unbound but
     * keeps the URL. Any other code leaves every field unchanged.
     */
    private void checkWechatBind(String unionid) {
        Map<String, String> ps = new HashMap<>();
        ps.put("sessionid", App.loadAccount(activityContext).getSessionid());
        ps.put("uid", App.loadAccount(activityContext).getUid());
        ps.put("bindAppid", appKey);
        ps.put("appid", getString(R.string.gzh_app_id));
        if (unionid != null) {
            ps.put("unionid", unionid);
        }

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/pc/recommend/checkwechatbind",
                "【推荐有礼】检查是否绑定示例公众号", ps, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0) {
                                isBound = true;
                                String headimage = obj.optString("headimage");
                                nickname = obj.optString("nickname");
                                openId = obj.optString("openid");
                                miniProgramUrl = obj.optString("wechatMiniUrl");
                                // Base64.DEFAULT decoding, e.g. "VG9t" gives "Tom"; an empty
                                // nickname decodes to an empty string.
                                decodedNickname = new String(Base64.decode(nickname.getBytes(), Base64.DEFAULT));
                                AppLogger.logInfo("AAA", "解码后" + decodedNickname);

                                // The label is set on the UI thread. It prefers the decoded name,
                                // then the raw one, and otherwise shows the bare label.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(decodedNickname)) {
                                            leftTv.setText("到账微信号（" + decodedNickname + "）");
                                        } else if (!TextUtils.isEmpty(nickname)) {
                                            leftTv.setText("到账微信号（" + nickname + "）");
                                        } else {
                                            leftTv.setText("到账微信号");
                                        }
                                    }
                                });
                            } else if (errcode == 40002) {
                                miniProgramUrl = obj.optString("wechatMiniUrl");
                                isBound = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });


    }

    /**
     * For 2064 the server's error text is shown as a toast; 4630 is handled here with nothing
     * extra on top of the super call.
     */
    @Override
    protected void sendMessage(int what, int errcode, String errmsg) {
        super.sendMessage(what, errcode, errmsg);
        switch (what) {
            case 2064:
                ToastHelper.makeText(MyAccountActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                break;

            case 4630:
                break;
            default:
                super.sendMessage(what, errcode, errmsg);
        }
    }

    /**
     * The base class handles the reply first. Then tag 2057 fills the amount and ID state, and tag
     * 2064 opens the success screen or shows errmsg.
     */
    @Override
    protected void onJsonSuccess(JSONObject obj, int tag) {
        super.onJsonSuccess(obj, tag);
        switch (tag) {
            case 2057:


                if (obj == null) {
                    return;
                } else {
                    // Gson maps the whole reply onto AccountUserMessage, which the UI task below
                    // also reads.
                    userMessage = new Gson().fromJson(obj.toString(), AccountUserMessage.class);
                    if (!userMessage.getWithdrawalsamount().isEmpty()) {
                        // Only a non-empty amount replaces the previous value, e.g. "3.5" becomes
                        // 3.5; an empty one keeps the old or initial 0.0.
                        withdrawalAmount = Double.valueOf(obj.optString("withdrawalsamount"));
                    }

                    userMessage.getIsBind().equals("0");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 处理用户是否有身份信息
                            if (!userMessage.getIdCardNo().isEmpty()) {
                                // An empty ID number from the server leaves hasIdCard false.
                                hasIdCard = true;
                            } else {
                                hasIdCard = false;
                            }

                            // 显示可提现金额
                            String withdrawalAmount_str = String.valueOf(withdrawalAmount);
                            // String.valueOf on a Double always gives a decimal, e.g. a server
                            // value of "2" shows as "2.0", and that text is what submitWithdraw
                            // later sends.
                            withdrawalMoneyTv.setText(withdrawalAmount_str + "");


                        }
                    });

                }

                break;

            case 2064:
                if (obj != null) {
                    int errcode = obj.optInt("errcode");
                    String errmsg = obj.optString("errmsg");
                    // Errcode 0 opens the success screen with state "0", the server's addTime and
                    // the amount shown on screen; any other code shows errmsg.
                    if (errcode == 0) {
                        String time = obj.optString("addTime");
                        Intent intent = new Intent(this, WithdrawalSuccessActivity.class);
                        intent.putExtra("wxTitle", decodedNickname);
                        intent.putExtra("state", "0");
                        intent.putExtra("time", time);
                        intent.putExtra("money", withdrawalMoneyTv.getText().toString());
                        startActivity(intent);
                    } else {
                        ToastHelper.makeText(MyAccountActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            default:
                break;
        }
    }
}
