/*
 * Feeds a RecyclerView banner of VIP module cards that scrolls as if endless. getItemCount reports
 * Integer.MAX_VALUE, and each position maps to modules[position % size]. Each card gets a numbered
 * title and an icon chosen by keywords in the title; when no keyword matches, a "more" view shows
 * instead. It also gets one or two description lines, chosen by the same keyword order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.VipCentreAllData;
import com.prisavan_health.R;

import java.util.List;

public class VipBannerAdapter extends RecyclerView.Adapter<VipBannerAdapter.VipBannerViewHolder> {

    private Context context;
    /**
     * The list is held by reference and must not be null; when it is empty, binding leaves the
     * card unchanged.
     */
    private List<VipCentreAllData.ModuleListBean> modules;

    public VipBannerAdapter(Context context, List<VipCentreAllData.ModuleListBean> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public VipBannerViewHolder onCreateViewHolder(ViewGroup parent, int positon) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bktk_vip_banner, parent, false);
        return new VipBannerViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(VipBannerAdapter.VipBannerViewHolder holder, int position) {
        if (modules.size() > 0) {
            // The modulo wraps positions onto the list: with 3 modules, position 7 shows module 1.
            VipCentreAllData.ModuleListBean module = modules.get(position % modules.size());
            if (module != null) {
                int i = iconForTitle(module.getTitle());
                // -1 means no keyword matched, so the icon is hidden but keeps its space, and the
                // "more" text shows.
                if (i == -1) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                    holder.moreView.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.moreView.setVisibility(View.GONE);
                    holder.imageView.setBackground(context.getResources().getDrawable(i));
                }
                // The arithmetic runs before the string join: with 3 modules, position 7 gives 7 %
                // 3 + 1 = 2, so the title reads "2.title". Titles containing 章节课 or 教材精讲 are then
                // shown as 教材精讲.
                String MTitle = position % modules.size() + 1 + "." + module.getTitle();
                if (MTitle.contains("章节课") || MTitle.contains("教材精讲")) {
                    MTitle = position % modules.size() + 1 + "." + "教材精讲";
                }
                holder.titleView.setText(MTitle);
                bindDescriptions(holder, module.getTitle());
            }

        }

    }

    @Override
    public int getItemCount() {
        // The huge count lets the banner keep scrolling; onBindViewHolder wraps each position back
        // onto modules.
        return Integer.MAX_VALUE;
    }

    class VipBannerViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView describeView;
        private TextView describeSecondView;
        private TextView moreView;
        private ImageView imageView;

        public VipBannerViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            describeView = itemView.findViewById(R.id.item_describe);
            describeSecondView = itemView.findViewById(R.id.item_describe_second);
            moreView = itemView.findViewById(R.id.id_tv_more);
            imageView = itemView.findViewById(R.id.id_image_content);
        }

    }

    /**
     * Keywords are tested in a fixed order and the first match wins, so a title with both 升级 and
     * 真题 gets the 升级 icon. The 更多 branch leaves id at -1, the same as no match.
     */
    private int iconForTitle(String title) {
        int id = -1;
        if (title.contains("章节课") || title.contains("教材精讲")) {
            id = R.mipmap.bktk_vip_teaching_material_detail;
        } else if (title.contains("升级")) {
            id = R.mipmap.bktk_vip_upgrade_question_detail;
        } else if (title.contains("高频")) {
            id = R.mipmap.bktk_vip_high_frequency_test_detail;
        } else if (title.contains("考前")) {
            id = R.mipmap.bktk_vip_test_yati_detail;
        } else if (title.contains("打卡")) {
            id = R.mipmap.bktk_vip_punch_card_detail;
        } else if (title.contains("七天")) {
            id = R.mipmap.bktk_vip_seven_day_detail;
        } else if (title.contains("真题")) {
            id = R.mipmap.bktk_vip_past_eaxm_detail;
        } else if (title.contains("更多")) {

        }
        return id;
    }

    /**
     * Uses the same keyword order as iconForTitle. With no match, only the default first line
     * shows and the second line is hidden.
     */
    private void bindDescriptions(VipBannerViewHolder holder, String title) {
        String bottomDescribe = "更多权益 敬请期待；";
        String secondDescribe = "";
        if (title.contains("章节课") || title.contains("教材精讲")) {
            bottomDescribe = "名师讲解，分析重点和解题思路；";
            secondDescribe = "囊括99%的考点，提供全面的教材精讲；";
        } else if (title.contains("升级")) {
            bottomDescribe = "名师团队精心挑选，题库符合当下考情；";
            secondDescribe = "文字视频双重解析；";
        } else if (title.contains("高频")) {
            bottomDescribe = "大数据归纳总结易错、常考试题；";
            secondDescribe = "避开考试陷阱，轻松获取高分；";
        } else if (title.contains("考前")) {
            bottomDescribe = "名师团队多年实战经验；";
            secondDescribe = "精挑细选百道好题；";
        } else if (title.contains("打卡")) {
            bottomDescribe = "每天优选数题；";
            secondDescribe = "循环渐进夯实基本功；";
        } else if (title.contains("七天")) {
            bottomDescribe = "考前7天“终极一课”；";
            secondDescribe = "深入解读考试重点，扫除盲点；";
        } else if (title.contains("真题")) {
            secondDescribe = "超细解析让你深入了解；";
            bottomDescribe = "文字视频双重解析；";
        } else if (title.contains("更多")) {

        }
        holder.describeView.setText(bottomDescribe);
        // Visibility is set in both branches because holders are recycled between modules.
        if (!secondDescribe.isEmpty()) {
            holder.describeSecondView.setVisibility(View.VISIBLE);
            holder.describeSecondView.setText(secondDescribe);
        } else {
            holder.describeSecondView.setVisibility(View.GONE);
        }
    }
}
