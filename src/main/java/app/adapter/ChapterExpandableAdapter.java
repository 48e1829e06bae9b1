/*
 * Drives a two-level ExpandableListView of chapters. Each group row shows a chapter title, a
 * percentage and a progress bar. Each child row is a newly built nested list that holds exactly
 * one OnelistBean. When the grade is "2", that nested list is a plain ListView backed by
 * LessonAdapter. Otherwise it is a nested ExpandableListView backed by CourseChapterAdapter, and
 * its height is recomputed as it expands and collapses. Clicks from either kind of nested list go
 * to the ChildClickListener given to setListener, tagged with the outer group and child positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ChaptersAndLessons.ListBean;
import com.prisavan.bean.ChaptersAndLessons.ListBean.OnelistBean;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 选择课程里面的组件
 */
public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Chapter groups are read once from chapters.getList() in the constructor; every count and
     * lookup below reads this list.
     */
    private List<ListBean> groups;
    /**
     * Passed through unchanged to LessonAdapter and CourseChapterAdapter.
     */
    private String extra;
    private BaseActivity activity;
    private ChaptersAndLessons chapters;

    /**
     * Calls chapters.getList() at once, so chapters must be non-null here.
     */
    public ChapterExpandableAdapter(Context context, ChaptersAndLessons chapters, BaseActivity activity, String extra) {
        this.context = context;
        groups = chapters.getList();
        this.chapters = chapters;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Grade "2" gives a flat one-level nested list, and any other grade gives an expandable
        // nested list; getGrade() must be non-null because equals is called on it.
        if (chapters.getGrade().equals("2")) {
            // convertView is ignored, so each call builds a new nested view with its own adapter
            // and listeners.
            final ListView childListView = createListView();
            List<OnelistBean> childList = new ArrayList<>();
            // The nested list always holds one item: the child at this group and child position.
            childList.add(getChild(groupPosition, childPosition));
            LessonAdapter childAdapter = new LessonAdapter(context, childList, extra, chapters);
            childListView.setAdapter(childAdapter);
            childAdapter.notifyDataSetChanged();
            childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The nested row's own position is dropped; only the outer group and child
                    // positions are reported.
                    if (listener != null) {
                        listener.onChildSelected(groupPosition, childPosition);
                    }
                }
            });
            return childListView;
        } else {
            final ExpandableListView chidExpandableListView = createExpandableListView();
            ArrayList<OnelistBean> child = new ArrayList<>();
            final OnelistBean onelistBean = getChild(groupPosition, childPosition);
            child.add(onelistBean);
            // True only for the last child of the group; with 3 children, childPosition 2 gives 3
            // == 3, so it is true.
            boolean isLastItemSec = (groups.get(groupPosition).getOnelist().size() == (childPosition + 1)) ? true : false;//判断除了组的二级项是否为最后一项
            CourseChapterAdapter adapter = new CourseChapterAdapter(context, child, activity, extra, isLastItemSec);
            chidExpandableListView.setAdapter(adapter);

            chidExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int nestedGroupPosition, int nestedChildPosition, long id) {
                    if (listener!=null){
                        listener.onSubChildClick(groupPosition, childPosition, nestedChildPosition);
                    }
                    // Returning false leaves the click unconsumed, so the nested list's default
                    // handling still runs.
                    return false;
                }
            });

            chidExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    // Height becomes one row per third-level item plus one row for the nested
                    // header. With 4 items in getTwolist() and a 50px row dimension, that is
                    // (4+1)×50 = 250px. A null list counts as 0, leaving one row.
                    android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                            android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                            ((onelistBean.getTwolist() != null ? onelistBean.getTwolist().size() : 0)+1)*(int) context.getResources().getDimension(R.dimen.parent_expandable_list_height3));
                    chidExpandableListView.setLayoutParams(lp);
                }
            });
            chidExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int i) {
                    // On collapse the height drops back to one row, the same height
                    // createExpandableListView starts with.
                    android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                            android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                            (int) context.getResources().getDimension(R.dimen.parent_expandable_list_height3));
                    chidExpandableListView.setLayoutParams(lp);
                }
            });
            return chidExpandableListView;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports 0 children.
        return groups.get(groupPosition).getOnelist() != null ? groups.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list shows as an empty list.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as IDs, in line with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder = null;
        // Group rows are recycled: the holder is created and tagged once per inflated view, then
        // read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_parent_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.bind(groups.get(groupPosition), isExpanded);
        return convertView;
    }

    /**
     * 创建二级
     */
    public ExpandableListView createExpandableListView() {
        // Starts at one row's height; the expand and collapse listeners set in getChildView resize
        // it afterwards. Dividers and the group indicator are removed.
        ExpandableListView listView = new ExpandableListView(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.parent_expandable_list_height3));
        listView.setLayoutParams(lp);
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);
        return listView;
    }

    /**
     * 创建三级
     */
    public ListView createListView() {
        // Fixed at one row's height and never resized, unlike the expandable variant.
        ListView listView = new ListView(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.parent_expandable_list_height3));
        listView.setLayoutParams(lp);
        listView.setDividerHeight(0);
        return listView;
    }

    class GroupViewHolder {
        private TextView parentText,finishText;

        private ProgressBar progressBar;

        private ImageView iconImage;

        public GroupViewHolder(View view) {
            parentText = view.findViewById(R.id.parentGroupTV);
            iconImage =  view.findViewById(R.id.parenticon_iv);
            finishText = view.findViewById(R.id.finsh_tv);

            progressBar = view.findViewById(R.id.answer_progress_pb);
        }

        public void bind(ListBean data, boolean isExpanded) {
            parentText.setText(data.getOne());
            // getJindu() is parsed as a fraction and scaled to a whole percent: "0.756" becomes
            // 75.6, the int cast truncates it to 75, and the text shows "75%". Text that does not
            // parse as a float throws NumberFormatException.
            finishText.setText(Integer.valueOf((int) (Float.valueOf(data.getJindu()) * 100)) + "%");
            // The same percentage drives the progress bar, so the bar and the text agree.
            progressBar.setProgress(Integer.valueOf((int) (Float.valueOf(data.getJindu()) * 100)));
            // The icon is set in both branches, so a recycled row always matches its current
            // expanded state.
            if (isExpanded) {
                iconImage.setImageResource(R.mipmap.siecondaryconnd);
            } else {
                iconImage.setImageResource(R.mipmap.siecondaryconjd);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps reach the nested views' own click listeners.
        return false;
    }

    @Override
    public OnelistBean getChild(int groupPosition, int childPosition) {
        // Reads getOnelist() without a null check, unlike getChildrenCount.
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * May be null; both nested click handlers check it before calling.
     */
    private ChildClickListener listener;

    public void setListener(ChildClickListener listener) {
        this.listener = listener;
    }

    /**
     * onChildSelected comes from grade "2" flat lists; onSubChildClick comes from nested
     * expandable lists and adds the third-level position.
     */
    public interface ChildClickListener {
       void onChildSelected(int groupPosition, int childPosition);//2级选中
       void onSubChildClick(int groupPositon,int childPosition,int thridPosition);//3级点击
    }
}
