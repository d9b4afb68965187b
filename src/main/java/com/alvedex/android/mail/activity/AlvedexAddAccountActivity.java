/*
 * Screen for adding a mail account or logging in again to an existing one. onCreate reads the
 * title, mail type, protocol type and request type from the intent. The right title action
 * validates the input and calls login, which routes to the HTTP mail login, IMAP or POP, and all
 * three report to the shared mCallback. An address of type Mail_OTHER is first tried once against
 * the HTTP login before falling back to the chosen protocol. On success the account is stored,
 * marked active and announced on EventBus, and the account list is shown. On failure IMAP/POP
 * users are sent to manual server settings, and HTTP users may get a verification image.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.AlvedexHttpClientBase;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexLogin;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.ImapMailHelper;
import com.alvedex.android.mail.data.PopMailHelper;
import com.alvedex.android.mail.event.AccountChangeEvent;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.ServerConfigImapPop;
import com.alvedex.android.mail.model.ServerConfigSmtp;
import com.alvedex.android.mail.server.PushManager;
import com.alvedex.android.mail.util.AccountUtil;
import com.alvedex.android.mail.util.CookieUtil;
import com.alvedex.android.mail.util.EmailFormatUtil;
import com.alvedex.android.mail.util.LOG;
import com.alvedex.android.mail.util.Util;
import com.torrivia.android.basic.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AlvedexAddAccountActivity extends AlvedexBaseActivity implements View.OnClickListener {
    public static final String KEY_PROTOCOL_TYPE = "protocolType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MAILTYPE = "mailType";
    public static final String KEY_REQUEST_TYPE = "request_type";//跳转到AddAccountActivity的请求来源

    //重新登录
    public static final String KEY_ACCOUNT = "account";

    /**
     * 新增邮箱流程
     */
    public static final int REQUEST_ADD_ACCOUNT = 1;

    /**
     * 重新登录原有邮箱账户
     */
    public static final int REQUEST_RELOGIN = 2;

    Logger log = Logger.getLogger(AlvedexAddAccountActivity.class);
    private EditText username_edit;
    private EditText password_edit;
    private RelativeLayout verifyLayout;
    private ImageView ivVerify;
    private TextView tvAnother;
    private EditText etCode;
    private String title = "";
    /**
     * Domain appended when the user types '@'. onCreate sets it from mailType.
     */
    private String account_suffix = "";
    private int mailType;
    private int protocolType;
    /**
     * Stays -1 when no request type was passed. Only REQUEST_RELOGIN changes behaviour: it locks
     * the username field and skips both the duplicate check and the domain completion.
     */
    private int mRequestType = -1;
    private String mUserName;

    private AlvedexHttpClientBase mClientBase;
    private boolean isLogined = false;
    private boolean isSkip = false;
    /**
     * Set when a verification image is first requested. After that, every HTTP login failure
     * fetches a fresh image.
     */
    private boolean needAuthCode = false;

    /**
     * Reused across attempts. The IMAP and POP paths fill it in, and the failure path passes it to
     * the server-settings screen.
     */
    private AlvedexAccount account = new AlvedexAccount();

    @Override
    public void initView() {
        addActivity(this);
        setContentView(R.layout.alvedex_activity_add_account);
        username_edit = (EditText) findViewById(R.id.username_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        verifyLayout = (RelativeLayout) findViewById(R.id.verify_layout);
        ivVerify = (ImageView) findViewById(R.id.iv_verify);
        tvAnother = (TextView) findViewById(R.id.tv_another);
        etCode = (EditText) findViewById(R.id.et_code);
        tvAnother.setOnClickListener(this);
        username_edit.addTextChangedListener(new TextWatcher() {
            // Holds the previous text length so that deletions are ignored. For example, erasing
            // "bob@a" back to "bob@" shrinks the length from 5 to 4, so the suffix is not appended
            // again.
            int lastInputLen = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mRequestType != REQUEST_RELOGIN) {
                    int newLen = s.length();
                    if (newLen < lastInputLen) {
                        lastInputLen = newLen;
                        return;
                    } else {
                        lastInputLen = newLen;
                    }
                    switch (mailType) {
                        // These two mail types are left out of completion; every other type
                        // appends account_suffix after a trailing '@'.
                        case MailAccountType.Mail_HYY:
                        case MailAccountType.Mail_OTHER:
                            break;
                        default:
                            // 输入"@"后自动补全邮箱后缀
                            if (s.toString().endsWith("@")) {
                                username_edit.setText(s + account_suffix);
                                username_edit.setSelection(s.length());
                            }
                            break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setTitleBarAction() {
        addTextLeftAction(getResources().getString(R.string.mail_cancel_btn));
        addTextRightAction(R.string.mail_add);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, every field keeps its default and mRequestType stays -1, so the relogin
        // branch below never reads the null bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_TITLE)) {
                title = bundle.getString(KEY_TITLE);
                setTitleName(title);
            }
            if (bundle.containsKey(KEY_MAILTYPE)) {
                mailType = bundle.getInt(KEY_MAILTYPE);
            }
            // Computed even when KEY_MAILTYPE is absent, in which case mailType is still 0.
            account_suffix = AccountUtil.getMailSuffix(mailType);
            // Set to -1 when the intent carries no protocol type.
            protocolType = bundle.getInt(KEY_PROTOCOL_TYPE, -1);
            if (bundle.containsKey(KEY_REQUEST_TYPE)) {
                mRequestType = bundle.getInt(KEY_REQUEST_TYPE, -1);
            }
        }
        if (mRequestType == REQUEST_RELOGIN) {
            mUserName = bundle.getString(KEY_ACCOUNT);
            username_edit.setText(mUserName);
            username_edit.setEnabled(false);
        }
        // SUFFIX is indexed by mailType, so mailType must lie within that array; it is 0 when not
        // supplied.
        username_edit.setHint("email@" + MailAccountType.SUFFIX[mailType]);
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The "another" link reloads the verification image, but only for a non-empty, well-formed
        // address.
        if (id == R.id.tv_another) {
            String username = username_edit.getText().toString().trim();
            if (checkUserName(username)) {
                getVerification(username);
            }
        }
    }

    /**
     * Shows a toast for the first problem found and returns true only for a non-empty address that
     * passes the email format check.
     */
    boolean checkUserName(String username) {
        boolean ret = false;
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(R.string.mail_add_account_error);
        } else if (!EmailFormatUtil.emailFormat(username)) {
            ToastUtil.showToast(R.string.mail_invalid_email_format);
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void doRightAction() {
        doRequestLogin();

    }

    /**
     * Checks in order that both fields are filled, the address format, the network, and then for
     * duplicates. Only when all pass does it show progress and call login. The failure callback
     * also re-enters it after the HTTP trial fails, which reruns these checks on the current field
     * contents.
     */
    private void doRequestLogin() {
        String username = username_edit.getText().toString().trim();
        String password = password_edit.getText().toString();
        String strCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.mail_add_account_error);
        } else {
            if (TextUtils.isEmpty(password_edit.getText().toString())) {
                ToastUtil.showToast(R.string.mail_input_password_error);
            } else if (!EmailFormatUtil.emailFormat(username)) {
                ToastUtil.showToast(R.string.mail_invalid_email_format);
            } else if (Util.isNetworkNotAvaliable(this)) {
                ToastUtil.showToast(R.string.mail_bad_net);
            } else {
                // In relogin mode the account already exists in userDB, so the duplicate check is
                // skipped.
                if (mRequestType != REQUEST_RELOGIN && MailApplication.userDB.getAccountInfo(username) != null) {
                    ToastUtil.showToast(R.string.mail_input_username_duplicate);
                } else {
                    titlename_tv.setVisibility(View.INVISIBLE);
                    loading_pt.setVisibility(View.VISIBLE);
                    loading_pt.setProgressTextColor(getResources().getColor(R.color.top_bar_title_text));
                    DialogManager.showProgressDialog(context, null);
                    login(username, password, strCode);
                }
            }


        }
    }


    /**
     * Example: an address of type Mail_OTHER with status NONE goes to loginHYY, and the status
     * becomes TRYING. If that attempt fails with a code that checkIOAErrCode rejects, the status
     * becomes FAILED, doRequestLogin runs again, and this time the address is routed by
     * protocolType.
     */
    private void login(String userName, String password, String strCode) {
        log.d("login userName " + userName);
        if (AccountUtil.getMailTypeByEmail(userName) == MailAccountType.Mail_OTHER
                && tryIaoMailStatus == STATUS_NONE) {
            tryIaoMailStatus = STATUS_TRYING;
            loginHYY(userName, password, strCode);
        } else {
            if (protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                loginHYY(userName, password, strCode);
            } else if (protocolType == MailAccountType.PROTOCOL_TYPE_IMAP) {
                loginImap(userName, password);
            } else if (protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                loginPop(userName, password);
            }
        }
    }

    private void loginPop(String userName, String password) {
        log.d("loginPop");
        // Fills the reused account field so that, on failure, the server-settings screen receives
        // these values.
        account.username = userName;
        account.fullName = MailAddress.parseMail(userName);
        account.password = password;
        account.protocolType = MailAccountType.PROTOCOL_TYPE_POP;
        account.mailType = AccountUtil.getMailTypeByEmail(userName);
        account.userstatus = 1;
        // Default receive and send settings are derived from the address and password; the first
        // flag is false here and true in loginImap.
        account.receiveServer = ServerConfigImapPop.getDefaultServerConfig(false, userName, password, true);
        account.sendServer = ServerConfigSmtp.getDefaultServerConfig(userName, password, true);
        PopMailHelper.loginAccount(account, mCallback);
    }

    private void loginImap(String userName, String password) {
        log.d("loginImap");
        account.username = userName;
        account.fullName = MailAddress.parseMail(userName);

        account.password = password;

        account.protocolType = MailAccountType.PROTOCOL_TYPE_IMAP;

        account.mailType = AccountUtil.getMailTypeByEmail(userName);
        account.userstatus = 1;
        ServerConfigImapPop receiveServer = ServerConfigImapPop.getDefaultServerConfig(true, userName, password, true);
        ServerConfigSmtp sendServer = ServerConfigSmtp.getDefaultServerConfig(userName, password, true);
        account.sendServer = sendServer;
        account.receiveServer = receiveServer;
        ImapMailHelper.loginAccount(account, mCallback);
    }

    private void loginHYY(String username, String password, String strCode) {
        LOG.e("login ioa mail: " + username);
        // Created on first use and then reused by later logins and by getVerification.
        if (mClientBase == null) {
            mClientBase = new AlvedexHttpClientBase(context);
        }
        AlvedexLogin.loginAccount(this, mClientBase, username, password, strCode, mCallback);
    }


    /**
     * State of the single HTTP trial for Mail_OTHER addresses: NONE, then TRYING, ending in
     * SUCCESS or FAILED. login starts a trial only from NONE, so each screen tries at most once.
     */
    int tryIaoMailStatus = STATUS_NONE;


    static final int STATUS_NONE = 0;
    static final int STATUS_TRYING = 1;
    static final int STATUS_FAILED = 2;
    static final int STATUS_SUCCESS = 3;

    IMailHelper.ICallback<AlvedexAccount> mCallback = new IMailHelper.ICallback<AlvedexAccount>() {

        @Override
        public void onStart() {

        }

        // During the trial, a code accepted by checkIOAErrCode is treated as coming from the HTTP
        // mail service, so the account is switched to HHY and the error is shown. Any other code
        // marks the trial failed and retries through the normal protocol without showing this
        // error.
        @Override
        public void onFailed(int errCode, String errMsg) {
            log.d("login onFailed: %d , %s", errCode, errMsg);
            if (tryIaoMailStatus == STATUS_TRYING) {
                if (checkIOAErrCode(errCode)) {
                    protocolType = MailAccountType.PROTOCOL_TYPE_HHY;
                    mailType = MailAccountType.Mail_HYY;
                    account.protocolType = MailAccountType.PROTOCOL_TYPE_HHY;
                    account.mailType = MailAccountType.Mail_HYY;
                } else {
                    tryIaoMailStatus = STATUS_FAILED;
                    doRequestLogin();
                    return;
                }
            }
            loading_pt.setVisibility(View.GONE);
            titlename_tv.setVisibility(View.VISIBLE);
            DialogManager.dismissDialog();
            // An IMAP/POP failure opens the server detail screen in first-add mode, carrying the
            // partly filled account for manual configuration.
            if (protocolType != MailAccountType.PROTOCOL_TYPE_HHY) {
                ToastUtil.showToast(getString(R.string.mail_login_config_server));
                Intent i = new Intent(AlvedexAddAccountActivity.this, AlvedexAddAccountServerDetailActivity.class);
                i.putExtra("mode", AlvedexAddAccountServerDetailActivity.MODE_FIRST_ADD);
                i.putExtra("account", account);
                startActivity(i);
            } else {
                // Error 1008, or a verification code requested earlier, triggers a fresh
                // verification image before the message is shown.
                if (needAuthCode || errCode == 1008) {
                    getVerification(username_edit.getText().toString());
                }
                ToastUtil.showToast(errMsg);
            }
        }

        @Override
        public void onSuccess(AlvedexAccount account) {
            log.d("login onSuccess: " + account.username);
            // The parameter shadows the account field, so the HHY marks and the database writes
            // apply to the object the login helper returned.
            if (tryIaoMailStatus == STATUS_TRYING) {
                tryIaoMailStatus = STATUS_SUCCESS;
                protocolType = MailAccountType.PROTOCOL_TYPE_HHY;
                mailType = MailAccountType.Mail_HYY;
                account.protocolType = MailAccountType.PROTOCOL_TYPE_HHY;
                account.mailType = MailAccountType.Mail_HYY;

            }
            MailApplication.userDB.insertAccountByType(account);
            MailApplication.userDB.doChangeAccountStatus(account.username);
            DataManager.getInstance(context).reset();
            EventBus.getDefault().post(new AccountChangeEvent(AccountChangeEvent.ACTION_ADD_ACCOUNT, account));
            // All three known protocols end the same way; startAccountListActivity also finishes
            // this screen.
            if (protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                startAccountListActivity();
            } else if (protocolType == MailAccountType.PROTOCOL_TYPE_IMAP) {
                startAccountListActivity();
            } else if (protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                startAccountListActivity();
            }
            loading_pt.setVisibility(View.GONE);
            DialogManager.dismissDialog();
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancle() {

        }
    };

    /**
     * Error codes that, during the trial, keep the account on the HTTP mail service instead of
     * falling back to IMAP/POP.
     */
    boolean checkIOAErrCode(int errCode) {
        return (errCode == 1001
                || errCode == 1002
                || errCode == 1007
                || errCode == 1003
                || errCode == 1005
                || errCode == 1004);
    }

    private void setNewMailRemind(final AlvedexAccount account) {
        log.d("openNewMailRemind:" + account.username);
        DialogManager.showProgressDialog(context, null);
        final boolean isGlobalRemid = PushManager.getGlobalRemind(context);
        PushManager.getInstance(context).setAccoutReminder(account, isGlobalRemid, new PushManager.CallBack() {
            @Override
            public void onSuccess() {
                PushManager.setAccountRemind(context, account, isGlobalRemid);
                DialogManager.dismissDialog();
                startAccountListActivity();
            }

            @Override
            public void onFailed() {
                DialogManager.dismissDialog();
            }
        });
    }

    public static InputStream byteTOInputStream(byte[] in) throws Exception {
        return new ByteArrayInputStream(in);
    }

    /**
     * Shows the code row and a progress dialog, then fetches the image through the shared client.
     * onFinish closes the dialog, and needAuthCode stays set for later failures.
     */
    private void getVerification(String username) {
        needAuthCode = true;
        DialogManager.showProgressDialog(context, null);
        verifyLayout.setVisibility(View.VISIBLE);
        AlvedexLogin.getVerification(context, mClientBase, username, new IMailHelper.ICallback<Bitmap>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ToastUtil.showToast(R.string.mail_get_auth_code_failed);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                ivVerify.setImageBitmap(bitmap);
            }

            @Override
            public void onFinish() {
                DialogManager.dismissDialog();
            }

            @Override
            public void onCancle() {

            }
        });
    }

    private void saveLoginMessage(AlvedexAccount account) {
        // 把登录成功的用户写入到account
        MailApplication.userDB.insertAccountByType(account);
        // 将cookie写入缓存
        CookieUtil.saveCookies(this);
        // 将账户设置为活跃状态
        MailApplication.userDB.doChangeAccountStatus(account.username);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startAccountListActivity() {
        Intent intent = new Intent(context, AlvedexAccountListActivity.class);
        // CLEAR_TOP brings an existing account list to the front by removing the activities above
        // it, and finish also closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
