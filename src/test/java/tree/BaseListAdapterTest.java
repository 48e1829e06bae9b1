package tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Expand / collapse rules of the catalogue tree. */
@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    static class NameAdapter extends BaseListAdapter {
        NameAdapter(ListView listView, List<ExpandableNode> nodes, int expandLevel) {
            super(listView, listView.getContext(), nodes, expandLevel, false);
        }

        @Override
        public View getView(ExpandableNode node, int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(node.getName());
            return view;
        }
    }

    private static ExpandableNode<String, Object> node(String id, String parentId) {
        return new ExpandableNode<>(id, parentId, "n" + id, null);
    }

    private static String shown(BaseListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(((ExpandableNode) adapter.getItem(i)).getId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void groupsOpenAndCloseWithTheirSubtree() {
        List<ExpandableNode> nodes = new ArrayList<>();
        nodes.add(node("0", "-1"));
        nodes.add(node("1", "-1"));
        nodes.add(node("0_0", "0"));
        nodes.add(node("0_1", "0"));
        nodes.add(node("0_0_0", "0_0"));
        NameAdapter adapter = new NameAdapter(new ListView(RuntimeEnvironment.getApplication()), nodes, 0);
        assertEquals("0 1", shown(adapter));
        assertEquals(2, nodes.get(4).getLevel());
        assertTrue(nodes.get(4).isLeaf());

        adapter.toggle(nodes.get(0));
        assertEquals("0 0_0 0_1 1", shown(adapter));
        adapter.toggle(nodes.get(2));
        assertEquals("0 0_0 0_0_0 0_1 1", shown(adapter));

        // Collapsing the root also closes the open child, so reopening shows one level only.
        adapter.toggle(nodes.get(0));
        assertEquals("0 1", shown(adapter));
        adapter.toggle(nodes.get(0));
        assertEquals("0 0_0 0_1 1", shown(adapter));
        assertFalse(nodes.get(2).isExpanded());
        assertEquals(-1, nodes.get(3).getIconRes());
    }

    @Test
    public void appendedChildrenFollowTheirParentAndKeepOldState() {
        List<ExpandableNode> nodes = new ArrayList<>();
        nodes.add(node("0", "-1"));
        nodes.add(node("1", "-1"));
        NameAdapter adapter = new NameAdapter(new ListView(RuntimeEnvironment.getApplication()), nodes, 0);

        // Children loaded later are appended at the end of the list, as the lesson screen does.
        nodes.add(node("0_0", "0"));
        nodes.add(node("0_0_0", "0_0"));
        nodes.get(0).setExpanded(true);
        adapter.updateNodes(nodes, 2);
        assertEquals("0 0_0 0_0_0 1", shown(adapter));

        adapter.toggle(nodes.get(2));
        adapter.updateNodes(nodes, 2);
        assertEquals("0 0_0 1", shown(adapter));
    }
}
