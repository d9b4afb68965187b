/*
 * Covers further approval jobs beyond the basic flow: delegation, consultation, stop, recall,
 * urging, counter-signs, linked selects, org choice, search, batch agree, schedules, table totals,
 * next-step choice, attachments, copy and send-back. Each test drives the activities under
 * Robolectric and checks the result through queries made by the WorkflowTestBase helpers. Static
 * helpers here walk view trees and drive selection dialogs, and WorkflowFlowTest reuses collect.
 * handOn builds the starting point of the delegation tests: a new leave case whose to-do step is
 * passed to 王五 on the executor screen, followed by a login as the user the test needs next.
 */
package com.alvedex.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.formwidget.widget.AbstractFormWidgetView;
import com.alvedex.android.workflow.formwidget.widget.SingleChoiceView;
import com.alvedex.android.workflow.file.OAFileDetailActivity;
import com.alvedex.android.workflow.formwidget.activity.TableEditActivity;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.activity.AdvancedSearchActivity;
import com.alvedex.android.workflow.ui.activity.ExecutorSelectActivity;
import com.alvedex.android.workflow.ui.activity.HandledActivity;
import com.alvedex.android.workflow.ui.activity.HandledDetailActivity;
import com.alvedex.android.workflow.ui.activity.MyInitiateActivity;
import com.alvedex.android.workflow.ui.activity.NextExecutorSelectActivity;
import com.alvedex.android.workflow.ui.activity.NextStepSelectActivity;
import com.alvedex.android.workflow.ui.activity.OrgSelectActivity;
import com.alvedex.android.workflow.ui.activity.ProcessScheduleActivity;
import com.alvedex.android.workflow.ui.activity.SearchResultActivity;
import com.alvedex.android.workflow.ui.activity.SendBackActivity;
import com.alvedex.android.workflow.ui.activity.SponsorDetailActivity;
import com.alvedex.android.workflow.ui.activity.ToDoActivity;
import com.alvedex.android.workflow.ui.activity.ToDoDetailActivity;
import com.alvedex.android.workflow.ui.widget.ExecutRecordPanel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Approvals jobs from the to-do and handled screens, against the running stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowJobsTest extends WorkflowTestBase {

    /** The form widget of this field id on a screen. */
    static AbstractFormWidgetView widget(Activity a, String fieldId) {
        // Searches the whole window, not just the content view, so widgets inside any container
        // are found.
        List<View> all = new ArrayList<View>();
        collect(a.getWindow().getDecorView(), all);
        for (View v : all) {
            // Views without a bean are skipped rather than dereferenced; the first widget with a
            // matching bean id wins.
            if (v instanceof AbstractFormWidgetView && ((AbstractFormWidgetView) v).getFormWidgetBean() != null && fieldId.equals(((AbstractFormWidgetView) v).getFormWidgetBean().getId())) {
                return (AbstractFormWidgetView) v;
            }
        }
        // Ends the test with the missing field id when no widget carries it.
        throw new AssertionError("no widget " + fieldId);
    }

    /**
     * Depth-first pre-order walk that adds the root itself first, then each child subtree in index
     * order; first() relies on this order.
     */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Waits until the widget's value text equals the expected string.
     */
    static void valueIs(final AbstractFormWidgetView w, final String value) throws Exception {
        until(new Outcome.Condition() {
            public boolean met() {
                // String.valueOf turns a null value text into the word null, so an empty widget
                // just keeps the wait going instead of throwing.
                return value.equals(String.valueOf(w.getValueText()));
            }
        });
    }

    /** Picks a person on the executor screen by searching the name, then confirms. */
    static void pick(final Activity a, String fullName) throws Exception {
        ((CustomSearchView) a.findViewById(R.id.csv_next_executor_select_search)).setText(fullName);
        // The list of search results that the typed name fills.
        final ListView lv = (ListView) a.findViewById(R.id.lv_next_executor_search);
        until(new Outcome.Condition() {
            public boolean met() {
                // Each check advances the main looper by 100 ms, so the 500 ms wait after typing
                // has passed after about five checks.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the search waits 500 ms of typing
                // Exactly one match is required, so the full name must pick out a single person.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
            }
        });
        assertEquals(fullName, ((Executor) lv.getAdapter().getItem(0)).getFullName());
        // Selects the only row, then the title bar's right text confirms the choice.
        lv.performItemClick(null, 0, 0);
        a.findViewById(R.id.right_txt).performClick();
    }

    /** lisi hands his to-do step of a new leave case to wangwu from the to-do screen. */
    String handOn(int button, String user) throws Exception {
        final String caseId = startLeave("搬家");
        ToDoDetailActivity d = openToDo(caseId);
        d.onClick(button, null);
        // Waits for the delegate or consult action to open the executor screen.
        final ExecutorSelectActivity a = nextStarted(d, ExecutorSelectActivity.class);
        // Every candidate offered must be someone other than u-lisi, the user handing the step on.
        for (Executor e : Executor.getExecutorList()) assertTrue("the caller is offered", !"u-lisi".equals(e.getUserId()));
        // The schedule count before the hand-on; the hand-on counts as done once the schedule has
        // grown past it.
        final int before = steps(caseId);
        pick(a, "王五");
        until(new Outcome.Condition() {
            public boolean met() {
                return steps(caseId) > before;
            }
        });
        // Switches to the user the calling test needs for its next step.
        login(user);
        return caseId;
    }

    /** The number of steps the case's schedule shows. */
    int steps(String caseId) {
        try {
            // Counts one page of up to 50 schedule rows, wrapping exceptions for the same reason
            // as the met() callers.
            return page("processHelper/queryProcessSchedules?page=1&rows=50&caseId=" + caseId, com.alvedex.android.workflow.bean.Schedule.class).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen to start the given one (the request before it answers first). */
    <A extends Activity> A nextStarted(final Activity from, final Class<A> type) throws Exception {
        // A one-element array lets the anonymous condition store the intent, since captured locals
        // cannot be reassigned.
        final Intent[] i = new Intent[1];
        until(new Outcome.Condition() {
            public boolean met() {
                // Called on every check, before looking for a started screen.
                passOverReturnsToList(from, type);
                // peek leaves the intent queued, so next() can still take it and build the screen.
                i[0] = shadowOf(from).peekNextStartedActivity();
                return i[0] != null;
            }
        });
        return next(from, type);
    }

    @Test
    public void delegatedStepIsAccepted() throws Exception {
        final String caseId = handOn(R.string.btm_btn_delegate, "wangwu");
        // The handed-on step shows delegate status 1 to wangwu; accepting it is expected to turn
        // this into 2.
        assertEquals(1, toDoStep(caseId).getDelegateStatus());
        ToDoDetailActivity d = openToDo(caseId);
        d.onClick(R.string.btm_btn_delegate_accept, null);
        until(new Outcome.Condition() {
            public boolean met() {
                return toDoStep(caseId).getDelegateStatus() == 2;
            }
        });
    }

    @Test
    public void refusedDelegationGoesBackToTheDelegator() throws Exception {
        final String caseId = handOn(R.string.btm_btn_delegate, "wangwu");
        ToDoDetailActivity d = openToDo(caseId);
        // Refusing removes the step from wangwu's to-do, and lisi's to-do then shows it again at
        // the leader step.
        d.onClick(R.string.btm_btn_delegate_refuse, null);
        leavesToDo(caseId);
        login("lisi");
        assertEquals("leader", toDoStep(caseId).getStepKey());
    }

    @Test
    public void delegationIsCancelledFromTheHandledList() throws Exception {
        // handOn logs in as lisi, the delegator, who withdraws the delegation from his handled
        // list.
        final String caseId = handOn(R.string.btm_btn_delegate, "lisi");
        HandledDetailActivity h = openFrom(HandledActivity.class, R.id.ptrlv_handled_all, HandledDetailActivity.class, caseId);
        h.onClick(R.string.btm_btn_delegate_cancle, null);
        clickInDialog(R.string.btm_pop_confirm_delegate_cancle);
        until(new Outcome.Condition() {
            public boolean met() {
                // Cancelling is done once the case is back in lisi's to-do list.
                return inToDo(caseId);
            }
        });
        login("wangwu");
        // wangwu no longer has a to-do step for the case.
        assertNull(toDoStep(caseId));
    }

    @Test
    public void consultedColleagueReplies() throws Exception {
        // The collaborative button hands the step to wangwu as a consultation instead of a
        // delegation.
        final String caseId = handOn(R.string.btm_btn_collaborative, "wangwu");
        assertEquals(4, toDoStep(caseId).getStepType()); // a consultation: its form opens read-only
        ToDoDetailActivity d = openToDo(caseId);
        d.onClick(R.string.btm_btn_collaborative_agree, null);
        // Replying with agree removes the consultation from wangwu's to-do.
        leavesToDo(caseId);
    }

    @Test
    public void stoppedCaseEnds() throws Exception {
        String caseId = startLeave("装修");
        ToDoDetailActivity d = openToDo(caseId);
        d.onClick(R.string.btm_btn_stop, null);
        // Stopping asks for a reason in a dialog before it goes through.
        inputInDialog("不批");
        login("zhangsan");
        // The initiator sees status 4 once the stop has been applied.
        status(caseId, 4);
    }

    @Test
    public void recalledCaseReturnsToTheInitiatorWhoDeletesIt() throws Exception {
        final String caseId = startLeave("婚假");
        login("zhangsan");
        HandledDetailActivity h = openMine(caseId);
        // The initiator recalls his own case from its detail screen, after a confirm dialog.
        h.onClick(R.string.btm_btn_recall, null);
        clickInDialog(R.string.btm_pop_confirm_recall);
        until(new Outcome.Condition() {
            public boolean met() {
                return inToDo(caseId);
            }
        });
        ToDoDetailActivity d = openToDo(caseId);
        // The recalled case is deleted from the initiator's to-do; it is gone when myCase returns
        // null.
        d.onClick(R.string.btm_btn_delete, null);
        until(new Outcome.Condition() {
            public boolean met() {
                return myCase(caseId) == null;
            }
        });
    }

    @Test
    public void initiatorUrgesAndStartsAgain() throws Exception {
        final String caseId = startLeave("探亲");
        login("zhangsan");
        HandledDetailActivity h = openMine(caseId);
        h.onClick(R.string.btm_btn_urge, null);
        // Urging asks for a message; afterwards the case's urge flag is expected to read 1.
        inputInDialog("请尽快");
        until(new Outcome.Condition() {
            public boolean met() {
                return myCase(caseId).getIsUrge() == 1;
            }
        });
        h.onClick(R.string.btm_btn_start_again, null);
        // This get consumes the queued intent, which is then reused below to build the form it
        // names.
        Intent again = shadowOf(h).getNextStartedActivity();
        assertEquals(SponsorDetailActivity.class.getName(), again.getComponent().getClassName());
        // Starting again reopens the form of the same model, m-leave.
        assertEquals("m-leave", again.getStringExtra("modelId"));
        final SponsorDetailActivity form = open(SponsorDetailActivity.class, again);
        until(new Outcome.Condition() {
            public boolean met() {
                // Waits for the dialog that the reopened form shows before the last commit is
                // loaded.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        clickInDialog(R.id.tv_positive); // load the last commit
        loaded(form);
        // The second text input holds the reason that startLeave was given.
        assertEquals("探亲", ((EditText) find(form, R.id.et_widget_text_input_view_value).get(1)).getText().toString());
    }

    /** zhangsan claims expenses under this title with no detail rows: the counter-sign's condition does not settle it. */
    String startExpense(final String title) throws Exception {
        // Expense cases are always started by zhangsan.
        login("zhangsan");
        // The callback fills only the title, leaving the detail table empty.
        return start("m-expense", "费用报销", new Fill() {
            public void fill(SponsorDetailActivity a) {
                ((EditText) find(a, R.id.et_widget_text_input_view_value).get(0)).setText(title);
            }
        });
    }

    /** The expense step is a counter-sign: the first vote waits for the other signer when the total is over the condition. */
    @Test
    public void counterSignWaitsForEverySignerUnlessTheConditionHolds() throws Exception {
        final String caseId = startExpense("差旅");
        login("zhaoliu");
        // zhaoliu's step has type 3, the counter-sign.
        assertEquals(3, toDoStep(caseId).getStepType());
        press(openToDo(caseId), R.string.btm_btn_agree);
        leavesToDo(caseId);
        login("zhangsan");
        // With one vote in and no detail rows, the case stays at status 1 while it waits for the
        // second signer.
        assertEquals(1, myCase(caseId).getStatus());
        login("lisi");
        press(openToDo(caseId), R.string.btm_btn_agree);
        leavesToDo(caseId);
        login("zhangsan");
        // The second signer's agree finishes the case with status 3.
        status(caseId, 3);
    }

    @Test
    public void linkedSelectsFollowTheChosenProvince() throws Exception {
        login("zhangsan");
        SponsorDetailActivity a = open(SponsorDetailActivity.class, sponsorIntent("m-trip", "出差申请"));
        loaded(a);
        AbstractFormWidgetView prov = widget(a, "t_prov"), city = widget(a, "t_city");
        // The city select starts at 广州 before any province has been chosen.
        valueIs(city, "广州");
        // The province dialog offers two entries; choosing index 1 sets 浙江, and the city is
        // expected to follow to 杭州.
        assertEquals(2, choose(prov, 1).getCount());
        valueIs(prov, "浙江");
        valueIs(city, "杭州");
    }

    /** Opens a select's choice dialog, checks the item at index and confirms; returns the dialog's list. */
    static ListView choose(View select, int index) {
        // The click opens the choice dialog; idling the main looper runs the posted work so the
        // dialog is showing before it is read.
        select.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The choices are taken from the newest dialog, which must be the one this click opened.
        ListView choices = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Checks the item directly instead of clicking the row, then confirms with the dialog's
        // confirm button.
        choices.setItemChecked(index, true);
        clickInDialog(R.id.tv_dialog_base_confirm);
        return choices;
    }

    /** wangwu holds duties in two orgs: the commit asks for one, and the case is started under the one picked. */
    @Test
    public void caseIsStartedUnderTheChosenOrg() throws Exception {
        login("wangwu");
        SponsorDetailActivity a = open(SponsorDetailActivity.class, sponsorIntent());
        loaded(a);
        // The first input gets 1 and the second the reason 报税; the org question comes only when
        // the form is committed.
        List<View> inputs = find(a, R.id.et_widget_text_input_view_value);
        ((EditText) inputs.get(0)).setText("1");
        ((EditText) inputs.get(1)).setText("报税");
        // The number of own cases before the commit; newCase looks for the case added after it.
        int before = mine().size();
        a.onClick(R.string.btm_btn_commit, null);
        OrgSelectActivity o = nextStarted(a, OrgSelectActivity.class);
        SingleChoiceView orgs = (SingleChoiceView) o.findViewById(R.id.scv_org_select_select_org);
        // The org screen defaults to 研发部; choosing index 1 of the two offered switches it to 财务部.
        assertEquals("研发部", orgs.getValueText().toString());
        ListView shown = choose(orgs, 1);
        assertEquals(2, shown.getCount());
        assertEquals("财务部", orgs.getValueText().toString());
        // Confirming on the org screen completes the commit.
        o.findViewById(R.id.right_txt).performClick();
        String caseId = newCase(before);
        MyInitiateActivity list = open(MyInitiateActivity.class, null);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_handled_all)).getRefreshableView();
        CaseStep c = (CaseStep) lv.getAdapter().getItem(row(lv, caseId));
        // The new case records the picked org's id and name, not the default org.
        assertEquals("d-fin", c.getInitiatorOrgId());
        assertEquals("财务部", c.getInitiatorOrgName());
    }

    /** The first view of this type under a view. */
    static <V extends View> V first(View root, Class<V> type) {
        List<View> all = new ArrayList<View>();
        collect(root, all);
        // Because collect puts the root first, the root is returned when it is itself of the
        // requested type.
        for (View v : all) if (type.isInstance(v)) return type.cast(v);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void searchIn(View searchView, String text) {
        // Sets the text, then sends the search editor action, as the keyboard's search key would.
        EditText e = first(searchView, EditText.class);
        e.requestFocus();
        e.setText(text);
        e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    static boolean shows(ListView lv, String caseId) {
        // The bound re-checks for a missing adapter, so a list with no adapter simply reports
        // false.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            // Rows that are not CaseSteps are skipped.
            if (item instanceof CaseStep && caseId.equals(((CaseStep) item).getCaseId())) return true;
        }
        return false;
    }

    @Test
    public void toDoSearchFindsByCaseName() throws Exception {
        final String caseId = startLeave("年假");
        ToDoActivity list = open(ToDoActivity.class, null);
        row(((PullToRefreshListView) list.findViewById(R.id.ptrlv_to_do_all)).getRefreshableView(), caseId); // the list has loaded
        final ListView found = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_to_do_search)).getRefreshableView();
        // A search for 报销 must not list the leave case.
        searchIn(list.findViewById(R.id.csv_to_do_search), "报销");
        until(new Outcome.Condition() {
            public boolean met() {
                // Waits for an adapter and for the progress dialog to close, so the list below is
                // the finished result and not a blank one.
                return found.getAdapter() != null && !OADialogManager.isProgressDialogShown();
            }
        });
        assertTrue(!shows(found, caseId));
        searchIn(list.findViewById(R.id.csv_to_do_search), "请假");
        // A search for 请假 must list the case; row finds its position in the list.
        row(found, caseId);
    }

    @Test
    public void batchAgreeFromTheToDoList() throws Exception {
        final String caseId = startLeave("调休");
        ToDoActivity list = open(ToDoActivity.class, null);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_to_do_all)).getRefreshableView();
        int pos = row(lv, caseId);
        // The title's right button opens a pop-up whose first item is clicked, after which a row
        // click marks the case and the bottom bar button submits the marked cases.
        list.findViewById(R.id.right_btn).performClick();
        View pop = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        find(pop, R.id.ll_pop_pull_down_item_root, new ArrayList<View>()).get(0).performClick();
        lv.performItemClick(null, pos, pos);
        list.findViewById(R.id.tv_bottom_select_bar_button).performClick();
        leavesToDo(caseId);
        login("zhangsan");
        // After the batch agree, zhangsan's to-do shows the case at the chief step, as a single
        // agree does.
        assertEquals("chief", toDoStep(caseId).getStepKey());
    }

    @Test
    public void advancedSearchListsTheMatchingCase() throws Exception {
        String caseId = startLeave("产假");
        Intent i = new Intent(app, AdvancedSearchActivity.class);
        // Query type 0 is passed as it is; the form is filled only once its content has become
        // visible.
        i.putExtra(AdvancedSearchActivity.KEY_QUERY_TYPE, 0);
        final AdvancedSearchActivity a = open(AdvancedSearchActivity.class, i);
        until(new Outcome.Condition() {
            public boolean met() {
                return a.findViewById(R.id.sv_advanced_search_content).getVisibility() == View.VISIBLE;
            }
        });
        first(a.findViewById(R.id.oaet_advanced_search_case_name), EditText.class).setText("请假");
        a.findViewById(R.id.tv_advanced_search_search).performClick();
        SearchResultActivity r = next(a, SearchResultActivity.class);
        // The results screen must list the new case.
        row(((PullToRefreshListView) r.findViewById(R.id.ptrlv_search_result_activity_content)).getRefreshableView(), caseId);
    }

    @Test
    public void processScheduleShowsEachStep() throws Exception {
        String caseId = startLeave("事假");
        login("zhangsan");
        MyInitiateActivity list = open(MyInitiateActivity.class, null);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_handled_all)).getRefreshableView();
        int pos = row(lv, caseId);
        // Builds the row view from the adapter so that its step name can be clicked, which opens
        // the case's schedule.
        View item = lv.getAdapter().getView(pos, null, lv);
        item.findViewById(R.id.tv_handled_step_name).performClick();
        ProcessScheduleActivity p = next(list, ProcessScheduleActivity.class);
        final ListView steps = ((PullToRefreshListView) p.findViewById(R.id.ptrlv_process_schedule_content)).getRefreshableView();
        until(new Outcome.Condition() {
            public boolean met() {
                // Data rows only: the header and footer views counted by the adapter are
                // subtracted, and exactly 2 steps are expected.
                return steps.getAdapter() != null && steps.getAdapter().getCount() - steps.getHeaderViewsCount() - steps.getFooterViewsCount() == 2;
            }
        });
    }

    /** The detail table's rows give the claim's total; a total within the step's condition lets one signer finish the counter-sign. */
    @Test
    public void detailTableTotalIsSubmittedAndSatisfiesTheCondition() throws Exception {
        login("zhangsan");
        final String caseId = start("m-expense", "费用报销", new Fill() {
            public void fill(SponsorDetailActivity a) throws Exception {
                ((EditText) find(a, R.id.et_widget_text_input_view_value).get(0)).setText("会议");
                // The e_items widget is the detail table; clicking it opens the table editor.
                AbstractFormWidgetView table = widget(a, "e_items");
                table.performClick();
                TableEditActivity edit = next(a, TableEditActivity.class);
                // Appends one empty row; its cells are the editor's text inputs in column order.
                edit.findViewById(R.id.fl_table_edit_activity_append_new_row).performClick();
                List<View> cells = find(edit, R.id.et_widget_text_input_view_value);
                EditText item = (EditText) cells.get(0);
                item.setText("007");
                item.getOnFocusChangeListener().onFocusChange(item, false); // a column outside the formulas keeps what was typed
                assertEquals("007", item.getText().toString());
                ((EditText) cells.get(1)).setText("120.5");
                ((EditText) cells.get(2)).setText("2");
                // The amount is the price times the count: 120.5 × 2 = 241, shown with two
                // decimals.
                assertEquals("241.00", ((EditText) cells.get(3)).getText().toString());
                edit.findViewById(R.id.right_txt).performClick();
                // The editor closes with result code 33, and that result is handed back to the
                // form by hand with receiveResult.
                assertEquals(33, shadowOf(edit).getResultCode());
                shadowOf(a).receiveResult(new Intent(a, TableEditActivity.class), 33, shadowOf(edit).getResultIntent());
                // The table widget on the form shows the row total.
                assertEquals("241.00", table.getValueText().toString());
            }
        });
        login("zhaoliu");
        press(openToDo(caseId), R.string.btm_btn_agree);
        leavesToDo(caseId);
        login("zhangsan");
        // One agree from zhaoliu finishes the case, since 241.00 meets the counter-sign's
        // condition; without rows the case waits for lisi.
        status(caseId, 3);
    }

    /** What a counter-signer writes in the counter-sign field is listed under his name for the next signer. */
    @Test
    public void counterSignOpinionIsShownToTheNextSigner() throws Exception {
        final String caseId = startExpense("培训");
        login("zhaoliu");
        ToDoDetailActivity d = openToDo(caseId);
        // zhaoliu writes his opinion into the counter-sign field before agreeing.
        widget(d, "e_sign").getValueView().setText("票据齐全");
        press(d, R.string.btm_btn_agree);
        leavesToDo(caseId);
        login("lisi");
        // lisi's copy of the same field shows earlier opinions as a list.
        final ListView opinions = first(widget(openToDo(caseId), "e_sign"), ListView.class);
        until(new Outcome.Condition() {
            public boolean met() {
                return opinions.getAdapter() != null && opinions.getAdapter().getCount() == 1;
            }
        });
        View row = opinions.getAdapter().getView(0, null, opinions);
        // The name ends in a full-width colon; the detail only has to start with the opinion, so
        // anything appended after it is allowed.
        assertEquals("赵六：", ((TextView) row.findViewById(R.id.tv_counter_sign_full_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_counter_sign_detail)).getText().toString().startsWith("票据齐全"));
    }

    /** The last counter-signer's 不同意 settles the step, and the initiator's record shows it as his vote. */
    @Test
    public void lastCounterSignVoteIsRecordedAsGiven() throws Exception {
        final String caseId = startExpense("会务");
        login("zhaoliu");
        press(openToDo(caseId), R.string.btm_btn_agree);
        leavesToDo(caseId);
        login("lisi");
        press(openToDo(caseId), R.string.btm_btn_disagree);
        leavesToDo(caseId);
        login("zhangsan");
        // Reads every row of the record panel on the initiator's detail as name plus title.
        ExecutRecordPanel record = first(openMine(caseId).getWindow().getDecorView(), ExecutRecordPanel.class);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < record.getAdapter().getCount(); i++) {
            View row = record.getAdapter().getView(i, null, record);
            rows.add(((TextView) row.findViewById(R.id.tv_execut_record_executor_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_execut_record_title)).getText());
        }
        // The expected title formats the step name 财务审核 and the vote 不同意 with oa_format_base; the
        // failure message lists every row.
        assertTrue(rows.toString(), rows.contains("李四 " + String.format(record.getContext().getString(R.string.oa_format_base), "财务审核", "不同意")));
    }

    /** The trip's start offers two next steps; the initiator picks the manager's step and one of its two executors. */
    @Test
    public void initiatorChoosesTheNextStepAndItsExecutor() throws Exception {
        login("zhangsan");
        SponsorDetailActivity a = open(SponsorDetailActivity.class, sponsorIntent("m-trip", "出差申请"));
        loaded(a);
        ((EditText) find(a, R.id.et_widget_text_input_view_value).get(0)).setText("拜访客户");
        // Waiting for the city default makes sure the form has finished filling in before the
        // commit.
        valueIs(widget(a, "t_city"), "广州");
        int before = mine().size();
        press(a, R.string.btm_btn_commit);
        NextStepSelectActivity s = nextStarted(a, NextStepSelectActivity.class);
        ListView steps = (ListView) s.findViewById(R.id.lv_next_step_select_content);
        // The start offers two next steps; index 1 is picked, and its executor screen then offers
        // the choice of 王五.
        assertEquals(2, steps.getCount());
        steps.performItemClick(null, 1, 1);
        s.findViewById(R.id.right_txt).performClick();
        pick(next(s, NextExecutorSelectActivity.class), "王五");
        String caseId = newCase(before);
        login("wangwu");
        // The case is started at wangwu's leader step, the one chosen above.
        assertEquals("leader", toDoStep(caseId).getStepKey());
    }

    /** Turning the phone on the executor screen keeps the candidates in the tabs the system rebuilds. */
    @Test
    public void executorTabsKeepTheCandidatesWhenTheScreenIsRebuilt() throws Exception {
        final ToDoDetailActivity d = openToDo(startLeave("搬家"));
        d.onClick(R.string.btm_btn_delegate, null);
        until(new Outcome.Condition() {
            public boolean met() {
                passOverReturnsToList(d, ExecutorSelectActivity.class);
                return shadowOf(d).peekNextStartedActivity() != null;
            }
        });
        org.robolectric.android.controller.ActivityController<ExecutorSelectActivity> screen =
                org.robolectric.Robolectric.buildActivity(ExecutorSelectActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        // Recreating rebuilds the activity and its tabs as a configuration change would.
        screen.recreate();
        ((android.support.v4.view.ViewPager) screen.get().findViewById(R.id.vp_next_executor_select_content)).setCurrentItem(1);
        final ListView tree = ((PullToRefreshListView) screen.get().findViewById(R.id.ptrlv_org_struct_tree)).getRefreshableView();
        until(new Outcome.Condition() {
            public boolean met() { // the tree holds only the orgs of the executors it was given
                for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) {
                    // Any Node row means the rebuilt tab still received its candidates.
                    if (tree.getAdapter().getItem(i) instanceof com.alvedex.oatreeview.bean.Node) return true;
                }
                return false;
            }
        });
        // Takes the screen down, since it was built outside the open() helper.
        screen.pause().stop().destroy();
    }

    /** The leave form's hours are computed from the days and hours a day typed in, and the approver sees them. */
    @Test
    public void calculatedHoursShowOnTheFormAndToTheApprover() throws Exception {
        login("zhangsan");
        final String caseId = start("m-leave", "请假申请", new Fill() {
            public void fill(SponsorDetailActivity a) {
                List<View> inputs = find(a, R.id.et_widget_text_input_view_value);
                ((EditText) inputs.get(0)).setText("2");
                ((EditText) inputs.get(1)).setText("调休");
                ((EditText) inputs.get(2)).setText("7.5");
                // The hours are days × hours a day: 2 × 7.5 = 15.0, computed on the form as the
                // inputs are typed.
                assertEquals("15.0", widget(a, "f_hours").getValueView().getText().toString());
            }
        });
        login("lisi");
        // lisi's to-do detail shows the same computed 15.0.
        assertEquals("15.0", widget(openToDo(caseId), "f_hours").getValueView().getText().toString());
    }

    @Test
    public void attachmentIsUploadedDownloadedAndDeleted() throws Exception {
        final String caseId = startLeave("病假");
        java.io.File f = java.io.File.createTempFile("zhenduan", ".txt");
        f.deleteOnExit();
        // The test file holds the text 诊断证明 3 天 written as UTF-8.
        java.nio.file.Files.write(f.toPath(), "诊断证明 3 天".getBytes("UTF-8"));
        ToDoDetailActivity d = openToDo(caseId);
        d.onClick(R.string.btm_btn_upload_attachment, null);
        clickInDialog(R.string.btm_btn_upload_local_file);
        // The local-file choice starts a picker for a result; the picker's answer is faked with
        // the file path in the file_list extra.
        Intent pickFile = shadowOf(d).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent();
        chosen.putStringArrayListExtra("file_list", new ArrayList<String>(java.util.Arrays.asList(f.getPath())));
        shadowOf(d).receiveResult(pickFile, Activity.RESULT_OK, chosen);
        final ListView files = first(d.findViewById(R.id.lv_attachment_list), ListView.class);
        until(new Outcome.Condition() {
            public boolean met() {
                // One attachment row means the upload went through.
                return files.getAdapter() != null && files.getAdapter().getCount() == 1;
            }
        });
        // A fresh detail of the same case must also list the attachment, so it was stored with the
        // case.
        ToDoDetailActivity again = openToDo(caseId);
        final ListView listed = first(again.findViewById(R.id.lv_attachment_list), ListView.class);
        until(new Outcome.Condition() {
            public boolean met() {
                return listed.getAdapter() != null && listed.getAdapter().getCount() == 1;
            }
        });
        com.alvedex.android.workflow.bean.Attachment att = (com.alvedex.android.workflow.bean.Attachment) listed.getAdapter().getItem(0);
        listed.performItemClick(null, 0, 0);
        OAFileDetailActivity detail = next(again, OAFileDetailActivity.class);
        detail.findViewById(R.id.tv_file_detail_action).performClick();
        // The local path is derived from the listed attachment, with an empty first argument to
        // convert.
        final java.io.File local = new java.io.File(com.alvedex.android.workflow.file.AttachFile.convert("", att).getLocalPath());
        until(new Outcome.Condition() {
            public boolean met() {
                // The download counts as done once the file exists with the text's byte length.
                return local.exists() && local.length() == "诊断证明 3 天".getBytes().length;
            }
        });
        // The row's operation icon opens a dialog in which delete is chosen.
        listed.getAdapter().getView(0, null, listed).findViewById(R.id.iv_oper).performClick();
        clickInDialog(R.string.btm_btn_delete);
        until(new Outcome.Condition() {
            public boolean met() {
                return listed.getAdapter().getCount() == 0;
            }
        });
        final ListView after = first(openToDo(caseId).findViewById(R.id.lv_attachment_list), ListView.class);
        // A list with no adapter counts as zero attachments.
        assertEquals(0, after.getAdapter() == null ? 0 : after.getAdapter().getCount());
        Outcome<String> gone = new Outcome<String>(); // a local file gone before its upload fails
        com.alvedex.android.workflow.http.model.OARetryModel.getInstance(app).uploadFile(f.getPath() + ".gone", "gone.txt", "text/plain", "WORKFLOW_LIMIT_SIZE", gone);
        assertTrue(!gone.await().success);
    }
    @Test
    public void copiedThenSentBackToTheInitiator() throws Exception {
        final String caseId = startLeave("培训");
        ToDoDetailActivity d = openToDo(caseId);
        d.onClick(R.string.btm_btn_copy, null);
        // Toasts shown so far; only a newer toast counts as the copy's answer.
        final int toasts = ShadowToast.shownToastCount();
        pick(nextStarted(d, ExecutorSelectActivity.class), "王五");
        until(new Outcome.Condition() {
            public boolean met() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        // The newest toast must be the success message.
        assertEquals(app.getString(R.string.toast_execute_success), ShadowToast.getTextOfLatestToast());
        ToDoDetailActivity again = openToDo(caseId);
        again.onClick(R.string.btm_btn_back, null);
        final SendBackActivity back = next(again, SendBackActivity.class);
        until(new Outcome.Condition() {
            public boolean met() {
                // The reason is typed only after the send-back screen's progress bar has gone.
                return back.findViewById(R.id.pb_send_back_progerss_bar).getVisibility() != View.VISIBLE;
            }
        });
        ((EditText) back.findViewById(R.id.et_send_back_reason)).setText("请补充");
        back.findViewById(R.id.right_txt).performClick();
        leavesToDo(caseId);
        login("zhangsan");
        // Sending back returns the case to zhangsan's to-do at the start step.
        assertEquals("start", toDoStep(caseId).getStepKey());
        login("wangwu");
        Outcome<List<CaseStep>> copies = new Pg<List<CaseStep>>();
        // Reads wangwu's copied cases, page 1 with up to 20 rows, with the other filters passed as
        // null.
        com.alvedex.android.workflow.http.model.OARetryModel.getInstance(app).queryTodoCopy(1, 20, 0, null, null, null, null, null, null, copies);
        boolean found = false;
        // Scans every row, so the case may sit anywhere on the page.
        for (CaseStep s : copies.await().data) found |= caseId.equals(s.getCaseId());
        assertTrue(found);
    }
}
