/*
 * Feeds an expandable list in which each group is a VideolistTwo with a title and each child is a
 * VideolistThree entry from that group's list. Group rows are inflated fresh on every call and
 * show an icon that tracks the expanded state. Child rows are recycled through a holder and
 * restyled on each bind: title colour from the checked flag, a download label from the down flag,
 * and divider lines chosen by the child's place in its group. Ids are plain positions and are
 * declared unstable.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan_health.R;

import java.util.ArrayList;

/**
 * 父布局的列表适配
 */
public class ChildModuleAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Public and read directly by the index methods below, so changing this list from outside
     * takes effect on the next redraw.
     */
    public ArrayList<VideolistTwo> groups;

    /**
     * Only the context and the group list are kept; the course id argument is not stored.
     */
    public ChildModuleAdapter(Context context, ArrayList<VideolistTwo> groups,
                              String courseID) {
        super();
        this.context = context;
        this.groups = groups;
    }

    /**
     * 获取一级标签内容
     */
    @Override
    public View getGroupView(int group_position, boolean isExpand,
                             View contentView, ViewGroup parent) {
        // contentView is not reused: each call inflates a new group row, so group views are never
        // recycled.
        View indicatorGroup = LayoutInflater.from(context).inflate(
                R.layout.item_video_module_parent_two, null);
        TextView nickTxt = (TextView) indicatorGroup
                .findViewById(R.id.parentGroupTV);
        ImageView parentIcon = (ImageView) indicatorGroup
                .findViewById(R.id.parenticon_iv);
        nickTxt.setText(groups.get(group_position).getTwo());// 选项名称
        // The icon switches between two drawables depending on whether the group is currently
        // expanded.
        if (isExpand) {
            parentIcon.setImageResource(R.mipmap.siecondaryconn);
        } else {
            parentIcon.setImageResource(R.mipmap.siecondaryconj);
        }
        return indicatorGroup;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null or empty reports zero children, so getChildView and
        // getChild are not asked for it.
        return groups.get(groupPosition).getTwolist() != null
                && groups.get(groupPosition).getTwolist().size() > 0 ? groups
                .get(groupPosition).getTwolist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null or empty group list gives zero groups.
        return groups != null && groups.size() > 0 ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they are declared unstable and the list view cannot match
        // rows by id across data changes.
        return false;
    }

    /**
     * 二级选项的选择
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_video_module_adapter_child_two, null);
            holder = new ChildViewHolder();
            /** 横线 **/
            holder.topLine = convertView.findViewById(R.id.line_v);
            holder.midLine = convertView.findViewById(R.id.line1_v);
            holder.bottomLine = convertView.findViewById(R.id.xialine);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.childChildTV);
            holder.iconView = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            holder.buyView = (TextView) convertView.findViewById(R.id.buy_tv);
            holder.playView = (ImageView) convertView.findViewById(R.id.play_tv);
            holder.lockView = (ImageView) convertView.findViewById(R.id.lock_iv);
            //下载tex
            holder.downView = (TextView) convertView.findViewById(R.id.tex_dwon);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final VideolistThree item = getChild(groupPosition, childPosition);
        holder.titleView.setText(item.getTitle());
        // The grey colour is set first so a recycled row that was showing a checked item does not
        // keep the darker colour.
        holder.titleView.setTextColor(context.getResources().getColor(
                R.color.g999999));
        if (item.ischeck()) {
            holder.titleView.setTextColor(context.getResources().getColor(
                    R.color.g333333));
        }

        // Both states set visibility explicitly, so a reused row never keeps the download label of
        // its previous item.
        if (item.isDown()) {
            holder.downView.setVisibility(View.VISIBLE);
        } else {
            holder.downView.setVisibility(View.GONE);
        }

        /* 设置横线 */
        if (childPosition == 0) {
            holder.topLine.setVisibility(View.GONE);
            holder.midLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if (childPosition == groups.get(groupPosition).getTwolist()
                .size() - 1) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.midLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.midLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.playView.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public VideolistThree getChild(int groupPosition, int childPosition) {
        // Assumes the group's child list is non-null, which holds whenever getChildrenCount
        // reported this child.
        return groups.get(groupPosition).getTwolist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the views found once at inflation so rebinding a recycled child row only updates their
     * contents.
     */
    public class ChildViewHolder {
        private View topLine;
        private View midLine;
        private View bottomLine;
        private ImageView iconView;
        private TextView titleView;
        private TextView downView;
        private TextView buyView;
        private ImageView lockView;
        private ImageView playView;


    }

}
