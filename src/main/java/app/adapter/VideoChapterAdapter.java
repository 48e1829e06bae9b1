/*
 * Builds a two-level expandable list of video chapters in which each child row is itself a
 * one-item ExpandableListView backed by VideoCatalogAdapter2. Clicking a video stores the group,
 * child and video positions in static fields on ViewVideoAct, both the current and the _old
 * copies, clears MainActivity.spareFlag, and then notifies the ChildClickListener. Expanding or
 * collapsing a nested list resizes it and records the state in the child's expland flag. That flag
 * lets a rebuilt row reopen in the same state.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;
import com.prisavan_health.R;

import java.util.ArrayList;

/**
 * 视频课的二级列表
 */

public class VideoChapterAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The groups list is public and held by reference; a null list gives zero groups.
     */
    public ArrayList<VideolistOne> groups;
    private String category;
    private ChildClickListener childClickListener;
    /**
     * Both fields are overwritten on each getChildView call, so they refer only to the most
     * recently built child row.
     */
    public VideoCatalogAdapter2 childAdapter;
    public ArrayList<VideolistTwo> childList;

    public VideoChapterAdapter(Context context, ArrayList<VideolistOne> groups, String category) {
        super();
        this.context = context;
        this.groups = groups;
        this.category = category;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups.size() == 0) {
            return 0;
        } else {
            return groups.get(groupPosition).getOnelist().size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is unique only within its group, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * ParentGroup布局设置
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored. The arrow icon
        // follows isExpanded.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parentparent_item, null);
        TextView t = convertView.findViewById(R.id.parentGroupitem);
        ImageView imageView = convertView.findViewById(R.id.parenticon_item);
        t.setText(groups.get(groupPosition).getOne());
        if (isExpanded) {
            imageView.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            imageView.setImageResource(R.mipmap.siecondaryconjd);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves clicks to the nested list built in getChildView.
        return false;
    }


    /**
     * 每个Child是一个只含一组的ExpandableListView
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list and adapter are built on every call, holding just this one child.
        ExpandableListView myListView = createListView();
        childList = new ArrayList<VideolistTwo>();
        final VideolistTwo child = getChild(groupPosition, childPosition);
        childList.add(child);
        childAdapter = new VideoCatalogAdapter2(context, childList, category);
        myListView.setAdapter(childAdapter);
        myListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPositions, int childPositions, long id) {
                // The outer groupPosition and childPosition locate the chapter, and childPositions
                // is the video position reported by the nested list.
                MainActivity.spareFlag = false;
                ViewVideoAct.first = groupPosition;
                ViewVideoAct.frist_old = groupPosition;

                ViewVideoAct.second = childPosition;
                ViewVideoAct.second_old = childPosition;

                ViewVideoAct.third = childPositions;
                ViewVideoAct.third_old = childPositions;

                if (childClickListener != null) {
                    childClickListener.onVideoClick(groupPosition, childPosition, childPositions);
                }
                // Returning false leaves the click unconsumed, so default handling still runs.
                return false;
            }
        });
        myListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The nested list has a fixed height, so expanding sets one row per video plus a
                // header row. For example, 3 videos give 4 × dimen_59_dip.
                if (child.getTwolist() != null) {
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (child.getTwolist().size() + 1) * (int) context.getResources().getDimension(R.dimen.dimen_59_dip));
                    child.setExpland(true);
                    myListView.setLayoutParams(param);
                }
            }
        });
        myListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing shrinks the list back to the single header height used by
                // createListView.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dimen_58_dip));
                child.setExpland(false);
                myListView.setLayoutParams(param);
            }
        });
        myListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        // expandGroup runs the expand listener registered above, so a rebuilt row that was open
        // gets its full height again.
        if (child.isExpland()) {
            myListView.expandGroup(0);
        } else {
            myListView.collapseGroup(0);
        }
        myListView.setDrawSelectorOnTop(true);
        return myListView;
    }

    /**
     * The list starts at the collapsed header height, with no dividers, child divider or group
     * indicator.
     */
    public ExpandableListView createListView() {
        ExpandableListView temp = new ExpandableListView(context);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dimen_58_dip));
        temp.setLayoutParams(param);
        temp.setDividerHeight(0);
        temp.setChildDivider(null);
        temp.setGroupIndicator(null);
        temp.setDrawSelectorOnTop(true);
        return temp;

    }


    // Set Children item OnClick Listener
    public void setChildClickListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /**
     * onVideoClick receives the chapter group, the child within it, and the video position inside
     * that child.
     */
    public interface ChildClickListener {
        void onVideoClick(int groupPosition, int childPosition, int videoPosition);
    }


}
