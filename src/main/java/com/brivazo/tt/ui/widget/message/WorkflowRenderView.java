/*
 * Renders a workflow notification message as a chat bubble, using a sender-side or receiver-side
 * layout. inflater builds the view from a layout whose root must be this class, and
 * onFinishInflate then caches the child views that render fills. render sets the title from the
 * subject, then switches on the numeric attribute code to pick one visibility preset and fill the
 * name and remark rows. It also records in hasDetail whether the detail button is shown, which
 * callers read along with getContentLayout to decide how clicks on the content area behave.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.entity.WorkflowContentEntity;
import com.brivazo.tt.imservice.entity.WorkflowMessage;
import com.alvedex.android.libs.util.Logger;

/**
 * 工作待办内容
 */
public class WorkflowRenderView extends BaseMsgRenderView {

    private Logger logger = Logger.getLogger(WorkflowRenderView.class);
    /**
     * Content area found in onFinishInflate; this class attaches no listener to it and only hands
     * it out through getContentLayout.
     */
    private View contentLayout;
    private TextView workTitle, workType, usernameTitle, userName, remarkTitle, remark, detail;
    private View divideLine;

    /**
     * After each render that reaches the switch, true exactly when the detail row is visible,
     * since every branch sets it next to the matching preset; an early return in render leaves the
     * previous value.
     */
    private boolean hasDetail = false;//是否有查看详情 按钮，用来控制contentLayout点击事件的

    public WorkflowRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout is chosen by isMine and its root is cast to this class, so both layouts must
     * declare WorkflowRenderView as root or the cast throws ClassCastException. With attachToRoot
     * false the view comes back unattached for the caller to add, while viewGroup still supplies
     * layout parameters.
     */
    public static WorkflowRenderView inflater(Context context, ViewGroup viewGroup, boolean isMine) {
        int resource = R.layout.tt_mine_workflow_message_item;
        if (!isMine) {
            resource = R.layout.tt_other_workflow_message_item;
        }

        WorkflowRenderView workflowRenderView = (WorkflowRenderView) LayoutInflater.from(context).inflate(
                resource, viewGroup, false);
        // Side and parent are stored on the instance, readable later through isMine and
        // getParentView.
        workflowRenderView.setMine(isMine);
        workflowRenderView.setParentView(viewGroup);


        return workflowRenderView;
    }



    /**
     * Runs once the layout's children exist, so these lookups only work from here on; render
     * dereferences every cached view, so calling it before inflation finishes would throw
     * NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        workTitle = (TextView) findViewById(R.id.tv_work_flow_item_model_title);
        workType = (TextView) findViewById(R.id.tv_work_flow_item_model_type);
        usernameTitle = (TextView) findViewById(R.id.tv_work_flow_item_model_username_title);
        userName = (TextView) findViewById(R.id.tv_work_flow_item_model_username);
        remarkTitle = (TextView) findViewById(R.id.tv_work_flow_item_model_remark_title);
        remark = (TextView) findViewById(R.id.tv_work_flow_item_model_remark);
        detail = (TextView) findViewById(R.id.tv_work_flow_item_model_detail);
        divideLine = findViewById(R.id.divide_line);
        contentLayout = findViewById(R.id.content_layout);

    }

    /**
     * The message is cast to WorkflowMessage without a check. Missing content or subject returns
     * before any view is touched, so a reused view keeps the title, texts, visibilities and
     * hasDetail of its previous message.
     */
    @Override
    public void render(MessageEntity msg, UserEntity userEntity, int loginId, Context context) {
        super.render(msg, userEntity, loginId, context);

        WorkflowMessage workflowMessage = (WorkflowMessage) msg;
        final WorkflowContentEntity contentEntity = workflowMessage.getContentEntity();

        if (contentEntity == null || contentEntity.subject == null) {
            return;
        } else {
            logger.d("contentEntity.subject-- : %s", contentEntity.subject);
            //subject 中冒号后面的部分才是我们想要的流程类型（如 请假）
            //有可能会争对不同中文状态下 ：：会变化
            String[] subject = contentEntity.subject.split("：");
            // The split uses only the full-width colon, so an ASCII colon leaves the subject
            // whole. The title changes only for exactly two parts: "流程通知：请假" gives ["流程通知", "请假"]
            // and shows "请假", while no colon or two colons leaves the old title.
            if (subject != null && subject.length == 2) {
                workTitle.setText(subject[1]);//流程的类型
            }
        }

        final WorkflowContentEntity.Attributes attributes = contentEntity.attributes;
        // The code must be a decimal integer string; a null or non-numeric value makes parseInt
        // throw NumberFormatException, and a null attributes object throws NullPointerException,
        // both after the title is already set.
        final int code = Integer.parseInt(attributes.code);

        // Each case calls a preset first and then fills only the rows it shows, so hidden rows may
        // still hold an earlier message's text but stay invisible.
        switch (code) {
            case MessageConstant.MSG_WORKFLOW_TODO:

                showNameRemarkDetail();
                workType.setText(R.string.workflow_todo);//"待办事由"
                usernameTitle.setText(R.string.applicant);//"申请人"
                userName.setText(attributes.initratorFullName);//张三
                remarkTitle.setText(R.string.remark);//"备注"
                remark.setText(attributes.keyinfo);
                hasDetail = true;

                break;
            case MessageConstant.MSG_WORKFLOW_ITEM_RETURN:
                showNameRemarkDetail();
                workType.setText(R.string.workflow_item_return);//"事项退回"
                usernameTitle.setText(R.string.returned_person);//"退回人";
                userName.setText(attributes.backFullName);//张三
                remarkTitle.setText(R.string.returned_reason);//"退回原因"
                remark.setText(attributes.backReason);
                hasDetail = true;
                break;
            // Recall shows only the name row and no detail button, so hasDetail is false.
            case MessageConstant.MSG_WORKFLOW_ITEM_RECALL:
                showName();
                workType.setText(R.string.workflow_item_recall);//"事项撤回"
                usernameTitle.setText(R.string.recall);//"撤回人";
                userName.setText(attributes.recallFullName);//张三
                hasDetail = false;
                break;
            case MessageConstant.MSG_WORKFLOW_EVENT_TERMINATION:
                showNameRemarkDetail();
                workType.setText(R.string.workflow_event_termination);//"事项终止"
                usernameTitle.setText(R.string.termination);//"终止人";
                userName.setText(attributes.stopFullName);//张三
                remarkTitle.setText(R.string.termination_reason);//"终止原因"
                remark.setText(attributes.stopReason);
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_ITEM_FREEZING:
                showNameDeatl();
                workType.setText(R.string.workflow_item_freezing);//"事项冻结"
                usernameTitle.setText(R.string.freezing_person);//"冻结人";
                userName.setText(attributes.frozenFullName);//张三
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_ITEM_CANCELED_FREEZE:
                showNameDeatl();
                workType.setText(R.string.workflow_item_canceled_freeze);//"取消冻结"
                usernameTitle.setText(R.string.cancel_freeze);//"取消冻结人";
                userName.setText(attributes.cancelFrozenFullName);//张三
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_EVENT_REMINDERS:
                showNameRemarkDetail();
                workType.setText(R.string.workflow_event_reminders);//"事项催办"
                usernameTitle.setText(R.string.reminders_people);//"催办人";
                userName.setText(attributes.urgeFullName);//张三
                remarkTitle.setText(R.string.reminders_reason);//"催办原因"
                remark.setText(attributes.urgeMessage);
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_EVENT_END:
                showRemarkDetail();
                workType.setText(R.string.workflow_event_end);//"事项结束"
                remarkTitle.setText(R.string.remark);//"备注"
                remark.setText(attributes.keyinfo);
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_MATTERS_ENTRUSTED:
                showNameDeatl();
                workType.setText(R.string.workflow_matters_entrusted);//"事项委托"
                usernameTitle.setText(R.string.approval);//"委托人";
                userName.setText(attributes.delegateFullName);//张三
                hasDetail = true;
                break;
            // Accepted and rejected by commission show the detail button without name or remark
            // rows.
            case MessageConstant.MSG_WORKFLOW_ITEMS_ACCEPTED_BY_COMMISSION:
                showDetail();
                workType.setText(R.string.workflow_items_accepted_by_commission);//"事项被委托受理"
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_MATTERS_REJECTED_BY_COMMISSION:
                showDetail();
                workType.setText(R.string.workflow_matters_rejected_by_commission);//"事项被委托驳回"
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_MATTERS_RECOVERED_BY_COMMISSION:
                showWorkType();
                workType.setText(R.string.workflow_matters_recovered_by_commission);//"事项被委托收回"
                hasDetail = false;
                break;
            case MessageConstant.MSG_WORKFLOW_MATTERS_COLLABORATIVE:
                showNameRemarkDetail();
                workType.setText(R.string.workflow_matters_collaborative);//"事项协同邀请"
                usernameTitle.setText(R.string.collaborative_inviter);//"协同邀请人";
                userName.setText(attributes.collaborativeInviter);//张三
                remarkTitle.setText(R.string.remark);//"备注"
                remark.setText(attributes.keyinfo);
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_EVENT_COLLABORATIVE_END:
                showNameRemarkDetail();
                workType.setText(R.string.workflow_event_collaborative_end);//"协同事项结束"
                usernameTitle.setText(R.string.collaborative_executor);//"协同执行人 ";
                userName.setText(attributes.collaborativeExecutor);//张三
                remarkTitle.setText(R.string.remark);//"备注"
                remark.setText(attributes.keyinfo);
                hasDetail = true;
                break;
            case MessageConstant.MSG_WORKFLOW_EVENT_COLLABORATIVE_BEEN_HANDLED:

                showWorkType();
                workType.setText(R.string.workflow_event_collaborative_been_handled);//"您发起的协同事项被办理"
                hasDetail = false;
                break;
            case MessageConstant.MSG_WORKFLOW_MATTERS_COPY:
                showNameDeatl();
                workType.setText(R.string.workflow_matters_copy);//"事项抄送"
                usernameTitle.setText(R.string.copy_full_name);//"抄送人";
                userName.setText(attributes.copyFullName);//张三
                hasDetail = true;
                break;

            // An unknown code hides every optional row and does not set workType, so it keeps
            // whatever an earlier render wrote.
            default:
                showTitle();
                hasDetail = false;
                break;

        }


    }


    /** 姓名 以及原因*/
    private void showNameRemark() {
        // Each preset sets all six optional views, so moving between message types never leaves a
        // row from the previous preset visible; the divider always shares the detail's visibility.
        usernameTitle.setVisibility(VISIBLE);
        userName.setVisibility(VISIBLE);
        remarkTitle.setVisibility(VISIBLE);
        remark.setVisibility(VISIBLE);
        divideLine.setVisibility(GONE);
        detail.setVisibility(GONE);
    }

    /**
     * 姓名+ 备注 + 详情
     */

    private void showNameRemarkDetail() {
        usernameTitle.setVisibility(VISIBLE);
        userName.setVisibility(VISIBLE);
        remarkTitle.setVisibility(VISIBLE);
        remark.setVisibility(VISIBLE);
        divideLine.setVisibility(VISIBLE);
        detail.setVisibility(VISIBLE);
    }

    /**
     * 只有姓名
     */
    private void showName() {

        usernameTitle.setVisibility(VISIBLE);
        userName.setVisibility(VISIBLE);
        remarkTitle.setVisibility(GONE);
        remark.setVisibility(GONE);
        divideLine.setVisibility(GONE);
        detail.setVisibility(GONE);
    }

    /**
     * 只有备注+详情
     */
    private void showRemarkDetail() {
        usernameTitle.setVisibility(GONE);
        userName.setVisibility(GONE);
        remarkTitle.setVisibility(VISIBLE);
        remark.setVisibility(VISIBLE);
        divideLine.setVisibility(VISIBLE);
        detail.setVisibility(VISIBLE);
    }

    /**
     * 只有标题
     */
    private void showWorkType() {
        // No preset touches workTitle or workType, so the title and type rows stay visible in
        // every case.
        usernameTitle.setVisibility(GONE);
        userName.setVisibility(GONE);
        remarkTitle.setVisibility(GONE);
        remark.setVisibility(GONE);
        divideLine.setVisibility(GONE);
        detail.setVisibility(GONE);
    }

    /**
     * 姓名 + 详情
     */
    private void showNameDeatl() {
        usernameTitle.setVisibility(VISIBLE);
        userName.setVisibility(VISIBLE);
        remarkTitle.setVisibility(GONE);
        remark.setVisibility(GONE);
        divideLine.setVisibility(VISIBLE);
        detail.setVisibility(VISIBLE);
    }

    /**
     * 只有详情
     */

    private void showDetail() {
        usernameTitle.setVisibility(GONE);
        userName.setVisibility(GONE);
        remarkTitle.setVisibility(GONE);
        remark.setVisibility(GONE);
        divideLine.setVisibility(VISIBLE);
        detail.setVisibility(VISIBLE);
    }


    /**
     * 啥都没有  在有subject的情况下
     */

    private void showTitle() {
        // Same visibilities as showWorkType; called only for unknown codes.
        usernameTitle.setVisibility(GONE);
        userName.setVisibility(GONE);
        remarkTitle.setVisibility(GONE);
        remark.setVisibility(GONE);
        divideLine.setVisibility(GONE);
        detail.setVisibility(GONE);
    }

    @Override
    public void msgFailure(MessageEntity messageEntity) {
        super.msgFailure(messageEntity);
    }



    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Read after render to decide how a tap on the content area is handled; setHasDetail overrides
     * it until the next render that reaches the switch.
     */
    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    /**
     * Lets the caller attach its own click handling to the content area.
     */
    public View getContentLayout() {
        return contentLayout;
    }


}
