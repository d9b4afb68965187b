/*
 * Builds a category adapter over a pull-to-refresh list and checks which rows are visible as
 * groups are expanded and collapsed. Node ids and parent ids come from the hash codes of the
 * names. Each visible row is read back as a Node carrying its name, depth and the Category it came
 * from.
 */
package com.alvedex.oatreeview.bean;

import static org.junit.Assert.assertEquals;

import com.alvedex.android.workflow.bean.Category;
import com.alvedex.android.workflow.ui.adapter.CategoryAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaTreeExpandTest {

    /**
     * A null parent leaves the pid unset, which makes the category a root. Children point at their
     * parent through the same hash code.
     */
    private static Category category(String id, String parentId, boolean leaf) {
        Category c = new Category();
        c.setName(id);
        c.setNodeId(id.hashCode());
        if (parentId != null) {
            c.setNotePid(parentId.hashCode());
        }
        c.setIsLeaf(leaf);
        return c;
    }

    /** The tree is built from the annotated id/pid/leaf/label fields and opens group by group. */
    @Test
    public void categoriesExpandAndCollapse() throws Exception {
        PullToRefreshListView tree = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        CategoryAdapter adapter = new CategoryAdapter(tree, RuntimeEnvironment.getApplication(), null, 0, false);
        List<Category> data = new ArrayList<Category>();
        data.add(category("hr", null, false));
        data.add(category("leave", "hr", true));
        data.add(category("trip", "hr", true));
        data.add(category("it", null, false));
        data.add(category("pc", "it", true));
        // With false, only the two roots are shown at first.
        adapter.putData(data, false);

        assertEquals(2, adapter.getCount());
        // Expanding hr at row 0 inserts its two leaves after it, giving hr, leave, trip, it.
        adapter.expandOrCollapse(0);
        assertEquals(4, adapter.getCount());
        Node trip = (Node) adapter.getItem(2);
        assertEquals("trip", trip.getName());
        assertEquals(1, trip.getLevel());
        assertEquals(data.get(2), trip.getOrigin());
        // it is now at row 3. Expanding it adds pc, for 5 rows.
        adapter.expandOrCollapse(3);
        assertEquals(5, adapter.getCount());
        // Collapsing hr hides its leaves but keeps it expanded, leaving hr, it, pc.
        adapter.expandOrCollapse(0);
        assertEquals(3, adapter.getCount());

        // Passing true shows every node expanded.
        adapter.putData(data, true);
        assertEquals(5, adapter.getCount());
    }
}
