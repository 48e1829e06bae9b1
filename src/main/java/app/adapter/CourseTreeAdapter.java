/*
 * Drives an expandable course outline in a list. treePoints is a flat list of nodes, and a node is
 * shown only when its PARENTID is "0" or its parent's expand flag is set. getCount and getItem
 * both scan that list to map list positions to nodes. getView draws folders (ISLEAF "0") and
 * lessons along with their purchase state. onItemClick either toggles a folder or asks TvActivity
 * to play a lesson and records it in the preferences. The expand flags on the shared TreePoint
 * objects are the only tree state, so any change to them shows only after notifyDataSetChanged.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.activities.TvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import tree.TreePointUtil;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class CourseTreeAdapter extends BaseAdapter {
    private CipherSharedPreferences prefs;
    /**
     * Holds the id of the last expanded folder that getView drew. Child rows compare their
     * PARENTID against it, so its value depends on the order in which rows are drawn.
     */
    private String expandedParentId;
    private List<TreePoint> treePoints;     //数据
    private HashMap<String, TreePoint> treePointMap = new HashMap<>();
    private Context context;
    private String classId;
    private TvActivity tvActivity;
    private Activity activity;
    private String courseId;
    /**
     * Time in milliseconds of the last accepted click on a lesson that is neither bought nor free.
     * It is used to ignore repeat clicks within 4000 ms.
     */
    private long lastClickTime = 0;
    //记录正在播放的视频id
    private String playingId;

    /**
     * Keeps the caller's list and map as passed, so expand flags changed here are seen by the
     * caller too. context must be an Activity, or the cast below throws ClassCastException. gdBean
     * and pid are not stored.
     */
    public CourseTreeAdapter(CipherSharedPreferences prefs, ClassListBaen gdBean, String classId, Context context, List<TreePoint> treePoints, HashMap<String, TreePoint> treePointMap, String cousserID, int pid, TvActivity tvActivity, String playingId) {
        this.prefs = prefs;
        this.classId = classId;
        this.context = context;
        this.activity = (Activity) context;
        this.treePoints = treePoints;
        this.treePointMap = treePointMap;
        this.tvActivity = tvActivity;
        this.courseId = cousserID;
        this.playingId = playingId;
    }

    //根据id查询是否扩展
    private boolean isExpandedById(String id) {
        // Returns false when no node has this id, so a node whose parent is absent from the list
        // stays hidden.
        boolean Expanded = false;
        for (int i = 0; i < treePoints.size(); i++) {
            if (id.equals(treePoints.get(i).getID())) {
                Expanded = treePoints.get(i).isExpand();
                break;
            }
        }
        return Expanded;
    }

    //根据列表position查询数据中index
    private int getTreePointIndex(int position) {
        // Counts visible nodes until the count reaches position + 1. Example: with A (root,
        // expanded), A1 (child of A), B (root, collapsed) and B1 (child of B), position 2 stops at
        // B and returns index 2. If position is past the last visible node, the loop ends and
        // index 0 is returned.
        int index = 0;
        int temp = 0;
        for (int i = 0; i < treePoints.size(); i++) {
            TreePoint treePoint = treePoints.get(i);
            if ("0".equals(treePoint.getPARENTID()) || isExpandedById(treePoint.getPARENTID())) {
                temp++;
            }
            if (position == temp - 1) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Uses the same visibility rule as getTreePointIndex. Each isExpandedById call scans the
        // list again, so the work grows with the square of the list size.
        int count = 0;
        for (int i = 0; i < treePoints.size(); i++) {
            TreePoint treePoint = treePoints.get(i);
            if ("0".equals(treePoint.getPARENTID()) || isExpandedById(treePoint.getPARENTID())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return treePoints.get(getTreePointIndex(position));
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
        ParentItemHolder parentItemHolder = null;
        ChildItemHolder childItemHolder = null;
        View view;
        TreePoint treePoint = (TreePoint) getItem(position);
        // Records this folder as expanded before building its row, so that child rows drawn after
        // it can compare against it.
        if (treePoint.isExpand()) {
            expandedParentId = treePoint.getID();
        }
        if ("0".equals(treePoint.getISLEAF())) {
            view = LayoutInflater.from(context).inflate(R.layout.com_jj_video_parent_group_item,
                    null);
            parentItemHolder = new ParentItemHolder();
            parentItemHolder.titleTv = view.findViewById(R.id.parentGroupTV);
            parentItemHolder.iconIv = view
                    .findViewById(R.id.parenticon_iv);
            parentItemHolder.lineV = view.findViewById(R.id.line_v);
            parentItemHolder.dividerV = view.findViewById(R.id.fenge_v);
            int level = TreePointUtil.getLevel(treePoint, treePointMap);
            parentItemHolder.titleTv.setText(treePoint.getNNAME());
            parentItemHolder.iconLayout = view.findViewById(R.id.icon_show);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentItemHolder.iconLayout.getLayoutParams());
            // Indentation grows with depth. For example, a folder at level 1 gets (1 + 2) * 10 =
            // 30 dp of left margin.
            layoutParams.setMargins(DensityUtil.dip2px(((level + 2) * 10)), 0, 0, 0);
            parentItemHolder.iconLayout.setLayoutParams(layoutParams);
            if ("0".equals(treePoint.getISLEAF())) {
                if (!treePoint.isExpand()) {
                    parentItemHolder.iconIv.setVisibility(View.VISIBLE);
                    parentItemHolder.iconIv.setImageResource(R.mipmap.siecondaryconj);
                    // isFlag only affects folder rows. When it is set, the connecting line is
                    // hidden while the folder is collapsed and shown while it is expanded; the
                    // divider is hidden either way.
                    if (treePoint.isFlag()) {
                        parentItemHolder.lineV.setVisibility(View.GONE);
                        parentItemHolder.dividerV.setVisibility(View.GONE);
                    }
                } else {
                    parentItemHolder.iconIv.setVisibility(View.VISIBLE);
                    parentItemHolder.iconIv.setImageResource(R.mipmap.siecondaryconn);
                    if (treePoint.isFlag()) {
                        parentItemHolder.lineV.setVisibility(View.VISIBLE);
                        parentItemHolder.dividerV.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.com_jj_video_child_child_item, null);
            childItemHolder = new ChildItemHolder();
            childItemHolder.titleTv = (view.findViewById(R.id.childChildTV));
            childItemHolder.iconIv = view.findViewById(R.id.parenticon_iv);
            childItemHolder.lineTopV = view.findViewById(R.id.line_v);
            childItemHolder.lineBottomV = view.findViewById(R.id.line1_v);
            childItemHolder.buyTv = view.findViewById(R.id.buy_tv);
            childItemHolder.playIv = view.findViewById(R.id.play_tv);
            childItemHolder.lockIv = view.findViewById(R.id.lock_iv);
            childItemHolder.iconLayout = view.findViewById(R.id.icon_show);
            childItemHolder.titleTv.setText(treePoint.getNNAME());
            int level = TreePointUtil.getLevel(treePoint, treePointMap);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(childItemHolder.iconLayout.getLayoutParams());
            // Lessons indent one step less than folders of the same level. For example, level 2
            // gives (2 + 1) * 10 = 30 dp.
            layoutParams.setMargins(DensityUtil.dip2px(((level + 1) * 10)), 0, 0, 0);
            childItemHolder.iconLayout.setLayoutParams(layoutParams);
            // For the last lesson under the expanded folder, the bottom line is hidden when the
            // next row belongs to another parent. On the last row, getItem(position + 1) falls
            // back to index 0, so the comparison is made against the first node.
            if (treePoint.getPARENTID().equals(expandedParentId)) {
                TreePoint treePointNext = (TreePoint) getItem(position + 1);
                if (treePointNext != null && !treePointNext.getPARENTID().equals(expandedParentId)) {
                    childItemHolder.lineBottomV.setVisibility(View.GONE);
                }
            }

            // For lessons not bought, isfree 1 shows the play icon, 0 shows the buy label and 2
            // shows the lock. Bought lessons always show the play icon. The play icon switches to
            // the playing image when playingId equals this lesson's id.
            if (!"1".equals(treePoint.getTrdBean().getIsbuy())) {
                if (treePoint.getTrdBean().getIsfree() == 1) {
                    childItemHolder.playIv.setVisibility(View.VISIBLE);
                    if (playingId != null && treePoint.getTrdBean().getId() != null && playingId.equals(treePoint.getTrdBean().getId())) {
                        childItemHolder.playIv.setImageDrawable(activity.getResources().getDrawable(R.mipmap.playing));
                    }
                } else if (treePoint.getTrdBean().getIsfree() == 0) {
                    childItemHolder.buyTv.setVisibility(View.VISIBLE);
                } else if (treePoint.getTrdBean().getIsfree() == 2) {
                    childItemHolder.lockIv.setVisibility(View.VISIBLE);
                }
            } else {
                childItemHolder.playIv.setVisibility(View.VISIBLE);
                if (playingId != null && treePoint.getTrdBean().getId() != null && playingId.equals(treePoint.getTrdBean().getId())) {
                    childItemHolder.playIv.setImageDrawable(activity.getResources().getDrawable(R.mipmap.playing));
                }
            }
        }
        return view;
    }

    class ParentItemHolder {
        private TextView titleTv;  //父级目录
        private ImageView iconIv;
        private View lineV;
        private View dividerV;
        private RelativeLayout iconLayout;
    }

    class ChildItemHolder {
        private TextView titleTv;
        private ImageView iconIv;
        private View lineTopV;  //上面的线
        private View lineBottomV;  //底下的线
        private TextView buyTv;
        private ImageView playIv;
        private ImageView lockIv;
        private RelativeLayout iconLayout;
    }

    /**
     * Lessons (ISLEAF "1") start playback in TvActivity and are saved with the course id as the
     * last played lesson; any other node toggles its expand flag. The method ends with
     * notifyDataSetChanged so the count and rows follow the new flags.
     */
    public void onItemClick(int position) {
        TreePoint treePoint = (TreePoint) getItem(position);
        if ("1".equals(treePoint.getISLEAF())) {
            String knowledgeId = "";
            if (!"1".equals(treePoint.getTrdBean().getIsbuy())) {
                // Download stays hidden for lessons that are not bought; it is shown only in the
                // bought branch below.
                tvActivity.videoPlayer.setDownloadVisible(false);
                if (treePoint.getTrdBean().getIsfree() == 1) {
                    tvActivity.autoPlayNext = true;
                    tvActivity.playKnowPoint(courseId, classId, treePoint.getTrdBean().getId());
                    tvActivity.isClass = 1;
                    knowledgeId = treePoint.getTrdBean().getId();
                } else {
                    // Lessons that are neither bought nor free still call playKnowPoint, but only
                    // when more than 4000 ms have passed since the last accepted click of this
                    // kind. For example, clicks 3000 ms apart play once, and a third click 4500 ms
                    // after the first plays again.
                    long currentClickTime;
                    long l;
                    currentClickTime = System.currentTimeMillis();
                    l = currentClickTime - lastClickTime;
                    if (l > 4000) {
                        lastClickTime = currentClickTime;
                        tvActivity.autoPlayNext = true;
                        tvActivity.playKnowPoint(courseId, classId, treePoint.getTrdBean().getId());
                        tvActivity.isClass = 1;
                        knowledgeId = treePoint.getTrdBean().getId();
                    }
                }

            } else {
                tvActivity.autoPlayNext = true;
                tvActivity.playKnowPoint(courseId, classId, treePoint.getTrdBean().getId());
                tvActivity.isClass = 1;
                tvActivity.videoPlayer.setDownloadVisible(true);
                knowledgeId = treePoint.getTrdBean().getId();
            }
            // The preferences are written even when the throttle above skipped playback; in that
            // case knowledgeId keeps its initial value.
            CipherSharedPreferences.CipherEditor editor = prefs.edit();
            editor.putString("kpid_gjjcjj_lastPlay", knowledgeId);
            editor.putString("courseid_gjjcjj", courseId);
            editor.apply();
        } else {
            if (treePoint.isExpand()) {
                // Collapsing also clears the flag on direct children, so reopening this folder
                // later shows its subfolders closed. Deeper nodes keep their flags but stay hidden
                // because their parent is collapsed.
                for (TreePoint treePointChild : treePoints) {
                    if (treePointChild.getPARENTID().equals(treePoint.getID())) {
                        if ("0".equals(treePoint.getISLEAF())) {
                            treePointChild.setExpand(false);
                        }
                    }
                }

                treePoint.setExpand(false);
            } else {
                treePoint.setExpand(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag and does not refresh the list, so the caller needs notifyDataSetChanged
     * for the row to open.
     */
    public void expandItem(int position) {
        TreePoint treePoint = (TreePoint) getItem(position);
        treePoint.setExpand(true);
    }
}
