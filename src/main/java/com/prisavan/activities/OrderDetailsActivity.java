/*
 * Shows one order's status, prices, times and purchased items, and lets the user pay for it while
 * it is unpaid. onCreate reads the launch extras and gets the Order in one of two ways: as a
 * serializable extra, or, when a state extra is present, by finding orderId in the list that
 * loadOrderList fetches. Either way, loadOrderDetail is called next. Its response reaches
 * onSuccess2 with tag 2, is parsed into orderDetail, and posts message 0x01 so that initBaseState
 * fills the views through the UI handler. The shared fields order and orderDetail feed both
 * initBaseState and CourseListAdapter.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.Order;
import com.prisavan.bean.OrderDetail;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Created in initViews; it keeps no list of its own and reads the activity's orderDetail and
     * order fields whenever it is asked for rows.
     */
    private OrderDetailsActivity.CourseListAdapter courseAdapter;
    private ListView courseListView;
    /**
     * All four come from launch extras. An empty state means the caller passed the Order directly;
     * otherwise the order is looked up by orderId in the fetched list.
     */
    private String state,categoryId,orderId,commodityIds;
    private TextView statusTv,courseTotalPriceTv,totalPriceTv,amountDueTv,orderIdTv,createTimeTv,amountDueNameTv,endTimeTv,expirationTimeTv;
    private LinearLayout endTimeLayout,expirationTimeLayout;
    private TextView immediatePaymentTv;
    private View detailsLine;
    private RelativeLayout bottomLayout;
    /**
     * Stays null until it is set from the extra or matched in the fetched list; the click handler,
     * initBaseState and the adapter all read it.
     */
    private Order order=null;
    /**
     * Starts as an empty OrderDetail so the adapter can be attached before any detail arrives;
     * onSuccess2 replaces the whole object.
     */
    private OrderDetail orderDetail=new OrderDetail();
    /**
     * Read only by onBackPressed: when true, the caller receives RESULT_OK before this screen
     * finishes.
     */
    private boolean hasChanged = false;
    /**
     * Parsed list entries are appended here; an empty response clears it.
     */
    private ArrayList<Order> orders =new ArrayList<Order>();
    /**
     * Fetches the user's order list for the given state and category, then picks the entry whose
     * orderid matches orderId and loads its detail. The request is asynchronous, so order is still
     * null when onCreate goes on to initViews.
     */
    private void loadOrderList(){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(activityContext).getUid());
        paramsMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        paramsMap.put("market", App.channelName);
        paramsMap.put("categoryid", categoryId + "");
        paramsMap.put("state", state + "");
        // The success callback gets the raw response string; on a request error only a toast is
        // shown and order stays unset.
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/order/myOrderList", "【我的订单】我的订单列表", paramsMap, response -> {

            try {
                JSONObject respObj = new JSONObject(response);
                // Only errcode 0 is processed; any other code leaves order null, so no detail
                // request follows.
                if (respObj.optInt("errcode") == 0) {
                    JSONArray data = respObj.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0, l = data.length(); i < l; i++) {
                            JSONObject dataObj = data.optJSONObject(i);
                            // Each array element is turned back into a JSON string and mapped onto
                            // Order by Gson.
                            Order order = new Gson().fromJson(dataObj.toString(), Order.class);
                            orders.add(order);
                        }
                    }
                    else{
                        orders.clear();
                    }
                    // Every entry is compared, so if several share the orderid, the last one in
                    // the list wins.
                    for (Order item : orders) {
                        if (orderId.equals(item.getOrderid())) {
                            order = item;
                        }
                    }
                    if (order != null) {
                        loadOrderDetail();
                    }


                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the screen keeps its empty initial state.
                e.printStackTrace();
            }
        }, error -> {

            toastResource(R.string.unknown_error);

        });

    }
    @Override
    public void bindBackButton() {
        // Layouts without this view get no listener, and the back key then still works through
        // onBackPressed.
        View gotoBack=findViewById(R.id.gobcak_iv);
        if (gotoBack!=null){
            gotoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going through onBackPressed applies the hasChanged result logic to this
                    // button as well.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }
    /**
     * Must run before any detail message is handled, because initBaseState writes to every view
     * field assigned here.
     */
    public void initViews(){
        courseListView = (ListView)findViewById(R.id.courselist_lv);
        courseListView.setAdapter(courseAdapter=new CourseListAdapter(activityContext));
        statusTv = (TextView)findViewById(R.id.order_statename_tv);
        courseTotalPriceTv = (TextView)findViewById(R.id.order_course_totalprice);
        totalPriceTv = (TextView)findViewById(R.id.order_totalprice);
        amountDueNameTv = (TextView)findViewById(R.id.order_amountdue_name_tv);
        amountDueTv = (TextView)findViewById(R.id.order_amountdue_tv);
        orderIdTv = (TextView)findViewById(R.id.order_orderid_tv);
        createTimeTv = (TextView)findViewById(R.id.order_createtime_tv);
        endTimeTv = (TextView)findViewById(R.id.order_endtime_tv);
        detailsLine=  findViewById(R.id.order_details_line);
        expirationTimeLayout=(LinearLayout) findViewById(R.id.order_details_expirationtime_ll);
        expirationTimeTv =(TextView) findViewById(R.id.order_details_expirationtime_tv);
        endTimeLayout=(LinearLayout) findViewById(R.id.order_endtime_ll);
        bottomLayout=(RelativeLayout) findViewById(R.id.layout_r2);
        immediatePaymentTv= (TextView)findViewById(R.id.immediate_payment_tv);
        // Clicks are delivered to onThrottledClick instead of onClick.
        immediatePaymentTv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // When App.isPaused is set, LoginGuard.handle runs instead; when App.isLoading is
                // set, a dialog is shown and no payment screen opens.
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showMessageDialog("离线模式暂不支持");
                    } else {
                        // Offers are hidden for the add-study-hours title or for type "12". A type
                        // "12" order, for example, sends isShowoffers false and isDingjin true.
                        boolean isShowoffers= !(TextUtils.equals("增加学时",order.getCommodityTitle()) || TextUtils.equals(order.getYtkOrderType(),"12"));
                        Intent intent = new Intent(activityContext, SafePaymentActivity.class);
                        intent.putExtra("accountRecharge", false);
                        intent.putExtra("needSuccesssReturn", true);
                        intent.putExtra("orderguid", order.getOrderguid());
                        intent.putExtra("memberSystemid", order.getCommodityId());
                        intent.putExtra("commodityTitle", order.getCommodityTitle());
                        intent.putExtra("commodityIds", commodityIds);
                        intent.putExtra("isShowoffers", isShowoffers);
                        intent.putExtra("isDingjin",TextUtils.equals(order.getYtkOrderType(),"12"));
                        // Inside this branch getcModule is non-empty, so the cModule extra is 1,
                        // and the Order object is sent along with it.
                        if (!TextUtils.isEmpty(order.getcModule())) {
                            intent.putExtra("cModule", TextUtils.isEmpty(order.getcModule()) ? 0 : 1);
                            intent.putExtra("order", order);

                        }
                        // Request code 1. onActivityResult checks only the result code, not this
                        // request code.
                        startActivityForResult(intent, 1);
                    }
                } else {
                   LoginGuard.handle(activityContext);
                }
            }
        });
    }
    /**
     * For type "12" orders the displayed state comes from zyState: "2" becomes paid ("1"), and any
     * other value becomes unpaid ("0"), replacing the state parsed from the server.
     */
    public void initBaseState(){
        if( TextUtils.equals("12",order.getYtkOrderType())){
            if(TextUtils.equals(order.getZyState(),"2")){
                orderDetail.setState("1");
            }else{
                orderDetail.setState("0");
            }

        }
        if("1".equals(orderDetail.getState())){
            statusTv.setText("已付款");
            amountDueNameTv.setText("实付款");
            endTimeLayout.setVisibility(View.VISIBLE);
            // A non-empty realprice picks this path, but type "12" orders still show totalprice
            // instead of realprice.
            if(!TextUtils.isEmpty(orderDetail.getRealprice())){
                if( TextUtils.equals("12",order.getYtkOrderType())){
                    amountDueTv.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
                }else{
                    amountDueTv.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
                }

            }else{
                //订单金额
                double totalPrice = 0;
                // With no realprice, the paid amount is the sum of the course prices. For example,
                // prices "10" and "5.5" display as ￥15.50, and an empty list displays ￥0.00.
                if (orderDetail.getCourselist().size() != 0) {
                    for (OrderDetail.CourselistBean courseItem : orderDetail.getCourselist()) {
                        totalPrice += Double.valueOf(courseItem.getPrice());
                    }
                }
                amountDueTv.setText("￥" + String.format("%.2f",totalPrice));
            }
            endTimeTv.setText(order.getFinishtime());
            detailsLine.setVisibility(View.VISIBLE);
            expirationTimeLayout.setVisibility(View.VISIBLE);
            expirationTimeTv.setText(order.getValidTime());
            // A paid order hides the bottom bar that holds the pay button.
            bottomLayout.setVisibility(View.GONE);

        }else{
            statusTv.setText("待付款");
            amountDueNameTv.setText("需付款");
            endTimeLayout.setVisibility(View.GONE);
            // For unpaid type "12" orders, zyState "0" shows zyDingjin, "1" shows zyRest and "2"
            // shows realprice; any other value leaves the amount text unchanged.
            if(TextUtils.equals("12",order.getYtkOrderType())){
                if(TextUtils.equals(order.getZyState(),"0")){
                    amountDueTv.setText("￥" + String.format("%.2f", Double.valueOf(order.getZyDingjin())));
                }else if(TextUtils.equals(order.getZyState(),"1")){
                    amountDueTv.setText("￥" + String.format("%.2f", Double.valueOf(order.getZyRest())));
                }else if(TextUtils.equals(order.getZyState(),"2")){
                    amountDueTv.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
                }
            }else{
                amountDueTv.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
            }
            detailsLine.setVisibility(View.GONE);
            expirationTimeLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        courseTotalPriceTv.setText("￥"+String.format("%.2f",Double.valueOf(orderDetail.getCostprice())));
        totalPriceTv.setText("￥"+String.format("%.2f",Double.valueOf(orderDetail.getTotalprice())));
        orderIdTv.setText(orderDetail.getOrderid());
        createTimeTv.setText(order.getCreatetime());
        // setListViewHeight builds every row through the adapter, so the height already reflects
        // the new orderDetail before the list itself is refreshed.
        setListViewHeight(courseListView);
        courseAdapter.notifyDataSetChanged();
    }
    /**
     * Needs order to be set, because its orderguid keys the request; tag 2 is the value onSuccess2
     * checks for.
     */
    public void loadOrderDetail(){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(activityContext).getUid());
        paramsMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        paramsMap.put("orderguid", order.getOrderguid());
        paramsMap.put("market", App.channelName);

        requestApiWithCode(App.apiHost + "/order/getOrderDetail", "【我的订单】订单详情", paramsMap, 2);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 40055 from the payment screen is passed up to this screen's caller, and this
        // screen closes. Any other result leaves the screen open without reloading the detail.
        if(resultCode==40055){
            setResult(40055);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity_layout);
        Intent intent=getIntent();
        state=intent.getStringExtra("state");
        categoryId=intent.getStringExtra("categoryId");
        orderId=intent.getStringExtra("OrderId");
        commodityIds=intent.getStringExtra("commodityIds");
        // A missing or empty state means the caller supplied the Order as a serializable extra.
        if(TextUtils.isEmpty(state)){
            order=(Order) intent.getSerializableExtra("order");
        }else {
            loadOrderList();
        }
        // Runs right after the list request has only been started, so the views exist before any
        // response is handled.
        initViews();
        // With the state extra, the detail is loaded once the list request has found the order.
        if (order != null) {
            loadOrderDetail();
        }


    }

    @Override
    protected void onSuccess2(String response, int tag) throws Exception {
        if(tag==2){
            // The whole response body is mapped onto OrderDetail. Gson returns null for an empty
            // body, and in that case no UI update is posted.
            orderDetail= new Gson().fromJson(response, OrderDetail.class);
            if(orderDetail !=null){
                // The views are filled through uiHandler and onHandlerMessage rather than directly
                // in this callback.
                uiHandler.sendEmptyMessage(0x01);
            }
        }
    }

    /**
     * 拦截并处理Handler消息
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        // Only 0x01 is acted on; any other message is ignored.
        switch (msg.what){
            case 0x01:
                initBaseState();
                break;
        }
    }

    /**
     * Rows come from orderDetail's course list, read fresh on every call, so notifyDataSetChanged
     * is enough after orderDetail is replaced.
     */
    class CourseListAdapter extends BaseAdapter {

        class ViewHolder {
            private CircleNetworkImage coverImage;
            private TextView nameTv;
            private TextView priceTv;
        }

        private Context context;

        public CourseListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // An empty course list gives no rows. Otherwise type "12" orders show only the first
            // course; for example, three courses give one row.
            if(orderDetail.getCourselist().size()<1){
                return 0;
            }
            return TextUtils.equals("12",order.getYtkOrderType())?1:orderDetail.getCourselist().size();
        }

        @Override
        public Object getItem(int position) {
            return orderDetail.getCourselist().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * A non-empty URL is loaded as is. Without one, a null name leaves the image untouched.
         * Otherwise "error" is requested as the URL and a placeholder is picked by the first
         * keyword found in the name; when no keyword matches, no placeholder is set.
         */
        private void loadCourseImage(CircleNetworkImage couserImage, String couserPicUrl, String couserName) {
            if (couserPicUrl != null && couserPicUrl.length() > 0) {
                couserImage.setImageUrl(couserPicUrl, App.imageLoader);
            } else if (couserName == null) {
                return;
            } else {

                couserImage.setImageUrl("error", App.imageLoader);
                if (couserName.contains("章节课")) {
                    couserImage.setImageResource(R.mipmap.chapter_banner);
                } else if (couserName.contains("升级题库")) {
                    couserImage.setImageResource(R.mipmap.upgrade_banner);
                } else if (couserName.contains("考前押题")) {
                    couserImage.setImageResource(R.mipmap.preexam_banner);
                } else if (couserName.contains("高频题库")) {
                    couserImage.setImageResource(R.mipmap.high_banner);
                } else if (couserName.contains("高频易错")) {
                    couserImage.setImageResource(R.mipmap.high_banner);
                } else if (couserName.contains("高频考点")) {
                    couserImage.setImageResource(R.mipmap.high_banner);
                }
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused through a ViewHolder stored as the view tag, so findViewById runs
            // once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.order_details_courselist_adapter_item, parent, false);
                holder.coverImage = (CircleNetworkImage)convertView.findViewById(R.id.couserImageNiv);
                holder.nameTv = (TextView)convertView.findViewById(R.id.cousername_tv);
                holder.priceTv = (TextView)convertView.findViewById(R.id.couserprice_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            OrderDetail.CourselistBean item = (OrderDetail.CourselistBean)getItem(position);

            // 获取产品名
            if("open".equals(item.getType()) || "signgoods".equals(item.getType())) {
                // The product name is picked in order. A commodity title gives "course-commodity".
                // A member-system title with no course name gives that title alone. A course name
                // gives "course-memberSystemTitle", for example "Math-Pro". Otherwise the name is
                // empty.
                String productName = "";
                // 科目+产品名称
                if(!item.isEmptyCommodityTitle()) {
                    productName = item.getCoursename() + "-" + item.getCommodity_title();
                // 只有产品名称 没有科目
                } else if(item.isEmptyCourseName() && !item.isEmptyMemberSystemTitle()){
                    productName = item.getMemberSystemTitle();
                // 只有科目 没有产品名
                } else if(!item.isEmptyCourseName()){
                    productName = item.getCoursename() + "-" + item.getMemberSystemTitle();
                }
                holder.nameTv.setText(productName);
                holder.coverImage.setImageUrl(item.getCommodity_cover(), App.imageLoader);
            } else if("videogoods".equals(item.getType())) {
                holder.nameTv.setText(item.getMemberSystemTitle());
                holder.coverImage.setImageUrl(item.getMemberSystemCover(), App.imageLoader);
            } else if ("buytime".equals(item.getType())) {
                // The cover falls back from the member-system cover to the commodity cover, then
                // to the order's cover.
                if (!TextUtils.isEmpty(item.getMemberSystemCover())) {
                    holder.coverImage.setImageUrl(item.getMemberSystemCover(), App.imageLoader);
                } else if (!TextUtils.isEmpty(item.getCommodity_cover())) {
                    holder.coverImage.setImageUrl(item.getCommodity_cover(), App.imageLoader);
                } else {
                    if(order != null) {
                        holder.coverImage.setImageUrl(order.getCover(), App.imageLoader);
                    }
                }
                holder.nameTv.setText(item.getCoursename() + "-增加学时");
            } else {
                // All other types use "course-title" naming and a keyword-based placeholder when
                // no cover URL is given.
                holder.nameTv.setText(item.getCoursename() + "-" + item.getMemberSystemTitle());
                loadCourseImage(holder.coverImage, item.getMemberSystemCover(), item.getMemberSystemTitle());
            }
            // Type "12" rows show the order's total price instead of the item's own price.
            if( TextUtils.equals("12",order.getYtkOrderType())){
                holder.priceTv.setText("￥"+ String.format("%.2f",Double.valueOf(orderDetail.getTotalprice())));
            }else{
                holder.priceTv.setText("￥"+String.format("%.2f",Double.valueOf(item.getPrice())));
            }

            return convertView;
        }
    }
    /**
     * Sizes the list so that every row is shown at once. Each row is built and measured with
     * unspecified specs, and a divider is added between each pair of rows. For example, three 80px
     * rows with a 2px divider give 244px.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
         View listViewItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
