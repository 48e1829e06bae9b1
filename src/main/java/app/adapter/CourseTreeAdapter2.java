/*
 * Flattens a list of TreePoint nodes into a collapsible three-level ListView of chapters,
 * sub-groups and lessons, keyed by ISLEAF: "0" is a top group, "1" a sub-group, and anything else
 * a lesson row. A node is visible when its PARENTID is "0" or its parent's expand flag is set.
 * getCount and resolveRealPosition apply that same scan, so a list position maps to a points index
 * only for the current flags. toggleExpand flips those flags, stores the expanded ids in encrypted
 * preferences and refreshes the list, while tapping a lesson asks the server which video player to
 * use and starts it. getView also records the last expanded node it draws in expandId, which later
 * lesson rows read to style their connecting lines.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.TreePoint;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import tree.TreePointUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseTreeAdapter2 extends BaseAdapter {
    private Context context;

    private List<TreePoint> points;
    private HashMap<String, TreePoint> treePoints = new HashMap<>();
    private CipherSharedPreferences editSP;
    private CipherSharedPreferences.CipherEditor editor;
    /**
     * Id of the most recent expanded node that getView drew; it is only meaningful while rows are
     * drawn in list order.
     */
    private String expandId;
    private BaseActivity activity;
    private String module;
    private String courseId;
    private ChaptersAndLessons chaptersAndLessons;
    /**
     * Time of the last started video in milliseconds, used to ignore repeat launches within four
     * seconds.
     */
    private long lastClickTime = 0l;

    public CourseTreeAdapter2(String module, BaseActivity activity, List<TreePoint> points, HashMap<String, TreePoint> treePoints, String courseId, ChaptersAndLessons chaptersAndLessons, CipherSharedPreferences sp) {
        this.context = activity;
        this.activity = activity;
        this.points = points;
        this.treePoints = treePoints;
        this.module = module;
        this.chaptersAndLessons = chaptersAndLessons;
        this.courseId = courseId;
        this.editSP = sp;
    }

    /**
     * Counts visible nodes with the same rule resolveRealPosition uses. Each check scans the whole
     * list through isExpandedById, so the cost grows with the square of the node count.
     */
    public int getCount() {
        int realCount = 0;
        for (TreePoint point : points) {
            String ParentId = point.getPARENTID();
            if ("0".equals(ParentId) || isExpandedById(ParentId)) {
                realCount++;
            }
        }
        return realCount;
    }


    public Object getItem(int position) {
        int realPosition = resolveRealPosition(position);
        return points.get(realPosition);
    }


    public long getItemId(int position) {
        return position;
    }


    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Builds a new row on each call without reusing convertView, choosing the layout by the node's
     * ISLEAF value.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TreePoint point1 = (TreePoint) getItem(position);
        // Drawing an expanded node of either level remembers its id, so lesson rows drawn after it
        // can tell whether they belong to it.
        if (point1.isExpand()) {
            expandId = point1.getID();
        }
        if ("0".equals(point1.getISLEAF())) {
            view = LayoutInflater.from(context).inflate(R.layout.com_class_parent_group_item, null);
            ParentViewHolder parentViewHolder = new ParentViewHolder();
            parentViewHolder.titleView = (TextView) view.findViewById(R.id.parentGroupTV);
            parentViewHolder.iconView = (ImageView) view.findViewById(R.id.parenticon_iv);

            //进度条
            parentViewHolder.finishView = view.findViewById(R.id.finsh_tv);
            parentViewHolder.progressBar = view.findViewById(R.id.answer_progress_pb);

            parentViewHolder.titleView.setText(point1.getNNAME());

            // The progress string is a fraction, scaled to a whole percentage and truncated; for
            // example "0.375" shows 37%. A value that Float.valueOf cannot parse throws
            // NumberFormatException.
            parentViewHolder.finishView.setText(((int) (Float.valueOf(point1.getListBean1().getJindu()) * 100)) + "%");
            parentViewHolder.progressBar.setProgress(((int) (Float.valueOf(point1.getListBean1().getJindu()) * 100)));

            if (!point1.isExpand()) {
                parentViewHolder.iconView.setVisibility(View.VISIBLE);
                parentViewHolder.iconView.setImageResource(R.mipmap.siecondaryconj);
            } else {
                parentViewHolder.iconView.setVisibility(View.VISIBLE);
                parentViewHolder.iconView.setImageResource(R.mipmap.siecondaryconn);
            }
        } else if ("1".equals(point1.getISLEAF())) {
            view = LayoutInflater.from(context).inflate(R.layout.com_class_child_group_item, null);
            ChildViewHolder childViewHolder = new ChildViewHolder();
            childViewHolder.titleView = (TextView) view.findViewById(R.id.childGroupTV);
            childViewHolder.iconView = (ImageView) view.findViewById(R.id.parenticon_iv);
            childViewHolder.line = view.findViewById(R.id.line2_v);
            TreePointUtil.updatePoint(point1, treePoints);
            childViewHolder.titleView.setText(point1.getNNAME());
            if (!point1.isExpand()) {
                childViewHolder.iconView.setVisibility(View.VISIBLE);
                childViewHolder.line.setVisibility(View.GONE);
                childViewHolder.iconView.setImageResource(R.mipmap.siecondaryconj);
            } else {
                childViewHolder.iconView.setVisibility(View.VISIBLE);
                childViewHolder.line.setVisibility(View.VISIBLE);
                childViewHolder.iconView.setImageResource(R.mipmap.siecondaryconn);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
            final ChildChildViewHolder childChildViewHolder = new ChildChildViewHolder();

            childChildViewHolder.topLine = view.findViewById(R.id.line1_v);

            childChildViewHolder.bottomLine = view.findViewById(R.id.xialine);
            childChildViewHolder.titleView = (TextView) view.findViewById(R.id.childChildTV);
            childChildViewHolder.iconView = (ImageView) view.findViewById(R.id.parenticon_iv);
            childChildViewHolder.buyView = (TextView) view.findViewById(R.id.buy_tv);
            childChildViewHolder.playView = (ImageView) view.findViewById(R.id.play_tv);
            childChildViewHolder.lockView = (ImageView) view.findViewById(R.id.lock_iv);
            childChildViewHolder.titleView.setText(point1.getNNAME());
            TreePointUtil.updatePoint(point1, treePoints);
            //展开分组下的最后一节，隐藏两条连线
            if (point1.getPARENTID().equals(expandId)) {
                TreePoint point = (TreePoint) getItem(position + 1);
                if (point != null) {
                    if (!point.getPARENTID().equals(expandId)) {
                        childChildViewHolder.topLine.setVisibility(View.GONE);
                        childChildViewHolder.bottomLine.setVisibility(View.GONE);
                    }
                }
            }

            childChildViewHolder.playView.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Walks points counting visible nodes and returns the index where the count first reaches
     * position + 1. For [A expanded, a1 under A, B], position 1 gives index 1 and position 2 gives
     * index 2. A position past the last visible row falls back to index 0.
     */
    private int resolveRealPosition(int position) {

        int realCount = 0;
        for (int i = 0; i < points.size(); i++) {
            TreePoint point = points.get(i);
            String ParentId = point.getPARENTID();
            if ("0".equals(ParentId) || isExpandedById(ParentId)) {
                realCount++;
            }
            if (position == realCount - 1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the expand flag of the first node whose ID matches, or false when no node has that
     * ID, as with the parent "0" of top groups.
     */
    private boolean isExpandedById(String id) {
        for (TreePoint m : points) {
            if (id.equals(m.getID())) {
                return m.isExpand();
            }
        }
        return false;
    }

    /**
     * Lesson rows (ISLEAF "2") open their video, and any other row toggles its expand flag. The
     * final notifyDataSetChanged makes getCount and resolveRealPosition recompute the visible
     * rows.
     */
    public void toggleExpand(int position) {
        TreePoint point = (TreePoint) getItem(position);
        if ("2".equals(point.getISLEAF())) {
            openChapterVideo(point);
        } else {
            // Replaces the preferences passed to the constructor with the "parentPoint" file on
            // every toggle.
            editSP = new CipherSharedPreferences(context, "parentPoint", Context.MODE_PRIVATE);
            editor = editSP.edit();
            if (point.isExpand()) {
                // Collapsing a top group also clears the flags of its direct children, so their
                // lessons hide too and stay collapsed when the group is reopened. Collapsing a
                // sub-group only clears itself.
                for (TreePoint point1 : points) {
                    if (point1.getPARENTID().equals(point.getID()) && "0".equals(point.getISLEAF())) {
                        point1.setExpand(false);
                        editor.remove("parentPoint");
                        editor.apply();
                    }
                }
                point.setExpand(false);
                // Both collapse cases drop the stored sub-group id. The top-group id is dropped
                // only if at least one child matched in the loop above.
                editor.remove("parentPoint1");
                editor.commit();
            } else {
                // Expanding a top group records the course id with the group's id; expanding a
                // sub-group stores its id under its own key. Other expanded nodes stay open.
                if ("0".equals(point.getISLEAF())) {
                    editor.putString("courseId", courseId);
                    editor.putString("parentPoint", point.getID());
                    editor.commit();
                    point.setExpand(true);
                } else {
                    editor.putString("parentPoint1", point.getID());
                    editor.commit();
                    point.setExpand(true);
                }
            }
        }
        notifyDataSetChanged();
    }


    class ParentViewHolder {
        private ImageView iconView;
        private TextView titleView;

        private TextView finishView;
        private ProgressBar progressBar;
    }

    class ChildViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private View line;
    }

    class ChildChildViewHolder {
        private TextView titleView;
        private ImageView iconView;//箭头
        private View topLine;
        private View bottomLine;
        private TextView buyView;//购买按钮
        private ImageView playView;//播放
        private ImageView lockView;//锁
    }

    /**
     * Does nothing while App has no firstCourse. Otherwise it posts the module and course id, and
     * the response's videosource picks the player: 1 for ViewVideoAct, 3 for BJYViewVideoAct.
     */
    private void openChapterVideo(final TreePoint treePoint) {
        if(App.getInstance().firstCourse == null){
            return;
        }
        HashMap<String, String> request = new HashMap<>();
        request.put("module", module);
        request.put("courseid", courseId);
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Class className = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int videoSource = jsonObject.optInt("videosource");
                    // Any other source, or a parse failure, leaves className null, and no Intent
                    // is started for it.
                    if (videoSource == 1) {
                        className = ViewVideoAct.class;
                    } else if (videoSource == 3) {//百家云
                        className = BJYViewVideoAct.class;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (className == null) {
                    activity.showMessageDialog(activity.getString(R.string.unknown_error));
                    return;
                }

                // Launches are throttled to one per 4000 ms, so a tap 3000 ms after the previous
                // launch is silently ignored. lastClickTime moves only when a launch starts, so a
                // tap made offline shows the network toast without blocking the next try.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastClickTime > 4000) {
                    if(NetworkUtils.isNetworkAvailable(context)){
                        lastClickTime = nowTime;
                        Intent intent = new Intent(context, className);
                        // The player receives the chapter tree as Gson JSON, the lesson's video id
                        // as kpid, and the module and course id.
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("kpid", treePoint.getTwolistBean1().getVid());
                        intent.putExtra("module", module);
                        intent.putExtra("title", "章节课");
                        intent.putExtra("isUnit", true);
                        intent.putExtra("courseId", courseId);
                        context.startActivity(intent);
                    } else {
                        activity.toastResource(R.string.network_error);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure shows the same generic error dialog as an unknown source.
                activity.showMessageDialog(activity.getString(R.string.unknown_error));
            }
        });
    }


}
