/*
 * Renders a tree of ExpandableNode items in a ListView through the inherited BaseListAdapter,
 * mapping each node's depth to one of three row layouts. getView asks resolveViewType for the
 * layout kind. It reuses the recycled row only when the row's tag holds the matching holder class,
 * and otherwise builds a new row with createView. bindView then fills the row. The count string
 * given to the constructor also decides whether depth-1 nodes get the middle layout or the leaf
 * layout.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tree.BaseListAdapter;
import tree.ExpandableNode;
import com.prisavan_health.R;

import java.util.List;

/**
 * 类目录目适配器
 */
public class CatalogAdapter extends BaseListAdapter {
    /**
     * Parsed from the constructor's string. It is what getViewTypeCount reports, and it also
     * decides how depth-1 nodes are drawn (2 or 3).
     */
    private int viewTypeCount;


    /**
     * The first argument is a decimal string such as "3". Integer.valueOf throws
     * NumberFormatException for anything that is not an integer, so construction fails before the
     * adapter is usable. The remaining arguments go unchanged to BaseListAdapter.
     */
    public CatalogAdapter(String viewTypeCount, ListView listView, Context context,
                          List<ExpandableNode> dataList,
                          int expandLevel,
                          boolean toExpandAll) {
        super(listView, context, dataList, expandLevel, toExpandAll);
        this.viewTypeCount = Integer.valueOf(viewTypeCount);
    }

    /**
     * 根据节点所在层级返回视图类型（1:一级分组 2:二级条目 3:三级条目）
     *
     * @param node 层级节点
     * @return 视图类型
     */
    private int resolveViewType(ExpandableNode node) {
        // The default of 3 matters for depth 1 when viewTypeCount is neither 2 nor 3: neither
        // branch runs, so the leaf layout is used.
        int viewType = 3;
        switch (node.getLevel()) {
            case 0:
                viewType = 1;
                break;
            // With viewTypeCount 2 only layouts 1 and 3 are produced, e.g. depth 0 gives 1, depth
            // 1 gives 3 and depth 2 gives 3. With a count of 3, depth 1 gets layout 2.
            case 1:
                if (viewTypeCount == 2) {
                    viewType = 3;
                } else if (viewTypeCount == 3) {
                    viewType = 2;
                }
                break;
            case 2:
                viewType = 3;
                break;
            // Depths beyond 2 fall back to the group layout.
            default:
                viewType = 1;
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(ExpandableNode node,
                        int position,
                        View convertView,
                        ViewGroup parent) {
        // 根据viewType视图类型加载对应的布局文件
        int viewType = resolveViewType(node);
        // ListView hands back any recycled row, which may have been built for another depth. The
        // holder class in its tag shows which layout it holds, and a mismatch forces a fresh
        // inflate so that the cast in bindView succeeds.
        if (convertView == null) {
            convertView = this.createView(viewType, parent);
        } else {
            switch (viewType) {
                case 1:
                    if (!(convertView.getTag() instanceof GroupViewHolder)) {
                        convertView = this.createView(viewType, parent);
                    }
                    break;
                case 2:
                    if (!(convertView.getTag() instanceof ParentItemViewHolder)) {
                        convertView = this.createView(viewType, parent);
                    }
                    break;
                case 3:
                    if (!(convertView.getTag() instanceof ThreeLevelViewHolder)) {
                        convertView = this.createView(viewType, parent);
                    }
                    break;
            }
        }
        this.bindView(node, viewType, position, convertView);
        return convertView;
    }

    /**
     * Inflates the layout for the given kind, using the parent for layout params without attaching
     * the row, since the ListView attaches it. The child views are cached in a holder set as the
     * tag, so later binds skip findViewById. The inflater is the one inherited from
     * BaseListAdapter.
     */
    private View createView(int viewType, ViewGroup parent) {
        View convertView = null;
        switch (viewType) {
            case 1:
                convertView = inflater.inflate(R.layout.com_catalog_parent_group_item,
                        parent, false);
                GroupViewHolder groupViewHolder = new GroupViewHolder();
                groupViewHolder.parentIcon = (ImageView) convertView.findViewById(R.id.parenticon_iv);
                groupViewHolder.parentTitle = (TextView) convertView.findViewById(R.id.parentGroupTV);
                convertView.setTag(groupViewHolder);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.act_video_newadpter_parent_item,
                        parent, false);
                ParentItemViewHolder parentItemViewHolder = new ParentItemViewHolder();
                parentItemViewHolder.parentIcon = (ImageView) convertView.findViewById(R.id.parenticon_iv);
                parentItemViewHolder.parentTitle = (TextView) convertView.findViewById(R.id.parentGroupTV);
                convertView.setTag(parentItemViewHolder);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.item_recommend_three,
                        parent, false);
                ThreeLevelViewHolder threeLevelViewHolder = new ThreeLevelViewHolder();
                threeLevelViewHolder.topLine = convertView.findViewById(R.id.line_v);
                threeLevelViewHolder.line1 = convertView.findViewById(R.id.line1_v);
                threeLevelViewHolder.childTitle = (TextView) convertView.findViewById(R.id.childChildTV);
                threeLevelViewHolder.bottomLine = convertView.findViewById(R.id.xialine);
                threeLevelViewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.lock_iv);
                threeLevelViewHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
                threeLevelViewHolder.buyText = (TextView) convertView.findViewById(R.id.buy_tv);
                convertView.setTag(threeLevelViewHolder);
                break;
        }
        return convertView;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindView(ExpandableNode node, int viewType, int position, View convertView) {
        // Each branch casts the tag to the holder that createView stored for the same kind, and
        // getView guarantees the two match.
        switch (viewType) {
            case 1:
                GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();
                // An icon resource of -1 means the node has no icon, so the image view is not
                // touched here.
                if (node.getIconRes() != -1) {
                    groupViewHolder.parentIcon.setVisibility(View.VISIBLE);
                    groupViewHolder.parentIcon.setImageResource(node.getIconRes());
                }
                groupViewHolder.parentTitle.setText(node.getName());
                break;
            case 2:
                ParentItemViewHolder parentItemViewHolder = (ParentItemViewHolder) convertView.getTag();
                if (node.getIconRes() != -1) {
                    parentItemViewHolder.parentIcon.setVisibility(View.VISIBLE);
                    parentItemViewHolder.parentIcon.setImageResource(node.getIconRes());
                }
                parentItemViewHolder.parentTitle.setText(node.getName());
                break;
            case 3:
                ThreeLevelViewHolder threeLevelViewHolder = (ThreeLevelViewHolder) convertView.getTag();
                // The bottom connector is removed for the last sibling so the line does not run
                // past the final entry.
                if (node.isLast()) {
                    threeLevelViewHolder.bottomLine.setVisibility(View.GONE);
                } else {
                    threeLevelViewHolder.bottomLine.setVisibility(View.VISIBLE);
                }

                // INVISIBLE rather than GONE keeps the connector's space, so the row text stays
                // aligned whether or not the line shows.
                if (node.isShowTopLine()) {
                    threeLevelViewHolder.topLine.setVisibility(View.VISIBLE);
                } else {
                    threeLevelViewHolder.topLine.setVisibility(View.INVISIBLE);
                }
                if (node.isShowLine1()) {
                    threeLevelViewHolder.line1.setVisibility(View.VISIBLE);
                } else {
                    threeLevelViewHolder.line1.setVisibility(View.INVISIBLE);
                }

                threeLevelViewHolder.childTitle.setText(node.getName());

                // The default play image is set on every bind before the playing check, because a
                // recycled row may still show another node's playing image.
                threeLevelViewHolder.playIcon.setVisibility(View.VISIBLE);
                threeLevelViewHolder.playIcon.setImageResource(R.mipmap.class_play);
                if (node.isPlaying()) {

                    threeLevelViewHolder.playIcon.setImageResource(R.mipmap.playing);
                }

                break;
        }
    }

    /**
     * Caches the child views found once in createView. Each holder is stored as the row's tag, and
     * its class identifies which layout the row uses.
     */
    class GroupViewHolder {
        private ImageView parentIcon;
        private TextView parentTitle;
    }

    class ParentItemViewHolder {
        private ImageView parentIcon;
        private TextView parentTitle;
    }

    class ThreeLevelViewHolder {
        private View topLine, line1;
        private TextView childTitle;
        private ImageView playIcon, lockIcon;
        private TextView buyText;
        private View bottomLine;
    }
}
