/*
 * Builds a three-level expandable list: first-level ListBean entries, their OnelistBean children,
 * and the TwolistBean children of those, each row with a download icon or a cache status. The
 * outer adapter draws the ListBean rows, and each of their child rows is a new one-group
 * ExpandableListView backed by a ChapterLessonAdapter, whose own children are the TwolistBean
 * rows. Expanding or collapsing that nested list resizes it by a fixed row height and stores the
 * state in the OnelistBean's chechk flag, so a rebuilt row opens the same way. Taps are passed out
 * through three optional listeners set after construction. Each third-level row's status is read
 * from the owning activity's video info lists.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadAdapter extends BaseExpandableListAdapter {
    private ChapterClassDowloadActivity activity;
    /**
     * Null when the adapter is built with null data; getGroupCount then reports zero, so the list
     * does not call the getters that index this list.
     */
    private List<ChaptersAndLessons.ListBean> chapters;
    /**
     * Recreated on every third-level row bind; it is shown only while ClassFragment.isFirstIn is
     * true.
     */
    private ClassFragment.ChapterPopupWindow popupWindow;
    /**
     * Replaced on every getChildView call, so it refers only to the adapter of the child row built
     * most recently.
     */
    private ChapterLessonAdapter lessonAdapter ;
    private CipherSharedPreferences preferences;
    private DownloadAllListener downloadAllListener ;
    private LessonClickListener lessonClickListener ;
    private LessonDownloadListener lessonDownloadListener ;


    public ChapterDownloadAdapter(ChapterClassDowloadActivity activity, ChaptersAndLessons chaptersAndLessons) {
        this.activity = activity;
        if (chaptersAndLessons != null)
            chapters = chaptersAndLessons.getList();
        else
            chapters = null;
    }

    @Override
    public int getGroupCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A ListBean whose Onelist is null has no children; groupPosition must lie within
        // chapters.
        return chapters.get(groupPosition).getOnelist() != null ? chapters.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public ChaptersAndLessons.ListBean getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so child ids repeat across groups; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the layout params from
            // the XML root.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new ChapterViewHolder();
            holder.expandImage = (ImageView) convertView.findViewById(R.id.chapter_expaland);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.chapter_down_image);
            // The title is looked up by an id from the com.baijiayun R class, so this layout must
            // contain a view with that id.
            holder.title = (TextView) convertView.findViewById(com.baijiayun.R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        holder.title.setText(getGroup(groupPosition).getOne());
        // The arrow image is reset on every bind to follow the group's current expanded state,
        // since the view may be recycled.
        if (isExpanded) {
            holder.expandImage.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            holder.expandImage.setImageResource(R.mipmap.siecondaryconjd);
        }
        // The first-level download icon is hidden once the ListBean is flagged isdownall.
        if (getGroup(groupPosition).isIsdownall())
            holder.downloadImage.setVisibility(View.GONE);
        else
            holder.downloadImage.setVisibility(View.VISIBLE);

        // A new listener is set on every bind so that a recycled view reports its current
        // groupPosition. The downloadAllListener field is read at click time, so a listener set
        // after binding still receives the tap.
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadAllListener != null){
                    downloadAllListener.onDownloadAll(getGroup(groupPosition));
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //自定义ChildView
        final ExpandableListView listView = createExpandableListView();
        // The nested adapter gets a one-element list, so its single group, at position 0, is
        // always the OnelistBean at childPosition.
        final ArrayList<ChaptersAndLessons.ListBean.OnelistBean> lessons = new ArrayList<>();
        final ChaptersAndLessons.ListBean.OnelistBean child = getChild(groupPosition,childPosition);
        lessons.add(child) ;
        lessonAdapter = new ChapterLessonAdapter(lessons);
        listView.setAdapter(lessonAdapter);

        //点击子项的点击事件
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPositions, int childPositions, long id) {
                // Inside the nested list, groupPositions is always 0, so the outer positions are
                // passed together with the third-level position childPositions. Returning false
                // leaves the list's default click handling in place.
                if(lessonClickListener != null){
                    lessonClickListener.onLessonClick(groupPosition,childPosition,childPositions);
                }
                return false;
            }
        });


        //listview展开时，改变自身的大小
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The height is one row for the OnelistBean plus one row per TwolistBean: 4
                // entries give 5 times dimen_55_dip. Without this, the nested list would keep the
                // one-row height from createExpandableListView and clip its children inside the
                // outer row.
                AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ((child.getTwolist() != null ? child.getTwolist().size() : 0) + 1) * (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(lp2);
                // Recording the state on the data lets the next getChildView re-expand the freshly
                // built list.
                child.setChechk(true);
            }
        });
        //listview收起时，改变自身的大小
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Back to the one-row height that createExpandableListView sets.
                AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(lp2);
                // Cleared so that the next rebuild of this row stays collapsed.
                child.setChechk(false);
            }
        });

        // Restores the saved state. The listeners must be set before this call, because
        // expandGroup and collapseGroup call them, and they apply the matching height.
        if (child.isChechk())
            listView.expandGroup(0);
        else
            listView.collapseGroup(0);
        return listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class ChapterViewHolder {
        private TextView title;
        private ImageView downloadImage, expandImage;
    }


    /**
     * Adapter for one nested list. Its groups are OnelistBean entries (exactly one when built by
     * getChildView), and its children are each entry's Twolist items.
     */
    public class ChapterLessonAdapter extends BaseExpandableListAdapter {
        private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> lessons;


        public ChapterLessonAdapter(ArrayList<ChaptersAndLessons.ListBean.OnelistBean> lessons) {
            this.lessons = lessons;
        }

        @Override
        public int getGroupCount() {
            return lessons != null ? lessons.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return lessons.get(groupPosition).getTwolist() != null ? lessons.get(groupPosition).getTwolist().size() : 0;
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean getGroup(int groupPosition) {
            // Returns null for a null or empty list instead of indexing it.
            if (lessons != null && lessons.size() > 0) {
                return lessons.get(groupPosition);
            } else {
                return null;
            }
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getChild(int groupPosition, int childPosition) {
            // Returns null when the entry's Twolist is null or empty.
            if (lessons.get(groupPosition).getTwolist() != null && lessons.get(groupPosition).getTwolist().size() > 0) {
                return lessons.get(groupPosition).getTwolist().get(childPosition);
            } else {
                return null;
            }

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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ChapterGroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_two, null);
                holder = new ChapterGroupViewHolder();
                holder.downloadImage = (ImageView) convertView.findViewById(R.id.knob_down_image);
                holder.expandImage = (ImageView) convertView.findViewById(R.id.konb_expland);
                holder.title = (TextView) convertView.findViewById(R.id.knobtitle);
                holder.line = convertView.findViewById(R.id.knob_line);
                convertView.setTag(holder);
            } else {
                holder = (ChapterGroupViewHolder) convertView.getTag();
            }

            holder.title.setText(lessons.get(groupPosition).getTwo());
            // When expanded, a connecting line is shown under the row and the alternate arrow
            // image is used; both are set on every bind because views are recycled.
            if (isExpanded) {
                holder.line.setVisibility(View.VISIBLE);
                holder.expandImage.setImageResource(R.mipmap.siecondaryconn);
            } else {
                holder.line.setVisibility(View.GONE);
                holder.expandImage.setImageResource(R.mipmap.siecondaryconj);
            }
            // The second-level download icon is hidden once the OnelistBean is flagged isdownall.
            if (lessons.get(groupPosition).isIsdownall())
                holder.downloadImage.setVisibility(View.GONE);
            else
                holder.downloadImage.setVisibility(View.VISIBLE);
            // Passes the OnelistBean at this position to the lessonDownloadListener if one is set.
            // The field is read when the icon is tapped.
            holder.downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lessonDownloadListener != null){
                        lessonDownloadListener.onLessonDownload(lessons.get(groupPosition));
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LessonViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
                holder = new LessonViewHolder();
                holder.line = convertView.findViewById(R.id.point_line);
                holder.title = (TextView) convertView.findViewById(R.id.point_title);
                holder.size = (TextView) convertView.findViewById(R.id.void_size);
                holder.downloadImage = (ImageView) convertView.findViewById(R.id.void_down_image);
                holder.state = (TextView) convertView.findViewById(R.id.down_state);
                convertView.setTag(holder);
            } else {
                holder = (LessonViewHolder) convertView.getTag();
            }
            holder.title.setText(getChild(groupPosition, childPosition).getTitle());
            // getVideo_size must not return null. The exact string "0" is shown as an empty size.
            holder.size.setText(getChild(groupPosition, childPosition).getVideo_size().equals("0") ? "" : getChild(groupPosition, childPosition).getVideo_size());
            // Resets the row to the plain download icon first, because a recycled row may still
            // show another item's status; bindLessonState then overrides this only when a matching
            // video is found.
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.GONE);
            // The divider line is hidden under the last TwolistBean of the entry and shown under
            // all the others.
            if (childPosition == lessons.get(groupPosition).getTwolist().size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            popupWindow = new ClassFragment.ChapterPopupWindow(activity);
            preferences = new CipherSharedPreferences(activity,null,Context.MODE_PRIVATE);
            // ClassFragment.isFirstIn is a shared static flag. The popup is shown beside the title
            // of the first row at child position 0 bound while the flag is true, and clearing the
            // flag makes every later bind skip it.
            if (childPosition == 0 && ClassFragment.isFirstIn) {
                popupWindow.showAsDropDown(holder.title, 0, 0, Gravity.RIGHT);
                ClassFragment.isFirstIn = false;
            }

            bindLessonState(getChild(groupPosition, childPosition), holder);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Finds the row's vid in the activity's video info lists and shows a text status in place
         * of the download icon. With videoSource 3 it matches getBjytvid in cachedVideoInfos and
         * reads getBjystate: states 0 to 3 show 缓存中 and state 4 shows 已缓存. Otherwise it matches
         * getAlyurlid in allVideoInfos and reads getAlystate: state 2 shows 已缓存 and states 0, 1, 3
         * and 4 show 缓存中. The loop does not stop at a match, so when several entries share a vid,
         * the last one decides.
         */
        private void bindLessonState(final ChaptersAndLessons.ListBean.OnelistBean.TwolistBean data, LessonViewHolder holder) {
            if (activity.videoSource == 3) {
                for (int i = 0; i < activity.cachedVideoInfos.size(); i++) {
                    if (TextUtils.equals(activity.cachedVideoInfos.get(i).getBjytvid(), data.getVid())) {
                        switch (activity.cachedVideoInfos.get(i).getBjystate()) {
                            case 0:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 1:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 2:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 3:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 4:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("已缓存");
                                break;
                            // Any other state brings back the download icon and hides the status
                            // text.
                            default:
                                holder.downloadImage.setVisibility(View.VISIBLE);
                                holder.state.setVisibility(View.GONE);
                                holder.state.setText("");
                                break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < activity.allVideoInfos.size(); i++) {
                    if (TextUtils.equals(activity.allVideoInfos.get(i).getAlyurlid(), data.getVid())) {//找到对应的视频文件
                        switch (activity.allVideoInfos.get(i).getAlystate()) {
                            case 0:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 1:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 2:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("已缓存");
                                break;
                            case 3:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            case 4:
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.state.setVisibility(View.VISIBLE);
                                holder.state.setText("缓存中");
                                break;
                            default:
                                holder.downloadImage.setVisibility(View.VISIBLE);
                                holder.state.setVisibility(View.GONE);
                                holder.state.setText("");
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Caches the second-level row views so a recycled row is rebound without lookups.
         */
        class ChapterGroupViewHolder {
            private TextView title;
            private ImageView expandImage, downloadImage;
            private View line;

        }

        /**
         * Caches the third-level row views, including the status text that bindLessonState toggles
         * against the download icon.
         */
        class LessonViewHolder {
            private ImageView downloadImage;
            private TextView title;
            private TextView size;
            private TextView state;
            private View line;
        }
    }

    /**
     * 创建listview
     */
    public ExpandableListView createExpandableListView() {
        // The list starts one dimen_55_dip row tall, which fits the collapsed OnelistBean row; the
        // expand listener in getChildView makes it taller.
        ExpandableListView listView = new ExpandableListView(activity);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));

        listView.setLayoutParams(lp);
        listView.setDividerHeight(0); //分隔条大小设为0
        listView.setGroupIndicator(null); //去掉默认带的箭头
        return listView;
    }

    /**
     * May be set or replaced at any time, because the click handlers read the field only when a
     * tap happens.
     */
    public void setDownloadAllListener(DownloadAllListener downloadAllListener) {
        this.downloadAllListener = downloadAllListener;
    }

    /**
     * 一级下载点击回调
     */
    public interface DownloadAllListener{
        /**
         * Called with the ListBean whose download icon was tapped.
         */
        void onDownloadAll(ChaptersAndLessons.ListBean listBean);
    }

    public void setLessonClickListener(LessonClickListener lessonClickListener) {
        this.lessonClickListener = lessonClickListener;
    }

    /**
     * 三级点击回调
     */
    public interface LessonClickListener{
        /**
         * Receives the outer group position, the OnelistBean's position within it, and the
         * TwolistBean's position within that entry.
         */
        void onLessonClick(int groupPositon, int childPosition, int childPositons);
    }

    /**
     * 二级下载点击事件
     * @param lessonDownloadListener
     */
    public void setLessonDownloadListener(LessonDownloadListener lessonDownloadListener) {
        this.lessonDownloadListener = lessonDownloadListener;
    }

    /**
     * 二级下载点击回调
     */
    public interface LessonDownloadListener{
        /**
         * Called with the OnelistBean whose download icon was tapped.
         */
        void onLessonDownload(ChaptersAndLessons.ListBean.OnelistBean onelistBean);
    }

}
