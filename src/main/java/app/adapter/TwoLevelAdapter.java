/*
 * Backs an ExpandableListView with two levels: groups of type VideolistOne, each holding children
 * of type VideolistTwo from getOnelist(). A group row shows its title, a progress bar and a
 * percentage derived from a fractional progress string, plus an icon that changes with the
 * expanded state. A child row reuses a ChildViewHolder kept in the view tag and shows vertical
 * line segments chosen by the child's place in its group. Ids are plain positions and are declared
 * unstable.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;
import com.prisavan_health.R;

import java.util.ArrayList;

public class TwoLevelAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The list is kept by reference, and the group count, child counts and every lookup read it
     * live.
     */
    private ArrayList<VideolistOne> groups;


    public TwoLevelAdapter(Context context, ArrayList<VideolistOne> result, String parent) {
        this.context=context;
        this.groups=result;

    }

    public void setKeyword(String allkey) {

    }

    @Override
    public int getGroupCount() {
        // A null group list is reported as zero groups.
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups.size() == 0) {
            return 0;
        } else {
            // Each group's child count is the size of its getOnelist() list.
            return groups.get(groupPosition).getOnelist().size();
        }
    }

    @Override
    public VideolistOne getGroup(int groupPosition) {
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
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //加载转换Group
        convertView = LayoutInflater.from(context).inflate(
                R.layout.item_video_module_parent_one, null);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.parentGroupitem);
        ImageView icon = (ImageView) convertView.findViewById(R.id.parenticon_item);
        ProgressBar progressBar = convertView.findViewById(R.id.answer_progress_pb);
        TextView finishTV = convertView.findViewById(R.id.finsh_tv);
        // A null or empty progress string shows an empty bar and "0%".
        if (TextUtils.isEmpty(groups.get(groupPosition).getJindu())) {
            progressBar.setProgress(Integer.parseInt("0"));
            finishTV.setText("0%");
        } else {
            // Progress is a fraction: "0.5" becomes (int)(0.5 * 100) = 50, which sets the bar and
            // shows "50%". The cast truncates, so "0.999" shows 99%.
            progressBar.setProgress((int) (Double.valueOf(groups.get(groupPosition).getJindu()) * 100));
            finishTV.setText((int) (Double.valueOf(groups.get(groupPosition).getJindu()) * 100) + "%");
        }
        tvTitle.setText(groups.get(groupPosition).getOne());
        // The icon resource follows isExpanded, so the row shows whether its children are open.
        if (isExpanded) {
            icon.setImageResource(R.mipmap.siecondaryconn);
        } else {
            icon.setImageResource(R.mipmap.siecondaryconj);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //加载转换Child
        ChildViewHolder holder;
        // A new row inflates the child layout once and caches its views in a ChildViewHolder on
        // the tag. Recycled rows just fetch that holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_module_adapter_child_two, null);
            holder = new ChildViewHolder();
            holder.topLine = convertView.findViewById(R.id.line_v);
            holder.midLine = convertView.findViewById(R.id.line1_v);
            holder.bottomLine = convertView.findViewById(R.id.xialine);
            holder.title = (TextView) convertView.findViewById(R.id.childChildTV);
            holder.parentIcon = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            holder.buyText = (TextView) convertView.findViewById(R.id.buy_tv);
            holder.downloadText = (TextView) convertView.findViewById(R.id.tex_dwon);
            holder.playIcon = convertView.findViewById(R.id.play_tv);
            holder.lockIcon = convertView.findViewById(R.id.lock_iv);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        VideolistTwo children = getChild(groupPosition, childPosition);
        holder.title.setText(children.getTitle());
        // The grey color is set on every bind because a recycled row may still have the darker
        // color of a checked entry. Checked entries then switch to the darker color.
        holder.title.setTextColor(context.getResources().getColor(R.color.g999999));
        if (children.ischeck()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.g333333));
        }
        //判断是否显示下载标签
        if (children.isDown()) {
            holder.downloadText.setVisibility(View.VISIBLE);
        } else {
            holder.downloadText.setVisibility(View.GONE);
        }
        //小节视频列表左侧竖线位置
        if (childPosition == 0) {
            // Line segments are chosen by position. The first child hides topLine, the last hides
            // midLine and bottomLine, and every other child shows all three. A group with a single
            // child takes the first-child branch, because position 0 is tested first.
            holder.topLine.setVisibility(View.GONE);
            holder.midLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if (childPosition == groups.get(groupPosition).getOnelist().size() - 1) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.midLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.midLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Set on every bind, so a recycled row always shows the play icon.
        holder.playIcon.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the looked-up child row views, so recycled rows skip findViewById.
     */
    public class ChildViewHolder {
        private View topLine;
        private View midLine;
        private View bottomLine;
        private TextView title;
        private ImageView parentIcon;
        private TextView buyText;
        private TextView downloadText;
        private ImageView playIcon;
        private ImageView lockIcon;


    }


}
