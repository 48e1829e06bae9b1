/*
 * Backs a three-level download tree: chapters are the outer groups, each chapter's sections are
 * the outer children, and each section row is its own ExpandableListView. That inner list has one
 * group, the section, and its children are the section's lessons. Each lesson's state comes from
 * the hosting activity's allLectureInfos, matched by the lesson's vid, and decides whether a
 * download button or a status label shows. A section's expanded flag is stored on its bean, so a
 * row rebuilt on scroll reopens the way it was left. Clicks go out through three listener
 * interfaces set by setters; each is optional and skipped when null.
 */
package app.download2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ChaptersAndLessons.ListBean;
import com.prisavan.bean.ChaptersAndLessons.ListBean.OnelistBean;
import com.prisavan.bean.ChaptersAndLessons.ListBean.OnelistBean.TwolistBean;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级下载适配器
 */
public class ThreeLevelDownloadAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, to look up the 55dip row height, and to read allLectureInfos when
     * binding lessons.
     */
    private ChapterClassDowloadActivity activity;
    /**
     * Null when the constructor gets a null bean; getGroupCount then reports 0, so the list view
     * never calls the methods that index into it.
     */
    private List<ChaptersAndLessons.ListBean> groups;
    /**
     * Reassigned on every getChildView call, so it holds only the inner adapter of the most
     * recently built section row.
     */
    private LessonTreeAdapter nestedAdapter;
    private OnChapterDownloadListener chapterDownloadListener;//下载的监听器
    private OnSectionDownloadListener sectionDownloadListener;
    private OnLessonClickListener childListener;

    public ThreeLevelDownloadAdapter(ChapterClassDowloadActivity activity, ChaptersAndLessons list) {
        this.activity = activity;
        if (list != null){
            groups = list.getList();
        }else {
            groups = null;
        }

    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean getChild(int groupPosition, int childPosition) {
        // Assumes the chapter's section list is non-null; getChildrenCount reports 0 for a null
        // list, so the list view does not ask for children of such a chapter.
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Ignores convertView and builds a new inner list on every call. It wraps only this section in
     * a one-element list, so the inner adapter always has exactly one group, at index 0.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ExpandableListView listView = createListView();

        ArrayList<OnelistBean> onelist = new ArrayList<>();

        final OnelistBean child = getChild(groupPosition, childPosition);//一个章节的节

        onelist.add(child);

        nestedAdapter = new LessonTreeAdapter(onelist);
        listView.setAdapter(nestedAdapter);

        // The inner group position is always 0, so only the inner child index is passed on,
        // together with the outer chapter and section positions. Returning false leaves the list's
        // default click handling in place.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int innerGroupPosition, int innerChildPosition, long id) {
                if (childListener != null){
                    childListener.onLessonClick(groupPosition, childPosition, innerChildPosition);
                }
                return false;
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPos) {
                // The inner list is sized to show all its rows at once: one 55dip header row plus
                // one row per lesson. With 3 lessons the height is 4 × 55dip; a null lesson list
                // counts as none.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int)activity.getResources().getDimension(R.dimen.dimen_55_dip))*((child.getTwolist() != null ? child.getTwolist().size() : 0)+1));
                listView.setLayoutParams(layoutParams);
                // Storing the flag on the bean lets the next getChildView for this section restore
                // the expanded state.
                child.setChechk(true);
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPos) {
                // Collapsing shrinks the row back to the single 55dip header and clears the stored
                // flag.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(layoutParams);
                child.setChechk(false);
            }
        });

        // The expand listener is registered above before this runs, so expandGroup triggers it,
        // which applies the tall height and sets the flag again.
        if (child.isChechk()){
            listView.expandGroup(0);
        }else {
            listView.collapseGroup(0);
        }

        return listView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null section list counts as zero children.
        return groups.get(groupPosition).getOnelist() != null ? groups.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public ChaptersAndLessons.ListBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list reports 0, which keeps every position-based method from being called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reuses convertView when given, reading its views from the TreeGroupHolder stored in the tag,
     * and inflates a new row only when it is null.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TreeGroupHolder groupHolder;

        if (convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            groupHolder = new TreeGroupHolder();
            groupHolder.expandIcon = convertView.findViewById(R.id.chapter_expaland);
            groupHolder.downImage = convertView.findViewById(R.id.chapter_down_image);
            // This id comes from the com.baijiayun library's R class, not the app's own R.
            groupHolder.titleView = convertView.findViewById(com.baijiayun.R.id.title);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (TreeGroupHolder) convertView.getTag();
        }

        ListBean listBean = getGroup(groupPosition);

        groupHolder.titleView.setText(listBean.getOne());
        if (isExpanded){
            groupHolder.expandIcon.setImageResource(R.mipmap.siecondaryconnd);
        }else {
            groupHolder.expandIcon.setImageResource(R.mipmap.siecondaryconjd);
        }
        // Chapters with isdownall set hide their download button; all others show it.
        if (getGroup(groupPosition).isIsdownall()) {
            groupHolder.downImage.setVisibility(View.GONE);
        }else {
            groupHolder.downImage.setVisibility(View.VISIBLE);
        }

        // Set again on every bind so a recycled row reports the chapter at its current position,
        // not the one it was first created for.
        groupHolder.downImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterDownloadListener != null) {
                    chapterDownloadListener.onDownloadClick(getGroup(groupPosition));
                }
            }
        });

        return convertView;
    }

    /**
     * 一级列表项的下载按钮被点击时的回调
     */
    public interface OnChapterDownloadListener{
        /**
         * Receives the whole chapter bean, looked up by position when the button is clicked.
         */
        void onDownloadClick(ListBean listBean);
    }

    public void setChapterDownloadListener(OnChapterDownloadListener chapterDownloadListener) {
        this.chapterDownloadListener = chapterDownloadListener;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * 创建ExpandableListView
     */
    public ExpandableListView createListView() {
        // Builds an inner list with no dividers and no group indicator. It starts at one 55dip row
        // tall until its group is expanded.
        ExpandableListView listView = new ExpandableListView(activity);
        // Collapsed height is one 55dip row.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.dimen_55_dip));
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);
        return listView;
    }

    public void setChildClickListener(OnLessonClickListener childListener) {
        this.childListener = childListener;
    }

    public void setSectionDownloadListener(OnSectionDownloadListener listener){
        this.sectionDownloadListener = listener;
    }

    /**
     * 内层列表子项被点击时的回调
     */
    public interface OnLessonClickListener {
        /**
         * chapterIndex and sectionIndex locate the section in the outer list; lessonIndex is the
         * lesson's index within that section.
         */
        void onLessonClick(int chapterIndex, int sectionIndex, int lessonIndex);
    }

    /**
     * Caches the chapter row's views so recycled rows skip findViewById.
     */
    class TreeGroupHolder{
        private ImageView expandIcon;
        private ImageView downImage;
        private TextView titleView;
    }

    /**
     * 最里面的一层（节）的适配器
     */
    public class LessonTreeAdapter extends BaseExpandableListAdapter{
        /**
         * Holds exactly one section when built by getChildView, though the methods below index by
         * position and would accept more.
         */
        private ArrayList<OnelistBean> items;

        public LessonTreeAdapter(ArrayList<OnelistBean> items) {
            this.items = items;
        }

        @Override
        public TwolistBean getChild(int groupPosition, int childPosition) {
            // Returns null when the lesson list is null or empty; getChildrenCount is then 0, so
            // the list view does not ask for a child.
            if (items.get(groupPosition).getTwolist() != null && items.get(groupPosition).getTwolist().size() > 0){
                return items.get(groupPosition).getTwolist().get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LessonChildHolder childHolder;

            if (convertView == null){
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
                childHolder = new LessonChildHolder();
                childHolder.line = convertView.findViewById(R.id.point_line);
                childHolder.title = convertView.findViewById(R.id.point_title);
                childHolder.size = convertView.findViewById(R.id.void_size);
                childHolder.downImage = convertView.findViewById(R.id.void_down_image);
                childHolder.state = convertView.findViewById(R.id.down_state);
                convertView.setTag(childHolder);
            }else {
                childHolder = (LessonChildHolder) convertView.getTag();
            }

            // getChild is called several times in this bind, and each call returns the same
            // lesson.
            childHolder.title.setText(getChild(groupPosition, childPosition).getTitle());
            // A size of "0" is shown as blank text rather than the digit.
            childHolder.size.setText(getChild(groupPosition, childPosition).getKejian_size().equals("0") ? "" : getChild(groupPosition, childPosition).getKejian_size());
            // Resets to the not-downloaded look first: a recycled row may still show another
            // lesson's state, and updateChildState leaves the views unchanged when no record
            // matches.
            childHolder.downImage.setVisibility(View.VISIBLE);
            childHolder.state.setVisibility(View.GONE);

            // Only the last lesson of the section hides its line view.
            if (childPosition == items.get(groupPosition).getTwolist().size() - 1){
                childHolder.line.setVisibility(View.GONE);
            }else {
                childHolder.line.setVisibility(View.VISIBLE);
            }

            updateChildState(getChild(groupPosition, childPosition),childHolder);

            return convertView;
        }

        /**
         * 根据不同的下载状态，处理显示
         */
        private void updateChildState(TwolistBean bean, LessonChildHolder childHolder){

            // Scans every record, and each one whose alyurlid equals the lesson's vid overwrites
            // the views, so when there are duplicates the last match wins. For example, a matching
            // record with alystate 2 hides the button and shows 已缓存, while 0, 1, 3 or 4 show 缓存中.
            for (int i = 0; i < activity.allLectureInfos.size(); i++) {
                if (TextUtils.equals(activity.allLectureInfos.get(i).getAlyurlid(),bean.getVid())){
                    int alystate = activity.allLectureInfos.get(i).getAlystate();
                    switch (alystate){
                        case 0:
                            childHolder.downImage.setVisibility(View.GONE);
                            childHolder.state.setVisibility(View.VISIBLE);
                            childHolder.state.setText("缓存中");
                            break;
                        case 1:
                            childHolder.downImage.setVisibility(View.GONE);
                            childHolder.state.setVisibility(View.VISIBLE);
                            childHolder.state.setText("缓存中");
                            break;
                        case 2:
                            childHolder.downImage.setVisibility(View.GONE);
                            childHolder.state.setVisibility(View.VISIBLE);
                            childHolder.state.setText("已缓存");
                            break;
                        case 3:
                            childHolder.downImage.setVisibility(View.GONE);
                            childHolder.state.setVisibility(View.VISIBLE);
                            childHolder.state.setText("缓存中");
                            break;
                        case 4:
                            childHolder.downImage.setVisibility(View.GONE);
                            childHolder.state.setVisibility(View.VISIBLE);
                            childHolder.state.setText("缓存中");
                            break;
                        // Any other state brings the download button back and clears the label.
                        default:
                            childHolder.downImage.setVisibility(View.VISIBLE);
                            childHolder.state.setVisibility(View.GONE);
                            childHolder.state.setText("");
                            break;
                    }
                }
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).getTwolist() != null ? items.get(groupPosition).getTwolist().size() : 0;
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean getGroup(int groupPosition) {
            // Returns null when there are no sections; getGroupCount is then 0, so this is not
            // called by the list view.
            if (items != null && items.size() > 0){
                return items.get(groupPosition);
            }else {
                return null;
            }
        }

        @Override
        public int getGroupCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LessonGroupHolder groupHolder;

            if (convertView == null){
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_two, null);
                groupHolder = new LessonGroupHolder();
                groupHolder.downImage = convertView.findViewById(R.id.knob_down_image);
                groupHolder.expandIcon = convertView.findViewById(R.id.konb_expland);
                groupHolder.titleView = convertView.findViewById(R.id.knobtitle);
                groupHolder.line = convertView.findViewById(R.id.knob_line);
                convertView.setTag(groupHolder);
            }else {
                groupHolder = (LessonGroupHolder) convertView.getTag();
            }

            // The section title comes from getTwo, while each lesson row uses getTitle.
            groupHolder.titleView.setText(items.get(groupPosition).getTwo());
            // The line view under the section header shows only while the section is expanded.
            if (isExpanded){
                groupHolder.line.setVisibility(View.VISIBLE);
                groupHolder.expandIcon.setImageResource(R.mipmap.siecondaryconn);
            }else {
                groupHolder.line.setVisibility(View.GONE);
                groupHolder.expandIcon.setImageResource(R.mipmap.siecondaryconj);
            }
            // Sections with isdownall set hide their download button.
            if (items.get(groupPosition).isIsdownall()) {
                groupHolder.downImage.setVisibility(View.GONE);
            }else {
                groupHolder.downImage.setVisibility(View.VISIBLE);
            }

            // Set again on every bind so a recycled header reports the section at its current
            // position.
            groupHolder.downImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sectionDownloadListener != null){
                        sectionDownloadListener.onSectionDownloadClick(items.get(groupPosition));
                    }
                }
            });


            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches the section header's views for recycled rows.
         */
        class LessonGroupHolder{
            private ImageView expandIcon;
            private ImageView downImage;
            private TextView titleView;
            private View line;
        }

        /**
         * Caches the lesson row's views for recycled rows.
         */
        class LessonChildHolder{
            private View line;
            private TextView title;
            private TextView size;
            private ImageView downImage;//未下载显示
            private TextView state;//已下载显示
        }
    }

    /**
     * 内层分组（节）的下载按钮被点击时的回调
     */
    public interface OnSectionDownloadListener{
        /**
         * Receives the section bean whose header button was clicked.
         */
        void onSectionDownloadClick(OnelistBean bean);
    }
}
