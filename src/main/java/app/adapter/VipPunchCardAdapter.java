/*
 * Binds check-in modules into rows showing a rounded cover, a title, a participant count and a
 * status button. The button's text, colors and click action depend on whether today's sign flag is
 * "1". In the unsigned state a tap opens the module's mini page through JumpUtils, which requires
 * the context to be a BaseActivity.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.utils.JumpUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

/**
 * 会员  打卡
 * @ClassName: VipPunchCardAdapter
 */
public class VipPunchCardAdapter extends BaseAdapter {

    private Context context;
    private List<VipCentreAllData.ListBean.ModuleListBeanX> items;

    public VipPunchCardAdapter(Context context, List<VipCentreAllData.ListBean.ModuleListBeanX> items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Every item gets a row; unlike a capped adapter there is no limit.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PunchCardHolder holder;
        if (view == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the view twice.
            view = LayoutInflater.from(context).inflate(R.layout.item_vip_punch_card, parent, false);
            holder = new PunchCardHolder();
            holder.cardImage = (CircleNetworkImage) view.findViewById(R.id.punch_card_image);
            holder.titleView = (TextView) view.findViewById(R.id.punch_card_title);
            holder.numView = (TextView) view.findViewById(R.id.punch_card_num);
            holder.txtView = (TextView) view.findViewById(R.id.punch_card_txt);
            view.setTag(holder);
        } else {
            holder = (PunchCardHolder) view.getTag();
        }
        // Kept final so the click listener below can read this row's module.
        final VipCentreAllData.ListBean.ModuleListBeanX module = (VipCentreAllData.ListBean.ModuleListBeanX) getItem(position);
        holder.cardImage.setRounded(true, 8);
        holder.cardImage.setImageUrl(module.getCover(), App.imageLoader);
        holder.titleView.setText(module.getTitle());
        // A join count of 12 shows "12人参与打卡".
        holder.numView.setText(module.getJoinNum() + "人参与打卡");
        // TextUtils.equals accepts null, so a missing flag falls into the unsigned branch.
        if (TextUtils.equals("1", module.getIsToDaySign())) {
            holder.txtView.setText("已打卡");
            holder.txtView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.txtView.setBackground(context.getResources().getDrawable(R.drawable.shape_activity_vip_centre_is_card));
            holder.txtView.setOnClickListener(null);
        } else {
            holder.txtView.setText("去打卡");
            holder.txtView.setTextColor(context.getResources().getColor(R.color.gd8a67e));
            holder.txtView.setBackground(context.getResources().getDrawable(R.drawable.shape_activity_vip_centre_go_card));
            // The listener is set only in this branch and cleared in the signed branch, so a
            // recycled cell that was unsigned drops its click handler after switching to signed.
            holder.txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty mini page makes the tap do nothing.
                    if (!TextUtils.isEmpty(module.getMiniPage())) {
                        JumpUtils.open((BaseActivity) context, module.getMiniPage(), null);
                    }
                }
            });
        }
        return view;
    }


    /**
     * Caches the four child views of a row, stored as the view's tag on first inflation.
     */
    class PunchCardHolder {
        private CircleNetworkImage cardImage;
        private TextView titleView;
        private TextView numView;
        private TextView txtView;
    }


}
