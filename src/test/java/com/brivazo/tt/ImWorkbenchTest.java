/*
 * Checks the work tab's product tiles. With no product bits the first four tiles are disabled,
 * clicking them shows the not-open toast and nothing starts. In the second test, bits are written
 * into the login info by an EventBus subscriber that runs on LOGIN_OK before IMService handles it.
 * The bought tiles are then enabled, the bulletin tile gets its unread badge, and clicks open the
 * bulletin list and approval screens. Teardown unregisters the subscriber, then reuses
 * ImStartTest's logout and destruction.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.alvedex.android.bulletin.ui.activity.BulletinListActivity;
import com.alvedex.android.workflow.bean.Module;
import com.alvedex.android.workflow.ui.activity.ApprovalActivity;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** The workbench tab: a tile per product, open only when bought, with the product's unread count as a badge. */
@RunWith(RobolectricTestRunner.class)
public class ImWorkbenchTest {

    /** Product bits the test gives the logged-in user as the login arrives (the server gives none). */
    volatile int bought;

    /** Runs on the login's thread before IMService (priority 10) logs in to the products. */
    public void onEvent(LoginEvent e) {
        // Zero means leave the server's value alone, so a registration without setting bought
        // changes nothing.
        if (e.getEvent() == LoginEvent.Event.LOGIN_OK && bought != 0) {
            IMLoginManager.instance().getLoginInfo().setBuyproduct(bought);
        }
    }

    @After
    public void logOut() throws Exception {
        // EventBus.getDefault() outlives the test, so this instance is unregistered first. A stale
        // subscriber would otherwise rewrite the next test's login.
        EventBus.getDefault().unregister(this);
        // logOut uses only static state, so a fresh instance is enough.
        new ImStartTest().logOut();
    }

    static GridView tiles(Activity main) {
        // The tab is clicked first so the work page and its grid are shown before the grid is
        // read.
        main.findViewById(R.id.main_tab_work).performClick();
        return (GridView) main.findViewById(R.id.nsgv_enjoy_working_module);
    }

    static boolean badge(GridView grid, int position) {
        // Builds a fresh item view with no view to reuse, so each call reflects the adapter's
        // current unread data. That is why polling on it can see the badge appear.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_module_unread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nothingBoughtKeepsEveryProductTileClosed() throws Exception {
        Activity main = ImStartTest.signInToMain();
        assertEquals(0, IMLoginManager.instance().getLoginInfo().getBuyproduct());
        GridView grid = tiles(main);
        for (int i = 0; i < 4; i++) {
            assertFalse(((Module) grid.getAdapter().getItem(i)).isEnabled());
            shadowOf(grid).performItemClick(i);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tt_toast_product_not_open_tip),
                    ShadowToast.getTextOfLatestToast());
            // Null means the click started no activity.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void boughtProductsOpenTheirModuleAndShowTheirBadge() throws Exception {
        // 2 is 1<<1 and 8 is 1<<3, which matches the tiles at positions 1 and 3 that the test
        // expects open.
        bought = 2 | 8; // workflow and bulletin
        // EventBus delivers higher priorities first, so 100 runs before IMService's 10 and the
        // bits are set before the products are logged in.
        EventBus.getDefault().register(this, 100);
        Activity main = ImStartTest.signInToMain();
        final GridView grid = tiles(main);
        assertTrue(((Module) grid.getAdapter().getItem(1)).isEnabled());
        assertTrue(((Module) grid.getAdapter().getItem(3)).isEnabled());
        assertFalse(((Module) grid.getAdapter().getItem(0)).isEnabled());
        // the bulletin login counts the unread bulletins
        ImStartTest.waitFor("bulletin badge", new Callable<Boolean>() {
            public Boolean call() {
                return badge(grid, 3);
            }
        });
        // Each getNextStartedActivity call takes one intent, so the two clicks are checked one
        // after the other.
        shadowOf(grid).performItemClick(3);
        assertEquals(BulletinListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(grid).performItemClick(1);
        assertEquals(ApprovalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
