package tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a catalogue tree shown by {@link BaseListAdapter}: id and parent id (a parent id with no
 * node is a root), a name and the bean it shows.
 */
public class ExpandableNode<T, B> {

    /**
     * The tree is built with setParent and children; getLevel and isVisible walk parent, never
     * parentId.
     */
    private final T id;
    private final T parentId;
    private final String name;
    public B data;
    private ExpandableNode<T, B> parent;
    private final List<ExpandableNode<T, B>> children = new ArrayList<>();
    private boolean expanded;
    private boolean playing;
    private boolean last;
    private boolean startOfGroup;
    private boolean endOfGroup;
    /**
     * -1 until setIconRes is called, so a row shows no arrow by default.
     */
    private int iconRes = -1;

    public ExpandableNode(T id, T parentId, String name, B data) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.data = data;
    }

    public T getId() {
        return id;
    }

    public T getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public List<ExpandableNode<T, B>> getChildren() {
        return children;
    }

    /** 0 for a root, parent's level + 1 otherwise. */
    public int getLevel() {
        // Recomputed on every call by walking up, so it follows setParent at once; the cost grows
        // with depth.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    void setParent(ExpandableNode<T, B> parent) {
        this.parent = parent;
    }

    ExpandableNode<T, B> getParent() {
        return parent;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Only collapsing cascades. Expanding touches this node alone, so a reopened node shows
        // its children collapsed.
        if (!expanded) {
            for (ExpandableNode<T, B> child : children) {
                child.setExpanded(false);
            }
        }
    }

    /** Visible when every ancestor is expanded. */
    boolean isVisible() {
        // One collapsed ancestor at any height hides the node.
        return parent == null || (parent.isExpanded() && parent.isVisible());
    }

    /** Arrow icon of a group row, or -1 when the row has none (leaves). */
    public int getIconRes() {
        return iconRes;
    }

    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /** The node whose video is current (one per tree). */
    public void setChecked(boolean checked) {
        // setChecked and setSelected write the same flag; the last call wins.
        playing = checked;
    }

    public void setSelected(boolean selected) {
        playing = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLast(boolean last) {
        // setLast and setLastNode write the same flag.
        this.last = last;
    }

    public void setLastNode(boolean last) {
        this.last = last;
    }

    public boolean isLast() {
        return last;
    }

    public void setStartOfGroup(boolean start) {
        startOfGroup = start;
    }

    public void setEndOfGroup(boolean end) {
        endOfGroup = end;
    }

    /** A row that ends a group run joins the row above it. */
    public boolean isShowTopLine() {
        // Reads endOfGroup; isShowLine1 reads startOfGroup.
        return endOfGroup;
    }

    /** A row that starts a group run joins the row below it. */
    public boolean isShowLine1() {
        return startOfGroup;
    }
}
