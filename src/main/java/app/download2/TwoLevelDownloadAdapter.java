/*
 * Backs a two-level download list: chapters are the groups and their sections are the children.
 * Each section row shows either a download button or a status label. The label comes from the
 * hosting activity's allLectureInfos, matched by the section's vid against each record's alyurlid.
 * A chapter's download button reports the chapter bean through the single optional listener set by
 * setListener.
 */
package app.download2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ChaptersAndLessons.ListBean;
import com.prisavan.bean.ChaptersAndLessons.ListBean.OnelistBean;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan_health.R;

import java.util.List;

/**
 * 两级下载适配器
 */
public class TwoLevelDownloadAdapter extends BaseExpandableListAdapter {
    private ChapterClassDowloadActivity activity;
    /**
     * Null when the constructor gets a null bean; getGroupCount then reports 0.
     */
    private List<ChaptersAndLessons.ListBean> groups;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnDownloadListChangeListener listener;

    public TwoLevelDownloadAdapter(ChapterClassDowloadActivity activity, ChaptersAndLessons list) {
        this.activity = activity;
        if (list != null){
            groups = list.getList();
        }else {
            groups = null;
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes a non-null section list; getChildrenCount reports 0 otherwise, so this is not
        // called for such a chapter.
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses convertView through its ChildHolder tag and inflates the lesson row layout only when
     * no view is given.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;

        if (convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            childHolder = new ChildHolder();
            childHolder.line = convertView.findViewById(R.id.point_line);
            childHolder.point = convertView.findViewById(R.id.point_on_line);
            childHolder.title = convertView.findViewById(R.id.point_title);
            childHolder.size = convertView.findViewById(R.id.void_size);
            childHolder.downImage = convertView.findViewById(R.id.void_down_image);//未下载显示
            childHolder.state = convertView.findViewById(R.id.down_state);//已下载显示
            convertView.setTag(childHolder);
        }else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        OnelistBean bean = (OnelistBean) getChild(groupPosition, childPosition);
        // Resets to the not-downloaded look first, because a recycled row may carry another
        // section's state and updateChildState changes nothing when no record matches.
        childHolder.downImage.setVisibility(View.VISIBLE);
        childHolder.state.setVisibility(View.GONE);

        childHolder.title.setText(bean.getTitle());


        // The first section hides its point view and the last hides its line view. With three
        // sections, row 0 hides the point, row 2 hides the line, and row 1 shows both.
        if (childPosition == 0){
            childHolder.point.setVisibility(View.GONE);
        }else {
            childHolder.point.setVisibility(View.VISIBLE);
        }

        if (childPosition == groups.get(groupPosition).getOnelist().size() - 1){
            childHolder.line.setVisibility(View.GONE);
        }else {
            childHolder.line.setVisibility(View.VISIBLE);
        }

        // A size of "0" is shown as blank text.
        childHolder.size.setText(bean.getKejian_size().equals("0") ? "" : bean.getKejian_size());

        updateChildState(bean,childHolder);

        return convertView;
    }

    /**
     * 根据不同的下载状态，处理显示
     */
    private void updateChildState(OnelistBean bean,ChildHolder childHolder){

        // Scans every record; each one whose alyurlid equals the section's vid overwrites the
        // views, so the last match wins. alystate 2 shows 已离线; 0, 1, 3 or 4 show 离线中.
        for (int i = 0; i < activity.allLectureInfos.size(); i++) {
            if (TextUtils.equals(activity.allLectureInfos.get(i).getAlyurlid(),bean.getVid())){
                int alystate = activity.allLectureInfos.get(i).getAlystate();
                switch (alystate){
                    case 0:
                        childHolder.downImage.setVisibility(View.GONE);
                        childHolder.state.setVisibility(View.VISIBLE);
                        childHolder.state.setText("离线中");
                        break;
                    case 1:
                        childHolder.downImage.setVisibility(View.GONE);
                        childHolder.state.setVisibility(View.VISIBLE);
                        childHolder.state.setText("离线中");
                        break;
                    case 2:
                        childHolder.downImage.setVisibility(View.GONE);
                        childHolder.state.setVisibility(View.VISIBLE);
                        childHolder.state.setText("已离线");
                        break;
                    case 3:
                        childHolder.downImage.setVisibility(View.GONE);
                        childHolder.state.setVisibility(View.VISIBLE);
                        childHolder.state.setText("离线中");
                        break;
                    case 4:
                        childHolder.downImage.setVisibility(View.GONE);
                        childHolder.state.setVisibility(View.VISIBLE);
                        childHolder.state.setText("离线中");
                        break;
                    // Any other state restores the download button and clears the label.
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
        // A null section list counts as zero children.
        return groups.get(groupPosition).getOnelist() != null ? groups.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list reports 0, which keeps the position-based methods from being called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;

        if (convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            groupHolder = new GroupHolder();
            groupHolder.expandIcon = convertView.findViewById(R.id.chapter_expaland);
            groupHolder.downImage = convertView.findViewById(R.id.chapter_down_image);
            groupHolder.titleView = convertView.findViewById(com.baijiayun.R.id.title);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // Declared final so the click listener below captures the chapter bound in this call.
        final ListBean listBean = (ListBean) getGroup(groupPosition);

        groupHolder.titleView.setText(listBean.getOne());
        // Chapters with isdownall set hide their download button.
        if (listBean.isIsdownall()){
            groupHolder.downImage.setVisibility(View.GONE);
        }else {
            groupHolder.downImage.setVisibility(View.VISIBLE);
        }
        if (isExpanded){
            groupHolder.expandIcon.setImageResource(R.mipmap.siecondaryconnd);
        }else {
            groupHolder.expandIcon.setImageResource(R.mipmap.siecondaryconjd);
        }

        // Set again on every bind so a recycled row reports its current chapter, not a stale one.
        groupHolder.downImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(listBean);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the chapter row's views for recycled rows.
     */
    class GroupHolder{
        private ImageView expandIcon;
        private  ImageView downImage;
        private TextView titleView;
    }

    class ChildHolder{
        private  View point;
        private View line;
        private TextView title;
        private TextView size;
        private ImageView downImage;//未下载显示
        private TextView state;//已下载显示
    }

    public void setListener(OnDownloadListChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadListChangeListener{
        /**
         * Receives the chapter bean whose download button was clicked.
         */
        void onItemClick(ListBean liBean);
    }
}
