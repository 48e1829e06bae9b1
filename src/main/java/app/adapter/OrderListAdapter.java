/*
 * Lists the user's orders, one row per order with order number, state, goods count, cover, title,
 * validity and price. setOrders copies the given orders into the adapter's own list and refreshes.
 * Tapping the details area opens OrderDetailsActivity, except for orders with ytk type "12" and
 * delState "1", which show a "closed" dialog instead. The action button is hidden, labelled "签署协议"
 * or labelled "查看协议", depending on the order type, curState and agreementId. getView sets and
 * resets the views of a recycled row on each call.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.Order;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.TextDialog;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created empty and only cleared and refilled, never replaced, so getCount and getItem never
     * see a null list.
     */
    private List<Order> orders = new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class OrderViewHolder {
        private LinearLayout gotoDetailsLayout;//前往订单详情布局
        private TextView orderNumText;  //订单号
        private TextView stateText;     //订单状态
        private CircleNetworkImage coverImage; //订单封面图
        private TextView courseTitleText;    //订单课程名称
        private TextView priceText;       //价格
        private TextView paymentText;         //协议按钮
        private LinearLayout validityLayout;//订单有效期布局
        private TextView validityText;      //订单有效期
        private TextView buyText;//选课购买
        private RelativeLayout learnLayout;//去学习布局
        private TextView shopNumberText;//订单商品数量
        private TextView depositText;//定金金额
    }

    public void setOrders(List<Order> orders) {
        this.orders.clear();
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not show. A null argument makes addAll throw.
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertoView, ViewGroup parent) {
        // A holder is created and its views looked up only when no recycled view is offered.
        // Otherwise the holder comes back from the tag.
        OrderViewHolder vh = null;
        View view = null;
        if (convertoView == null) {
            vh = new OrderViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.payment_made_adapter_item, parent, false);
            vh.gotoDetailsLayout = view.findViewById(R.id.goto_order_details_ll);
            vh.orderNumText = view.findViewById(R.id.order_num_tv);
            vh.stateText = view.findViewById(R.id.order_statename_tv);
            vh.coverImage = view.findViewById(R.id.order_image_niv);
            vh.courseTitleText = view.findViewById(R.id.order_course_title);
            vh.priceText = view.findViewById(R.id.pay_price_tv);
            vh.validityLayout = view.findViewById(R.id.term_of_validity_ll);
            vh.validityText = view.findViewById(R.id.term_of_validity_tv);
            vh.buyText = view.findViewById(R.id.immediate_to_buy);
            vh.learnLayout = view.findViewById(R.id.go_learn_rl);
            vh.paymentText = view.findViewById(R.id.immediate_payment_tv);
            vh.shopNumberText = view.findViewById(R.id.id_shop_number);
            vh.depositText = view.findViewById(R.id.id_dingjin_money);
            view.setTag(vh);
        } else {
            vh = (OrderViewHolder) convertoView.getTag();
            view = convertoView;
        }
        final Order order = (Order) getItem(position);

        // Hidden on every row. No branch below makes it visible again.
        vh.depositText.setVisibility(View.GONE);

        vh.orderNumText.setText(order.getOrderid());//设置订单号
        vh.stateText.setText(order.getStatename());//设置订单状态
        //设置商品的数量
        String goodnum=order.getGoodsNum()==null||order.getGoodsNum().isEmpty()?"共1件商品"
                :"共"+order.getGoodsNum()+"件商品";
        vh.shopNumberText.setText(goodnum);
        //如果订单状态是待付款设置颜色为金黄色
        if (order.getStatename()!=null&&!order.getStatename().isEmpty()){
            if (order.getStatename().equals("待付款")){
                vh.stateText.setTextColor(context.getResources().getColor(R.color.gfdc533));
            }else {
                vh.stateText.setTextColor(context.getResources().getColor(R.color.g333333));
            }
        }
        loadCover(vh.coverImage,order.getCover(),order.getCommodityTitle());//设置图片

        //视频商品只显示商品标题
        if (!"videogoods".equals(order.getOrderType())) {
            vh.courseTitleText.setText(order.getCoursename()+"-"+order.getCommodityTitle());
        } else {
            vh.courseTitleText.setText(order.getCommodityTitle());
        }

        vh.validityText.setText(order.getValidTime());//设置订单有效期
        // Prefixes the price string with a full-width yen sign. No formatting is applied to the
        // value.
        vh.priceText.setText("￥" + order.getPrice());//设置订单价格

        //判断删除状态,否者跳转订单详情
        vh.gotoDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.equals accepts null, so an order with no ytk type skips the closed
                // check and opens the details directly.
                if (TextUtils.equals(order.getYtkOrderType(),"12")){
                    if (TextUtils.equals(order.getDelState(),"1")){
                        TextDialog dialog = new TextDialog(context);
                        dialog.setTitleAndMessage(null,"订单已关闭，暂时不支持查看",17);
                        dialog.setConfirmButton("确定",null);
                        dialog.show();
                    }else {
                        Intent intent = new Intent(context, OrderDetailsActivity.class);
                        // The whole Order goes in as an extra, with its commodity ids also passed
                        // separately.
                        intent.putExtra("order", order);
                        intent.putExtra("commodityIds",order.getCommodityIds());
                        context.startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("commodityIds",order.getCommodityIds());
                    context.startActivity(intent);
                }
            }
        });

        vh.buyText.setVisibility(View.GONE);//去除选择购买的按钮

        //会员订单不显示按钮
        if (order.getOrderType().equals("buymembers")){
            vh.buyText.setVisibility(View.GONE);
            vh.paymentText.setVisibility(View.GONE);
        }else {//(无状态)//(1待付款)//(2付款中)//(4交易失败)//(6取消)-不显示
            // Made visible again first, because a recycled row may have hidden the button for an
            // earlier order.
            vh.paymentText.setVisibility(View.VISIBLE);
            // A null or empty curState, or a curState of 1, 2, 4 or 6, hides the button whatever
            // the agreement is.
            if (order.getCurState()==null||order.getCurState().isEmpty()||
                    (order.getCurState().equals("1")//(1待付款
                            ||order.getCurState().equals("2")//2付款中
                            ||order.getCurState().equals("4")//4交易失败
                            ||order.getCurState().equals("6"))){//取消状态
                vh.buyText.setVisibility(View.GONE);
                vh.paymentText.setVisibility(View.GONE);
            }else if (order.getAgreementId()!=null&&!order.getAgreementId().isEmpty()){
                // Starts the signing screen with startActivityForResult, request code 1. The cast
                // requires the adapter's context to be an Activity.
                if (order.getAgreementId().equals("0")){//(签订协议)点击跳转
                    vh.paymentText.setText("签署协议");
                    vh.paymentText.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            Intent intent = new Intent(context, SignAnAgreementActivity.class);
                            intent.putExtra("courseId", order.getCourseid())
                                    .putExtra("from", false);
                            ((Activity) context).startActivityForResult(intent, 1);
                        }
                    });
                }else {//已有协议时查看协议
                    if (TextUtils.equals("-1", order.getAgreementId())){//为-1时不显示按钮
                        vh.paymentText.setVisibility(View.GONE);
                    } else {
                        // Any other non-empty id, for example "57", opens the agreement details
                        // screen with that id.
                        vh.paymentText.setText("查看协议");
                        vh.paymentText.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                Intent intent = new Intent(context, SignAgreementDetailsActivity.class)
                                        .putExtra("Agreementid", order.getAgreementId());
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }else {//否者不显示按钮
                vh.buyText.setVisibility(View.GONE);
                vh.paymentText.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * A non-empty url is loaded through App.imageLoader. Otherwise the literal "error" is passed
     * as the url, and then a local banner is chosen by the first keyword found in the title. The
     * three "高频" keywords share one banner. When no keyword matches, only the "error" url is
     * applied. title must be non-null in that branch.
     */
    private void loadCover(CircleNetworkImage coverImg, String url, String title) {
        if (url != null && url.length() > 0) {
            coverImg.setImageUrl(url, App.imageLoader);
        } else {
            coverImg.setImageUrl("error", App.imageLoader);
            if (title.contains("章节课")) {
                coverImg.setImageResource(R.mipmap.chapter_banner);
            } else if (title.contains("升级题库")) {
                coverImg.setImageResource(R.mipmap.upgrade_banner);
            } else if (title.contains("考前押题")) {
                coverImg.setImageResource(R.mipmap.preexam_banner);
            } else if (title.contains("高频题库")) {
                coverImg.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频易错")) {
                coverImg.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频考点")) {
                coverImg.setImageResource(R.mipmap.high_banner);
            }
        }
    }

}
