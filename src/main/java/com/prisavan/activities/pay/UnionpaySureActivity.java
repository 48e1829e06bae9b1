/*
 * Installment payment by saved card: it reads the order, amount, card list and chosen installment
 * plan from the launching intent, preselects a card, asks for an SMS code and submits the payment
 * with that code. A successful submit only means the request was accepted, so pollTask then checks
 * the order state, first after one second and then every three seconds, until the order is paid,
 * the server reports an error, or about ten polls have run. A paid order then branches: a recharge
 * refreshes the balance and closes, a purchase with a non-negative course ID fetches and opens an
 * agreement to sign, and any other purchase offers a way back to MainActivity. Opening a new card
 * goes through an H5 screen, and returning from it reloads the card list.
 */
package com.prisavan.activities.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.UnionPay;
import com.prisavan.bean.UserCard;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionpaySureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the listUserCard extra and later emptied and refilled in place by
     * loadInstallmentCards; each new BankCardPopup is built over this same list.
     */
    private ArrayList<UserCard> cardList; //银行卡列表
    /**
     * Installment plan parsed with Gson from the installmentunionpay extra; it supplies the bank
     * name used for preselection and the installment count and fee sent with the payment.
     */
    private UnionPay unionPay;
    /**
     * Card used for the SMS code and the payment; it stays null until initViews or the popup picks
     * one, and both the code button and the confirm button stop early while it is null.
     */
    private UserCard selectedCard;
    private TextView bankListView;//银行列表
    private TextView moneyView;//支付金额
    private EditText codeEdit;
    private Button getCodeButton;//获取验证码按钮

    /**
     * Incremented on every poll; once a poll response arrives with this above 9, polling stops.
     */
    private int pollCount;//查询轮询次数
    /**
     * Set on the first paid response so that a later response from an overlapping poll cannot run
     * handleViewIntent a second time.
     */
    private boolean orderPaid;//已处理支付成功
    private String orderId; //订单ID
    private String courseId; //课程ID
    private String orderGuid; //课程订单ID
    private String amount; //支付价格
    /**
     * Chooses between the balance-refresh branch and the purchase branch of handleViewIntent.
     */
    private boolean isRecharge;//是否是充值
    /**
     * When true, other activities are left open and a recharge returns RESULT_OK to the caller.
     */
    private boolean isSingleBuy; //是否单独购买

    /**
     * Seconds shown on the code button; set to 61 so the first tick, which runs at once, shows 60.
     */
    private int countdownSeconds;//获取验证码倒计时
    /**
     * Runs on uiHandler rather than on a Timer: each tick posts itself again one second later
     * before decrementing, and updateCountdownButton removes that pending repost when the count
     * reaches 0.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // Posting again first means the removeCallbacks at zero cancels exactly the tick
            // scheduled here, which ends the loop.
            uiHandler.postDelayed(this, 1000);
            countdownSeconds--;
            updateCountdownButton();
        }
    };

    /**
     * 轮询查询订单状态
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The next poll is scheduled before this request answers, so every response that ends
            // polling must also remove the pending run with removeCallbacks.
            pollCount++;
            pollOrderState();
            uiHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Stores the current time under key mycourse in the per-user CipherSharedPreferences file
     * named "user_" plus the uid, marking when the user's course list last changed.
     */
    private void saveMyCoursePref() {
        CipherSharedPreferences settingPrefs = new CipherSharedPreferences(
                activityContext, "user_" + App.loadAccount(activityContext).getUid(), 0);
        CipherSharedPreferences.CipherEditor editor = settingPrefs.edit();
        editor.putLong("mycourse", System.currentTimeMillis());  //记录我的课程的更新时间
        editor.commit();
    }

    /**
     * Passes the child's result code on to this activity's caller. Request 1 is the
     * agreement-signing screen, whose return ends this screen; request 2 is the card-opening H5
     * screen, after which the installment cards are fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        if (requestCode == 1) {
            finish();
        }
        if (requestCode == 2) {
            loadInstallmentCards();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkw_login_back: //返回
                finish();
                break;
            case R.id.unionpay_usre_bank_list: //选择银行卡
                // A new popup is built from the current card list on each click and shown below
                // the bank label; picking a row updates selectedCard and the label.
                bankPopup = new BankCardPopup(activityContext, cardList);
                if (bankPopup.isShowing()) {
                    bankPopup.dismiss();
                } else {
                    bankPopup.showAsDropDown(bankListView);
                }
                break;
            case R.id.emaili_yzm_get: //获取验证码
                if (selectedCard == null) {
                    ToastUtils.makeText(activityContext, "请选择银行卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown starts as soon as the code request is sent, whatever the outcome
                // of that request.
                startCountdown();
                break;
            case R.id.surebtn://确定
                // Checks that a card is selected and the code is not empty before submitting.
                if (selectedCard == null) {
                    ToastUtils.makeText(activityContext, "请选择银行卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    ToastUtils.makeText(activityContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitPayment();
                break;
            case R.id.addbankbtn://开通新银行
                openBankCard();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay_sure);
        // Extras must be read before initViews, which uses the amount, the card list and the
        // installment plan.
        readIntentExtras(getIntent());
        initViews();
    }

    /**
     * Requests signing parameters for this order. On errcode 0 it adds orderguid and the given
     * supplement ID to the returned JSON and passes the whole object as a string to
     * SignAgreementAct under request code 1, so onActivityResult finishes this screen when that
     * one returns; other errcodes show errmsg. Unless isSingleBuy,
     * App.finishOtherActivities(MainActivity.class) runs first.
     */
    private void requestAgreement(String supplementId) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderguid", orderGuid);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "Api/getxieyiparameter.ashx", "Api/getxieyiparameter.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    if (errcode == 0) {
                        if (!isSingleBuy) //单独购买时不销毁其他界面
                            App.finishOtherActivities(MainActivity.class);

                        //跳转到签署协议界面
                        Intent intent = new Intent(activityContext, SignAgreementAct.class);
                        try {
                            jsonObject.put("orderguid", orderGuid);
                            jsonObject.put("supplementid", supplementId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("isSingleBuy", isSingleBuy);
                        intent.putExtra("jsonObject", jsonObject.toString());
                        startActivityForResult(intent, 1);
                    } else {
                        showMessageDialog(errmsg);
                    }
                    dismissLoadingDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Success handling once polling sees orderstate 1. Result code 2 is set first, and
     * refreshBalance may replace it with RESULT_OK for a single purchase. For a purchase, courseId
     * must parse as an integer: "12" goes to fetchAgreement, while "-1" shows a dialog leading
     * back to MainActivity; a parse failure is thrown back into pollOrderState's catch, which
     * prints it.
     */
    private void handleViewIntent() {
        setResult(2);
        if (isRecharge) {
            //充值成功,刷新余额,返回
            showMessageDialog("充值成功");
            refreshBalance(); //刷新余额
        } else {
            //交易成功
            if (Integer.parseInt(courseId) > -1) {
                ToastUtils.makeText(activityContext, "购买成功，请到班级页面学习", Toast.LENGTH_SHORT).show();
                fetchAgreement(); //获取协议ID
            } else {
                showConfirmDialog("购买成功，请到班级页面学习", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int which, View v) {
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        App.finishAllActivities();
                    }
                });
            }
            // Only purchases, not recharges, mark the course list as updated.
            saveMyCoursePref();
        }
    }


    /**
     * Recreated on every click of the bank label.
     */
    private BankCardPopup bankPopup;
    /**
     * 开通新银行卡
     */
    private void openBankCard() {
        // Asks the server for a card-opening page for this order; the raw response body is passed
        // unparsed to UnionPayH5Activity as extra unionh5, and the return under request code 2
        // reloads the cards.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderid", orderId);
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        //获取当前时间,格式yyyyMMddHHmmss
        String currentTime = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis()));
        // txnTime is local time in yyyyMMddHHmmss form, so a request made at 14:05:09 ends with
        // 140509.
        hashMap.put("txnTime", currentTime);
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/unionFenqiPay/Token_OpenCard", "", hashMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //跳转到H5
                            Intent intent = new Intent(UnionpaySureActivity.this, UnionPayH5Activity.class);
                            intent.putExtra("unionh5", response);
                            startActivityForResult(intent, 2);
                            dismissLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        dismissLoadingDialog();
                    }
                });

    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The code is requested first, then the count is set and the first tick is posted to run
        // at once.
        requestSmsCode(); //获取验证码
        countdownSeconds = 61;
        uiHandler.post(countdownTask);
    }

    /**
     * 刷新余额
     */
    private void refreshBalance() {
        // On errcode 0 it copies level, balance and bkgold into the cached account and closes this
        // screen: a single purchase returns RESULT_OK, otherwise
        // App.finishOtherActivities(MainActivity.class) also runs; other errcodes show errmsg.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    if (errcode == 0) {
                        App.loadAccount(activityContext).setLevel(jsonObject.optString("group"));
                        App.loadAccount(activityContext).setBalance(jsonObject.optDouble("balance"));
                        String bkGold = jsonObject.optString("bkgold");
                        // Only the part of bkgold before the first dot is parsed, so "120.50"
                        // becomes 120.
                        App.loadAccount(activityContext).setBkgold(Integer.parseInt(bkGold.split("\\.")[0]));
                        if (isSingleBuy) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            App.finishOtherActivities(MainActivity.class);
                            finish();
                        }
                    } else {
                        showMessageDialog(errmsg);
                    }
                    dismissLoadingDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 轮询查询订单状态（支付结果查询接口）
     */
    private void pollOrderState() {
        // Called by pollTask on each tick; the loading dialog stays up between polls and is
        // dismissed only when polling ends or the order is paid.
        showLoadingDialog("请耐心等待，银行已受理，扣款中......", true);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("orderid", orderId);
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/order/getinfobyorderid", "", hashMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // With the first poll one second after submission and the rest three
                        // seconds apart, the response to poll 10 arrives about 28 seconds in and
                        // stops polling even if the order is still unpaid; the result below is
                        // still checked.
                        if (pollCount > 9) {
                            uiHandler.removeCallbacks(pollTask);
                            dismissLoadingDialog();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            String orderstate = jsonObject.optString("orderstate");
                            if (errcode == 0) {
                                // Only orderstate "1" counts as paid; any other state with errcode
                                // 0 leaves polling running.
                                if (TextUtils.equals("1", orderstate) && !orderPaid) { //orderState 1:已支付
                                    orderPaid = true;
                                    dismissLoadingDialog();
                                    uiHandler.removeCallbacks(pollTask);
                                    //支付成功(交易,充值)
                                    handleViewIntent();
                                }
                            } else {
                                //支付失败(交易,充值)
                                dismissLoadingDialog();
                                // A non-zero errcode ends polling and shows the server message.
                                uiHandler.removeCallbacks(pollTask);
                                ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoadingDialog();
                        // A network error also ends polling, with no retry.
                        uiHandler.removeCallbacks(pollTask);
                    }
                });
    }

    /**
     * 拉起发送验证接口  (注:分期业务专用验证码)
     */
    private void requestSmsCode() {
        // Needs a non-null selectedCard, which onClick checks before the countdown starts. The
        // response body is not read; success and failure both only dismiss the loading dialog.
        showLoading(false);
        //获取当前时间,格式yyyyMMddHHmmss
        String currentTime = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("phoneNo", selectedCard.getPhone());
        params.put("token", selectedCard.getToken());
        params.put("orderid", orderId);
        params.put("txnAmt", amount);
        params.put("txnTime", currentTime);
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/unionFenqiPay/getShopYzm", "", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 提交支付请求(交易)
     */
    private void submitPayment() {
        // Sends the trimmed SMS code with the card token, the amount and the installment count and
        // fee from the chosen plan. errcode 0 only means the request was accepted; the payment
        // result comes from polling, which starts one second later.
        showLoading(false);
        String yzm = codeEdit.getText().toString().trim();
        //获取当前时间,格式yyyyMMddHHmmss
        String currentTime = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("yzm", yzm);
        params.put("token", selectedCard.getToken());
        params.put("orderid", orderId);
        params.put("txnAmt", amount);
        params.put("txnTime", currentTime);
        params.put("yinlian_qi", unionPay.getInstallmentsnumber()); //期数
        params.put("feilv", unionPay.getFeeSubsidy());
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/unionFenqiPay/shopping_yinlian", "", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                uiHandler.postDelayed(pollTask, 1000);//轮询查询订单状态
                            }else{
                                ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Called on every tick. At 0 it restores the button and removes the pending tick; otherwise it
     * shows the remaining seconds, such as 45s, and keeps the button disabled so a new code cannot
     * be requested during the countdown.
     */
    private void updateCountdownButton() {
        if (countdownSeconds == 0) {
            getCodeButton.setText("获取手机验证码");
            getCodeButton.setEnabled(true);
            uiHandler.removeCallbacks(countdownTask);
        } else {
            getCodeButton.setText(String.format("重新获取%ss", countdownSeconds));
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * 获取银联分期银行卡列表
     */
    private void loadInstallmentCards() {
        // Fetches the user's installment cards again after returning from the card-opening screen.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/unionFenqiPay/get_yinlianfenqi_info", "获取银联分期信息", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    if (errcode == 0) {
                        JSONArray listArray = jsonObject.optJSONArray("list");
                        // On errcode 0 the shared list is emptied in place and refilled, with each
                        // entry mapped to UserCard by Gson; selectedCard and the bank label keep
                        // their old values. A non-zero errcode leaves the old list as it was.
                        cardList.clear();
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject jsonObject1 = listArray.optJSONObject(i);
                                UserCard userCard = new Gson().fromJson(jsonObject1.toString(), UserCard.class);
                                cardList.add(userCard);
                            }
                        }
                    } else {
                        showMessageDialog(errmsg);
                    }
                    dismissLoadingDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 获取协议ID
     */
    private void fetchAgreement() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // courseId is sent as supplementid; on errcode 0 the supplementid in the response goes to
        // requestAgreement, otherwise a dialog leads back to MainActivity.
        params.put("supplementid", "" + courseId); //协议ID
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/setting/findAgreement", "【我的协议】获取协议", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    if (errcode == 0) {
                        String supplementId = jsonObject.optString("supplementid");
                        requestAgreement(supplementId);
                    } else {
                        showConfirmDialog(errmsg, new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int which, View v) {
                                Intent intent = new Intent(activityContext, MainActivity.class);
                                startActivity(intent);
                                finish();
                                App.finishAllActivities();
                            }
                        });
                    }
                    dismissLoadingDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    //加载UI
    private void initViews() {
        findViewById(R.id.bkw_login_back).setOnClickListener(this); //返回
        findViewById(R.id.addbankbtn).setOnClickListener(this); //开通新银行卡
        bankListView = (TextView) findViewById(R.id.unionpay_usre_bank_list); //银行卡选择
        moneyView = (TextView) findViewById(R.id.unionpay_money);
        moneyView.setText(amount + "元");
        // Card 0 is selected by default, and the loop stops at the first card whose bank equals
        // the plan's bank name. With cards A, B and C and the plan naming B's bank, i=0 picks A
        // and i=1 picks B and breaks. An empty list leaves selectedCard null and the label
        // unchanged.
        for (int i = 0; i < cardList.size(); i++) {
            if (i == 0) {
                selectedCard = cardList.get(i);
                bankListView.setText("尾数******" + cardList.get(i).getCreditcardlastbit()); //至少选上第一个
            }
            if (TextUtils.equals(unionPay.getBankname(), cardList.get(i).getBank())) {
                selectedCard = cardList.get(i);
                bankListView.setText("尾数******" + cardList.get(i).getCreditcardlastbit()); //直接定位到已选银行卡的尾数
                break;
            }
        }

        moneyView = (TextView) findViewById(R.id.unionpay_money);
        codeEdit = (EditText) findViewById(R.id.content_edit);//验证码
        getCodeButton = (Button) findViewById(R.id.emaili_yzm_get);//获取验证码
        getCodeButton.setSelected(true);
        findViewById(R.id.surebtn).setOnClickListener(this); //确认
        bankListView.setOnClickListener(this); //选择银行
        getCodeButton.setOnClickListener(this); //获取验证码
    }

    //初始化数据
    private void readIntentExtras(Intent intent) {
        // listUserCard must be a serialized ArrayList of UserCard; the plan arrives as a JSON
        // string and is parsed with Gson.
        cardList = (ArrayList<UserCard>) intent.getSerializableExtra("listUserCard");
        unionPay = new Gson().fromJson(intent.getStringExtra("installmentunionpay"), UnionPay.class);
        orderId = intent.getStringExtra("billNo");
        amount = intent.getStringExtra("amountprice");
        isRecharge = intent.getBooleanExtra("accountRecharge", false);
        courseId = intent.getStringExtra("courseId");
        isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);
        intent.getStringExtra("coursetype");
        orderGuid = intent.getStringExtra("orderguid");
    }

    /**
     * 银行卡选择弹框
     */
    private class BankCardPopup extends PopupWindow {
        /**
         * Tapping a row writes that card into the activity's selectedCard and bank label, then
         * closes the popup.
         */
        public BankCardPopup(final Context context, final ArrayList<UserCard> cards) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.unionpay_sure_pop, null);
            ListView listview = (ListView) view.findViewById(R.id.unionpay_sure_pop_listview);
            listview.setAdapter(new CardListAdapter(context, cards));
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedCard = cards.get(position);
                    if (bankListView != null) {
                        bankListView.setText("尾数******" + selectedCard.getCreditcardlastbit());
                    }
                    dismiss();
                }
            });
            // Focusable and touchable outside, with a transparent background, so the list takes
            // touches and a tap outside closes the popup.
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.setOutsideTouchable(true); //false为屏蔽外部点击事件
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setContentView(view);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // On API 24 and later the height is set to the space between the anchor's bottom edge
            // and the screen's bottom: a 1920 px tall screen with the anchor ending at 500 px
            // gives 1420 px.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
        }

        /**
         * One row per card, showing only the last digits; it holds the same list reference the
         * popup was built with.
         */
        public class CardListAdapter extends BaseAdapter {
            private ArrayList<UserCard> cards;
            private Context context;

            public CardListAdapter(Context context, ArrayList<UserCard> cards) {
                super();
                this.context = context;
                this.cards = cards;
            }

            @Override
            public int getCount() {
                // A null list shows no rows.
                return cards == null ? 0 : cards.size();
            }

            @Override
            public UserCard getItem(int position) {
                return cards.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A row is inflated only when no recycled view is passed in, and its TextView is
                // kept in a ViewHolder tag for reuse.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_dialog_unionpay_sure, null);
                    holder.bankNameView = (TextView) convertView.findViewById(R.id.unionpay_sure_dialog_pop_listview_item);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final UserCard userCard = getItem(position);
                holder.bankNameView.setText("尾数******" + userCard.getCreditcardlastbit());
                return convertView;
            }

            class ViewHolder {
                TextView bankNameView; //绑定过的银行卡
            }

        }
    }
}
