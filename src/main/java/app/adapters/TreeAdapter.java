/*
 * Shows a course outline kept as a flat list of TreePoint nodes, where a row is visible when it is
 * a root (PARENTID "0") or its direct parent is expanded. Visible positions map to list indices by
 * scanning the list in order, so display order is list order. getView inflates a group or leaf
 * layout for each row, indents it by tree level and marks a leaf as playing, buyable or locked.
 * onItemClick either toggles a group's expand flag or loads a leaf into the player activity and
 * saves the last played id, then redraws. The expand flags on the shared TreePoint objects are the
 * only tree state, so changes made elsewhere show on the next redraw.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import java.util.HashMap;
import java.util.List;

import tree.TreePointUtil;
import org.xutils.common.util.DensityUtil;

/**
 * 课程目录视频课
 */
public class TreeAdapter extends BaseAdapter {
    /**
     * Nodes in display order; each node's expand flag decides whether its direct children are
     * visible.
     */
    private List<TreePoint> points;
    /**
     * Time of the last load accepted by the 4000 ms throttle for leaves that are neither bought
     * nor free.
     */
    private long lastClickTime = 0;
    private CipherSharedPreferences sharedPrefs;
    private Context context;
    private Activity activity;
    private BJYTvActivity player;
    /**
     * Trade id of the item currently playing; a matching leaf gets the playing drawable.
     */
    private String playingId;

    /**
     * Set while binding an expanded node and read when binding later leaves, so it depends on rows
     * being bound top to bottom.
     */
    private String expandedParentId;
    private String courseId;
    private String classId;
    /**
     * Lookup passed to TreePointUtil.getLevel when computing indentation; the constructor replaces
     * this initial empty map with the caller's map.
     */
    private HashMap<String, TreePoint> pointsById = new HashMap<>();

    /**
     * Precondition: context must be an Activity, or the cast throws ClassCastException; the
     * activity is used to load the playing drawable.
     */
    public TreeAdapter(CipherSharedPreferences sharedPrefs, ClassListBaen classBean, String classId, Context context, List<TreePoint> points, HashMap<String, TreePoint> pointsById, String courseid, int typeNumber, BJYTvActivity player, String playingId) {
        this.sharedPrefs = sharedPrefs;
        this.classId = classId;
        this.context = context;
        this.activity = ((Activity) context);
        this.points = points;
        this.pointsById = pointsById;
        this.player = player;
        this.courseId = courseid;
        this.playingId = playingId;

    }

    // 判断指定id的节点是否已展开
    private boolean isParentExpanded(String parentId) {
        // Checks only the direct parent's flag and scans the whole list, returning false when no
        // node has that id.
        for (TreePoint item : points) {
            if (parentId.equals(item.getID())) {
                return item.isExpand();
            }
        }
        return false;
    }

    /**
     * Counts visible nodes in list order and returns the list index of the (position + 1)th one.
     * For [A root collapsed, B child of A, C root], position 0 gives index 0 and position 1 skips
     * the hidden B and gives index 2. A position past the last visible row gives 0.
     */
    private int findIndexOfVisible(int position) {
        int j = 0;
        for (int i = 0; i < this.points.size(); i++) {
            TreePoint item = this.points.get(i);
            if ("0".equals(item.getPARENTID()) || isParentExpanded(item.getPARENTID())) {
                j++;
            }
            if (position == j - 1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Redraws so the playing icon moves to the new item.
     */
    public void setPlayingId(String playingId) {
        this.playingId = playingId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Applies the same visibility rule as findIndexOfVisible. Each check scans the list again,
        // so the cost grows with the square of the list size.
        int i = 0;
        for (TreePoint item : this.points) {
            if ("0".equals(item.getPARENTID()) || isParentExpanded(item.getPARENTID())) {
                i++;
            }
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        return this.points.get(findIndexOfVisible(position));
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreePoint item = (TreePoint) getItem(position);

        // Remembered so the leaf rows bound after this one can detect the end of its group.
        if (item.isExpand()) {
            expandedParentId = item.getID();
        }
        // A recycled view is never reused: each bind inflates a fresh layout, so no view state has
        // to be reset.
        if ("0".equals(item.getISLEAF())) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.com_jj_video_parent_group_item, null);
            GroupViewHolder holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.parentGroupTV);
            holder.iconView = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            holder.lineView = convertView.findViewById(R.id.line_v);
            holder.dividerView = convertView.findViewById(R.id.fenge_v);
            int level = TreePointUtil.getLevel(item, pointsById);

            holder.titleView.setText(item.getNNAME());
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.icon_show);
            // 动态设置显示层次。
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.contentLayout.getLayoutParams());
            // Groups indent (level + 2) × 10 dp and leaves (level + 1) × 10 dp, with level from
            // TreePointUtil.getLevel. For level 1 that is 30 dp for a group and 20 dp for a leaf.
            lp.setMargins(DensityUtil.dip2px((level + 2) * 10), 0, 0, 0);
            holder.contentLayout.setLayoutParams(lp);


            if ("0".equals(item.getISLEAF())) {

                // Collapsed and expanded groups show different arrow drawables. For flagged nodes,
                // lineView is hidden when collapsed and shown when expanded, and dividerView is
                // hidden in both cases.
                if (!item.isExpand()) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.mipmap.siecondaryconj);
                    if (item.isFlag()) {
                        holder.lineView.setVisibility(View.GONE);
                        holder.dividerView.setVisibility(View.GONE);
                    }

                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.mipmap.siecondaryconn);
                    if (item.isFlag()) {
                        holder.lineView.setVisibility(View.VISIBLE);
                        holder.dividerView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.com_jj_video_child_child_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.childChildTV);
            holder.iconView = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            holder.lineView = convertView.findViewById(R.id.line_v);
            holder.line1View = convertView.findViewById(R.id.line1_v);
            holder.buyView = (TextView) convertView.findViewById(R.id.buy_tv);
            holder.playView = (ImageView) convertView.findViewById(R.id.play_tv);
            holder.lockView = (ImageView) convertView.findViewById(R.id.lock_iv);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.icon_show);
            holder.titleView.setText(item.getNNAME());
            int level = TreePointUtil.getLevel(item, pointsById);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.contentLayout.getLayoutParams());
            lp.setMargins(DensityUtil.dip2px((level + 1) * 10), 0, 0, 0);
            holder.contentLayout.setLayoutParams(lp);

            // The last child of the expanded group hides line1View: the row after it has a
            // different parent. At the last visible row, getItem(position + 1) falls back to index
            // 0, a root.
            if (item.getPARENTID().equals(expandedParentId)) {
                TreePoint next = (TreePoint) getItem(position + 1);
                if (next != null && !next.getPARENTID().equals(expandedParentId)) {
                    holder.line1View.setVisibility(View.GONE);
                }
            }
            // A bought item ("1") always shows the play icon. Otherwise isfree 1 shows play, 0
            // shows the buy label and 2 shows the lock; any other value shows none of them.
            if (!"1".equals(item.getTrdBean().getIsbuy())) {
                if (item.getTrdBean().getIsfree() == 1) {
                    holder.playView.setVisibility(View.VISIBLE);
                    if (playingId != null && item.getTrdBean().getId() != null) {
                        if (playingId.equals(item.getTrdBean().getId())) {
                            Drawable play = activity.getResources().getDrawable(R.mipmap.playing);
                            holder.playView.setImageDrawable(play);
                        }
                    }

                } else if (item.getTrdBean().getIsfree() == 0) {
                    holder.buyView.setVisibility(View.VISIBLE);
                } else if (item.getTrdBean().getIsfree() == 2) {
                    holder.lockView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playView.setVisibility(View.VISIBLE);
                if (playingId != null && item.getTrdBean().getId() != null) {
                    if (playingId.equals(item.getTrdBean().getId())) {
                        Drawable play = activity.getResources().getDrawable(R.mipmap.playing);
                        holder.playView.setImageDrawable(play);
                    }
                }

            }
        }
        return convertView;
    }

    /**
     * Leaves start playback and record the choice; non-leaves toggle their expand flag. Both end
     * in a redraw.
     */
    public void onItemClick(int position) {
        String kpid = "";

        TreePoint item = (TreePoint) getItem(position);
        // Bought and free leaves load at once. Other leaves load only if more than 4000 ms have
        // passed since the last accepted throttled load; for example, taps 1 s apart trigger one
        // load.
        if ("1".equals(item.getISLEAF())) {
            if (!"1".equals(item.getTrdBean().getIsbuy())) {
                if (item.getTrdBean().getIsfree() == 1) {
                    player.isFromList = true;
                    player.loadKnowPoint(courseId, classId, item.getTrdBean().getId());
                    player.isClass = 1;
                    kpid = item.getTrdBean().getId();
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 4000) {
                        lastClickTime = currentTime;
                        player.isFromList = true;
                        player.loadKnowPoint(courseId, classId, item.getTrdBean().getId());
                        player.isClass = 1;
                        kpid = item.getTrdBean().getId();
                    }
                }
            } else {
                player.isFromList = true;
                player.loadKnowPoint(courseId, classId, item.getTrdBean().getId());
                player.isClass = 1;
                kpid = item.getTrdBean().getId();
            }
            // The lesson and course ids are saved under fixed keys through the cipher-backed
            // preferences with apply, which writes asynchronously.
            CipherSharedPreferences.CipherEditor editor = sharedPrefs.edit();
            editor.putString("kpid_gjjcjj_lastPlay", kpid);
            editor.putString("courseid_gjjcjj", courseId);
            editor.apply();
        } else {
            // Collapsing clears the expand flags of the node's direct children, so their own
            // children hide too. Expanding sets only this node's flag.
            if (item.isExpand()) {
                for (TreePoint child : this.points) {
                    if (child.getPARENTID().equals(item.getID())) {
                        if ("0".equals(item.getISLEAF())) {
                            child.setExpand(false);
                        }
                    }
                }
                item.setExpand(false);
            } else {
                item.setExpand(true);

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the flag without redrawing, so the caller must call notifyDataSetChanged to show the
     * change.
     */
    public void expandItem(int position) {
        TreePoint item = (TreePoint) getItem(position);
        item.setExpand(true);
    }

    /**
     * Created and filled on every bind but never stored as a view tag.
     */
    class ChildViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private View lineView, line1View;
        private TextView buyView;
        private ImageView playView, lockView;
        private RelativeLayout contentLayout;
    }

    /**
     * @ClassName: GroupViewHolder
     * @Description 父节点
     */
    class GroupViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private View lineView, dividerView;
        private RelativeLayout contentLayout;
    }

}
