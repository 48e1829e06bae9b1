/*
 * Backs an expandable video catalog. Groups are VideolistTwo entries, and their children come from
 * each group's getTwolist. The child row of a checked video gets a highlight color and a playing
 * icon, while other rows get the normal play icon. Buy and unit tags are always hidden. Group rows
 * show the group title and an icon that follows the expanded state. Ids are plain positions.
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
 * @描述: 新视频播放列表适配器
 */
public class VideoCatalogAdapter2 extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Holds the same list reference the caller passed in, so changes made through either one are
     * shared.
     */
    public ArrayList<VideolistTwo> groups;

    public VideoCatalogAdapter2(Context context, ArrayList<VideolistTwo> groups,String chapterid) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they are not stable across data changes.
        return false;
    }

    // 获取子项的个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose sublist is null counts as having no children.
        return groups.get(groupPosition).getTwolist() != null ? groups.get(groupPosition).getTwolist().size() : 0;
    }

    // 获取儿子的信息
    @Override
    public VideolistThree getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getTwolist().get(childPosition);
    }

    // 获取父类的个数
    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    // 获取父类的信息
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    // 实现获取儿子的id方法
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // 父亲的id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        VideoChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            holder = new VideoChildViewHolder();
            holder.childTitle = (TextView) convertView.findViewById(R.id.childChildTV);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
            ImageView lockIcon = (ImageView) convertView.findViewById(R.id.lock_iv);
            holder.unitTag = (TextView) convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buyTag = (TextView) convertView.findViewById(R.id.buy_tv);
            convertView.setTag(holder);
        } else {
            holder = (VideoChildViewHolder) convertView.getTag();
        }
        // 获取子项
        VideolistThree child = getChild(groupPosition, childPosition);
        // 名称
        holder.childTitle.setText(child.getTitle());
        // The default color is applied on every bind, so a recycled row that was highlighted goes
        // back to normal unless its child is checked.
        holder.childTitle.setTextColor(context.getResources().getColor(R.color.e2e2e2));
        holder.unitTag.setVisibility(View.GONE);
        // A checked child gets the highlight color and the playing icon, and an unchecked one gets
        // the plain play icon.
        if (child.ischeck()) {
            holder.childTitle.setTextColor(context.getResources().getColor(R.color.gffaf02));
            holder.childTitle.setText(child.getTitle());
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.playing);

        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.class_play);
        }
        // After either branch, the buy and unit tags end up hidden and the play icon visible for
        // every child.
        holder.buyTag.setVisibility(View.GONE);
        holder.unitTag.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // convertView is ignored, and a new group row is inflated on every call.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item, null);
        TextView groupTitle = (TextView) convertView.findViewById(R.id.parentGroupTV);
        ImageView iconImage = (ImageView) convertView.findViewById(R.id.parenticon_iv);
        groupTitle.setText(groups.get(groupPosition).getTwo());
        // isExpanded picks which group indicator icon is shown.
        if (isExpanded) {
            iconImage.setImageResource(R.mipmap.siecondaryconn);
        } else {
            iconImage.setImageResource(R.mipmap.siecondaryconj);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets clicks on child rows be delivered to the list's child click
        // handling.
        return true;
    }


    /**
     * @Description:课程视频列表适配器子ViewHolder
     */
    public class VideoChildViewHolder {
        TextView childTitle;
        TextView unitTag;
        ImageView playIcon;
        TextView buyTag;

    }
}
