/*
 * Shows the details of a file received in chat and closes itself if the current user is removed
 * from the group the file was sent to. The file entity arrives as a serialized intent extra and is
 * read once in initView. Button taps from the embedded detail fragment are routed through a single
 * listener. Group membership events arrive through EventBus, which is registered in onCreateBase
 * after the views are set up and unregistered in onDestroy.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.fragment.AlvedexFileDetailFragment;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.file.IMFileEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class IMFileDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_DVALUES_CLINE_SERVER = "dValuesSerAndClient";
    public static final String KEY_FILE_VALID_TIME = "validTime";
    public static final String KEY_FILE_CREATE_TIME = "createTime";

    public static final String KEY_FILE_MODEL = "fileModel";
    public static final String KEY_FILE_FROM = "key_file_from";
    public static final String FILE_FROM_IM = "file_from_im";
    public static final String FILE_FROM_WORK_FLOW = "file_from_work_flow";
    public static final String FILE_FROM_BULLETIN = "file_frombulletin";
    public static final String FILE_FROM_CLOUD_DISK = "file_from_cloud_disk";
    public static final String KEY_IS_UPLOAD_FINISHED = "isUploadFinished";
    public static final String KEY_IS_FROM_UPLOAD = "isFromUpload";
    public static final String KEY_IS_AUTO_PREVIEW = "isAutoPreview";
    public static final String KEY_IS_STOP_WHEN_EXIT = "isStopWhenExit";

    /**
     * String resource ids serve both as the button labels and as the btnId passed back to the
     * fragment's click listener, so the listener compares btnId against these same resource ids.
     */
    public static final int[] BTN_BOTTOM = new int[]{
            R.string.lib_file_detail_btn_send_to_contact
    };

    private AlvedexFileDetailFragment alvedexFileDetailFragment;
    private ImageView ivLeft;

    /**
     * Taken from the KEY_FILE_MODEL extra. sendToContact and the group removal check both
     * dereference it, so the launching intent must supply it.
     */
    IMFileEntity imFileEntity;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // The fragment looked up in initView is declared in this layout, so the layout must be
        // inflated into topContentView before initView runs.
        getLayoutInflater().inflate(R.layout.lib_activity_file_detail, topContentView);
        setTitle(R.string.lib_activity_file_detail_title);
        initView();
        initListener();
        // Registration comes last so that event handlers, which read imFileEntity, cannot run
        // before initView has assigned it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        imFileEntity = (IMFileEntity) getIntent().getSerializableExtra(KEY_FILE_MODEL);

        setLeftButton(R.drawable.lib_top_back);
        ivLeft = getLeftButton();
        // The fragment is found by id rather than created here, so the cast depends on the layout
        // declaring an AlvedexFileDetailFragment with this id.
        alvedexFileDetailFragment = (AlvedexFileDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_file_detail);
        alvedexFileDetailFragment.setButtons(BTN_BOTTOM);
    }

    private void initListener() {
        ivLeft.setOnClickListener(this);
        alvedexFileDetailFragment.setOnButtonClickListener(new AlvedexFileDetailFragment.IOnButtonClickListener() {
            @Override
            public void onClick(int btnId, View v, FileModel file) {
                if (btnId == R.string.lib_file_detail_btn_save_to_cloud_disk) {
                    saveToCloudDisk();
                } else if (btnId == R.string.lib_file_detail_btn_send_by_mail) {
                    sendByMail();
                } else if (btnId == R.string.lib_file_detail_btn_send_to_contact) {
                    sendToContact();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button registered in initListener is handled; clicks from any other view
        // are ignored.
        if (v.equals(ivLeft)) {
            onBackPressed();
        }
    }

    private void saveToCloudDisk() {
        ToastUtil.show(mContext, "save to cloud disk").show();
    }

    private void sendByMail() {
        ToastUtil.show(mContext, "send by mail").show();
    }

    private void sendToContact() {
        // Passes the id of the underlying file message together with a true flag to the member
        // selection screen.
        IMUIHelper.openSelectMemberActivity(IMFileDetailActivity.this, imFileEntity.getFileMessage().getId(), true);
    }

    /**
     * EventBus calls this on the main thread, so finish() can be called directly. A successful
     * member change and a server notification take the same path.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                doAfterReceModifyGroupMemNotify(event);
                break;
            case GROUP_MEMBER_CHANGE_NOTIFY:
                doAfterReceModifyGroupMemNotify(event);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops group events from reaching this activity after it has been
        // destroyed.
        EventBus.getDefault().unregister(this);

    }

    /**
     * 接收到群成员变化通知
     *
     * @param event
     */
    private void doAfterReceModifyGroupMemNotify(GroupEvent event) {
        // Only deletions matter here; other change types fall through to default and leave the
        // screen open.
        switch (event.getChangeType()) {
            // member removed / member quit
            case DBConstant.GROUP_MODIFY_TYPE_DEL:
            case DBConstant.GROUP_MODIFY_TYPE_DEL_BY_SELF:
                // For example, if loginId is 42 and the change list is [7, 42], the loop sets
                // isRemoved on the second entry and stops there.
                final int loginId = IMLoginManager.instance().getLoginId();
                //本人是否已经不在该群
                boolean isRemoved = false;
                List<Integer> changeList = event.getChangeList();
                for (int curentId : changeList) {
                    if (loginId == curentId) {
                        isRemoved = true;
                        break;
                    }
                }
                // Close only if the logged-in user left a group that this group file message
                // was sent to, matched by its toId against the group's peer id.
                if (isRemoved) {
                    // Single-chat file messages never close the screen, because the message type
                    // must be a group file.
                    FileMessage fileMessage = imFileEntity.getFileMessage();
                    if (fileMessage.getMsgType() == DBConstant.MSG_TYPE_GROUP_FILE
                            && fileMessage.getToId() == event.getGroupEntity().getPeerId()) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }
}
