/*
 * Builds a department and user tree in a list adapter and checks the visible row order as
 * departments open and close. It also checks the user and online counts that a department node
 * carries, and how those counts change when new statuses are applied through the adapter's user
 * map.
 */
package com.alvedex.treeview.bean;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.utils.pinyin.PinYin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TreeExpandTest {

    private static FileBean dept(String id, String pid) {
        // A department has peer id -1, status 2 and is not a leaf. An empty pid, as with d1, makes
        // it a root.
        return new FileBean(-1, id, pid, id, 2, false, "", "", new PinYin.PinYinElement(), 0);
    }

    private static FileBean user(int peer, String id, String dept, int status) {
        // Users are leaves keyed by peer id, with the given status.
        return new FileBean(peer, id, dept, id, status, true, "", "", new PinYin.PinYinElement(), 0);
    }

    /** Departments d1 > (d2 > d4, d3) with users; rows follow the expand state, counts follow status. */
    @Test
    public void expandCollapseAndOnlineCounts() throws Exception {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Rows are never drawn here, so the view hook just hands back the recycled view.
        TreeListViewAdapter<FileBean> adapter = new TreeListViewAdapter<FileBean>(list,
                RuntimeEnvironment.getApplication(), null, 1) {
            @Override
            public View getConvertView(Node node, int position, View convertView, ViewGroup parent,
                                       boolean isDepartLastUser) {
                return convertView;
            }
        };
        // Departments are listed children first, so the tree must be linked by pid and not by
        // input order.
        List<FileBean> depts = Arrays.asList(dept("d2", "d1"), dept("d1", ""), dept("d3", "d1"), dept("d4", "d2"));
        List<FileBean> users = Arrays.asList(user(10001, "u1", "d1", 1), user(10002, "u2", "d2", 2),
                user(10003, "u3", "d4", 1));
        adapter.putData(depts, users, false);

        // Under an open department, its users come before its subdepartments. d2 and d3 start
        // closed.
        assertEquals(Arrays.asList("d1", "u1", "d2", "d3"), names(adapter));
        // Opening d2 at row 2 shows u2 and d4. d4 stays closed, so u3 is hidden.
        adapter.expandOrCollapse(2);
        assertEquals(Arrays.asList("d1", "u1", "d2", "u2", "d4", "d3"), names(adapter));
        adapter.expandOrCollapse(0);
        assertEquals(Arrays.asList("d1"), names(adapter));

        Node d1 = (Node) adapter.getItem(0);
        // The counts cover d1's whole subtree, including users in hidden departments such as u3.
        assertEquals(3, d1.getUserCunt());
        assertEquals(2, d1.getOnlineLeaf());
        Map<Integer, Integer> status = new HashMap<Integer, Integer>();
        status.put(10002, 1);
        // The same d1 node fetched earlier is expected to reflect the new count after the update.
        TreeHelper.updateContactStatus(adapter.userMap, status);
        assertEquals(1, d1.getOnlineLeaf());
    }

    /**
     * Reads the name of each visible row in order.
     */
    private static List<String> names(TreeListViewAdapter<?> adapter) {
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Node) adapter.getItem(i)).getName();
        }
        return Arrays.asList(names);
    }
}
