package com.alvedex.android.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexFolderListActivity;
import com.alvedex.android.mail.activity.AlvedexLabelAddActivity;
import com.alvedex.android.mail.activity.AlvedexLabelListActivity;
import com.alvedex.android.mail.activity.AlvedexMailListActivity;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Delete, move, spam and mark all read from the list's edit mode; labels added, marked and listed by. */
@RunWith(RobolectricTestRunner.class)
public class MailOperateJobsTest {
    final Context app = RuntimeEnvironment.getApplication();
    final MailScreensTest screens = new MailScreensTest();
    final MailWriteJobsTest write = new MailWriteJobsTest();

    /**
     * Closes the screens opened through both helpers after each test, including the detail screens
     * of the write helper.
     */
    @org.junit.After
    public void close() throws Exception {
        screens.close();
        write.screens.close();
    }

    /** Subjects (with ":unseen" for unread ones) in the user's IMAP folder. */
    static String box(String user, String folder) {
        try {
            Store imap = Session.getInstance(new Properties()).getStore("imap");
            // Every test user logs in with the same password; a fresh Store is opened on each
            // call, so each poll sees the server's current state.
            imap.connect("127.0.0.1", 3143, user, "123456");
            Folder f = imap.getFolder(folder);
            f.open(Folder.READ_ONLY);
            String s = "";
            // One line per message, with ":unseen" after the subject when SEEN is not set: an
            // unread "删除 123" gives "删除 123:unseen". A contains check on the subject therefore
            // matches read and unread mail alike.
            for (Message m : f.getMessages()) s += m.getSubject() + (m.isSet(Flags.Flag.SEEN) ? "" : ":unseen") + "\n";
            imap.close();
            return s;
        } catch (Exception e) {
            // Any JavaMail failure becomes an AssertionError, an unchecked error, so box can be
            // called from Condition.met.
            throw new AssertionError(e);
        }
    }

    static void until(final String user, final String folder, final String has) throws Exception {
        try {
            // Reopens the folder on every poll until some subject line contains the wanted text.
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    return box(user, folder).contains(has);
                }
            });
        } catch (AssertionError e) {
            // When the wait fails, the error carries the folder's current listing and the latest
            // toast.
            throw new AssertionError(folder + " lacks " + has + ": " + box(user, folder) + " toast "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** Long press on the mail: edit mode with it selected. */
    static void select(AlvedexMailListActivity list, String subject) {
        // A visible bottom menu means edit mode is still on from an earlier selection, so the
        // right action is pressed first to leave it before the new long press.
        if (list.findViewById(R.id.bmv_mail_list_bottom_menu_view).getVisibility() == android.view.View.VISIBLE) list.doRightAction();
        ListView lv = MailScreensTest.lv(list);
        // The long-click listener is called directly with the row index that MailScreensTest.mail
        // found; no row view is needed.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, MailScreensTest.mail(lv, subject), 0);
    }

    /** The list has dropped the mail: the app is done with it and will not clear a later selection. */
    static void gone(AlvedexMailListActivity list, final String subject) throws Exception {
        final ListView lv = MailScreensTest.lv(list);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // mail gives a negative index once the subject is no longer in the list.
                return MailScreensTest.mail(lv, subject) < 0;
            }
        });
    }

    static void confirm(Activity a) {
        // Pending fragment transactions are run so a dialog committed by the last click is already
        // in the fragment list.
        a.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            // Only a dialog that is actually showing is confirmed, through its tv_positive button;
            // with none, the call fails at once.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                ((DialogFragment) f).getDialog().findViewById(R.id.tv_positive).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The entry with this id in the latest popup menu. */
    static void popup(int itemId) {
        // The entries of the newest PopupWindow are AlvedexTextItemData, matched by itemId and not
        // by position.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_listview);
        for (int i = 0; i < items.getCount(); i++) {
            if (((AlvedexTextItemData) items.getItemAtPosition(i)).itemId == itemId) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no popup entry " + itemId);
    }

    /** Refuses the mail (拒收) from the list: it leaves the list for the user's Spam. */
    static void refuse(AlvedexMailListActivity list, String user, String subject) throws Exception {
        // The server's Spam folder is checked first and the list second, so gone only starts once
        // the move is on the server.
        select(list, subject);
        list.findViewById(R.string.mail_reject).performClick();
        confirm(list);
        until(user, "Spam", subject);
        gone(list, subject);
    }

    @Test
    public void deleteMoveSpamAndMarkAllReadFromTheInbox() throws Exception {
        // The leading space separates the word from the number, so subjects look like "删除
        // 123456789".
        String n = " " + System.nanoTime();
        for (String s : new String[]{"删除" + n, "移动" + n}) MailWriteJobsTest.smtp("lisi@oa.test", "zhangsan@oa.test", s, null, null);
        // a refused sender stays refused: the spam comes from one who mails zhangsan in no other test
        MailWriteJobsTest.smtp("zhaoliu@oa.test", "zhangsan@oa.test", "垃圾" + n, null, null);
        // The inbox is opened once the last-sent mail is listed.
        AlvedexMailListActivity list = screens.inbox(screens.home("zhangsan@oa.test"), "垃圾" + n);
        select(list, "删除" + n);
        list.findViewById(R.string.mail_delete).performClick();
        confirm(list);
        until("zhangsan@oa.test", "Trash", "删除" + n);
        gone(list, "删除" + n);

        select(list, "移动" + n);
        list.findViewById(R.string.mail_move).performClick();
        // Move starts the folder picker; its intent is kept so the picker's result can be handed
        // back to the list.
        Intent pick = shadowOf(list).getNextStartedActivity();
        final AlvedexFolderListActivity folders = Robolectric.buildActivity(AlvedexFolderListActivity.class, pick).setup().get();
        final ListView fl = (ListView) folders.findViewById(R.id.folder_xlistview);
        final int[] sent = {-1};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // The Sent row is found by navName once the folder list has loaded.
                for (int i = 0; i < fl.getCount(); i++) if ("Sent".equals(((AlvedexFolder) fl.getItemAtPosition(i)).navName)) sent[0] = i;
                return sent[0] >= 0;
            }
        });
        fl.performItemClick(null, sent[0], 0);
        // Confirms the chosen folder; the server is then checked for the mail in Sent.
        folders.doRightAction();
        until("zhangsan@oa.test", "Sent", "移动" + n);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return folders.isFinishing(); // the move is stored on the phone too
            }
        });
        // Robolectric does not return the picker's result on its own, so the list gets it by hand
        // with the picker's result code.
        shadowOf(list).receiveResult(pick, shadowOf(folders).getResultCode(), null);
        gone(list, "移动" + n);

        refuse(list, "zhangsan@oa.test", "垃圾" + n);
        // The refusal is reported with this exact toast text.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("邮件已移至垃圾箱"));

        // Unread mail must still be in the inbox, or the mark-all-read check below would pass
        // without doing anything.
        assertTrue(box("zhangsan@oa.test", "INBOX").contains(":unseen"));
        select(list, "本周研发进度");
        list.findViewById(R.string.mail_sign).performClick();
        // The mark menu is opened from edit mode, and its all-read entry marks the inbox read on
        // the server; the poll below ends only when no line carries ":unseen".
        popup(AlvedexTextItemData.LABEL_ALLREAD);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return !box("zhangsan@oa.test", "INBOX").contains(":unseen");
            }
        });
    }

    /** lisi mails zhangsan; zhangsan selects it in his inbox and opens the label screen to mark it. */
    AlvedexLabelListActivity labelScreen(String subject) throws Exception {
        MailWriteJobsTest.smtp("lisi@oa.test", "zhangsan@oa.test", subject, null, null);
        AlvedexMailListActivity list = screens.inbox(screens.home("zhangsan@oa.test"), subject);
        select(list, subject);
        list.findViewById(R.string.mail_sign).performClick();
        popup(AlvedexTextItemData.LABEL_MARK);
        // The mark entry starts the label screen, built here from the intent the list started.
        return Robolectric.buildActivity(AlvedexLabelListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void labelIsAddedMarkedOnAMailAndListsIt() throws Exception {
        // The remainder keeps at most five digits: a nanoTime of 123456789 gives "56789", so the
        // label is "客户56789".
        String n = String.valueOf(System.nanoTime() % 100000);
        final String label = "客户" + n, subject = "合同" + n;
        final AlvedexLabelListActivity labels = labelScreen(subject);
        // The add button starts the add-label screen, which saves the typed name through its right
        // action.
        labels.findViewById(R.id.addlabel_btn).performClick();
        Intent addIntent = shadowOf(labels).getNextStartedActivity();
        final AlvedexLabelAddActivity add = Robolectric.buildActivity(AlvedexLabelAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.addlabel_edt)).setText(label);
        add.doRightAction();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // The add screen finishes only after the label is saved.
                return add.isFinishing();
            }
        });
        // The label screen is handed RESULT_OK by hand, since Robolectric does not deliver it.
        shadowOf(labels).receiveResult(addIntent, Activity.RESULT_OK, null);
        markWith(labels, label);
        // write.folder gives the intent for the list of mails carrying this label; the inbox
        // helper waits there for the subject.
        Intent byLabel = write.folder("zhangsan@oa.test", label);
        try {
            screens.inbox(byLabel, subject);
        } catch (AssertionError e) {
            // On failure the label list's extras and the latest toast are added to the error.
            throw new AssertionError(byLabel.getExtras() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refusedSendersLaterMailGoesToSpam() throws Exception {
        String n = " " + System.nanoTime();
        // zhaoliu mails lisi in no other test: once refused he stays refused
        MailWriteJobsTest.smtp("zhaoliu@oa.test", "lisi@oa.test", "推广" + n, null, null);
        AlvedexMailListActivity list = screens.inbox(screens.home("lisi@oa.test"), "推广" + n);
        // Refusing the first mail sends it to lisi's Spam and marks zhaoliu as refused.
        refuse(list, "lisi@oa.test", "推广" + n);
        MailWriteJobsTest.smtp("zhaoliu@oa.test", "lisi@oa.test", "再次推广" + n, null, null);
        // The second mail from the same sender is expected in Spam and, below, not in the inbox.
        until("lisi@oa.test", "Spam", "再次推广" + n);
        assertFalse(box("lisi@oa.test", "INBOX").contains("再次推广" + n));
    }

    /** Checks the label's row on the label screen and confirms it. */
    static void markWith(final AlvedexLabelListActivity labels, final String label) throws Exception {
        final ListView ll = (ListView) labels.findViewById(R.id.label_xlistview);
        final int[] at = {-1};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // Waits until the label appears among the rows, matched by navName.
                for (int i = 0; i < ll.getCount(); i++) if (label.equals(((AlvedexFolder) ll.getItemAtPosition(i)).navName)) at[0] = i;
                return at[0] >= 0;
            }
        });
        ll.performItemClick(null, at[0], 0);
        labels.doRightAction();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // it closes 500 ms after the server's answer
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
                return labels.isFinishing();
            }
        });
    }

    @Test
    public void toDoMarkedFromTheLabelScreenIsListedByTheToDoRow() throws Exception {
        final String subject = "待办事项" + System.nanoTime() % 100000;
        final AlvedexLabelListActivity labels = labelScreen(subject);
        final ListView ll = (ListView) labels.findViewById(R.id.label_xlistview);
        // Row 0's object is kept so the wait below can tell when the list has been rebuilt by the
        // refresh.
        final Object[] first = {null};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return ll.getCount() > 0 && (first[0] = ll.getItemAtPosition(0)) != null;
            }
        });
        // the label screen's pull-down stores the server's labels, the to-do label among them, and lists them anew
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) labels.findViewById(R.id.pull_refresh_scrollview);
        pull.setRefreshing();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // Done when the refresh has ended and row 0 holds a different object than before.
                return !pull.isRefreshing() && ll.getItemAtPosition(0) != first[0];
            }
        });
        // Marks the mail with the to-do label that the refresh brought in.
        markWith(labels, "待办");
        // the home's to-do row lists it, of the one box and, with an IMAP box beside it, of all boxes
        screens.inbox(screens.home("zhangsan@oa.test", 3), subject);
        // Closed before the IMAP box is added by hand, so this home's screens are not left open.
        screens.close();
        screens.addByHand(false);
        // the box's home and screens left open would load beside the next home and cancel its loads
        screens.close();
        screens.inbox(screens.home("zhangsan@oa.test", 3), subject);
    }
}
