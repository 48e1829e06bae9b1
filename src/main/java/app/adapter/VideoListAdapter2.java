/*
 * Drives an ExpandableListView of video sections: each VideolistOne group supplies a title and,
 * through getOnelist, its list of VideolistTwo children. Group rows show the title with an arrow
 * that follows expansion. Child rows show the video title, highlighted with a playing icon when
 * the child is marked as being watched. Groups are held by reference, so the caller must call
 * notifyDataSetChanged after changing them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;
import com.prisavan_health.R;

import java.util.ArrayList;

public class VideoListAdapter2 extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<VideolistOne> groups;

    public VideoListAdapter2(Context context, ArrayList<VideolistOne> groups,String buyTips) {
        this.context = context;
        this.groups = groups;
    }

    public int getGroupCount() {
        // A null list counts as having no groups.
        return groups != null ? groups.size() : 0;
    }

    public int getChildrenCount(int groupPosition) {
        // An empty list gives zero children for any position, before any indexing happens.
        if (groups.size()==0) return 0;
        return groups.get(groupPosition).getOnelist().size();
    }

    public VideolistOne getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public VideolistTwo getChild(int groupPosition, int childPosition) {
        return  groups.get(groupPosition).getOnelist().get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so child 0 of every group gets id 0.
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so group rows carry
        // no state over from earlier rows.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item, null);

        TextView titleTV = (TextView) convertView.findViewById(R.id.parentGroupTV);
        ImageView iconIV = (ImageView) convertView.findViewById(R.id.parenticon_iv);

        titleTV.setText(groups.get(groupPosition).getOne());

        // The arrow image follows isExpanded, so it flips whenever the list redraws after a group
        // expands or collapses.
        if (isExpanded)
            iconIV.setImageResource(R.mipmap.siecondaryconn);
        else
            iconIV.setImageResource(R.mipmap.siecondaryconj);


        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            holder = new ChildViewHolder();

            holder.titleView = convertView.findViewById(R.id.childChildTV);
            holder.playIcon = convertView.findViewById(R.id.play_tv);

            ImageView lockView =  convertView.findViewById(R.id.lock_iv);
            holder.indicatorView = convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buyView =  convertView.findViewById(R.id.buy_tv);

            convertView.setTag(holder);;
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        //更新ui
        VideolistTwo bean = getChild(groupPosition, childPosition);
        //title名称
        holder.titleView.setText(bean.getTitle());
        // The default title color is reset on every bind, so a recycled row that was showing a
        // playing child loses its highlight.
        holder.titleView.setTextColor( context.getResources().getColor(R.color.e2e2e2));

        //是否正在看
        holder.indicatorView.setVisibility(View.GONE);
        // ischeck marks the child being watched, which gets a highlighted title and the playing
        // icon; other children get the normal play icon.
        if(bean.ischeck()){ //正在看

            holder.titleView.setTextColor( context.getResources().getColor(R.color.gffaf02));
            holder.titleView.setText(bean.getTitle());

            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.playing);


        }else{ //others

            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.class_play);

        }

        // Applied last, so whatever the branches above did, each child ends with the buy view and
        // indicator hidden and the play icon visible.
        holder.buyView.setVisibility(View.GONE);
        holder.indicatorView.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.VISIBLE);

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts clicks.
        return true;
    }


    /**
     * Cached in the child row's tag, so the view lookups happen once per inflated row.
     */
    public class ChildViewHolder {
        TextView titleView, indicatorView, buyView;
        ImageView playIcon;
    }




}
