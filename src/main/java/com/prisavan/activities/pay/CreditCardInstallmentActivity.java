/*
 * Lets the user pay an order, or top up the account, in UnionPay credit-card installments. On
 * start it reads the intent extras and fetches the bank list, showing one row per run of
 * same-named banks. Tapping a bank sends a pay-order or recharge request, which fills billNo and
 * amountPrice, and opens a dialog of that bank's plans. Picking a plan whose minimum is met posts
 * message 4 to the handler, which loads the user's cards. It then opens the confirm screen
 * (message 5) or requests an open-card page (message 7), and onActivityResult finishes the flow.
 */
package com.prisavan.activities.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.UnionPay;
import com.prisavan.bean.UserCard;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.MyListView;
import com.prisavan.view.UnionPayInstallmentDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.adapter.UnionPayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditCardInstallmentActivity extends BaseActivity {

    /**
     * 是否为账户充值
     */
    private boolean accountRecharge = false, singleBuy;
    /**
     * orderId, orderGuid, orderPrice, courseId and courseType come from the intent; billNo and
     * amountPrice are set only by the pay-order or recharge reply and are then passed on to the
     * confirm screen and the open-card request.
     */
    private String orderId, orderGuid, orderPrice, courseId, billNo, amountPrice, courseType;

    private long selectTime;

    private UnionPayAdapter unionPayAdapter;
    /**
     * bankList backs the adapter and holds one entry per run of equal bank names, while
     * allBankList keeps every parsed entry so the plans of a tapped bank can be looked up.
     */
    private ArrayList<UnionPay> bankList = new ArrayList<>();
    private ArrayList<UnionPay> allBankList = new ArrayList<>();
    private MyListView unionPayListView;

    /**
     * selectedBank is set by a row tap; selectedInstallment is set in the plan dialog and sent to
     * the confirm screen as JSON.
     */
    private UnionPay selectedBank, selectedInstallment;
    private CipherSharedPreferences userPrefs;
    /**
     * Filled by loadUserCards and passed whole to the confirm screen as "listUserCard".
     */
    private ArrayList<UserCard> userCards = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_installment);
        // Must be created before readIntentExtras, which writes orderguid into it.
        userPrefs = new CipherSharedPreferences(activityContext, null, Activity.MODE_PRIVATE);
        readIntentExtras(getIntent());
        initListView();
        // Runs after initListView so the adapter exists when onJsonSuccess refreshes it.
        loadBankList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued steps 4, 5 and 7 so no card request or new screen starts after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initListView() {
        unionPayAdapter = new UnionPayAdapter(activityContext, bankList);
        unionPayListView = findViewById(R.id.listview_UnionPay);
        unionPayListView.setAdapter(unionPayAdapter);
        unionPayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBank = (UnionPay) parent.getItemAtPosition(position);
                // In recharge mode orderPrice must hold a number: a missing extra or non-numeric
                // text makes Double.parseDouble throw here.
                if (accountRecharge) {
                    Double amountPriceD = Double.parseDouble(orderPrice);
                    rechargeAccount(amountPriceD, "yinlianpay");
                } else {
                    createPayOrder("yinlianpay");
                }
                // The dialog opens at once while the order request is still in flight, so
                // amountPrice may still be empty, or hold an earlier tap's value, when a plan is
                // picked.
                showInstallmentDialog();
                selectTime = System.currentTimeMillis();
            }
        });
    }

    //刷新获取余额
    private void refreshBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int errcode = obj.optInt("errcode");
                    String errmsg = obj.optString("errmsg");
                    if (errcode == 0) {
                        App.loadAccount(activityContext).setLevel(obj.optString("group"));
                        App.loadAccount(activityContext).setBalance(obj.optDouble("balance"));
                        // Keeps only the integer part before the first dot, so "12.50" becomes 12;
                        // non-numeric text throws and is caught below, leaving the loading dialog
                        // open.
                        App.loadAccount(activityContext).setBkgold(Integer.parseInt(obj.optString("bkgold").split("\\.")[0]));
                        // A single purchase hands RESULT_OK back to the caller; otherwise every
                        // activity except MainActivity is closed before this one finishes.
                        if (singleBuy) {
                            setResult(Activity.RESULT_OK);
                            CreditCardInstallmentActivity.this.finish();
                        } else {
                            App.finishOtherActivities(MainActivity.class);
                            CreditCardInstallmentActivity.this.finish();
                        }
                    } else {
                        showMessageDialog(errmsg);
                    }
                    dismissLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    //开通银联分期后在H5页面中打开返回的内容
    private void initBaseState() {
        // Reached through message 7 when the user has no saved cards; the raw reply body is handed
        // unparsed to UnionPayH5Activity as its page content.
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", billNo);
        params.put("uid", App.loadAccount(activityContext).getUid());
        // txnTime is the current local time in the pattern yyyyMMddHHmmss, fourteen digits with no
        // separators.
        String orderDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        params.put("txnTime", orderDate);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/unionFenqiPay/Token_OpenCard", "", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Started without a request code, so the result UnionPayH5Activity sets on
                    // back is not seen here.
                    startActivity(new Intent(CreditCardInstallmentActivity.this, UnionPayH5Activity.class).putExtra("unionh5", s));
                    dismissLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    private void showInstallmentDialog() {

        ArrayList<UnionPay> dialogPays = new ArrayList<>();
        // Keeps every full-list entry whose bankname matches the tapped one: with entries A/3, A/6
        // and B/12, tapping A lists A/3 and A/6. TextUtils.equals also matches two null names.
        for (int i = 0; i < allBankList.size(); i++) {
            if (TextUtils.equals(selectedBank.getBankname(), allBankList.get(i).getBankname())) {
                dialogPays.add(allBankList.get(i));
            }
        }
        UnionPayInstallmentDialog installmentDialog = new UnionPayInstallmentDialog(activityContext, dialogPays);
        installmentDialog.setOnUnionPaySelectListener(new UnionPayInstallmentDialog.OnUnionPaySelectListener() {
            @Override
            public void onSelected(UnionPay unionPay) {
                selectedInstallment = unionPay;

                // Parses amountPrice; nothing happens if the order reply has not come back yet or
                // total_fee was empty.
                if (TextUtils.isEmpty(amountPrice)) {
                    return;
                }
                // With amountPrice "500" and a minimum of 600 only the message is shown; at 600 or
                // more step 4 is queued. Non-numeric amountPrice throws NumberFormatException.
                if (Double.valueOf(Double.parseDouble(amountPrice)) < unionPay.getMinimumLimit()) {
                    showMessageResource(R.string.money_is_too_less);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        });
        installmentDialog.show();
    }

    //获取银联分期的用户卡信息
    private void loadUserCards() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/unionFenqiPay/get_yinlianfenqi_info", "/unionFenqiPay/get_yinlianfenqi_info", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.optInt("errcode") == 0) {
                        JSONArray array2 = obj.optJSONArray("list");
                        // Cleared before each refill so picking a plan again does not duplicate
                        // cards.
                        userCards.clear();
                        // A non-empty card list goes to the confirm screen (5); a missing or empty
                        // list goes to the open-card page (7).
                        if (array2 != null && array2.length() > 0) {
                            for (int i = 0; i < array2.length(); i++) {
                                userCards.add(new Gson().fromJson(array2.optJSONObject(i).toString(), UserCard.class));
                            }
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(7);
                        }

                    } else {
                        showMessageDialog(obj.optString("errmsg"));
                    }
                    dismissLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    private void loadBankList() {
        HashMap<String, String> params = new HashMap<>();
        // The same code is matched in onJsonSuccess to pick out this reply.
        requestApiWithCode(App.apiHost + "/unionFenqiPay/getYinlianList", "获取银联列表", params, 1114248);
    }

    @Override
    protected void onJsonSuccess(final JSONObject result, int apiCode) {
        super.onJsonSuccess(result, apiCode);
        if (apiCode == 1114248) {
            ArrayList<UnionPay> yinlianList = new ArrayList<>();
            JSONArray array = result.optJSONArray("list");
            // A missing or empty "list" leaves both lists unchanged; allBankList is appended to
            // without being cleared.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    //将全部的列表数据解析出来，用来判断该银行是否支持该分期
                    allBankList.add(new Gson().fromJson(array.optJSONObject(i).toString(), UnionPay.class));
                    // From the second item on, an entry is shown only when its bankname differs
                    // from the one before it, so each run of the same bank is shown once.
                    if (array.length() > 1 && i > 0) {
                        JSONObject current = array.optJSONObject(i);
                        JSONObject previous = array.optJSONObject(i - 1);
                        if (!TextUtils.equals(current.optString("bankname"), previous.optString("bankname"))) {
                            // The entry shown for a later bank is rebuilt from four fields only,
                            // while the first entry is parsed whole by Gson; as only neighbours
                            // are compared, names A, A, B, A show as A, B, A.
                            UnionPay unionPay = new UnionPay(current.optString("bankname"), current.optString("bankcode"), current.optString("FeeSubsidy"), current.optString("installmentsnumber"));
                            yinlianList.add(unionPay);
                        }
                    } else {
                        yinlianList.add(new Gson().fromJson(array.optJSONObject(i).toString(), UnionPay.class));
                    }
                }
            }
            bankList.addAll(yinlianList);
            // The adapter refresh is posted to the handler, so it runs on the handler's thread
            // after the lists are filled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unionPayAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * On success billNo and amountPrice are replaced; on an error code they keep any earlier
     * values, and the message is shown.
     */
    private void rechargeAccount(Double amount, String gateway) {
        showProgress("页面加载中.....");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("orderprice", DateStringUtils.formatTwoDecimals(amount));
        params.put("gateway", gateway);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/order/accountRecharge", "【支付】账户充值", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int errcode = obj.optInt("errcode");
                    String errmsg = obj.optString("errmsg");
                    if (errcode == 0) {
                        billNo = obj.optString("out_trade_no");
                        amountPrice = obj.optString("total_fee");
                    } else {
                        showMessageDialog(errmsg);
                    }
                    dismissLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1 the child's result code is passed back unchanged and this activity
        // closes.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
        // Code 2 is the confirm screen; only its result 2 is passed back, other results leave this
        // screen open.
        if (requestCode == 2 && resultCode == 2) {
            setResult(resultCode);
            finish();
        }
        if (requestCode == 3 && resultCode == 3) {
            // A result of 3 is reported to the caller as 2.
            setResult(2);
            if (accountRecharge) {
                showMessageResource(R.string.be_recharged_successfully);
                // refreshBalance finishes this activity once the balance reply arrives.
                refreshBalance();
            } else {
                // A purchase with a course id goes on to the agreement check; without one, a
                // dialog sends the user to MainActivity and closes all activities.
                if (!TextUtils.isEmpty(courseId)) {
                    Toast.makeText(activityContext, R.string.purchase_succeeds_toast, Toast.LENGTH_LONG).show();
                    openSignAgreement();
                } else {
                    showConfirmDialog(getResources().getString(R.string.purchase_succeeds_toast), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int position, View view) {
                            Intent intent = new Intent(activityContext,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                            App.finishAllActivities();
                        }
                    });
                }
                // Runs right away in both purchase branches, before the dialog is answered.
                saveMyCourseTime();
            }
        }
    }

    private void openSignAgreement() {
        //判断是否存在协议
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // String.valueOf turns a null courseId into the text "null", though this method is only
        // called when courseId is non-empty.
        params.put("supplementid", String.valueOf(courseId));
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/setting/findAgreement", "【我的协议】获取协议", params, (Response.Listener<String>) s -> {
            dismissLoadingDialog();
            try {
                JSONObject object = new JSONObject(s);
                if (object.optInt("errcode") == 0) {
                    // errcode 0 means an agreement exists: all activities except MainActivity
                    // close and the signing screen opens with from set to false.
                    App.finishOtherActivities(MainActivity.class);
                    startActivity(new Intent(CreditCardInstallmentActivity.this, SignAnAgreementActivity.class).putExtra("courseId", String.valueOf(courseId)).putExtra("from", false));
                } else {
                    showConfirmDialog(object.optString("errmsg"), new MainActivityNavigator(CreditCardInstallmentActivity.this));
                }
                dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (Response.ErrorListener) error -> dismissLoadingDialog());
    }

    private void readIntentExtras(Intent intent) {
        // Missing extras leave the strings null and both flags false.
        if (intent != null) {
            singleBuy = intent.getBooleanExtra("isSingleBuy", false);
            orderId = intent.getStringExtra("orderid");
            orderGuid = intent.getStringExtra("orderguid");
            orderPrice = intent.getStringExtra("orderprice");
            accountRecharge = intent.getBooleanExtra("accountRecharge", false);
            courseId = intent.getStringExtra("courseId");
            courseType = intent.getStringExtra("coursetype");
            CipherSharedPreferences.CipherEditor editor = userPrefs.edit();
            editor.putString("orderguid", orderGuid);
            editor.apply();
        }
    }

    private void createPayOrder(String gateway) {
        //生成支付订单
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("orderprice", orderPrice);
        params.put("gateway", gateway);

        // Sends the intent's order values unchanged plus the gateway; on success billNo and
        // amountPrice are stored for the plan and confirm steps, and a network failure shows a
        // toast.
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/order/createpayorder", "【支付】生成支付订单", params, (Response.Listener<String>) s -> {
            dismissLoadingDialog();
            try {
                JSONObject obj = new JSONObject(s);
                int errcode = obj.optInt("errcode");
                String errmsg = obj.optString("errmsg");
                if (errcode == 0) {
                    billNo = obj.optString("out_trade_no");
                    amountPrice = obj.optString("total_fee");
                } else {
                    showMessageDialog(errmsg);
                }
                dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (Response.ErrorListener) error -> {
            dismissLoadingDialog();
            toastResource(R.string.network_error);
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message codes drive the flow: 4 loads cards, 5 opens the confirm screen, 7 requests
            // the open-card page, 1000 shows msg.obj as text; other codes are ignored.
            switch (msg.what) {
                case 1000:
                    showMessageDialog(String.valueOf(msg.obj));
                    break;
                case 4:
                    loadUserCards();
                    break;
                case 5:
                    handleViewIntent();
                    break;
                case 7:
                    initBaseState();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void handleViewIntent() {
        Intent intent = new Intent(activityContext, UnionpaySureActivity.class);
        // The list goes through the Serializable overload of putExtra, so every UserCard must be
        // serializable when the intent is sent.
        intent.putExtra("listUserCard", userCards);
        intent.putExtra("installmentunionpay", new Gson().toJson(selectedInstallment));
        intent.putExtra("billNo", billNo);
        intent.putExtra("amountprice", amountPrice);
        intent.putExtra("accountRecharge", accountRecharge);
        intent.putExtra("isSingleBuy", singleBuy);
        intent.putExtra("courseId", courseId);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("coursetype", courseType);
        // Request code 2 is the one onActivityResult checks for result 2.
        startActivityForResult(intent, 2);
    }

    /**
     * 保存购买课程的时间
     */
    private void saveMyCourseTime() {
        // Stores the current time in milliseconds under "mycourse" in a per-user store named
        // "user_" plus the uid; commit writes it synchronously.
        String USER_TABLE = "user_" + App.loadAccount(this).getUid();
        CipherSharedPreferences.CipherEditor call = new CipherSharedPreferences(activityContext, USER_TABLE, MODE_PRIVATE).edit();
        call.putLong("mycourse", System.currentTimeMillis());
        call.commit();
    }
}
