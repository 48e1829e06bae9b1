package tree;

import com.prisavan.bean.TreePoint;

import java.util.HashMap;

/** Lookups in a chapter tree held as TreePoints indexed by ID; parent "0" is the root. */
public class TreePointUtil {

    /** Depth of the point: 0 for a top-level point, parent's level + 1 otherwise. */
    public static int getLevel(TreePoint point, HashMap<String, TreePoint> points) {
        int level = 0;
        TreePoint parent = points.get(point.getPARENTID());
        // Stops at a parent ID with no point (a top-level point's "0" is not in the index), when
        // the walk comes back to the point, or after points.size() steps, so a cycle cannot loop
        // forever.
        while (parent != null && parent != point && level < points.size()) {
            level++;
            parent = points.get(parent.getPARENTID());
        }
        return level;
    }

    public static TreePoint findById(String id, HashMap<String, TreePoint> points) {
        return points.get(id);
    }

    public static TreePoint getTreePoint(String id, HashMap<String, TreePoint> points) {
        return points.get(id);
    }

    public static TreePoint getNode(String id, HashMap<String, TreePoint> points) {
        return points.get(id);
    }

    /** Makes the index hold this point object for its ID, so expand state read by ID is its own. */
    public static void updatePoint(TreePoint point, HashMap<String, TreePoint> points) {
        // Replaces any earlier object held under the same ID.
        points.put(point.getID(), point);
    }
}
