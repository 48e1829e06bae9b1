/*
 * Lists VIP centre modules, each with a title and an icon chosen from keywords in its title.
 * Titles containing "章节课" are displayed as "教材精讲", while the icon is still picked from the
 * original title. Rows reuse a holder stored in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.VipCentreAllData.ModuleListBean;
import com.prisavan_health.R;

import java.util.List;

/**
 * VIP中心adapter
 */

public class VipCentreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keeps the list reference passed to the constructor, and the count is 0 when it is null.
     */
    private List<ModuleListBean> modules;

    public VipCentreAdapter(Context context, List<ModuleListBean> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public int getCount() {
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipCentreViewHolder holder = null;
        if (convertView == null) {
            holder = new VipCentreViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bktk_vip, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.bktkvipitemimage);
            holder.title = (TextView) convertView.findViewById(R.id.bktkvipitemtitle);
            convertView.setTag(holder);
        } else {
            holder = (VipCentreViewHolder) convertView.getTag();
        }

        ModuleListBean bean = (ModuleListBean) getItem(position);
        // The displayed title is renamed, but getIcon below still receives bean.getTitle(), and
        // both branches map to the same icon.
        if (bean.getTitle().contains("章节课")) {
            holder.title.setText("教材精讲");
        } else {
            holder.title.setText(bean.getTitle());
        }
        // The icon is set as the view's background resource rather than its image.
        holder.icon.setBackgroundResource(getIcon(bean.getTitle()));
        return convertView;
    }

    class VipCentreViewHolder {
        private ImageView icon;
        private TextView title;
    }

    /**
     * The first matching keyword wins, so the order matters: a title containing both "升级" and "真题"
     * gets the upgrade icon. A title matching none of the keywords gets the same icon as "更多".
     */
    private int getIcon(String title) {
        int iconId;
        if (title.contains("章节课") || title.contains("教材精讲")) {
            iconId = R.mipmap.bktk_vip_item_teaching_material;
        } else if (title.contains("升级")) {
            iconId = R.mipmap.bktk_vip_item_upgrade_question;
        } else if (title.contains("高频")) {
            iconId = R.mipmap.bktk_vip_item_frequency_test;
        } else if (title.contains("考前")) {
            iconId = R.mipmap.bktk_vip_item_test_yati;
        } else if (title.contains("打卡")) {
            iconId = R.mipmap.bktk_vip_item_punch_card;
        } else if (title.contains("七天")) {
            iconId = R.mipmap.bktk_vip_item_seven_day;
        } else if (title.contains("真题")) {
            iconId = R.mipmap.bktk_vip_item_past_eaxm;
        } else if (title.contains("更多")) {
            iconId = R.mipmap.bktk_vip_item_more;
        } else {
            iconId = R.mipmap.bktk_vip_item_more;
        }
        return iconId;
    }
}
