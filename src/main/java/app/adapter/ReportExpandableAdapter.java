/*
 * Drives a two-level expandable list of unmastered items, each group holding a list of knowledge
 * points. Group rows are reused through GroupViewHolder. It shows an expand or collapse icon and a
 * divider for groups with points, and makes groups without points clickable. Each child is drawn
 * as a new fixed-height ListView holding one point through ReportKnowPointAdapter. Taps on
 * childless groups and on child rows go to one OnChildClickListener, set through
 * setOnChildClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.bean.DetailsReport;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class ReportExpandableAdapter extends BaseExpandableListAdapter {


    /**
     * Held by reference from the constructor; child methods expect it to be non-null.
     */
    private List<DetailsReport.UnMasterListBean> groups;
    private Context context;
    private OnChildClickListener listener;

    public ReportExpandableAdapter(Context context, List<DetailsReport.UnMasterListBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose point list is null reports zero children.
        return groups.get(groupPosition).getKnowPointList() != null ? groups.get(groupPosition).getKnowPointList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public DetailsReport.UnMasterListBean.KnowPointListBean getChild(int groupPosition, int childPosition) {
        // Expects the group's point list to be non-null and childPosition to be in range.
        return groups.get(groupPosition).getKnowPointList().get(childPosition);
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
        // Ids are plain positions, so they do not follow items when the data changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_report_parent_group_item, null); // 获取convertView
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.bind(groups.get(groupPosition), isExpanded, groupPosition);// 绑定数据
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new ListView is built for every child; convertView is not reused.
        ListView v = createChildListView();// 获取ListView
        // 绘制二级数据
        List<DetailsReport.UnMasterListBean.KnowPointListBean> childrenList = new ArrayList<>();
        childrenList.add(getChild(groupPosition, childPosition));
         // The isLastChild passed in is replaced by a check against the group's point count: with
         // 3 points, child 2 gives 3 == 3, so true.
         isLastChild = (childPosition + 1) == groups.get(groupPosition).getKnowPointList().size();
        // The inner adapter gets a one-item list holding only this child.
        BaseAdapter secondLayerAdapter = new ReportKnowPointAdapter(context, childrenList, isLastChild);
        v.setAdapter(secondLayerAdapter);
        secondLayerAdapter.notifyDataSetChanged();
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the outer group and child positions, not the inner
                // position, which is always 0.
                if (listener != null) listener.onChildClick(groupPosition, childPosition);
            }
        });
        return v;
    }

    public ListView createChildListView() {
        ListView childListView = new ListView(context);
        childListView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.parent_expandable_list_height4)));
        childListView.setDividerHeight(0);
        return childListView;

    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The outer list does not select children, so taps reach the app only through the inner
        // ListView's item listener.
        return false;
    }


    class GroupViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private View lineView;
        private View layoutView;

        GroupViewHolder(View view) {
            titleView = view.findViewById(R.id.parentGroupTV);
            iconView = view.findViewById(R.id.parenticon_iv);
            lineView = view.findViewById(R.id.line_v);
            layoutView = view.findViewById(com.baijiayun.blive.R.id.layout);
        }

        public void bind(DetailsReport.UnMasterListBean unMasterListBean, boolean isExpandedStatus, int groupPosition) {
            titleView.setText(unMasterListBean.getTitle());
            if (unMasterListBean.getKnowPointList() != null && unMasterListBean.getKnowPointList().size() > 0) {
                // Groups with points remove the row's own listener and become non-clickable, so
                // the tap falls through to the ExpandableListView to expand or collapse. This also
                // clears a listener left by a reused childless row.
                layoutView.setOnClickListener(null);
                layoutView.setClickable(false);
                iconView.setVisibility(View.VISIBLE);
                // Expanded groups show the close icon and the divider; collapsed groups show the
                // open icon and hide the divider.
                if (isExpandedStatus) {
                    // 当前组是展开状态，显示分割线
                    iconView.setImageResource(R.mipmap.close_one);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setImageResource(R.mipmap.open_one);
                    lineView.setVisibility(View.GONE);
                }
            } else {
                // The icon is hidden here and set visible again in the other branch.
                iconView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                // A childless group has nothing to expand, so the row itself reports the tap
                // through onGroupClick.
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onGroupClick(groupPosition);
                    }
                });
            }
        }
    }

    /**
     * ExpandableListView中的Child中的控件点击的监听
     */
    public interface OnChildClickListener {
        /**
         * The empty default lets implementations supply only onChildClick.
         */
        default void onGroupClick(int groupPosition) {
            }
        void onChildClick(int groupPosition, int childPosition);
    }

    /**
     * Only one listener is held. Setting a new one replaces the old, and null silences both
     * callbacks.
     */
    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        listener = onChildClickListener;
    }
}
