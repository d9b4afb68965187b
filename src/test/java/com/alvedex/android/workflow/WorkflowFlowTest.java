/*
 * Drives approval screens under Robolectric through the WorkflowTestBase helpers. The tests start
 * cases with startLeave, open activities, press bottom-bar actions through onClick with a string
 * resource id, and then wait on conditions that re-query the server or the views. login is called
 * between steps so that a later to-do or case query is read as another user. The order of the
 * logins in each test therefore decides whose lists the assertions see.
 */
package com.alvedex.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.bean.Draft;
import com.alvedex.android.workflow.formwidget.widget.FormWidgetPanel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.activity.ApprovalActivity;
import com.alvedex.android.workflow.ui.activity.DraftBoxActivity;
import com.alvedex.android.workflow.ui.activity.HandledActivity;
import com.alvedex.android.workflow.ui.activity.HandledDetailActivity;
import com.alvedex.android.workflow.ui.activity.SponsorDetailActivity;
import com.alvedex.android.workflow.ui.activity.ToDoActivity;
import com.alvedex.android.workflow.ui.activity.ToDoDetailActivity;
import com.alvedex.android.workflow.ui.widget.ExecutRecordPanel;
import com.alvedex.android.workflow.ui.widget.ExecutSchedulePanel;
import com.alvedex.android.workflow.ui.widget.NonScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Approvals jobs from their screens against the running stand-in: menu, badge, start, to-do, agree, draft, handled, freeze. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFlowTest extends WorkflowTestBase {

    @Test
    public void approvalMenuAndToDoBadge() throws Exception {
        // A new leave case makes sure there is something for the to-do count to show.
        startLeave("看病");
        // The count is refreshed once; the condition below keeps reading it until it turns
        // positive.
        TodoObservable.getInstance(app).updateCount();
        until(new Outcome.Condition() {
            public boolean met() {
                return TodoObservable.getInstance(app).getCount() > 0;
            }
        });
        final ApprovalActivity a = open(ApprovalActivity.class, null);
        final NonScrollGridView grid = (NonScrollGridView) a.findViewById(R.id.nsgv_approval_function);
        until(new Outcome.Condition() {
            public boolean met() {
                // Waits until the grid holds at least six functions, so the item at position 1
                // exists before it is clicked.
                return grid.getAdapter().getCount() >= 6;
            }
        });
        // Position 1 of the approval grid is expected to open the to-do list.
        grid.performItemClick(null, 1, 1);
        assertEquals(ToDoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedCaseReachesTheToDoListAndAgreeMovesItOn() throws Exception {
        String caseId = startLeave("回老家");
        ToDoDetailActivity d = openToDo(caseId);
        // The view argument is null; the action is chosen by the agree button's string id alone.
        d.onClick(R.string.btm_btn_agree, null);
        // Agreeing is done once the case has left the current user's to-do list.
        leavesToDo(caseId);
        login("u-zhangsan", "zhangsan@oa.test");
        CaseStep chief = null;
        // If several steps of the case are listed, the last one wins.
        for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) chief = s;
        assertNotNull(chief);
        // After the first approval, the initiator's own to-do shows the case at the chief step.
        assertEquals("chief", chief.getStepKey());
    }

    /**
     * Turns any exception into an AssertionError, because the anonymous met() methods that call
     * this declare no checked exceptions.
     */
    static List<Draft> drafts() {
        try {
            // Only the first 20 drafts are read.
            return page("caseInitiateHelper/queryDraftbox?rows=20", Draft.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void draftIsSavedAndDeleted() throws Exception {
        login("u-zhangsan", "zhangsan@oa.test");
        SponsorDetailActivity a = open(SponsorDetailActivity.class, sponsorIntent());
        loaded(a);
        ((EditText) find(a.getWindow().getDecorView(), R.id.et_widget_text_input_view_value, new ArrayList<View>()).get(0)).setText("3");
        // Saves the form, with its first text input set to 3, as a draft.
        a.onClick(R.string.btm_btn_save_draft, null);
        final List<Draft> box = new ArrayList<Draft>();
        until(new Outcome.Condition() {
            public boolean met() {
                // The list is cleared on every check, so it holds only the latest query result.
                box.clear();
                box.addAll(drafts());
                return !box.isEmpty();
            }
        });
        // The first draft in the box is taken as the one just saved.
        Draft draft = box.get(0);
        Intent i = new Intent(app, SponsorDetailActivity.class);
        // These extras open the form as if it had been reached from the draft box, with the draft
        // itself passed along.
        i.putExtra("rootActivityClass", DraftBoxActivity.class);
        i.putExtra("preClassName", DraftBoxActivity.class.getSimpleName());
        i.putExtra("draft", draft);
        SponsorDetailActivity d = open(SponsorDetailActivity.class, i);
        loaded(d);
        // Reopening the draft must bring back the 3 typed earlier.
        assertEquals("3", ((EditText) find(d.getWindow().getDecorView(), R.id.et_widget_text_input_view_value, new ArrayList<View>()).get(0)).getText().toString());
        d.onClick(R.string.btm_btn_delete, null);
        final String caseId = draft.getCaseId();
        until(new Outcome.Condition() {
            public boolean met() {
                // Done once no draft with this case id remains in the first page.
                for (Draft x : drafts()) if (x.getCaseId().equals(caseId)) return false;
                return true;
            }
        });
    }

    @Test
    public void handledItemOpensWithItsActions() throws Exception {
        final String caseId = startLeave("体检");
        List<String> steps = new ArrayList<String>();
        // Collects every to-do step of the new case, so the batch submit below covers all of them.
        for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) steps.add(s.getStepId());
        Outcome<List<com.alvedex.android.workflow.bean.BatchSubmitResult>> b = new Outcome<List<com.alvedex.android.workflow.bean.BatchSubmitResult>>();
        OARetryModel.getInstance(app).batchSubmit(steps, b);
        // An empty result list is taken to mean that no step was rejected.
        assertTrue(b.await().data.isEmpty());
        // The batch-submitted case must be listed on the handled screen and open its detail.
        openFrom(HandledActivity.class, R.id.ptrlv_handled_all, HandledDetailActivity.class, caseId);
    }

    @Test
    public void myInitiatedCaseIsFrozenAndUnfrozen() throws Exception {
        final String caseId = startLeave("出差");
        login("zhangsan");
        final HandledDetailActivity d = openMine(caseId);
        d.onClick(R.string.btm_btn_frozen, null);
        // Freezing and unfreezing each go through a confirm dialog; the case status is expected to
        // be 2 while frozen and 1 after unfreezing.
        clickInDialog(R.string.btm_pop_confirm_frozen);
        status(caseId, 2);
        d.onClick(R.string.btm_btn_frozen_cancle, null);
        clickInDialog(R.string.btm_pop_confirm_frozen_cancle);
        status(caseId, 1);
        until(new Outcome.Condition() {
            public boolean met() { // the case is loaded again and offers freezing again
                // Looks the freeze button up by its string id, the same id onClick takes; it
                // reappears once the detail reloads after unfreezing.
                return d.findViewById(R.string.btm_btn_frozen) != null;
            }
        });
        List<View> all = new ArrayList<View>();
        // Flattens the whole window tree with the helper from WorkflowJobsTest.
        WorkflowJobsTest.collect(d.getWindow().getDecorView(), all);
        int panels = 0;
        for (View v : all) if (v instanceof FormWidgetPanel || v instanceof ExecutSchedulePanel || v instanceof ExecutRecordPanel) panels++;
        // An exact count of 3 also catches panels added a second time by the reload.
        assertEquals("one form, one schedule and one record panel", 3, panels);
    }
}
