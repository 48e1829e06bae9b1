/*
 * Feeds an expandable video catalogue in which each group is a FreeVideo.ListBean section and its
 * children are that section's videos. Group rows show the title and an arrow icon that follows the
 * expanded state. Child rows show the title and a play icon, which switches to the playing icon
 * for the video whose id equals the id given to the constructor. Child taps go to the
 * ChapterExpandableAdapter.ChildClickListener set through setOnChildClickListener, reported as
 * group and child positions, because the children report themselves as not selectable.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.FreeVideo;
import com.prisavan_health.R;

import java.util.List;

public class VideoCatalogAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FreeVideo.ListBean> groups;
    private ChapterExpandableAdapter.ChildClickListener childClickListener;
    //播放id
    private String playingId;

    public VideoCatalogAdapter(Context context, List<FreeVideo.ListBean> datas, String id) {
        this.context = context;
        this.groups = datas;
        this.playingId = id;

    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section without a video list counts as having no children.
        return groups.get(groupPosition).getVideoList() != null ? groups.get(groupPosition).getVideoList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public FreeVideo.ListBean.Video getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getVideoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupHolder holder = null;
        if (convertView == null) {
            // The row is inflated without a parent; the expandable list attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_catalog_parent_group_item, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.bind(groups.get(groupPosition), isExpanded);
        return convertView;
    }

    class GroupHolder {
        private TextView titleView;
        private ImageView iconView;


        public GroupHolder(View view) {
            titleView = view.findViewById(R.id.parentGroupTV);
            iconView = view.findViewById(R.id.parenticon_iv);

        }

        public void bind(FreeVideo.ListBean bean, boolean isExpand) {
            titleView.setText(bean.getTitle());
            // isExpanded comes from the list view on each call, so the icon is redrawn whenever
            // the group opens or closes.
            if (isExpand) {
                iconView.setImageResource(R.mipmap.siecondaryconn);
            } else {
                iconView.setImageResource(R.mipmap.siecondaryconj);
            }
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        VideoHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
            holder = new VideoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }
        // Reassigned on every bind, so a reused row reports the positions it shows now. With no
        // listener set, the tap is ignored.
        convertView.setOnClickListener(view -> {
            if (childClickListener != null) {
                childClickListener.onChildSelected(groupPosition, childPosition);
            }
        });

        // The child count is passed in so bind can recognise the last video in its section.
        holder.bind(getChild(groupPosition, childPosition), childPosition, getChildrenCount(groupPosition));
        return convertView;
    }

    //视频条目不显示购买按钮和锁
    class VideoHolder implements View.OnClickListener {
        private TextView titleView, buyView;
        private View topLine, line1, bottomLine;
        private ImageView playIcon;
        private ImageView lockIcon;

        public VideoHolder(View view) {
            titleView = view.findViewById(R.id.childChildTV);
            topLine = view.findViewById(R.id.line_v);
            line1 = view.findViewById(R.id.line1_v);
            bottomLine = view.findViewById(R.id.xialine);
            buyView = view.findViewById(R.id.buy_tv);
            playIcon = view.findViewById(R.id.play_tv);
            lockIcon = view.findViewById(R.id.lock_iv);
            buyView.setOnClickListener(this);
            lockIcon.setOnClickListener(this);


        }

        public void bind(FreeVideo.ListBean.Video data, int index, int count) {

            titleView.setText(data.getTitle());
            // The top line is reset because an earlier bind of this reused row may have hidden it
            // at index 0.
            playIcon.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.mipmap.class_play);

            // Only a row whose id matches the playing id swaps the default play image for the
            // playing one.
            if (playingId.equals(data.getId())) {
                playIcon.setImageResource(R.mipmap.playing);
            }
            //第一条数据上边横线隐藏
            if (index == 0) {
                topLine.setVisibility(View.GONE);
            }
            //最后一条数据横线隐藏
            else if (index == count - 1) {
                // With three videos, index 0 hides the top line and index 2 hides line1. A
                // one-video section takes only the index 0 branch, because the two checks are
                // exclusive.
                line1.setVisibility(View.GONE);
            }

            // The bottom line, the buy button and the lock are hidden on every bind of these video
            // rows.
            bottomLine.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable, and taps reach callers through the row
        // listener set in getChildView.
        return false;
    }

    /**
     * Takes the listener type declared in ChapterExpandableAdapter. It can be set after the
     * adapter is attached, because the row listener reads the field at tap time.
     */
    public void setOnChildClickListener(ChapterExpandableAdapter.ChildClickListener listener) {
        childClickListener = listener;
    }

}
