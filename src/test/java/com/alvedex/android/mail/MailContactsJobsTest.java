package com.alvedex.android.mail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexMailDetailActivity;
import com.alvedex.android.mail.activity.AlvedexSelectContactActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.model.ContactsModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact picker from the write screen; starring a mail's sender from the detail screen; the contacts folder's popup. */
@RunWith(RobolectricTestRunner.class)
public class MailContactsJobsTest {
    final Context app = RuntimeEnvironment.getApplication();
    final MailScreensTest screens = new MailScreensTest();
    final MailWriteJobsTest write = new MailWriteJobsTest();

    /** Screens still registered on EventBus would answer the next test's events. */
    @org.junit.After
    public void close() throws Exception {
        screens.close();
        write.screens.close();
    }

    AlvedexWriteMailActivity write(String user) {
        Intent open = new Intent(app, AlvedexWriteMailActivity.class);
        open.putExtra("username", user);
        org.robolectric.android.controller.ActivityController<AlvedexWriteMailActivity> wc = Robolectric.buildActivity(AlvedexWriteMailActivity.class, open).setup();
        screens.opened.add(wc);
        return wc.get();
    }

    /** The write screen's "add recipient" button opens the picker. */
    AlvedexSelectContactActivity picker(AlvedexWriteMailActivity w) {
        // a load an earlier test left unanswered (its looper was reset) would keep the shared managers loading
        com.alvedex.android.mail.manager.MixContactManager m = com.alvedex.android.mail.manager.MixContactManager.getInstance(app);
        m.getContactsManager(com.alvedex.android.mail.data.DataManager.getInstance(app).getAccount(w.getIntent().getStringExtra("username"))).reset();
        m.reset();
        w.findViewById(R.id.add_to_receive_img).performClick();
        org.robolectric.android.controller.ActivityController<AlvedexSelectContactActivity> c =
                Robolectric.buildActivity(AlvedexSelectContactActivity.class, shadowOf(w).getNextStartedActivity()).setup();
        screens.opened.add(c);
        return c.get();
    }

    static int row(final ListView lv, final String email) throws Exception {
        final int[] at = {-1};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    Object o = lv.getAdapter().getItem(i);
                    if (o instanceof ContactsModel.Contacts && email.equals(((ContactsModel.Contacts) o).email)) at[0] = i;
                }
                return at[0] >= 0;
            }
        });
        return at[0];
    }

    @Test
    public void pickedContactBecomesTheRecipient() throws Exception {
        screens.login("zhangsan@oa.test");
        AlvedexWriteMailActivity w = write("zhangsan@oa.test");
        AlvedexSelectContactActivity pick = picker(w);
        ListView lv = ((PullToRefreshListView) pick.findViewById(R.id.contacts_list)).getRefreshableView();
        View item = lv.getAdapter().getView(row(lv, "chen@partner.example"), null, lv);
        item.findViewById(R.id.child_layout).performClick();
        pick.doRightAction();
        shadowOf(w).receiveResult(new Intent(app, AlvedexSelectContactActivity.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        String to = ((TextView) w.findViewById(R.id.to_edit)).getText().toString();
        assertTrue(to, to.contains("chen@partner.example"));
    }

    @Test
    public void starredSenderIsAStarContactInThePicker() throws Exception {
        screens.login("zhangsan@oa.test");
        AlvedexMailDetailActivity detail = write.open("测试环境已更新");
        starSender(detail);
        AlvedexSelectContactActivity pick = picker(write("zhangsan@oa.test"));
        PullToRefreshListView pull = (PullToRefreshListView) pick.findViewById(R.id.contacts_list);
        final ListView lv = pull.getRefreshableView();
        row(lv, "chen@partner.example");
        pull.setRefreshing();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    Object o = lv.getAdapter().getItem(i);
                    // the starred section holds the server's star entries, which carry their label id
                    if (o instanceof ContactsModel.Contacts && "wangwu@oa.test".equals(((ContactsModel.Contacts) o).email)
                            && ((ContactsModel.Contacts) o).contactsLabelId != null) return true;
                }
                return false;
            }
        });
    }

    /** Stars the mail's sender from its detail and waits for the mail refresh that follows. */
    static void starSender(AlvedexMailDetailActivity detail) throws Exception {
        detail.findViewById(R.string.mail_sign).performClick();
        MailOperateJobsTest.popup(AlvedexTextItemData.LABEL_SET_STARER);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (com.alvedex.android.mail.common.AlvedexConst.BROADCAST_REFRESHMAIL.equals(i.getAction())) return true;
                }
                return false;
            }
        });
    }

    /** The title bar's right button of the contacts folder: the star contacts popup's list. */
    static ListView contactPopup(com.alvedex.android.mail.activity.AlvedexMailListActivity list) {
        list.doRightAction();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content_listview);
    }

    @Test
    public void starredSenderListsHisMailsInTheContactsFolderAndStaysChosenInThePopup() throws Exception {
        // lisi has only his company box (other tests add boxes to zhangsan's), so the row is his contacts folder
        screens.login("lisi@oa.test");
        AlvedexMailDetailActivity detail = write.open("lisi@oa.test", "测试环境已更新");
        starSender(detail);
        write.screens.close();
        // with no contact chosen the folder lists the star contacts' mails
        com.alvedex.android.mail.activity.AlvedexMailListActivity list = screens.inbox(screens.home("lisi@oa.test", 2), "测试环境已更新");
        ListView pop = contactPopup(list);
        pop.performItemClick(null, row(pop, "wangwu@oa.test"), 0);
        // reopened on the chosen contact, the popup marks it by its contactsId
        final ListView again = contactPopup(list);
        final int at = row(again, "wangwu@oa.test");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return again.getAdapter().getView(at, null, again).findViewById(R.id.content_tv_sign).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void pullInThePickerAfterAnotherUsersCompanyBoxIsAddedOverImap() throws Exception {
        // lisi picks contacts on this device with his company box, then zhangsan adds lisi's box over IMAP
        screens.login("lisi@oa.test");
        AlvedexSelectContactActivity own = picker(write("lisi@oa.test"));
        row(((PullToRefreshListView) own.findViewById(R.id.contacts_list)).getRefreshableView(), "zhou@partner.example");
        screens.addByHand(false);
        AlvedexSelectContactActivity pick = picker(write("zhangsan@oa.test"));
        final PullToRefreshListView pull = (PullToRefreshListView) pick.findViewById(R.id.contacts_list);
        row(pull.getRefreshableView(), "chen@partner.example");
        pull.setRefreshing();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return !pull.isRefreshing();
            }
        });
        row(pull.getRefreshableView(), "chen@partner.example");
    }

    @Test
    public void contactsFolderOfAllBoxesLoadsMoreBesideAnImapBox() throws Exception {
        screens.login("zhangsan@oa.test");
        starSender(write.open("测试环境已更新"));
        write.screens.close();
        // beside the company box an IMAP box, which has no contacts folder
        screens.addByHand(false);
        screens.close();
        com.alvedex.android.mail.activity.AlvedexMailListActivity list = screens.inbox(screens.home("zhangsan@oa.test", 2), "测试环境已更新");
        final com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView pull =
                (com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView) list.findViewById(R.id.inbox_xlistview);
        Outcome.Condition done = new Outcome.Condition() {
            public boolean met() {
                return !pull.isRefreshing();
            }
        };
        Outcome.until(done);
        // pull up at the list's end: each box loads the mails after its last one
        pull.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing();
        Outcome.until(done);
    }
}
