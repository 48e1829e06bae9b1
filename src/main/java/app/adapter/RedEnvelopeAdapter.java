/*
 * Shows coupon and discount cards. When there is more than one card the list scrolls without end,
 * because the adapter reports Integer.MAX_VALUE rows and maps each position onto the list with a
 * modulo. Each bind picks a layout from the card's red type. Type 1 coupons show either a claim
 * state or a received state with the amount and a countdown, type 2 shows a cut price or a rate,
 * and type 3 shows only a background image. updateCountdown writes the remaining time on received
 * coupons and, at zero, removes that coupon from the list it was given, so the host sees the same
 * removal.
 */
package app.adapter;

import com.prisavan.utils.DateStringUtils;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan_health.R;

import java.util.List;

public class RedEnvelopeAdapter extends RecyclerView.Adapter<RedEnvelopeAdapter.RedEnvelopeViewHolder> {

    private Context context;
    private List<RedEnvelopeCouponList> envelopes;
    private OnRedEnvelopeClickListener listener = null;

    public RedEnvelopeAdapter(Context context, List<RedEnvelopeCouponList> envelopes) {
        this.context = context;
        this.envelopes = envelopes;
    }

    public void setOnItemClickListener(OnRedEnvelopeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Exactly one envelope gives a single row. Any other size, zero included, reports
        // Integer.MAX_VALUE so positions wrap around the list; with zero envelopes the rows are
        // created but left blank by the size check in onBindViewHolder. Example: with 3 envelopes,
        // position 7 shows envelope 7 % 3 = 1.
        return envelopes.size() != 1 ? Integer.MAX_VALUE : 1;
    }

    @Override
    public RedEnvelopeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_red_envelope, viewGroup, false);
        return new RedEnvelopeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RedEnvelopeViewHolder holder, int position) {
        // The click reports the raw adapter position, which can be far past the list size, so the
        // listener must reduce it modulo the size to find the envelope. A listener must be set
        // before any row is clicked.
        holder.itemView.setOnClickListener((v) -> listener.onItemClick(v, position));
        // Stores the holder on the item view, so code holding only the view can reach its text
        // views.
        holder.itemView.setTag(holder);
        if (envelopes.size() > 0) {
            RedEnvelopeCouponList envelope = envelopes.get(position % envelopes.size());
            // For type 1, the per-person limit and the number of coupons already drawn decide
            // between the unclaimed and received layouts.
            if (envelope.getRedType() == 1) {
                if (envelope != null) {
                    // With a limit below 2, one draw is enough to show the card as received. For
                    // example, 1 drawn shows the amount and the countdown, and 0 drawn shows the
                    // claim layout.
                    if (envelope.getLimitPerPerson() < 2) {   // 限购1次
                        if (envelope.getDrawCouponCout() > 0) {  //已领取
                            holder.receivedLayout.setVisibility(View.VISIBLE);
                            holder.unclaimedLayout.setVisibility(View.GONE);
                            SpannableString discountSpan = null;
                            // Coupon type 1 is a rate from formatRate, where all but the last
                            // character are enlarged 1.75 times. Type 2 is money: a yuan sign
                            // stays normal size and the number after it, with any ".00" removed,
                            // is enlarged, so "12.00" becomes ¥12. Any other coupon type leaves
                            // the span null, which clears the text.
                            if (TextUtils.equals("1", envelope.getCouponType())) {
                                String s = DateStringUtils.formatRate(envelope.getDiscountMoney());
                                discountSpan = new SpannableString(s);
                                discountSpan.setSpan(new RelativeSizeSpan(1.75f), 0, s.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (TextUtils.equals("2", envelope.getCouponType())) {
                                String s = "¥" + envelope.getDiscountMoney().replace(".00", "");
                                discountSpan = new SpannableString(s);
                                discountSpan.setSpan(new RelativeSizeSpan(1.75f), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            holder.detailText.setText(discountSpan);
                            updateCountdown(position, holder);
                        } else {
                            holder.receivedLayout.setVisibility(View.GONE);
                            holder.unclaimedLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With a higher limit the card stays claimable while draws are under the
                        // limit, unless the user already holds a coupon with status "0". Example:
                        // limit 3, 1 drawn and one held coupon with status "0" shows as received,
                        // while 3 drawn always shows as received.
                        if (envelope.getDrawCouponCout() < envelope.getLimitPerPerson()) {   // 领取次数没有达到最大
                            boolean flag = true;
                            if (envelope.getUserCouponInfo() != null && envelope.getUserCouponInfo().size() > 0) {
                                for (int k = 0; k < envelope.getUserCouponInfo().size(); k++) {
                                    if (TextUtils.equals("0", envelope.getUserCouponInfo().get(k).getStatus())) {
                                        flag = false;
                                        break;
                                    }
                                }
                            }
                            if (flag) {   // 没有状态为0的券时，显示为可领取
                                holder.receivedLayout.setVisibility(View.GONE);
                                holder.unclaimedLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.receivedLayout.setVisibility(View.VISIBLE);
                                holder.unclaimedLayout.setVisibility(View.GONE);
                                SpannableString discountSpan = null;
                                if (TextUtils.equals("1", envelope.getCouponType())) {
                                    String s = DateStringUtils.formatRate(envelope.getDiscountMoney());
                                    discountSpan = new SpannableString(s);
                                    discountSpan.setSpan(new RelativeSizeSpan(1.75f), 0, s.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else if (TextUtils.equals("2", envelope.getCouponType())) {
                                    String s = "¥" + envelope.getDiscountMoney().replace(".00", "");
                                    discountSpan = new SpannableString(s);
                                    discountSpan.setSpan(new RelativeSizeSpan(1.75f), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                                holder.detailText.setText(discountSpan);
                                updateCountdown(position, holder);
                            }
                        } else {
                            holder.receivedLayout.setVisibility(View.VISIBLE);
                            holder.unclaimedLayout.setVisibility(View.GONE);
                            SpannableString discountSpan = null;
                            if (TextUtils.equals("1", envelope.getCouponType())) {
                                String s = DateStringUtils.formatRate(envelope.getDiscountMoney());
                                discountSpan = new SpannableString(s);
                                discountSpan.setSpan(new RelativeSizeSpan(1.75f), 0, s.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (TextUtils.equals("2", envelope.getCouponType())) {
                                String s = "¥" + envelope.getDiscountMoney().replace(".00", "");
                                discountSpan = new SpannableString(s);
                                discountSpan.setSpan(new RelativeSizeSpan(1.75f), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            holder.detailText.setText(discountSpan);
                            updateCountdown(position, holder);
                        }
                    }
                }
                // Runs for every type 1 card after its claim state is chosen. A combination coupon
                // (get type "2") then hides both claim layouts, so only its background image
                // shows.
                holder.djLayout.setVisibility(View.GONE);
                if (TextUtils.equals("2", envelope.getCouponGetType())) {  // 判断组合优惠券
                    holder.unclaimedLayout.setVisibility(View.GONE);
                    holder.receivedLayout.setVisibility(View.GONE);
                    holder.drawIcon.setVisibility(View.VISIBLE);
                    holder.drawIcon.setBackgroundResource(R.mipmap.item_combinationcoupon_bg_img);
                } else {
                    holder.drawIcon.setVisibility(View.GONE);
                }

            } else if (envelope.getRedType() == 2) {
                // Type 2 shows only the dj layout. Type "0" shows the cut price without ".00"
                // followed by 元. Type "1" shows the formatted rate with all but its last character
                // enlarged 1.85 times. Any other type leaves a reused row's earlier text.
                holder.unclaimedLayout.setVisibility(View.GONE);
                holder.receivedLayout.setVisibility(View.GONE);
                holder.djLayout.setVisibility(View.VISIBLE);
                holder.drawIcon.setVisibility(View.GONE);
                if (TextUtils.equals("0", envelope.getType())) {   // 立减
                    holder.djText.setText("立减\n" + envelope.getCutPrice().replace(".00", "") + "元");
                } else if (TextUtils.equals("1", envelope.getType())) {
                    String s = DateStringUtils.formatRate(envelope.getRate());
                    SpannableString spannableString = new SpannableString(s);
                    spannableString.setSpan(new RelativeSizeSpan(1.85f), 0, s.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);   // “折”字小些
                    holder.djText.setText(spannableString);
                }
            } else if (envelope.getRedType() == 3) {
                // Type 3 shows only the draw background image. A card of any other red type
                // changes no visibility, so a reused row keeps what it showed before.
                holder.unclaimedLayout.setVisibility(View.GONE);
                holder.receivedLayout.setVisibility(View.GONE);
                holder.djLayout.setVisibility(View.GONE);
                holder.drawIcon.setVisibility(View.VISIBLE);
                holder.drawIcon.setBackgroundResource(R.mipmap.draw_item_background_img);
            }
        }
    }

    /**
     * Maps the position with the same modulo as binding, so the envelope list must be non-empty
     * when this runs.
     */
    public void updateCountdown(int position, RedEnvelopeViewHolder holder) {
        if (context == null) {
            return;
        }

        RedEnvelopeCouponList envelope = envelopes.get(position % envelopes.size());
        if (envelope.getRedType() == 1) {
            String timer = envelope.getTimerHintDate();
            // An expired coupon is removed and the whole list is redrawn once the current
            // binding pass has finished. The screen's own timer may have removed it already.
            if (TextUtils.equals("00:00:00", timer)) {   // 倒计时结束后删除item
                // remove(Object) matches by equals and returns without change if the coupon is
                // already gone. A second posted removal for the same coupon therefore only causes
                // one more redraw.
                holder.itemView.post(() -> {
                    envelopes.remove(envelope);
                    notifyDataSetChanged();
                });
                return;
            }
            // The time is written only while the received layout is visible, so unclaimed cards
            // never show a countdown even when this method is called for them.
            if (holder.receivedLayout.getVisibility() == View.VISIBLE) {
                holder.timeText.setText(timer);
            }
        }
    }

    public class RedEnvelopeViewHolder extends RecyclerView.ViewHolder {
        TextView detailText, timeText, djText;
        View receivedLayout, unclaimedLayout, djLayout;
        ImageView drawIcon;

        public RedEnvelopeViewHolder(View itemView) {
            super(itemView);
            detailText = (TextView) itemView.findViewById(R.id.tv_red_envelope_detail);
            timeText = (TextView) itemView.findViewById(R.id.tv_red_envelope_time);
            receivedLayout = itemView.findViewById(R.id.already_received_layout);
            unclaimedLayout = itemView.findViewById(R.id.unclaimed_layout);
            djLayout = itemView.findViewById(R.id.dj_layout);
            djText = (TextView) itemView.findViewById(R.id.item_dj_tv);
            drawIcon = (ImageView) itemView.findViewById(R.id.draw_iv);
        }
    }

    public interface OnRedEnvelopeClickListener {
        void onItemClick(View view, int position);
    }
}
