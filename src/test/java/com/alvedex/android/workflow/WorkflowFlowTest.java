package com.alvedex.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.widget.BottomPopupMenu;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.bean.Draft;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.activity.ApprovalActivity;
import com.alvedex.android.workflow.ui.activity.DraftBoxActivity;
import com.alvedex.android.workflow.ui.activity.HandledActivity;
import com.alvedex.android.workflow.ui.activity.HandledDetailActivity;
import com.alvedex.android.workflow.ui.activity.MyInitiateActivity;
import com.alvedex.android.workflow.ui.activity.SponsorActivity;
import com.alvedex.android.workflow.ui.activity.SponsorDetailActivity;
import com.alvedex.android.workflow.ui.activity.ToDoActivity;
import com.alvedex.android.workflow.ui.activity.ToDoDetailActivity;
import com.alvedex.android.workflow.ui.base.BaseDetailActivity;
import com.alvedex.android.workflow.ui.widget.NonScrollGridView;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Approvals jobs from their screens against the running stand-in: menu, badge, start, to-do, agree, draft, handled. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFlowTest {
    final Context app = RuntimeEnvironment.getApplication();

    /** A page reply ends the outcome too. */
    static class Pg<T> extends Outcome<T> {
        @Override
        public void onSuccess(T data, int page, boolean last) {
            onSuccess(data);
        }
    }

    /** Logs in through the products' login; the workflow bit is set here, in test code only. */
    void login(String uuid, String name) throws Exception {
        final LoginModel model = LoginModel.getInstance(app);
        LoginProducts.getInstance(app).logout();
        UserEntity user = new UserEntity();
        user.setUserUuid(uuid);
        user.setBuyproduct(2);
        LoginProducts.getInstance(app).login(user, name, "123456");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return model.isLogin();
            }
        });
    }

    static void until(Outcome.Condition c) throws Exception {
        Outcome.until(c);
    }

    static List<View> find(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    static void loaded(final BaseDetailActivity a) throws Exception {
        until(new Outcome.Condition() {
            public boolean met() {
                try {
                    java.lang.reflect.Field f = BaseDetailActivity.class.getDeclaredField("mFormWidgetPanel");
                    f.setAccessible(true);
                    return f.get(a) != null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    List<CaseStep> todo() throws Exception {
        Outcome<List<CaseStep>> o = new Pg<List<CaseStep>>();
        OARetryModel.getInstance(app).queryTodoCaseSteps(null, null, 1, 50, o);
        assertTrue(o.await().errMsg, o.success);
        return o.data;
    }

    List<CaseStep> mine() throws Exception {
        Outcome<List<CaseStep>> o = new Pg<List<CaseStep>>();
        OARetryModel.getInstance(app).queryMyCases(null, null, 1, 50, o);
        assertTrue(o.await().errMsg, o.success);
        return o.data;
    }

    boolean inToDo(String caseId) {
        try {
            for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a list shows the case's row and returns its position. */
    static int row(final ListView lv, final String caseId) throws Exception {
        final int[] pos = {-1};
        until(new Outcome.Condition() {
            public boolean met() {
                for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                    Object item = lv.getAdapter().getItem(i);
                    if (item instanceof CaseStep && caseId.equals(((CaseStep) item).getCaseId())) pos[0] = i;
                }
                return pos[0] >= 0;
            }
        });
        return pos[0];
    }

    /** Starts a leave case as zhangsan from the form and submits it; returns its case id. */
    String startLeave(String title) throws Exception {
        login("u-zhangsan", "zhangsan@oa.test");
        final SponsorDetailActivity a = Robolectric.buildActivity(SponsorDetailActivity.class, sponsorIntent()).setup().get();
        loaded(a);
        List<View> inputs = find(a.getWindow().getDecorView(), R.id.et_widget_text_input_view_value, new ArrayList<View>());
        ((EditText) inputs.get(0)).setText("2");
        ((EditText) inputs.get(1)).setText(title);
        final int before = mine().size();
        a.onClick(R.string.btm_btn_commit, null);
        until(new Outcome.Condition() {
            public boolean met() {
                try {
                    return mine().size() > before;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        String caseId = mine().get(0).getCaseId();
        login("u-lisi", "lisi@oa.test");
        for (CaseStep s : todo()) if (caseId.equals(s.getCaseId()) && "leader".equals(s.getStepKey())) return caseId;
        throw new AssertionError("not in lisi's to-do");
    }

    Intent sponsorIntent() {
        Intent i = new Intent(app, SponsorDetailActivity.class);
        i.putExtra("rootActivityClass", SponsorActivity.class);
        i.putExtra("modelId", "m-leave");
        i.putExtra("modelName", "请假申请");
        return i;
    }

    @Test
    public void approvalMenuAndToDoBadge() throws Exception {
        startLeave("看病");
        TodoObservable.getInstance(app).updateCount();
        until(new Outcome.Condition() {
            public boolean met() {
                return TodoObservable.getInstance(app).getCount() > 0;
            }
        });
        final ApprovalActivity a = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        final NonScrollGridView grid = (NonScrollGridView) a.findViewById(R.id.nsgv_approval_function);
        until(new Outcome.Condition() {
            public boolean met() {
                return grid.getAdapter().getCount() >= 6;
            }
        });
        grid.performItemClick(null, 1, 1);
        assertEquals(ToDoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedCaseReachesTheToDoListAndAgreeMovesItOn() throws Exception {
        String caseId = startLeave("回老家");
        ToDoActivity list = Robolectric.buildActivity(ToDoActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_to_do_all)).getRefreshableView();
        int pos = row(lv, caseId);
        lv.performItemClick(null, pos, pos);
        Intent open = shadowOf(list).getNextStartedActivity();
        ToDoDetailActivity d = Robolectric.buildActivity(ToDoDetailActivity.class, open).setup().get();
        loaded(d);
        d.onClick(R.string.btm_btn_agree, null);
        final String id = caseId;
        until(new Outcome.Condition() {
            public boolean met() {
                return !inToDo(id);
            }
        });
        login("u-zhangsan", "zhangsan@oa.test");
        CaseStep chief = null;
        for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) chief = s;
        assertNotNull(chief);
        assertEquals("chief", chief.getStepKey());
    }

    @Test
    public void draftIsSavedAndDeleted() throws Exception {
        login("u-zhangsan", "zhangsan@oa.test");
        SponsorDetailActivity a = Robolectric.buildActivity(SponsorDetailActivity.class, sponsorIntent()).setup().get();
        loaded(a);
        ((EditText) find(a.getWindow().getDecorView(), R.id.et_widget_text_input_view_value, new ArrayList<View>()).get(0)).setText("3");
        a.onClick(R.string.btm_btn_save_draft, null);
        final Outcome<List<Draft>>[] box = new Outcome[1];
        until(new Outcome.Condition() {
            public boolean met() {
                try {
                    box[0] = new Pg<List<Draft>>();
                    OARetryModel.getInstance(app).queryDraftbox(null, null, null, 20, box[0]);
                    return !box[0].await().data.isEmpty();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Draft draft = box[0].data.get(0);
        Intent i = new Intent(app, SponsorDetailActivity.class);
        i.putExtra("rootActivityClass", DraftBoxActivity.class);
        i.putExtra("preClassName", DraftBoxActivity.class.getSimpleName());
        i.putExtra("draft", draft);
        SponsorDetailActivity d = Robolectric.buildActivity(SponsorDetailActivity.class, i).setup().get();
        loaded(d);
        assertEquals("3", ((EditText) find(d.getWindow().getDecorView(), R.id.et_widget_text_input_view_value, new ArrayList<View>()).get(0)).getText().toString());
        d.onClick(R.string.btm_btn_delete, null);
        final String caseId = draft.getCaseId();
        until(new Outcome.Condition() {
            public boolean met() {
                try {
                    Outcome<List<Draft>> o = new Pg<List<Draft>>();
                    OARetryModel.getInstance(app).queryDraftbox(null, null, null, 20, o);
                    for (Draft x : o.await().data) if (x.getCaseId().equals(caseId)) return false;
                    return true;
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void handledItemOpensWithItsActions() throws Exception {
        final String caseId = startLeave("体检");
        List<String> steps = new ArrayList<String>();
        for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) steps.add(s.getStepId());
        Outcome<List<com.alvedex.android.workflow.bean.BatchSubmitResult>> b = new Outcome<List<com.alvedex.android.workflow.bean.BatchSubmitResult>>();
        OARetryModel.getInstance(app).batchSubmit(steps, b);
        assertTrue(b.await().data.isEmpty());
        HandledActivity list = Robolectric.buildActivity(HandledActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_handled_all)).getRefreshableView();
        int pos = row(lv, caseId);
        lv.performItemClick(null, pos, pos);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(HandledDetailActivity.class.getName(), open.getComponent().getClassName());
        HandledDetailActivity d = Robolectric.buildActivity(HandledDetailActivity.class, open).setup().get();
        loaded(d);
    }

    @Test
    public void myInitiatedCaseIsFrozenAndUnfrozen() throws Exception {
        final String caseId = startLeave("出差");
        login("u-zhangsan", "zhangsan@oa.test");
        MyInitiateActivity list = Robolectric.buildActivity(MyInitiateActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_handled_all)).getRefreshableView();
        int pos = row(lv, caseId);
        lv.performItemClick(null, pos, pos);
        HandledDetailActivity d = Robolectric.buildActivity(HandledDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        loaded(d);
        java.lang.reflect.Field f = HandledDetailActivity.class.getDeclaredField("mConfirmOnButtonCLickListener");
        f.setAccessible(true);
        BottomPopupMenu.IOnButtonClickListener confirm = (BottomPopupMenu.IOnButtonClickListener) f.get(d);
        confirm.onClick(R.string.btm_pop_confirm_frozen, null);
        status(caseId, 2);
        confirm.onClick(R.string.btm_pop_confirm_frozen_cancle, null);
        status(caseId, 1);
    }

    void status(final String caseId, final int status) throws Exception {
        until(new Outcome.Condition() {
            public boolean met() {
                try {
                    for (CaseStep s : mine()) if (caseId.equals(s.getCaseId())) return s.getStatus() == status;
                    return false;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The calls SendBackActivity and the copy selection make, through the app's model. */
    @Test
    public void copiedThenSentBackToTheInitiator() throws Exception {
        String caseId = startLeave("培训");
        OARetryModel m = OARetryModel.getInstance(app);
        String stepId = null;
        for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) stepId = s.getStepId();
        Outcome<Void> copy = new Outcome<Void>();
        m.copyProcess(stepId, java.util.Arrays.asList("u-wangwu"), "请知悉", null, copy);
        assertTrue(copy.await().success);
        Outcome<List<com.alvedex.android.workflow.bean.LastStep>> last = new Outcome<List<com.alvedex.android.workflow.bean.LastStep>>();
        m.queryBackStepInfos(caseId, last);
        com.alvedex.android.workflow.bean.LastStep start = last.await().data.get(0);
        assertEquals("start", start.getStepKey());
        Outcome<Void> back = new Outcome<Void>();
        m.back(caseId, stepId, start.getStepId(), start.getStepKey(), "请补充", null, back);
        assertTrue(back.await().success);
        assertTrue(!inToDo(caseId));
        login("u-zhangsan", "zhangsan@oa.test");
        assertTrue(inToDo(caseId));
        login("u-wangwu", "wangwu@oa.test");
        Outcome<List<CaseStep>> copies = new Pg<List<CaseStep>>();
        m.queryTodoCopy(1, 20, 0, null, null, null, null, null, null, copies);
        boolean found = false;
        for (CaseStep s : copies.await().data) found |= caseId.equals(s.getCaseId());
        assertTrue(found);
    }
}
