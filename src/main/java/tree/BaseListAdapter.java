package tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ListView adapter of a tree given as a flat node list: nodes are linked by parent id, shown
 * when their ancestors are expanded, and a tap on a group row expands or collapses it.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /** Tap on any row. */
    public interface OnNodeClickListener {
        void onNodeClick(ExpandableNode node, int position);
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    private List<ExpandableNode> allNodes = new ArrayList<>();
    private final List<ExpandableNode> visibleNodes = new ArrayList<>();
    /**
     * Compared by identity, so the same node object keeps its state across updateNodes, while an
     * equal new object counts as new.
     */
    private final Set<ExpandableNode> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private OnNodeClickListener onNodeClickListener;

    /** Groups above expandLevel start expanded; toExpandAll expands every group. */
    public BaseListAdapter(ListView listView, Context context, List<ExpandableNode> nodes,
                           int expandLevel, boolean toExpandAll) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Every level is below Integer.MAX_VALUE, so all groups start expanded.
        setNodes(nodes, toExpandAll ? Integer.MAX_VALUE : expandLevel);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions include header rows; taking them off matches visibleNodes, and taps
            // on headers or footers are ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index < 0 || index >= visibleNodes.size()) {
                return;
            }
            ExpandableNode node = visibleNodes.get(index);
            // Toggled first, so the listener sees the new state; index is the row as it was before
            // the list changed.
            toggle(node);
            if (onNodeClickListener != null) {
                onNodeClickListener.onNodeClick(node, index);
            }
        });
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        onNodeClickListener = listener;
    }

    /** Takes a new node list (e.g. after children were appended) and redraws. */
    public void updateNodes(List<ExpandableNode> nodes, Integer expandLevel) {
        setNodes(nodes, expandLevel);
        notifyDataSetChanged();
    }

    /** Expands a collapsed group or collapses an expanded one; leaves are left as they are. */
    public void toggle(ExpandableNode node) {
        if (node.isLeaf()) {
            return;
        }
        node.setExpanded(!node.isExpanded());
        refreshVisible();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void setNodes(List<ExpandableNode> nodes, int expandLevel) {
        // A null list is taken as empty; the given list itself is kept and used for later
        // refreshes.
        allNodes = nodes == null ? new ArrayList<>() : nodes;
        Map<Object, ExpandableNode> byId = new HashMap<>();
        for (ExpandableNode node : allNodes) {
            // With duplicate ids the later node becomes the parent for that id.
            byId.put(node.getId(), node);
            // Links are rebuilt from scratch each time, so a node given another parent id leaves
            // its old parent.
            node.getChildren().clear();
            node.setParent(null);
        }
        for (ExpandableNode node : allNodes) {
            ExpandableNode parent = byId.get(node.getParentId());
            // A node whose parent id is its own, or matches no node, becomes a root.
            if (parent != null && parent != node) {
                node.setParent(parent);
                // Children keep the order of the node list.
                parent.getChildren().add(node);
            }
        }
        for (ExpandableNode node : allNodes) {
            // Only nodes new to the adapter take the expand level; the others keep their state.
            if (seen.add(node) && !node.isLeaf() && node.getLevel() < expandLevel) {
                node.setExpanded(true);
            }
        }
        refreshVisible();
    }

    private void refreshVisible() {
        visibleNodes.clear();
        for (ExpandableNode root : allNodes) {
            // Nodes in a parent-id cycle have no root and are never shown.
            if (root.getParent() == null) {
                addVisible(root);
            }
        }
    }

    /** Depth-first, so children follow their parent whatever order they were appended in. */
    @SuppressWarnings("unchecked")
    private void addVisible(ExpandableNode node) {
        // Leaves get -1; groups get the open or closed icon, set again on every refresh.
        node.setIconRes(node.isLeaf() ? -1 : (node.isExpanded() ? R.mipmap.siecondaryconn : R.mipmap.siecondaryconj));
        visibleNodes.add(node);
        // Children of a collapsed group are skipped, but keep their own expanded state for when it
        // opens again.
        if (node.isExpanded()) {
            for (Object child : node.getChildren()) {
                addVisible((ExpandableNode) child);
            }
        }
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as id, so ids change when groups open or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(visibleNodes.get(position), position, convertView, parent);
    }

    public abstract View getView(ExpandableNode node, int position, View convertView, ViewGroup parent);
}
