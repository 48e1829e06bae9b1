/*
 * Shows one deposit campaign and lets the user order a deposit for one of its goods. On create,
 * and again on every restart, it sends the session id, the user id and the activityId extra to the
 * commodity endpoint, parses the reply into a DepositActivityBean and passes it to showDetail,
 * which fills the header, the deposit amount, the date range and the goods list. A tap on a list
 * item goes to GoodsItemClickListener, which checks that one item and hooks the pay button to
 * GoodsBuyClickListener; that listener calls back createOrder. When the order is created,
 * goToOrderPay opens DepositOrderPayActivity with the returned order guid and closes this screen.
 * showDetail sets depositBean, and goToOrderPay needs it to be set.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositActivityBean;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HorizontalListView;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.MyListView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TagAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActActActivity extends BaseActivity {

    /**
     * These are package-private so GoodsItemClickListener can switch the pay button from its gray,
     * inactive version to the live one.
     */
    TextView payDepositView, payDepositGrayView;
    private TextView courseNameView, moneyTitleView, moneyView,
            explanationView, depositPayView, finalPayView;
    private MyListView listView;
    /**
     * This is package-private so GoodsItemClickListener can call notifyDataSetChanged after it
     * changes the checked flags.
     */
    GoodsAdapter adapter;
    /**
     * This comes from the launching intent and is sent to both the commodity request and the order
     * request; it is null if the extra is missing.
     */
    private String activityId;
    /**
     * This is null until the first successful showDetail; goToOrderPay reads the commodity id from
     * it.
     */
    private DepositActivityBean depositBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_act);
        activityId = getIntent().getStringExtra("activityId");
        initViews();
        // The first request is sent once the views exist, because its reply writes straight into
        // them.
        requestActivityCommodity();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView yearView = (TextView) findViewById(R.id.deposit_act_title_year);
        courseNameView = (TextView) findViewById(R.id.deposit_act_title_coursename);
        moneyTitleView = (TextView) findViewById(R.id.deposit_act_title_money);
        moneyView = (TextView) findViewById(R.id.deposit_act_money);
        depositPayView = (TextView) findViewById(R.id.deposit_act_deposit_pay);
        finalPayView = (TextView) findViewById(R.id.deposit_act_final_pay);
        explanationView = (TextView) findViewById(R.id.deposit_act_explanation);
        payDepositView = (TextView) findViewById(R.id.deposit_act_now_pay_deposit);
        payDepositGrayView = (TextView) findViewById(R.id.deposit_act_now_pay_deposit_gray);

        // The play overlay can be hidden with its close icon, and tapping the animated image
        // closes this whole screen.
        RelativeLayout playLayout = findViewById(R.id.layout_play);
        ImageView playGifView = findViewById(R.id.iv_play_gif);
        ImageView playCloseView = findViewById(R.id.iv_play_close);
        ImageLoader.with(this).loadResource(R.drawable.play_gif).into(playGifView);
        playCloseView.setOnClickListener(v -> playLayout.setVisibility(View.GONE));
        playGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.deposit_list);
        // The adapter starts with no goods, so getCount returns 0 until showDetail supplies the
        // list.
        adapter = new GoodsAdapter(DepositActActActivity.this);
        listView.setAdapter(adapter);
    }

    /**
     * This is called from onCreate and onRestart. Only a reply whose errcode is 0 reaches
     * showDetail; optInt gives 0 when the key is missing, so a reply without errcode is also
     * treated as success.
     */
    public void requestActivityCommodity() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("activityId", activityId);
        HttpRequestUtil.sendRequest(this, DepositActActActivity.class.getSimpleName(), App.apiHost + "/commodity/getZYActivityCommodity", "获取卓优活动商品详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errcode") == 0) {
                        Gson gson = new Gson();
                        // The whole reply object, not a nested field, is mapped onto the bean.
                        DepositActivityBean depositActivityBean = gson.fromJson(jsonObject.toString(), DepositActivityBean.class);
                        showDetail(depositActivityBean);
                    } else {
                        // A server-side error is only logged, so the screen keeps whatever it
                        // showed before.
                        AppLogger.logInfo("VolleyHttpUtil", jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and no message is shown to
                    // the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.showNetworkErrorToast(activityContext);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled: the OK result is passed on to this
        // screen's caller and the screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 更新详情
        requestActivityCommodity();
    }

    /**
     * Each call replaces depositBean and registers a new item listener bound to the new bean, so a
     * reload after onRestart resets which item the pay button points to.
     */
    public void showDetail(DepositActivityBean depositActivityBean) {
        // A null bean is ignored and the views keep their old values.
        if (depositActivityBean == null) return;
        depositBean = depositActivityBean;
        adapter.setGoods(depositActivityBean.getList());
        listView.setOnItemClickListener(new GoodsItemClickListener(this, depositActivityBean));
        courseNameView.setText(depositActivityBean.getTitle());

        // The amount must be a numeric string; parseFloat throws on anything else, and nothing
        // here catches that.
        float depositPrice = Float.parseFloat(depositActivityBean.getDepositAmount());
        // A fractional part of at least 0.01 keeps the decimal form, so 99.5 shows "预付99.5元定金".
        // Values such as 100.0 or 100.004 drop to the integer branch and show 100. Because % keeps
        // the sign, -5.5 gives -0.5 and also lands in the integer branch.
        if (depositPrice % 1.0f >= 0.01f) { // 如果定金包含小数
            moneyTitleView.setText("预付" + depositPrice + "元定金");
            moneyView.setText(depositPrice + "");

        } else {
            // The cast truncates toward zero, so 0.005 becomes 0 and -5.5 becomes -5.
            int result = (int) depositPrice;
            // Zero and negative amounts both show as 0, so the text never shows a negative
            // deposit.
            if (result <= 0) {
                moneyTitleView.setText("预付0元定金");
                moneyView.setText("0");
            } else {
                moneyTitleView.setText("预付" + result + "元定金");
                moneyView.setText(result + "");
            }
        }

        explanationView.setText(depositActivityBean.getDescription());

        // Server times arrive in dateFormat2's pattern and are shown in the Chinese pattern of
        // dateFormat, for example "2000-01-02 08:00:00" becomes "2000年01月02日08:00".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = dateFormat2.parse(depositActivityBean.getStartTime());
            Date deadDate = dateFormat2.parse(depositActivityBean.getDeadline());
            depositPayView.setText(dateFormat.format(startDate) + "-" + dateFormat.format(deadDate));
        } catch (ParseException e) {
            // If either time fails to parse, the raw server strings are shown joined by a dash.
            e.printStackTrace();
            depositPayView.setText(depositActivityBean.getStartTime() + "-" + depositActivityBean.getDeadline());
        }

        try {
            dateFormat2.parse(depositActivityBean.getDeadline());
            dateFormat2.parse(depositActivityBean.getEndTime());
            finalPayView.setText("请于当天24:00之前补齐尾款");
        } catch (ParseException e) {
            e.printStackTrace();
            finalPayView.setText("请于当天24:00之前补齐尾款");
        }
    }

    /**
     * 跳转到卓优支付页面
     */
    public void goToOrderPay(String orderGuid, String orderId, String orderPrice) {
        // Only the order guid and the commodity id from depositBean are passed on. The screen then
        // finishes, so going back from the pay page skips this one.
        Intent intent = new Intent(this, DepositOrderPayActivity.class);
        intent.putExtra("orderGuid", orderGuid);
        intent.putExtra("commodityId", depositBean.getCommodityId());
        startActivity(intent);
        finish();
    }

    /**
     * This is called by GoodsBuyClickListener with the chosen item's id and deposit amount, which
     * is sent as totalprice. The campaign id is also sent as zyActivityId.
     */
    public void createOrder(String commodityId, String totalPrice) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("commodityid", commodityId);
        params.put("zyActivityId", activityId);
        params.put("totalprice", totalPrice);
        HttpRequestUtil.sendRequest(this, DepositActActActivity.class.getSimpleName(), App.apiHost + "/order/buycourse", "【支付】生成课程商品订单", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errcode") == 0) {
                        Gson gson = new Gson();
                        // The reply is read as an untyped Map, so orderguid, orderid and
                        // orderprice must be JSON strings; Gson maps JSON numbers to Double, and
                        // the String casts would then throw ClassCastException.
                        Map map = gson.fromJson(jsonObject.toString(), Map.class);
                        goToOrderPay((String) map.get("orderguid"), (String) map.get("orderid"), (String) map.get("orderprice"));
                    } else {
                        // On a server-side failure the user sees errmsg as a toast and stays on
                        // this screen.
                        ToastUtils.makeText(DepositActActActivity.this, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
                        AppLogger.logInfo("VolleyHttpUtil", jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.showNetworkErrorToast(activityContext);
            }
        });
    }

    /**
     * 商品列表
     */
    public class GoodsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * This is null until setGoods runs; getCount guards against that and returns 0.
         */
        private List<DepositActivityBean.DepositGoods> goods;

        public GoodsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The list reference is stored without a copy, then notifyDataSetChanged redraws the rows.
         */
        public void setGoods(List<DepositActivityBean.DepositGoods> goods) {
            this.goods = goods;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goods == null ? 0 : goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsViewHolder holder;
            // A recycled row reuses the holder kept in its tag, so findViewById runs only once for
            // each inflated row.
            if (convertView == null) {
                holder = new GoodsViewHolder();
                convertView = inflater.inflate(R.layout.adapter_deposit_list, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.linePriceView = (TextView) convertView.findViewById(R.id.tv_line_price);
                holder.discountView = (TextView) convertView.findViewById(R.id.tv_you_hui);
                // The checkbox id comes from another library's R class, not this app's.
                holder.checkBox = convertView.findViewById(com.baijiayun.R.id.checkbox);
                holder.tagList = convertView.findViewById(R.id.tag_list);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }

            // The strike-through flag is ORed in on every bind; setting it again has no further
            // effect.
            holder.linePriceView.setPaintFlags(holder.linePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加中划线
            holder.titleView.setText(goods.get(position).getCoursename() + "-" + goods.get(position).getTitle());
            holder.priceView.setText(goods.get(position).getFavorablePrice());
            holder.linePriceView.setText(goods.get(position).getPrice());
            // A rate of "0" means a flat reduction of cutPrice yuan. Any other rate is multiplied
            // by 10 to give the 折 figure, so "0.85" becomes 8.5 before formatting.
            if (goods.get(position).getRate().equals("0")) {
                holder.discountView.setText("付定金立减" + goods.get(position).getCutPrice() + "元");
            } else {
                holder.discountView.setText("付定金立享"
                        + DateStringUtils.formatNumber(Double.valueOf(Double.parseDouble(goods.get(position).getRate()) * 10.0)) + "折优惠");
            }
            // Both branches are needed because a recycled row still carries the checkbox state of
            // the item it showed before.
            if (goods.get(position).isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A new TagAdapter is made on every bind, so recycled rows never share tag data.
            TagAdapter tagAdapter = new TagAdapter(context);
            holder.tagList.setAdapter(tagAdapter);
            tagAdapter.setTags(goods.get(position).getTagList());

            return convertView;
        }

        class GoodsViewHolder {
            TextView titleView, priceView, linePriceView, discountView;
            CheckBox checkBox;
            HorizontalListView tagList;
        }
    }
}
