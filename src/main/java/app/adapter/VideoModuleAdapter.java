/*
 * Shows video modules as a two-level expandable list whose group rows display a module title, a
 * completion percentage and an expand arrow. Each child row is itself a new nested
 * ExpandableListView with a single group built from one VideolistTwo, and its height is
 * recalculated when that inner group opens or closes. The open state is stored on the VideolistTwo
 * so it is restored whenever the row is rebuilt. Clicks inside the nested list are passed out
 * through ChildClickListener with the outer and inner positions.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;
import com.prisavan_health.R;

import java.util.ArrayList;

/**
 * 模块列表
 *
 */
public class VideoModuleAdapter extends BaseExpandableListAdapter {
   private Context context;
    /**
     * The constructor stores the caller's list itself, so changes to it show up after the adapter
     * is notified.
     */
    public ArrayList<VideolistOne> groups;
    /**
     * Replaced on every getChildView call, so childList and childAdapter only refer to the most
     * recently built child row.
     */
    public ArrayList<VideolistTwo> childList;
    private ChildClickListener listener;
    public ChildModuleAdapter childAdapter;
    private String moduleName;

    public VideoModuleAdapter(Context context, ArrayList<VideolistOne> goods, String moduleName) {
        this.context = context;
        this.groups = goods;
        this.moduleName = moduleName;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // A new nested list is built on every call and the recycled view is ignored, so each child
        // row gets fresh listeners and a fresh adapter.
        final ExpandableListView childView = createChildListView();
        childList = new ArrayList<VideolistTwo>();
        final VideolistTwo children = getChild(groupPosition, childPosition);
        childList.add(children);
        // The module name is read at build time, so a value passed to setModuleName applies to
        // rows built afterwards.
        childAdapter = new ChildModuleAdapter(context, childList, moduleName);
        childView.setAdapter(childAdapter);

        childView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition2, int position, long id) {
                // Passes the outer group and child positions captured for this row together with
                // the clicked inner position and the nested adapter.
                if (listener != null) {
                    // 点击子选项事件
                    listener.onChildSelected(groupPosition, childPosition, position, (ChildModuleAdapter) parent.getExpandableListAdapter());
                }
                // Returning false leaves the click unconsumed, so the nested list's own handling
                // still runs.
                return false;
            }
        });

        // 设置group的监听器，为了动态展开与收缩的时候，修改子项布局的属性，这里使用到了子项的高度
        childView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // 当group展开时，计算子项的新高度
            @Override
            public void onGroupExpand(int groupPosition) {
                if (children.getTwolist() != null) {
                    // Height is one header row plus one row per entry, using the 59dp dimension;
                    // for example 3 entries give 4 × 59dp. With no entry list, neither the height
                    // nor the stored state changes.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ExpandableListView.LayoutParams.MATCH_PARENT, (children.getTwolist().size() + 1) * (int) (context.getResources().getDimension(R.dimen.dimen_59_dip)));
                    children.setExpland(true);
                    // 为listView设置新的布局属性
                    childView.setLayoutParams(params);
                }
            }
        });

        // 设置group的监听器，为了动态展开与收缩的时候，修改子项布局的属性，这里使用到了子项的高度
        childView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            // 当group收缩收缩时，修改子项的布局高度
            @Override
            public void onGroupCollapse(int groupPosition) {

                // Collapsing returns to the 58dp single-header height set in createChildListView.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ExpandableListView.LayoutParams.MATCH_PARENT, (int) (context.getResources().getDimension(R.dimen.dimen_58_dip)));
                children.setExpland(false);
                // 为listView设置新的布局属性
                childView.setLayoutParams(params);
            }
        });

        childView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the nested list expand or collapse its group normally,
                // which triggers the listeners above.
                return false;
            }
        });

        // Restores the saved state on the rebuilt list; the listeners are already attached, so the
        // height is applied as well.
        if (children.isExpland()) {
            childView.expandGroup(0);
        } else {
            childView.collapseGroup(0);
        }


        childView.setDrawSelectorOnTop(true);
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty module list reports no children for any position.
        if ( groups.size()==0) {
               return 0;
            }
        return groups.get(groupPosition).getOnelist().size();
    }

    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 一级标题
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View groupView = null;
        groupView = LayoutInflater.from(context).inflate(R.layout.item_video_module_parent_one, null);
        TextView textView_one = groupView.findViewById(R.id.parentGroupitem);
        ImageView imageView_two = groupView.findViewById(R.id.parenticon_item);
        ProgressBar progressBar=groupView.findViewById(R.id.answer_progress_pb);
        TextView tv=groupView.findViewById(R.id.finsh_tv);
        // The progress value is read as a fraction, so "0.35" gives 35 on the bar and "35%" in the
        // text; an empty value shows 0.
        if(TextUtils.isEmpty(groups.get(groupPosition).getJindu()))//判断是否有进度
        {
            progressBar.setProgress(Integer.parseInt("0"));
            tv.setText("0%");
        }else
        {
            progressBar.setProgress((int) (Double.valueOf(groups.get(groupPosition).getJindu())*100));
            tv.setText((int) (Double.valueOf(groups.get(groupPosition).getJindu())*100)+"%");
        }
        textView_one.setText(groups.get(groupPosition).getOne());
        // The arrow image follows the outer group's expanded state; the row is inflated anew on
        // every call.
        if (isExpanded) {
            imageView_two.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            imageView_two.setImageResource(R.mipmap.siecondaryconjd);
        }
        return groupView;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Starts at the 58dp collapsed height with dividers and the group indicator removed; the
     * expand and collapse listeners later replace these layout params.
     */
    public ExpandableListView createChildListView() {
        ExpandableListView childListView = new ExpandableListView(context);
        // 添加布局属性也，为了在onGroupExpand时修改——>要修改,当前的是ChildView
        childListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (context.getResources().getDimension(R.dimen.dimen_58_dip))));
        childListView.setDividerHeight(0);

        childListView.setChildDivider(null);
        // 隐藏group指示器
        childListView.setGroupIndicator(null);
        childListView.setDrawSelectorOnTop(true);
        return childListView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which stop matching their rows whenever the group list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPostion, int childPosition) {
        // Outer children cannot be selected; clicks are handled by the nested list's child click
        // listener instead.
        return false;
    }

    public void setChildClickListener(ChildClickListener listener) {
        this.listener = listener;
    }

    public interface ChildClickListener {
        /**
         * 点击子选项事件
         *
         * @param groupPosition      父选项位置
         * @param childPosition      子选项位置
         * @param innerChildPosition 子列表中被点击项的位置
         * @param adapter            子列表的适配器
         */
        void onChildSelected(int groupPosition, int childPosition, int innerChildPosition, ChildModuleAdapter adapter);
    }
}
