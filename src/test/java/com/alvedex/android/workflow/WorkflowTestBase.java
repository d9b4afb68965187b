package com.alvedex.android.workflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.ui.activity.HandledDetailActivity;
import com.alvedex.android.workflow.ui.activity.MyInitiateActivity;
import com.alvedex.android.workflow.ui.activity.SponsorActivity;
import com.alvedex.android.workflow.ui.activity.SponsorDetailActivity;
import com.alvedex.android.workflow.ui.activity.ToDoActivity;
import com.alvedex.android.workflow.ui.activity.ToDoDetailActivity;
import com.alvedex.android.workflow.ui.base.BaseDetailActivity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the approvals flow tests share: login, waiting, the lists and screens a user goes through. */
public abstract class WorkflowTestBase {
    final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    /** A page reply ends the outcome too. */
    static class Pg<T> extends Outcome<T> {
        @Override
        public void onSuccess(T data, int page, boolean last) {
            onSuccess(data);
        }
    }

    @After
    public void closeScreens() throws Exception {
        Outcome.settle();
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the screen itself
            }
        }
        LoginProducts.getInstance(app).logout();
    }

    <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    /** Opens the screen the given screen started last. */
    <A extends Activity> A next(Activity from, Class<A> type) {
        passOverReturnsToList(from, type);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue(type.getName() + " not started", i != null && type.getName().equals(i.getComponent().getClassName()));
        return open(type, i);
    }

    /**
     * Takes off the queue of started screens the returns to a list screen (CLEAR_TOP) that a commit makes 1000 ms after
     * its toast: a retried request sleeps on the shared clock and can let such a return come at any later point.
     */
    static void passOverReturnsToList(Activity from, Class<? extends Activity> type) {
        Intent i;
        while ((i = shadowOf(from).peekNextStartedActivity()) != null && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && !type.getName().equals(i.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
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

    void login(String user) throws Exception {
        login("u-" + user, user + "@oa.test");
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

    static List<View> find(Activity a, int id) {
        return find(a.getWindow().getDecorView(), id, new ArrayList<View>());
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

    /**
     * A page the stand-in answers, asked with the logged-in user's token outside the app's shared http client: a test
     * poll on that client beside a screen's own request can make the screen's request fail (a pooled connection shut down).
     */
    static <T> List<T> page(String path, Class<T> type) throws Exception {
        java.lang.reflect.Field token = com.alvedex.android.libs.http.UserRecorder.class.getDeclaredField("token");
        token.setAccessible(true);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.alvedex.android.libs.http.helper.UrlHelper.BASE_URL
                + "/workflow/rs/m/workflow/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("securityToken", (String) token.get(com.alvedex.android.libs.http.UserRecorder.getInstance()));
        try (java.io.InputStream in = c.getInputStream()) {
            com.alibaba.fastjson.JSONObject reply = com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
            assertTrue(reply.getString("msg"), "0000".equals(reply.getString("resultCode")));
            return reply.getJSONObject("data").getJSONArray("results").toJavaList(type);
        }
    }

    List<CaseStep> todo() throws Exception {
        return page("processHelper/queryTodoCaseSteps?page=1&rows=50", CaseStep.class);
    }

    List<CaseStep> mine() throws Exception {
        return page("processHelper/queryMyCases?page=1&rows=50", CaseStep.class);
    }

    /** The logged-in user's to-do step of the case, or null. */
    CaseStep toDoStep(String caseId) {
        try {
            for (CaseStep s : todo()) if (caseId.equals(s.getCaseId())) return s;
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    boolean inToDo(String caseId) {
        return toDoStep(caseId) != null;
    }

    /** The case as the initiator's own list shows it. */
    CaseStep myCase(String caseId) {
        try {
            for (CaseStep s : mine()) if (caseId.equals(s.getCaseId())) return s;
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the case has left the logged-in user's to-do (the screen's request went through). */
    void leavesToDo(final String caseId) throws Exception {
        until(new Outcome.Condition() {
            public boolean met() {
                return !inToDo(caseId);
            }
        });
    }

    /** Waits until the initiator's list shows the case in this status (1 running, 2 frozen, 3 finished, 4 stopped). */
    void status(final String caseId, final int status) throws Exception {
        until(new Outcome.Condition() {
            public boolean met() {
                CaseStep c = myCase(caseId);
                return c != null && c.getStatus() == status;
            }
        });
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

    /** Submits a new case from the sponsor form, after fill has filled it; returns its case id. */
    String start(String modelId, String modelName, Fill fill) throws Exception {
        final SponsorDetailActivity a = open(SponsorDetailActivity.class, sponsorIntent(modelId, modelName));
        loaded(a);
        fill.fill(a);
        int before = mine().size();
        a.onClick(R.string.btm_btn_commit, null);
        return newCase(before);
    }

    /** Waits until the logged-in user's own list holds more than before cases; returns the newest one's id. */
    String newCase(final int before) throws Exception {
        until(new Outcome.Condition() {
            public boolean met() {
                try {
                    return mine().size() > before;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        return mine().get(0).getCaseId();
    }

    interface Fill {
        void fill(SponsorDetailActivity a) throws Exception;
    }

    /** Starts a leave case as zhangsan from the form and submits it, then logs in as lisi, whose to-do it is; returns its case id. */
    String startLeave(final String title) throws Exception {
        login("zhangsan");
        String caseId = start("m-leave", "请假申请", new Fill() {
            public void fill(SponsorDetailActivity a) {
                List<View> inputs = find(a, R.id.et_widget_text_input_view_value);
                ((EditText) inputs.get(0)).setText("2");
                ((EditText) inputs.get(1)).setText(title);
            }
        });
        login("lisi");
        CaseStep s = toDoStep(caseId);
        if (s != null && "leader".equals(s.getStepKey())) return caseId;
        throw new AssertionError("not in lisi's to-do");
    }

    Intent sponsorIntent() {
        return sponsorIntent("m-leave", "请假申请");
    }

    Intent sponsorIntent(String modelId, String modelName) {
        Intent i = new Intent(app, SponsorDetailActivity.class);
        i.putExtra("rootActivityClass", SponsorActivity.class);
        i.putExtra("modelId", modelId);
        i.putExtra("modelName", modelName);
        return i;
    }

    /** Opens the case from the logged-in user's to-do list. */
    ToDoDetailActivity openToDo(String caseId) throws Exception {
        return openFrom(ToDoActivity.class, R.id.ptrlv_to_do_all, ToDoDetailActivity.class, caseId);
    }

    /** Opens the case from the initiator's own list. */
    HandledDetailActivity openMine(String caseId) throws Exception {
        return openFrom(MyInitiateActivity.class, R.id.ptrlv_handled_all, HandledDetailActivity.class, caseId);
    }

    /** Opens the case's row in this list screen and waits for its detail. */
    <D extends BaseDetailActivity> D openFrom(Class<? extends Activity> listType, int listId, Class<D> detailType, String caseId) throws Exception {
        Activity list = open(listType, null);
        ListView lv = ((PullToRefreshListView) list.findViewById(listId)).getRefreshableView();
        int pos = row(lv, caseId);
        lv.performItemClick(null, pos, pos);
        D d = next(list, detailType);
        loaded(d);
        return d;
    }

    /** Presses the bottom-bar button the screen shows; fails when the screen hides it. */
    static void press(Activity a, int button) {
        View b = a.findViewById(button);
        assertTrue(a.getString(button) + " not shown", b != null && b.isShown());
        b.performClick();
    }

    /** Clicks the view with this id in the dialog shown last (a confirm menu's button, a dialog's confirm). */
    static void clickInDialog(int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        View v = d.findViewById(id);
        assertTrue("no view in dialog", v != null);
        v.performClick();
    }

    /** Types into the input dialog shown last and confirms it. */
    static void inputInDialog(String text) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_widget_text_input_view_value)).setText(text);
        d.findViewById(R.id.tv_dialog_base_confirm).performClick();
    }
}
