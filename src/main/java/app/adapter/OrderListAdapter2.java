/*
 * Shows a user's orders as rows with order number, state, cover, title, price and two action
 * buttons, and routes taps to payment, agreement, deposit and detail screens. getView binds each
 * recycled row to the Order at its position. It then sets button visibility, labels and handlers
 * from the state name, whether the order is a deposit order (ytkOrderType "12"), its zyState and
 * curState, and its agreementId. Most screens open through startActivityForResult after casting
 * the context, so the context must be an Activity. setOrders replaces the data and redraws the
 * list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DepositOrderPayResultActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.Order;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Owned list that setOrders refills in place; the field itself is never reassigned.
     */
    private List<Order> orders = new ArrayList<>();

    public OrderListAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no bounds guard, so position must be below getCount().
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemHolder holder;
        // Child views are looked up once per inflated row and kept in its tag, so a recycled row
        // skips findViewById.
        if (convertView == null) {
            holder = new OrderItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_made_adapter_item, parent, false);

            holder.detailsLayout = convertView.findViewById(R.id.goto_order_details_ll);
            holder.orderNumView = convertView.findViewById(R.id.order_num_tv);
            holder.stateView = convertView.findViewById(R.id.order_statename_tv);
            holder.coverImage = convertView.findViewById(R.id.order_image_niv);
            holder.courseTitleView = convertView.findViewById(R.id.order_course_title);
            holder.validityView = convertView.findViewById(R.id.term_of_validity_tv);
            holder.priceView = convertView.findViewById(R.id.pay_price_tv);
            holder.buyButton = convertView.findViewById(R.id.immediate_to_buy);
            holder.payButton = convertView.findViewById(R.id.immediate_payment_tv);
            holder.validityLayout = convertView.findViewById(R.id.term_of_validity_ll);
            holder.depositView = convertView.findViewById(R.id.id_dingjin_money);

            convertView.setTag(holder);
        } else {
            holder = (OrderItemHolder) convertView.getTag();
        }

        final Order order = (Order) getItem(position);

        // Hidden at the start of every bind; only the pending deposit branches show it again, so a
        // recycled row never keeps an earlier order's deposit line.
        holder.depositView.setVisibility(View.GONE);
        holder.orderNumView.setText(order.getOrderid());
        holder.stateView.setText(order.getStatename());
        loadCover(holder.coverImage, order.getCover(), order.getCommodityTitle());

        // A non-video order with a course name shows "course-commodity", so "A" and "B" give
        // "A-B"; video goods or an empty course name show the commodity title alone.
        if (!"videogoods".equals(order.getOrderType())
                && !order.getCoursename().isEmpty()) {
            String title = order.getCoursename() + "-" + order.getCommodityTitle();
            holder.courseTitleView.setText(title);
        } else {
            holder.courseTitleView.setText(order.getCommodityTitle());
        }

        holder.priceView.setText("￥" + order.getPrice());

        // The listener is replaced on every bind, so a recycled row opens screens for the order it
        // now shows.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "12" marks a deposit order, as the comment below notes. A deposit order
                // opens the deposit pay screen in state 0 or 1 and the result screen in state 2.
                // Any other zyState does nothing on click. A null ytkOrderType opens the details.
                if ("12".equals(order.getYtkOrderType())) {
                    // 定金订单
                    switch (order.getZyState()) {
                        case "0":
                            Intent i = new Intent(context, DepositOrderPayActivity.class);
                            i.putExtra("orderGuid", order.getOrderguid());
                            i.putExtra("commodityId", order.getCommodityId());
                            i.putExtra("isShowGif", false);
                            ((Activity) context).startActivityForResult(i, 0);
                            break;
                        case "1":
                            Intent i1 = new Intent(context, DepositOrderPayActivity.class);
                            i1.putExtra("orderGuid", order.getOrderguid());
                            i1.putExtra("commodityId", order.getCommodityId());
                            i1.putExtra("isShowGif", false);
                            ((Activity) context).startActivityForResult(i1, 0);
                            break;
                        case "2":
                            Intent i2 = new Intent(context, DepositOrderPayResultActivity.class);
                            i2.putExtra("orderGuid", order.getOrderguid());
                            i2.putExtra("commodityId", order.getCommodityId());
                            i2.putExtra("isShowGif", false);
                            ((Activity) context).startActivityForResult(i2, 0);
                            break;
                    }
                } else {
                    // 订单详情
                    Intent i3 = new Intent(context, OrderDetailsActivity.class);
                    i3.putExtra("order", order);
                    i3.putExtra("commodityIds",order.getCommodityIds());
                    ((Activity) context).startActivityForResult(i3, 1);
                }
            }
        });
        // An empty state name skips the state-specific button setup and only hides the pay
        // button, so a recycled row does not keep a previous order's pay action.
        if (!TextUtils.isEmpty(order.getStatename())) {
            // Pending payment: the buy button takes the place of the pay button and the validity
            // row is hidden; a deposit order then has its state relabelled by zyState.
            if (TextUtils.equals("待付款", order.getStatename())) {
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gfdc533));
                holder.payButton.setVisibility(View.GONE);
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.validityLayout.setVisibility(View.GONE);
                if (TextUtils.equals(order.getYtkOrderType(), "12")) {
                    //是否为定金订单
                    if (TextUtils.equals(order.getZyState(), "0")) {
                        holder.stateView.setText("待付定金");
                        holder.depositView.setVisibility(View.VISIBLE);
                        holder.depositView.setText("待付定金：￥" + order.getZyDingjin());
                    } else if (TextUtils.equals(order.getZyState(), "1")) {
                        holder.stateView.setText("待付尾款");
                        holder.depositView.setVisibility(View.VISIBLE);
                        holder.depositView.setText("已付定金：￥" + order.getZyDingjin());
                        //如果是定金 则按钮逻辑走协议 无付款
                        if (TextUtils.equals("1", order.getCurState())
                                || TextUtils.equals("2", order.getCurState())
                                || TextUtils.equals("4", order.getCurState())
                                || TextUtils.equals("6", order.getCurState())
                                || TextUtils.isEmpty(order.getAgreementId())) {
                        } else if (TextUtils.equals("0", order.getAgreementId())) {
                            holder.payButton.setVisibility(View.VISIBLE);
                            holder.payButton.setText("签署协议");
                            // Throttled listener that opens agreement signing for the order's
                            // course with from set to false and request code 1.
                            holder.payButton.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View view) {
                                    Intent i = new Intent(context, SignAnAgreementActivity.class);
                                    i.putExtra("courseId", order.getCourseid()).putExtra("from", false);
                                    ((Activity) context).startActivityForResult(i, 1);
                                }
                            });
                        } else if (TextUtils.equals("-1", order.getAgreementId())) {
                            holder.payButton.setVisibility(View.GONE);
                        } else {
                            holder.payButton.setVisibility(View.VISIBLE);
                            holder.payButton.setText("查看协议");
                            holder.payButton.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View view) {
                                    // Uses plain startActivity, so viewing an agreement sends no
                                    // result back to the list.
                                    context.startActivity(new Intent(context, SignAgreementDetailsActivity.class)
                                            .putExtra("Agreementid", order.getAgreementId()));
                                }
                            });
                        }
                    } else if (TextUtils.equals(order.getZyState(), "2")) {
                        holder.stateView.setText("已付款");
                        holder.priceView.setText("￥" + order.getPrice());
                    }
                    // The price is written for every deposit order, including zyState values that
                    // none of the branches above match.
                    holder.priceView.setText("￥" + order.getPrice());
                } else {
                    //普通订单待付款
                    holder.stateView.setText(order.getStatename());
                    holder.priceView.setText("￥" + order.getPrice());
                }
            } else if (TextUtils.equals("已付款", order.getStatename())) {
                holder.stateView.setTextColor(context.getResources().getColor(R.color.g333333));
                holder.payButton.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.GONE);
                holder.validityLayout.setVisibility(View.VISIBLE);
                holder.validityView.setText(order.getValidTime());
                // Member purchases hide both buttons, and so do curState values 1, 2, 4 and 6.
                if (TextUtils.equals("buymembers", order.getOrderType())) {
                    //会员会籍去掉签署协议
                    holder.payButton.setVisibility(View.GONE);
                    holder.buyButton.setVisibility(View.GONE);
                } else if (TextUtils.equals("1", order.getCurState())
                        || TextUtils.equals("2", order.getCurState())
                        || TextUtils.equals("4", order.getCurState())
                        || TextUtils.equals("6", order.getCurState())) {
                    holder.payButton.setVisibility(View.GONE);
                    holder.buyButton.setVisibility(View.GONE);
                } else {
                    // With an agreementId, "0" keeps the button and labels it for signing, "-1"
                    // hides it, and any other value labels it for viewing that agreement. Without
                    // one, both buttons are hidden.
                    if (!TextUtils.isEmpty(order.getAgreementId())) {
                        if (TextUtils.equals("0", order.getAgreementId())) {
                            holder.payButton.setText("签署协议");
                            holder.payButton.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View view) {
                                    Intent i = new Intent(context, SignAnAgreementActivity.class);
                                    i.putExtra("courseId", order.getCourseid()).putExtra("from", false);
                                    ((Activity) context).startActivityForResult(i, 1);
                                }
                            });
                        } else if (TextUtils.equals("-1", order.getAgreementId())) {
                            holder.payButton.setVisibility(View.GONE);
                        } else {
                            holder.payButton.setText("查看协议");
                            holder.payButton.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View view) {
                                    context.startActivity(new Intent(context, SignAgreementDetailsActivity.class)
                                            .putExtra("Agreementid", order.getAgreementId()));
                                }
                            });
                        }

                    } else {
                        holder.payButton.setVisibility(View.GONE);
                        holder.buyButton.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gfdc533));
                holder.payButton.setVisibility(View.GONE);
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.validityLayout.setVisibility(View.GONE);
            }
        } else {
            holder.payButton.setVisibility(View.GONE);
        }
        // Rebound on every call even when the button is hidden, so it always carries the order of
        // the row it sits in.
        holder.buyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // When App.isPaused is set, the tap goes to LoginGuard.checkLogin instead; when
                // App.isLoading is set, only a toast appears and no screen opens.
                if (!App.isPaused) {
                    if (App.isLoading) {
                        ToastUtils.makeText(context, "离线模式暂不支持", Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(context, SafePaymentActivity.class);
                        i.putExtra("accountRecharge", false);
                        i.putExtra("orderguid", order.getOrderguid());
                        i.putExtra("memberSystemid", order.getCommodityId());
                        i.putExtra("commodityIds", order.getCommodityIds());
                        // With isBkktEnabled true, the offers flag is true for every order except
                        // deposit orders. Otherwise only buymembers orders receive it, as true,
                        // and other orders send no flag at all.
                        if (MainActivity.isBkktEnabled()) {
                            // ytkOrderType 为 12 时不显示优惠
                            i.putExtra("isShowoffers", !TextUtils.equals(order.getYtkOrderType(), "12"));
                        } else {
                            if (TextUtils.equals(order.getOrderType(), "buymembers")) {
                                i.putExtra("isShowoffers", true);
                            }
                        }
                        if (!TextUtils.isEmpty(order.getcModule())) {
                            // Inside this branch cModule is non-empty, so the extra is always 1,
                            // and the whole order object is passed along with it.
                            i.putExtra("cModule", !TextUtils.isEmpty(order.getcModule()) ? 1 : 0);
                            i.putExtra("order", order);
                        }
                        // Whether the payment screen treats the order as a deposit rests only on
                        // ytkOrderType being "12".
                        i.putExtra("isDingjin", TextUtils.equals(order.getYtkOrderType(), "12"));
                        i.putExtra("isShowGif", false);
                        ((Activity) context).startActivityForResult(i, 1);
                    }
                } else {
                    LoginGuard.checkLogin(context);
                }
            }
        });

        return convertView;
    }

    /**
     * Clears and copies so the adapter keeps its own list, then notifyDataSetChanged redraws the
     * rows.
     */
    public void setOrders(List<Order> data) {
        this.orders.clear();
        this.orders.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    static class OrderItemHolder {
        private LinearLayout detailsLayout;
        private TextView orderNumView;
        private TextView stateView;
        private CircleNetworkImage coverImage;
        private TextView courseTitleView;
        private TextView validityView;
        private TextView priceView;
        private TextView buyButton;
        private TextView payButton;
        private LinearLayout validityLayout;
        private TextView depositView;
    }

    /**
     * A non-empty URL is loaded through the shared image loader. Otherwise the loader is pointed
     * at "error", and a local banner is chosen by the first keyword found in the title, checked in
     * the order shown. A title holding both "章节课" and "高频考点" therefore gets the chapter banner.
     * The three high-frequency keywords share one banner, and a title with none of the keywords
     * gets no local banner.
     */
    private void loadCover(CircleNetworkImage imageView, String url, String title) {
        if (null != url && url.length() > 0) {
            imageView.setImageUrl(url, App.imageLoader);
        } else {
            imageView.setImageUrl("error", App.imageLoader);
            if (title.contains("章节课")) {
                imageView.setImageResource(R.mipmap.chapter_banner);
            } else if (title.contains("升级题库")) {
                imageView.setImageResource(R.mipmap.upgrade_banner);
            } else if (title.contains("考前押题")) {
                imageView.setImageResource(R.mipmap.preexam_banner);
            } else if (title.contains("高频题库")) {
                imageView.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频易错")) {
                imageView.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频考点")) {
                imageView.setImageResource(R.mipmap.high_banner);
            }
        }
    }
}
