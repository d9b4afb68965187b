/*
 * Lets the user edit one profile field of a contact and send the change through the IM service.
 * The Activity's intent gives the field through "key_edit_type", the starting text through
 * "key_edit_text" and the contact through "key_peerid". onResume fills the box, and getSelectText
 * sets the layout for that field. Once the service connects, the contact from the contact manager
 * is passed through FileUtil.copyBySerialize to become currentUser, and the fragment registers for
 * events. Save validates the text, writes it into currentUser and calls reqUpdateUser; a UserEvent
 * reply closes the progress dialog and, on success, finishes the Activity.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.CommonUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.util.UUIDUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivazo.tt.DB.entity.UserDetail;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.ui.helper.listener.NoDoubleClickListener;
import com.brivazo.tt.ui.widget.MyDialog;
import com.alvedex.android.libs.util.FileUtil;
import com.brivazo.tt.utils.IMUIHelper;
import com.umeng.analytics.MobclickAgent;
import com.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoUpdateActivityFragment extends MainFragment {

    @ViewInject(R.id.edit)
    private EditText editText;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;
    @ViewInject(R.id.delete)
    private ImageView delete;
    @ViewInject(R.id.left_num)
    private TextView left_num;
    @ViewInject(R.id.editArea)
    private RelativeLayout editArea;

    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view and its wired
     * listeners.
     */
    private View curView = null;

    /** 上个界面传递过来的数据*/
    private int currentUserId;// 当前查看的userid
    /**
     * Set only in onIMServiceConnected; it stays null if the service is missing, the peer id is 0
     * or the copy throws.
     */
    private UserEntity currentUser;
    private IMService imService;
    /**
     * Field code from "key_edit_type", -1 when the extra is absent; it drives the title, the
     * layout, validation and which field save writes.
     */
    private int type;
    private String text;
    /**
     * Characters still allowed in the long-text layout, MAX_LENGTH minus the current length; it is
     * negative only briefly while an over-long text is being cut.
     */
    private int leftInputNum = 0;
    private final int MAX_LENGTH = 200;
    /**
     * Stays false until save passes validation, so a USER_REQ_UPDATE_SUCCESS that arrives earlier,
     * such as a sticky event delivered on registration, does not close the screen.
     */
    private boolean isReadyModify = false;
    /**
     * Kept from onAttach; getUserDetail uses it to look up the title of a newly created detail
     * entry.
     */
    private Activity activity;

    /**
     * Created in onCreateView; the layout methods use it to turn 50 and 180 dp into pixels, so
     * they must run after it is set.
     */
    ScreenUtil screenUtil = null;

    public UserInfoUpdateActivityFragment() {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Connects on every call, while onDestroy disconnects once.
        imServiceConnector.connect(getActivity());

        // A second call detaches the cached view from its old parent so it can be returned and
        // attached again.
        if (this.curView!=null){
            ((ViewGroup)curView.getParent()).removeView(curView);
        }else{
            curView = inflater.inflate(R.layout.fragment_user_info_update, topContentView);
            super.init(curView);
            ViewUtils.inject(this, curView);
            screenUtil = ScreenUtil.instance(getActivity());
            showProgressBar();
            initRes();

        }

        return curView;
    }

    /**
     * Reads the extras again on each resume and rebuilds the box through userEdit, so the passed
     * text is shown again each time the screen returns.
     */
    @Override
    public void onResume() {
        // The page start here pairs with the page end in onPause under the same name.
        MobclickAgent.onPageStart("MainScreen");
        Intent i = getActivity().getIntent();
        if (i != null) {
            type = getActivity().getIntent().getIntExtra("key_edit_type", -1);
            text = getActivity().getIntent().getStringExtra("key_edit_text");
            userEdit();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    protected void initHandler() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.e("onDestroy");
        imServiceConnector.disconnect(getActivity());
    }

    private void initRes() {
        setTopLeftText(getResources().getString(R.string.cancel));
        setTopLeftButton(R.drawable.tt_top_back);
        setTopRightText(getResources().getString(R.string.save));
        IMUIHelper.KeyBoard(editText, "open");
        // Cancel closes the keyboard and finishes without changing currentUser or sending a
        // request.
        topLeftContainerLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                IMUIHelper.KeyBoard(editText, "close");
                getActivity().finish();
            }
        });
        topRightTitleTxt.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // If validation fails, nothing else happens and the toast from validateDataType
                // explains why. The order matters: isReadyModify is set before the request so its
                // reply can finish the screen, and currentUser gets the new value before
                // reqUpdateUser sends it.
                if (validateDataType(type, editText.getText().toString())) {
                    isReadyModify = true;
                    IMUIHelper.KeyBoard(editText, "close");
                    MyDialog.showProgressDialog(getActivity(), null);
                    getModifyUserInfoData(type);
                    imService.getContactManager().reqUpdateUser(currentUser);
                }
            }

        });

        // Tapping anywhere in the edit area brings the keyboard back.
        editArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IMUIHelper.showKeyBoard(editText);
            }

        });
    }

    /**
     * 检验数据是否合法
     *
     * @param shouldCheckType
     * @param string
     * @return
     */
    private boolean validateDataType(int shouldCheckType, String string) {
        // Only the two mail types are checked; every other type passes, and so does an empty mail.
        // Example: "abc" as WORK_MAIL fails CommonUtil.isMailAddress, shows tt_illegal_mail and
        // returns false, so no request is sent.
        boolean validate = true;
        switch (shouldCheckType) {
            //邮箱
            case DBConstant.WORK_MAIL:
            case DBConstant.PERSON_MAIL:
                if (!TextUtils.isEmpty(string) && !CommonUtil.isMailAddress(string)) {
                    ToastUtil.show(getActivity(), R.string.tt_illegal_mail);
                    validate = false;
                }
                break;
        }
        return validate;
    }

    /**
     * Received on the main thread after registration in onIMServiceConnected.
     */
    public void onEventMainThread(UserEvent event) {
        switch (event.getEvent()) {
            case USER_REQ_UPDATE_SUCCESS:
                if (isReadyModify) {
                    logger.e("USERINFO_MODIFY_SUCCESS");
                    MyDialog.dismissDialog();
                    getActivity().finish();

                }
                break;
            // On failure only the dialog closes; the screen stays open with the edited text so
            // save can be pressed again.
            case USER_REQ_UPDATE_FAIL:
                MyDialog.dismissDialog();
                break;
        }
    }

    /**
     * 处理接收socket断开的情况
     * @param event
     */
    public void onEventMainThread(SocketEvent event) {
        // A server disconnect closes the progress dialog, so a pending save does not leave it
        // showing; the screen stays open.
        switch (event) {
            case MSG_SERVER_DISCONNECTED:
                logger.e("MSG_SERVER_DISCONNECTED");
                MyDialog.dismissDialog();
                break;
        }
    }

    /**
     * Runs on every resume. It fills the text, sets the title and layout for the type, moves the
     * cursor to the end and wires both clear buttons.
     */
    private void userEdit() {
        // A null extra leaves the box as it is.
        if (text != null)
            editText.setText(text);

        currentItem = getSelectText();
        setTopTitle(currentItem);

        // Must follow setText, because the cursor goes to the end of the text just set.
        initSelectPosition();// 设置焦点与光标位置
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });

        // Forces the keyboard open 100 ms later on the Timer's thread; the task cancels its own
        // Timer, so the timer runs just this once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }

        }, 100);
    }

    private String currentItem;

    /**
     * Returns the title for the field and sets the matching layout as it goes. A type not listed,
     * including -1, gives an empty title and leaves the layout as inflated.
     */
    private String getSelectText() {
        String selectText = "";
        switch (type) {
            case DBConstant.TELEPHONE_NUM:
                selectText = getString(R.string.home_phone);
                showEditPhoneType();
                break;

            case DBConstant.WORK_PHONE_NUM:
                selectText = getString(R.string.work_phone);
                showEditPhoneType();
                break;

            case DBConstant.MOBILEPHONE_NUM:
                selectText = getString(R.string.mobil_phone);
                showEditPhoneType();
                break;

            case DBConstant.SIGNATURE:
                selectText = getString(R.string.title_fragment_user_detail_signature);
                showEditLongWords();
                break;

            case DBConstant.WORK_ADDRESS:
                selectText = getString(R.string.work_address);
                showEditLongWords();
                break;
            case DBConstant.HOME_ADDRESS:
                selectText = getString(R.string.home_address);
                showEditLongWords();
                break;
            case DBConstant.IM_QQ:
                selectText = getString(R.string.im_qq);
                showEditPhoneType();
                break;
            case DBConstant.IM_WEIXIN:
                selectText = getString(R.string.im_weixin);
                showEditPhoneType();
                break;

            case DBConstant.WORK_MAIL:
                selectText = getString(R.string.work_email);
                showEditMailType();
                break;
            case DBConstant.PERSON_MAIL:
                selectText = getString(R.string.person_email);
                showEditMailType();
                break;
            case DBConstant.WORK_FAX:
                selectText = getString(R.string.work_fax);
                showEditPhoneType();
                break;
            case DBConstant.HOME_FAX:
                selectText = getString(R.string.home_fax);
                showEditPhoneType();
                break;
        }
        return selectText;
    }

    /**
     * 监听输入框的变化
     */
    private void setEditTextWatcher() {
        // Only showEditLongWords adds this watcher, so the 200-character cap and counter apply to
        // the signature and address fields alone.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = editText.getText();
                int len = editable.length();

                // Example: pasting that makes the text 205 characters first shows -5. Cutting it
                // to the first 200 calls setText, which runs onTextChanged again with length 200,
                // shows 0 and cuts nothing more.
                leftInputNum = MAX_LENGTH - len;

                left_num.setText("" + leftInputNum);

                if (len > MAX_LENGTH) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, MAX_LENGTH);
                    editText.setText(newStr);
                    editable = editText.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // The old cursor, for example 205, is pulled back to the new length of
                        // 200, because an index past the end is not valid for the cut text.
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 文本框可以输入多行字符时，需要显示可输入的字数
     */
    private void showEditLongWords() {
        // Makes the box 180 dp tall with a counter and no clear buttons; the counter starts from
        // the text userEdit has already set.
        delete.setVisibility(View.GONE);
        tv_delete.setVisibility(View.GONE);
        left_num.setVisibility(View.VISIBLE);
        editArea.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenUtil.dip2px(180)));
        leftInputNum = MAX_LENGTH - editText.length();
        left_num.setText("" + leftInputNum);
        setEditTextWatcher();
    }

    /**
     * 输入电话号码的时候，只能输入数字
     */
    private void showEditPhoneType() {
        delete.setVisibility(View.VISIBLE);
        tv_delete.setVisibility(View.GONE);
        left_num.setVisibility(View.GONE);
        // QQ, WeChat and fax use this layout too, so they also get the phone keypad.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editArea.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenUtil.dip2px(50)));
    }

    /**
     * Uses the same 50 dp layout as the phone one but keeps the default input type.
     */
    private void showEditMailType() {
        delete.setVisibility(View.VISIBLE);
        tv_delete.setVisibility(View.GONE);
        left_num.setVisibility(View.GONE);
        editArea.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenUtil.dip2px(50)));
    }

    /**
     * 设置光标在最后
     */
    private void initSelectPosition() {
        // Passing the length puts the cursor after the last character; empty text gives 0.
        editText.setSelection(editText.length());
    }

    /**
     * The signature and the two addresses use the multi-line layout with a counter, and the two
     * mail types use the mail layout. The remaining listed types use the phone layout. Only
     * SIGNATURE writes to the signature; all others go into the detail list.
     */
    private void getModifyUserInfoData(int type) {
        // -1 means no field was passed, so nothing is written and reqUpdateUser still sends
        // currentUser.
        if (type != -1) {
            switch (type) {
                case DBConstant.TELEPHONE_NUM:
                case DBConstant.WORK_PHONE_NUM:
                case DBConstant.MOBILEPHONE_NUM:
                case DBConstant.WORK_ADDRESS:
                case DBConstant.HOME_ADDRESS:
                case DBConstant.IM_QQ:
                case DBConstant.IM_WEIXIN:
                case DBConstant.PERSON_MAIL:
                case DBConstant.WORK_MAIL:
                case DBConstant.WORK_FAX:
                case DBConstant.HOME_FAX:
                    // getUserDetail makes sure an entry of this type is in the list, so
                    // insertOrUpdateUserDetail finds it by type and sets its content.
                    UserDetail userDetail = getUserDetail(type);
                    userDetail.setDetailsContent(editText.getText().toString());
                    insertOrUpdateUserDetail(userDetail);
                    break;

                case DBConstant.SIGNATURE:
                    currentUser.setSignature(editText.getText().toString());
                    break;
            }
        }
    }

    /**
     * 根据用户信息的类型，去list中获取对应的对象
     *
     * @param detailsType
     * @return
     */
    private UserDetail getUserDetail(int detailsType) {
        // The first entry of the matching type is returned, so if types repeat, only the first is
        // edited. Otherwise a new entry with a fresh UUID, the type's title and empty content is
        // appended to currentUser's list, so later edits to it land in that list.
        List<UserDetail> userDetailList = currentUser.getlistUserDetail();
        for (UserDetail userDetail : userDetailList) {
            if (userDetail.getDetailsType() == detailsType) {
                return userDetail;
            }
        }
        //如果没有的话，则新建对象并加入list
        UserDetail userDetail = new UserDetail();
        userDetail.setDetailsUuid(UUIDUtil.getUUID());
        userDetail.setDetailsType(detailsType);
        userDetail.setDetailsTitle(IMUIHelper.getUserDetailTitle(activity, detailsType));
        userDetail.setDetailsContent("");
        userDetailList.add(userDetail);
        return userDetail;
    }

    /**
     * Insert or update
     *
     * @param userDetail
     */
    private void insertOrUpdateUserDetail(UserDetail userDetail) {
        // Matches by type and the first match wins; only the content is copied. It appends only
        // when no entry of that type exists.
        List<UserDetail> userDetailList = currentUser.getlistUserDetail();
        for (UserDetail detail : userDetailList) {
            if (detail.getDetailsType() == userDetail.getDetailsType()) {
                detail.setDetailsContent(userDetail.getDetailsContent());
                return;
            }
        }
        userDetailList.add(userDetail);
    }

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("detail#onIMServiceConnected");
            // Fields that need the service are filled here, after the binding completes, not in
            // onCreateView.
            imService = imServiceConnector.getIMService();
            if (imService == null) {
                logger.e("detail#imService is null");
                return;
            }

            currentUserId = getActivity().getIntent().getIntExtra("key_peerid", 0);
            // A missing peer id gives 0 and stops here. currentUser stays null, the progress bar
            // stays shown and no event registration happens.
            if (currentUserId == 0) {
                logger.e("detail#intent params error!!");
                return;
            }
            UserEntity tempUser = imService.getContactManager().findContact(currentUserId);

            try {
                // currentUser is whatever copyBySerialize returns for the found contact; if it
                // throws, currentUser stays null and the progress bar is not hidden.
                currentUser = (UserEntity) FileUtil.copyBySerialize(tempUser);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if(currentUser != null){
                hideProgressBar();
            }

            // registerSticky delivers the latest sticky events of subscribed types right away,
            // which is why the success branch checks isReadyModify.
            EventBus.getDefault().registerSticky(UserInfoUpdateActivityFragment.this);
        }

        @Override
        public void onServiceDisconnected() {
            // Checks registration first, since the early returns above skip registering.
            if (EventBus.getDefault().isRegistered(UserInfoUpdateActivityFragment.this)) {
                EventBus.getDefault().unregister(UserInfoUpdateActivityFragment.this);
            }
        }
    };
}
