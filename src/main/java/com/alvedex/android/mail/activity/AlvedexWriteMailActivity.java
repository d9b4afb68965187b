/*
 * Composes a mail on Android, with address fields, subject, body, quoted original and attachments,
 * and then sends it or saves it as a draft. initView binds views and listeners, and onResume loads
 * the source mail once so initViewData can prefill the form for the reply, reply-all, forward,
 * re-edit or shared-attachment modes. Addresses live in the to, cc and bcc fields as '#'-separated
 * text, which makeText2Drawable and addDrawable2EditText turn into image chips; names for the
 * chips come from the contacts manager. Attachments are tracked in attachList plus side lists for
 * cloud and server files, and attachmentSize is checked against a per-account limit. Sending walks
 * the SendStatus chain through nextStatus, whose confirmation dialogs pause and resume it, before
 * doSendMail hands the mail to the mail service; saveMail takes a shorter path to a draft sender
 * with a progress dialog.
 */
package com.alvedex.android.mail.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.ClickableMovementMethod;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.NetworkUtil;
import com.alvedex.android.libs.util.TextAddLinks;
import com.alvedex.android.libs.util.UUIDUtil;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.ErrorDialog;
import com.alvedex.android.libs.widget.dialog.SingleListDialog;
import com.alvedex.android.libs.widget.imgselector.PickPhotoActivity;
import com.alvedex.android.libs.widget.imgselector.album.ImageItem;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexAttachHListviewAdapter;
import com.alvedex.android.mail.adapter.AlvedexWriteChooseContactsAdapter;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.SelectableMailAddress;
import com.alvedex.android.mail.event.ContactsUpdateEvent;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.manager.IContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.DoEmailAction;
import com.alvedex.android.mail.model.EventModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.MailDetailModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.server.sendmailservice.MailSender;
import com.alvedex.android.mail.util.EmailFormatUtil;
import com.alvedex.android.mail.util.HTMLUtil;
import com.alvedex.android.mail.util.LOG;
import com.alvedex.android.mail.util.Util;
import com.alvedex.android.mail.view.SemicolonTokenizer;
import com.alvedex.android.mail.widget.AlvedexListViewDialog;
import com.alvedex.android.mail.widget.AlvedexProgressDialog;
import com.alvedex.android.mail.widget.AlvedexSaveMailDialog;
import com.torrivia.android.basic.plugin.widget.common.HorizontalListView;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.DisplayUtil;
import com.torrivia.android.basic.util.ImageUtil;
import com.torrivia.android.basic.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity implements several listener interfaces itself, so one instance handles focus, text,
 * touch and editor-action events of the address fields and item clicks of the attachment strip.
 * Each callback tells its views apart by reference or by id.
 */
@SuppressLint("ClickableViewAccessibility")
public class AlvedexWriteMailActivity extends AlvedexBaseActivity implements AdapterView.OnItemClickListener,
        View.OnFocusChangeListener, DoEmailAction,TextWatcher,View.OnTouchListener,TextView.OnEditorActionListener {
    private static final String EMPTY = "";
    /**
     * Appended to an address field's text to commit it, because makeText2Drawable only converts
     * text that ends in ';' or ','.
     */
    private static final String END_CHAR_1 = ";";
    /**
     * The other terminator that makeText2Drawable accepts.
     */
    private static final String END_CHAR_2 = ",";
    /**
     * Intent extra; when its value is WRITE_TYPE_FROM_IM, initView prefills the sender and
     * recipient from the from_username and to_username extras and uses the MAIL_ADDRESS mode.
     */
    public static final String KEY_WRITE_NEW_EMAIL_MODE = "writeNewEmailMode";
    /**
     * Default limit in bytes on the attachments of one mail: 50 * 1024 * 1024 = 52,428,800. It is
     * also the fallback when the server limit can't be fetched.
     */
    private static final long MAX_DEFAULT_ATTACH_SIZE = 50 * 1024 * 1024L;
    /**
     * When all attachments together exceed this size (30 * 1024 * 1024 = 31,457,280 bytes) on a
     * mobile connection, checkAttach asks for confirmation before sending.
     */
    private static final long MAX_WIFI_ATTACH_SIZE = 30 * 1024 * 1024L;
    /**
     * Plain newlines in the body are replaced with <br> before the HTML body is built.
     */
    private static final String NEW_LINE = "\n";
    /**
     * Separator between addresses in the raw text of the to, cc and bcc fields. The tokenizers,
     * split calls, MailAddress.fromString parsing and chip text all rely on it.
     */
    private static final char SPLIT = '#';
    public static final int WRITE_TYPE_FROM_IM = 33;

    private static Uri fileUri;
    /**
     * Intent extra holding the write type, which initViewData compares with the mail item type
     * constants.
     */
    public static String KEY_WRITE_TYPE = "write_type";
    /**
     * Intent extra with a stored mail detail id; when it is present, onResume loads that detail
     * from the database.
     */
    public static String KEY_MAIL_DETAIL_ID = "maildetail_id";
    /**
     * Second choice after the detail id: a mail head id whose detail onResume looks up on an IO
     * thread.
     */
    public static String KEY_MAIL_HEAD_ID = "mail_head_id";
    /**
     * The separator as a String, for split, indexOf and concatenation. split treats it as a
     * regular expression, where '#' matches literally.
     */
    private static final String EMAIL_SPLIT =String.valueOf(SPLIT);
    private ImageView add_bcc_img;
    private ImageView add_cc_img;
    private TextView add_sign;
    private ImageView add_to_cc_img;
    private ImageView add_to_receive_img;

    private LinearLayout affix_layout;
    private TextView affix_tv;
    private ImageView album_tv;
    private AlvedexAttachHListviewAdapter attachmentHListviewAdapter;
    private AttachmentModel attachmentModel;
    private HorizontalListView attachment_hlistview;
    private String bcc;
    private MultiAutoCompleteTextView bcc_edit;
    private TextView bcc_from;
    private TextView bcc_from_count;
    private RelativeLayout bcc_from_layout;
    private RelativeLayout bcc_layout;
    private ImageView camera_tv;
    private LinearLayout cbf_layout;
    private String cc;
    private RelativeLayout ccLayout;
    private MultiAutoCompleteTextView cc_edit;
    private TextView cc_from;
    private TextView cc_from_count;
    private RelativeLayout cc_from_layout;
    private RelativeLayout cc_layout;
    private AlvedexWriteChooseContactsAdapter chooseAdapter;
    private ImageView cloud_tv;
    private String content;
    private EditText content_edit;
    private String deleteEmail;
    private ImageView file_tv;
    private RelativeLayout from_layout;
    private TextView from_tv;
    /**
     * HTML of the quoted original mail; sendMail and saveMail append it to the body after the
     * signature.
     */
    private String history;
    private WebView history_content;
    /**
     * Target file of the camera capture. onSaveInstanceState keeps it across recreation, so the
     * result in onActivityResult still finds the file.
     */
    String imgPath;

    /**
     * Sender address strings for the selection dialog, built once from the first list shown.
     */
    private List<CharSequence> mAccountUserNameList;

    /**
     * Cached sender addresses; once loaded, later taps on the from field reuse them without
     * another fetch.
     */
    List<SelectableMailAddress.SendMailAddress> mAddressList;

    private IContactsManager mContactsManager;


    /**
     * Account used for sending; it is replaced when another sender is picked. Many methods read
     * its username, so it must be set before the views are filled.
     */
    public AlvedexAccount mCurAccount;

    DataManager mDataManager;

    AlvedexProgressDialog mProgressDialog;

    View mRootView;

    /**
     * Draft save in progress. The progress dialog's cancel and onDestroy both cancel it.
     */
    MailSender mSaveDraft;

    /**
     * Sender shown in the from field; doSendMail and saveMail parse its address into the from
     * list.
     */
    private SelectableMailAddress.SendMailAddress mSelectedAddress;

    /**
     * Source mail for the reply, forward and edit modes, loaded in onResume; it stays null for a
     * fresh mail.
     */
    private AlvedexMailDetail mailDetail;

    private String sign;

    private String subject;

    private EditText theme_edit;

    private String to;

    private MultiAutoCompleteTextView to_edit;

    private TextView to_from;

    private TextView to_from_count;

    private RelativeLayout to_from_layout;

    private RelativeLayout to_layout;

    /**
     * Recipient passed in by the scheme or IM launch paths; initViewData puts it into the to
     * field.
     */
    private String touser;
    private LinearLayout writemail_bottombar;
    Logger log=Logger.getLogger(AlvedexWriteMailActivity.class);
    /**
     * Current limit on the byte total of attachments. It is reset to the default whenever the
     * sender changes.
     */
    private long mAttachLimitSize = MAX_DEFAULT_ATTACH_SIZE;
    /**
     * Limit reported by the server for the current account. The value -1 means not fetched yet;
     * for PROTOCOL_TYPE_HHY accounts that makes addNewAttach and checkLimitAttach query the server
     * first.
     */
    private long mServerAttachSize=-1;
    // 附件集合
    private List<AttachmentModel> attachList = new ArrayList<AttachmentModel>();
    //已添加的云盘附件
    private List<AttachmentModel> cloudFileAttachList=new ArrayList<AttachmentModel>();
    // 已在服务器上的附件集合
    private List<AttachmentModel> attachServerPathList = new ArrayList<AttachmentModel>();
    /**
     * Running uploads keyed by local file path, so doRemoveAttachment can stop the matching upload
     * and stopUpload can stop all of them.
     */
    private HashMap<String,IFileTransfer> mUploaderHash=new HashMap<>();
    /**
     * Contacts offered by the autocomplete adapter. The same list instance is handed to the
     * adapter, so clearing and refilling it changes the source of the suggestions.
     */
    private List<AlvedexContacts> dataList = new ArrayList<AlvedexContacts>();
    /**
     * 11:回复 12:回复全部 13:转发 15、16:重新编辑
     */
    private int writeType = 0;// 判断是怎么样打开的

    /**
     * Bytes counted against mAttachLimitSize: local files plus forwarded or re-edited server
     * attachments. Cloud disk files are never added here, and doRemoveAttachment skips them when
     * subtracting.
     */
    private long attachmentSize=0;
    /**
     * True when the address text came from a picker, a suggestion or a prefill. makeText2Drawable
     * then skips the lookup of the last typed token and resets the flag to false when it is done.
     */
    private boolean isChoose=false;
    private boolean isContactsFinish = true;

    private boolean isCompanyFinish = true;
    private Map<String, String> mMap = new HashMap<String, String>();
    /**
     * Returning false from onCreateActionMode stops the text selection action mode from starting,
     * so the address fields show no copy or paste bar over the chips.
     */
    ActionMode.Callback actionCallback= new ActionMode.Callback(){
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };
    /**
     * Lets onResume load the mail and fill the views only on the first resume.
     */
    boolean isFirst=true;
    /**
     * The confirmation dialogs are created on first use and reused for later sends.
     */
    AlertMsgDialog noSubJectDialog=null;
    AlertMsgDialog noAttachesDialog=null;
    /**
     * Current step of the send check chain; getNextStatus defines the order of the steps.
     */
    SendStatus mCurStatus=SendStatus.STATUS_NONE;
    AlertMsgDialog bigAttachDialog=null;
    /**
     * Takes file paths from the list extra of the lNc_imageSelectedAction broadcast and adds them
     * as attachments.
     */
    BroadcastReceiver affixBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("lNc_imageSelectedAction".equals(intent.getAction())){
                ArrayList<String> picList = intent.getStringArrayListExtra("list");
                addNewAttach(picList);
            }
        }
    };
    /**
     * Upload callbacks. Success, failure and cancel each unregister this listener from the upload
     * manager, and success also records the attachment as present on the server.
     */
    IFileTransferListener mUploadListener=new IFileTransferListener(){

        @Override
        public void onCancelled(FileModel fileModel) {
            AlvedexFileUploadManager fileUploadManager=AlvedexFileUploadManager.getInstance(context);
            fileUploadManager.unRegisterListener(fileModel,this);

        }

        @Override
        public void onFailure(FileModel fileModel, int errCode, String errMsg) {
            AlvedexFileUploadManager fileUploadManager=AlvedexFileUploadManager.getInstance(context);
            fileUploadManager.unRegisterListener(fileModel,this);
        }

        @Override
        public void onReady(FileModel fileModel) {

        }

        @Override
        public void onStart(FileModel fileModel) {


        }

        @Override
        public void onSuccess(FileModel fileModel) {
            // The cast holds because uploadFile registers only MailAttachFile models with this
            // listener.
            AttachmentModel attachment=((MailAttachFile)fileModel).getAttachmentModel();
            attachServerPathList.add(attachment);
            AlvedexFileUploadManager fileUploadManager=AlvedexFileUploadManager.getInstance(context);
            fileUploadManager.unRegisterListener(fileModel,this);
        }

        @Override
        public void onUpdate(FileModel fileModel, long size, long totalSize) {
        }
    };
    /**
     * Message 0 refreshes the attachment strip on the main thread; other message codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    attachmentHListviewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Counts touch events for onTouch, which acts only on every second event.
     */
    private int  count=0;
    /**
     * Hides the attachment bar when the soft keyboard appears; a hide event changes nothing.
     */
    private IOnKeyboardChange mOnKeyboadChange=new IOnKeyboardChange() {
        @Override
        public void onKeyboardChage(boolean Visible) {
            log.d("Visible:  " + Visible);
            if(Visible){
                hideBottom();
            }
        }
    };
    /**
     * Last keyboard state seen, so the callback fires only when the state changes.
     */
    private boolean isKeyboadVisible = false;
    // 键盘处理：根据根布局可见区域的变化判断输入法是否显示
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        // Bottom of the root view's visible area at the first layout pass, used as the baseline
        // with the keyboard closed.
        int rootBottom=Integer.MIN_VALUE;
        @Override
        public void onGlobalLayout() {
            Rect r=new Rect();
            mRootView.getGlobalVisibleRect(r);
            // Example: a first bottom of 1920 becomes the baseline. A later bottom of 1100 means
            // the keyboard took space and is reported once as visible; a return to 1920 reports it
            // hidden.
            if(rootBottom==Integer.MIN_VALUE){
                rootBottom=r.bottom;
            }else if(r.bottom<rootBottom){
                if(!isKeyboadVisible){
                    isKeyboadVisible=true;
                    if(mOnKeyboadChange!=null) {
                        mOnKeyboadChange.onKeyboardChage(true);
                    }

                }
            }else if(isKeyboadVisible){
                isKeyboadVisible=false;
                if(mOnKeyboadChange!=null){
                    mOnKeyboadChange.onKeyboardChage(false);
                }
            }
        }
    };
    /**
     * Order matters here. writeType and mUserName are settled from the intent before the account
     * lookup, contacts load before initAutoListView hands dataList to the adapter, and the views
     * are bound before listeners or the adapter use them.
     */
    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy; onEventMainThread receives the contact
        // updates.
        EventBus.getDefault().register(this);
        writeType = getIntent().getIntExtra(KEY_WRITE_TYPE, 0);
        log.d("writeType "+writeType);
        mDataManager=DataManager.getInstance(getApplicationContext());
        //处理从外部传入的参数  ioaemail:from=...&to=...
        String schema=getIntent().getScheme();
        log.d("schema "+schema);
        // A URI with the ioaemail scheme carries a sender and a recipient. The write type becomes
        // MAIL_ADDRESS so that initViewData prefills the to field.
        if(schema!=null&&schema.equals("ioaemail")){
            writeType=AlvedexTextItemData.MAIL_ADDRESS;
            String[] mailAddr=TextAddLinks.extractEmailFromUri(getIntent());
            log.d("from:"+mailAddr[0]+"  to  "+mailAddr[1]);
            mUserName=mailAddr[0];
            touser=mailAddr[1];
        }
        // The IM launch check runs after the scheme check, so its values win when both apply.
        if (getIntent().getIntExtra(
                KEY_WRITE_NEW_EMAIL_MODE, -1) == WRITE_TYPE_FROM_IM) {
            writeType=AlvedexTextItemData.MAIL_ADDRESS;
            mUserName=getIntent().getStringExtra("from_username");
            touser=getIntent().getStringExtra("to_username");
        }
        // getAccount must return an account for mUserName, because its username is read on the
        // next lines.
        mCurAccount =mDataManager.getAccount(mUserName);
        // The sender defaults to the current account's own address until the user picks another
        // one.
        mSelectedAddress=new SelectableMailAddress.SendMailAddress();
        mSelectedAddress.setNickName(mCurAccount.username);
        mSelectedAddress.setMailaddress(mUserName);
        mSelectedAddress.setMainAccount(mCurAccount);

        mContactsManager=MixContactManager.getInstance(context);
        addActivity(this);
        setContentView(R.layout.alvedex_activity_writemail);
        mRootView=findViewById(R.id.root_view);
        // Keyboard detection compares the root view's visible bottom on every layout pass.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // 初始化数据
        initContracts();

        log.d("writeType = " + writeType);
        // 转发附件
        attachmentModel = (AttachmentModel) getIntent().getSerializableExtra("AttachmentModel");
        to_layout = (RelativeLayout) findViewById(R.id.to_layout);
        this.to_edit = (MultiAutoCompleteTextView) findViewById(R.id.to_edit);
        // Suggestions start after one typed character, and each field splits its tokens on '#'.
        this.to_edit.setThreshold(1);
        to_edit.setTokenizer(new SemicolonTokenizer(SPLIT));
        cc_edit = (MultiAutoCompleteTextView) findViewById(R.id.cc_edit);
        this.cc_edit.setThreshold(1);
        cc_edit.setTokenizer(new SemicolonTokenizer(SPLIT));
        bcc_edit = (MultiAutoCompleteTextView) findViewById(R.id.bcc_edit);
        this.bcc_edit.setThreshold(1);
        bcc_edit.setTokenizer(new SemicolonTokenizer(SPLIT));
        to_from_layout = (RelativeLayout) findViewById(R.id.to_from_layout);
        to_from = (TextView) findViewById(R.id.to_from);
        to_from_count = (TextView) findViewById(R.id.to_from_count);
        cc_from_layout = (RelativeLayout) findViewById(R.id.cc_from_layout);
        cc_from = (TextView) findViewById(R.id.cc_from);
        cc_from_count = (TextView) findViewById(R.id.cc_from_count);
        bcc_from_layout = (RelativeLayout) findViewById(R.id.bcc_from_layout);
        bcc_from = (TextView) findViewById(R.id.bcc_from);
        bcc_from_count = (TextView) findViewById(R.id.bcc_from_count);
        theme_edit = (EditText) findViewById(R.id.theme_edit);
        content_edit = (EditText) findViewById(R.id.content_edit);
        from_tv = (TextView) findViewById(R.id.from_tv);
        add_sign = (TextView) findViewById(R.id.add_sign);
        history_content = (WebView) findViewById(R.id.history_content);
        WebSettings settings = history_content.getSettings();
        // Network images in the quoted mail follow the saved image preference. With WIFINET they
        // load only on Wi-Fi, NOTLOAD always blocks them, and any other value loads them.
        int loadOption = AlvedexLocalData.getLoadImageStyle(context);
        String network = Util.getNetType(context);
        if (loadOption == AlvedexLoadImageOptionActivity.WIFINET) // 无图模式: 1：WIFI有图模式；0：全有图模式；2：无图模式
        {
            if (Util.NETWORK_WIFI.equals(network)) {
                settings.setBlockNetworkImage(false);
            } else {
                settings.setBlockNetworkImage(true);
            }
        } else if (loadOption == AlvedexLoadImageOptionActivity.NOTLOAD) {
            settings.setBlockNetworkImage(true);
        } else {
            settings.setBlockNetworkImage(false);
        }

        affix_layout = (LinearLayout) findViewById(R.id.affix_layout);
        affix_tv = (TextView) findViewById(R.id.affix_tv);

        TextView from_label_tv = (TextView) findViewById(R.id.from_label_tv);
        from_label_tv.setText(getString(R.string.mail_from_send_label,mCurAccount.username));
        ccLayout = (RelativeLayout) findViewById(R.id.cc_send_layout);
        cbf_layout = (LinearLayout) findViewById(R.id.cbf_layout);

        // The activity handles these clicks itself; onClick dispatches by view id.
        ccLayout.setOnClickListener(this);
        affix_layout.setOnClickListener(this);
        theme_edit.setOnClickListener(this);

        to_edit.setOnFocusChangeListener(this);
        cc_edit.setOnFocusChangeListener(this);
        bcc_edit.setOnFocusChangeListener(this);
        theme_edit.setOnFocusChangeListener(this);
        content_edit.setOnFocusChangeListener(this);

        to_edit.addTextChangedListener(this);
        cc_edit.addTextChangedListener(this);
        bcc_edit.addTextChangedListener(this);
        to_edit.setOnClickListener(this);
        cc_edit.setOnClickListener(this);
        bcc_edit.setOnClickListener(this);
        from_tv.setOnClickListener(this);

        // Touch, editor-action and selection callbacks are attached only to the three address
        // fields.
        to_edit.setOnTouchListener(this);
        cc_edit.setOnTouchListener(this);
        bcc_edit.setOnTouchListener(this);


        to_edit.setOnEditorActionListener(this);
        cc_edit.setOnEditorActionListener(this);
        bcc_edit.setOnEditorActionListener(this);

        to_edit.setCustomSelectionActionModeCallback(actionCallback);
        cc_edit.setCustomSelectionActionModeCallback(actionCallback);
        bcc_edit.setCustomSelectionActionModeCallback(actionCallback);


        // Picking a suggestion sets isChoose and collapses duplicate addresses;
        // removeSameEmailAddress then rebuilds the chips from the deduplicated text.
        to_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isChoose = true;
                String to = to_edit.getText().toString();
                LOG.d(to);
                removeSameEmailAddress(to_edit);
            }
        });
        cc_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                isChoose = true;
                removeSameEmailAddress(cc_edit);

            }
        });
        bcc_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isChoose = true;
                removeSameEmailAddress(bcc_edit);
            }
        });

        to_from_layout.setOnClickListener(this);

            cc_from_layout.setOnClickListener(this);

        bcc_from_layout.setOnClickListener(this);


        writemail_bottombar = (LinearLayout) findViewById(R.id.mail_writemail_bottombar);
        camera_tv = (ImageView) findViewById(R.id.camera_tv);
        album_tv = (ImageView) findViewById(R.id.album_tv);
        file_tv = (ImageView) findViewById(R.id.file_tv);
        cloud_tv = (ImageView) findViewById(R.id.cloud_tv);


        camera_tv.setOnClickListener(this);
        album_tv.setOnClickListener(this);
        file_tv.setOnClickListener(this);
        cloud_tv.setOnClickListener(this);


        add_bcc_img = (ImageView) findViewById(R.id.add_bcc_img);
        add_cc_img = (ImageView) findViewById(R.id.add_cc_img);
        add_to_receive_img = (ImageView) findViewById(R.id.add_to_receive_img);
        add_to_cc_img = (ImageView) findViewById(R.id.add_to_cc_img);

        add_bcc_img.setOnClickListener(this);
        add_cc_img.setOnClickListener(this);
        add_to_receive_img.setOnClickListener(this);
        add_to_cc_img.setOnClickListener(this);

        cc_layout = (RelativeLayout) findViewById(R.id.cc_layout);
        bcc_layout = (RelativeLayout) findViewById(R.id.bcc_layout);

        from_layout = (RelativeLayout) findViewById(R.id.from_layout);


        // The adapter shares attachList, so adding or removing models here only needs
        // notifyDataSetChanged.
        attachmentHListviewAdapter = new AlvedexAttachHListviewAdapter(context,
                mUserName, attachList);

        attachment_hlistview = (HorizontalListView) findViewById(R.id.attachment_hlistview);
        attachment_hlistview.setAdapter(attachmentHListviewAdapter);
        attachment_hlistview.setOnItemClickListener(this);

        // Runs after initContracts so that dataList already holds the local contacts.
        initAutoListView();
        registerBroadcast();
    }

    /**
     * 刷新联系人
     *
     */
    public void onEventMainThread(ContactsUpdateEvent event) {
        // Only updates for the account being written with refill the suggestion list.
        if (event.userName.equals(mCurAccount.username)) {
            dataList.clear();
            dataList.addAll(mContactsManager.getLocalContactsList());
        }
    }

    // 获取所有的联系人
    private void initContracts() {
        // init prepares the manager before its local list is read.
        mContactsManager.init();
        dataList.clear();
        dataList.addAll(mContactsManager.getLocalContactsList());
    }

    @Override
    public void setTitleBarAction() {
        setTitleName(R.string.mail_write_email);
        addTextLeftAction(R.string.mail_cancel_btn);
        addTextRightAction(getResources().getString(R.string.mail_send));
    }

    /**
     * The source mail loads only once. A detail id takes precedence over a head id, and without
     * either the views fill right away. The head id path queries on an IO thread and returns to
     * the main thread before calling initViewData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isFirst){
            isFirst=false;
            long detailID=getIntent().getLongExtra(KEY_MAIL_DETAIL_ID,-1);
            long headId=getIntent().getLongExtra(KEY_MAIL_HEAD_ID,-1);
            if(detailID!=-1){
                mDataManager.getMailDetailByIDFromDB(detailID, new DataManager.IDataReadyListener<AlvedexMailDetail>() {
                    @Override
                    public void onDataReady(AlvedexMailDetail data) {
                        mailDetail=data;
                        initViewData();
                    }
                });
            }else if(headId!=-1){
                Observable
                        .just(headId)
                        .observeOn(Schedulers.io())
                        .map(new Func1<Long, AlvedexMailDetail>() {
                            @Override
                            public AlvedexMailDetail call(Long aLong) {
                                return MailApplication.userDB.getMailDetailByHeadId(aLong);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AlvedexMailDetail>() {
                            @Override
                            public void call(AlvedexMailDetail data) {
                                mailDetail=data;
                                initViewData();
                            }
                        });
            }else{
                initViewData();
            }
        }
    }

    /**
     * Closes the keyboard when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();


        hideSoftInput();
    }

    /**
     * Hides the keyboard only when some view holds focus, because the window token is taken from
     * that view.
     */
    private void hideSoftInput() {
        InputMethodManager manager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v=getCurrentFocus();
        if(v!=null)
        {
            manager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showSoftInput() {
        InputMethodManager manager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(getCurrentFocus(),InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The title bar's send action starts the same path as doEmailAction.
     */
    @Override
    public void doRightAction() {
        sendMail();
    }


    /**
     * Adds a local contact only when none exists for the address, so an existing nickname is kept.
     * value is the name that chips will show.
     */
    public void setMap(String key, String value) {
        AlvedexContacts alvedexContacts = getContacts(key);
        if(alvedexContacts==null){
            alvedexContacts = new AlvedexContacts();
            alvedexContacts.email=key;
            alvedexContacts.nickName=value;
            addContacts(key,alvedexContacts);
        }
    }

    /**
     * Returns the stored nickname, or the address itself when no contact matches; a contact whose
     * nickname is null gives null.
     */
    public String getMap(String key) {
        System.out.println(key+EMAIL_SPLIT);
        AlvedexContacts alvedexContacts = getContacts(key);
        return alvedexContacts!=null?alvedexContacts.nickName:key;
    }

    public AlvedexContacts getContacts(String email){
        return mContactsManager.getContacts(email);
    }

    public void addContacts(String email,AlvedexContacts contacts){
        mContactsManager.addLocalContacts(contacts);
    }

    private void initAutoListView() {
        chooseAdapter = new AlvedexWriteChooseContactsAdapter(this, dataList);

        to_edit.setAdapter(chooseAdapter);
        cc_edit.setAdapter(chooseAdapter);
        bcc_edit.setAdapter(chooseAdapter);
    }

    /**
     * An address counts as known when the contacts manager holds a contact for it.
     */
    boolean isExist(String email) {
        AlvedexContacts c=mContactsManager.getContacts(email);
        return c!=null;
    }
    /**
     * Flattens an organisation tree into the leaves whose addresses are not yet known. Inner nodes
     * are marked as shown and searched through. Example: a group with leaf a (known) and leaf b
     * (unknown) yields [b].
     */
    private List<Object> recursiveData(List<TreeNodeModel.TreeNode> list) {
        List<Object> contractorList = new ArrayList<Object>();
        for (TreeNodeModel.TreeNode contractor : list) {
            if (!isExist(contractor)) {
                if(contractor.leaf){
                    contractorList.add(contractor);
                }else{
                    contractor.isShow=true;
                    if(contractor.children!=null&&!contractor.children.isEmpty()){
                       contractorList.addAll(recursiveData(contractor.children));
                    }
                }

            }
        }
        return contractorList;
    }

    /**
     * A null node or null address counts as existing, so callers skip it.
     */
    boolean isExist(ContactsModel.Contacts node) {
        return node != null&&node.email != null ? isExist(node.email) : true;
    }
    boolean isExist(TreeNodeModel.TreeNode node) {
        return node != null && node.attributes != null && node.attributes.email != null ? isExist(node.attributes.email) : true;
    }


    /**
     * Keeps only contacts whose addresses the contacts manager doesn't know yet.
     */
    List<ContactsModel.Contacts> diffList(List<ContactsModel.Contacts> l) {
        List<ContactsModel.Contacts> contractList = new ArrayList<ContactsModel.Contacts>();
        for (ContactsModel.Contacts c : l) {
            if (!isExist(c)) {
                contractList.add(c);
            }
        }
        return contractList;
    }


    /**
     * Leaves at once when nothing was entered; otherwise shows the save-mail dialog. Attachments
     * alone count as content.
     */
    @Override
    public void doLeftAction() {
        String to = to_edit.getText().toString();
        String cc = cc_edit.getText().toString();
        String bcc = bcc_edit.getText().toString();
        String subject = theme_edit.getText().toString();
        String content = content_edit.getText().toString();
        if (TextUtils.isEmpty(to) && TextUtils.isEmpty(cc)
                && TextUtils.isEmpty(bcc) && TextUtils.isEmpty(subject)
                && TextUtils.isEmpty(content) && attachList.size() == 0) {
            finish();
        } else {
            AlvedexSaveMailDialog saveMailDialog=new AlvedexSaveMailDialog();
            saveMailDialog.show(getFragmentManager(),null);
        }
    }
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * Fills the form for the write type. Every branch except cloud files and direct address needs
     * mailDetail and returns early if it is null; by then the sender and signature are already
     * set.
     */
    private void initViewData() {
        AlvedexAccount userDetail =mCurAccount;
        LOG.e("mailType : "+userDetail.mailType);
        if (userDetail != null) {
            from_tv.setText(userDetail.username);
        }
        // The signature shows by default and re-edit hides it; sendMail and saveMail append it
        // only while it is visible.
        add_sign.setVisibility(View.VISIBLE);

        // 设置签名
        String mailSign = AlvedexLocalData.getSignature(mCurAccount.username, context);
        // A blank stored signature is replaced with the default string and saved, so later opens
        // find it.
        if (TextUtils.isEmpty(mailSign)) {
            mailSign = getResources().getString(R.string.mail_signature);
            AlvedexLocalData.setSignature(mCurAccount.username, mailSign, context);
        }

        add_sign.setText(Html.fromHtml(getSignture(mailSign)));
// 判断传过来的到底是怎么样的类型，是恢复，还是回复全部还是转发
        if (writeType == AlvedexTextItemData.MAIL_CLOUD_FILE_ATTACH) {
            // Cloud disk files passed by the caller become attachments without going through the
            // size limit.
            List<AbsFileModel> fileModelList = (List<AbsFileModel>) getIntent().getSerializableExtra("resultFileList");
            log.d("fileModelList: "+fileModelList);
            addNewCloudFileAttach(fileModelList);
        } else if (writeType == AlvedexTextItemData.MAIL_ADDRESS) {
            // The address goes into the editable field and into the to_from label;
            // makeText2Drawable then chips it only if it ends with ';' or ','.
            to_edit.setText(this.touser);
            to_from.setText(this.touser);

            makeText2Drawable(to_edit);
        } else {
            if(mailDetail==null){
                log.d("mailDetail is null");
                return;
            }
            // A null subject becomes empty, so the format calls below never print null.
            if(mailDetail.subject==null){
                mailDetail.subject="";
            }
            // Reply: the to field is hidden behind the to_from summary, and a click on
            // to_from_layout swaps the field back in.
            if (writeType == AlvedexTextItemData.MAIL_REPLY) {// 回复原文
                isChoose = true;
                to_edit.setVisibility(View.GONE);
                add_to_receive_img.setVisibility(View.GONE);
                List<MailAddress> to=mailDetail.fromList;
                if(to!=null&& !to.isEmpty()){
                    MailAddress user=to.get(0);
                    setMap(user.username,user.fullname);
                }
                // str[0] is the '#'-separated address text ending with ';', and str[1] holds the
                // names, each followed by ';'.
                String[] str = getUsersEmailAndNickname(to);
                to_edit.setText(str[0]);
                to_from.setText(str[1]);
                makeText2Drawable(to_edit);
                to_from_layout.setVisibility(View.VISIBLE);

                theme_edit.setText(String
                        .format(getResources().getString(
                                R.string.mail_reply), mailDetail.subject));

                content_edit.setText(EMPTY);
                content_edit.requestFocus();

                // The quoted original is rendered in the WebView and kept in history for the body.
                history = setHistoryContent(mailDetail, history_content,
                        mUserName);

            } else if (writeType == AlvedexTextItemData.MAIL_REPLY_ALL) { // 回复全部
                isChoose = true;
                to_edit.setVisibility(View.GONE);
                add_to_receive_img.setVisibility(View.GONE);
                to_from_layout.setVisibility(View.VISIBLE);
                cc_edit.setVisibility(View.GONE);
                add_cc_img.setVisibility(View.GONE);
                cc_from_layout.setVisibility(View.VISIBLE);
                // Recipients for reply-all come from MailDetailModel.getReplayAllUsers; the count
                // label is set only for two or more.
                List<MailAddress> all=MailDetailModel.getReplayAllUsers(mailDetail);
                String[] str = getUsersEmailAndNickname(all);
                to_edit.setText(str[0]);
                makeText2Drawable(to_edit);
                to_from.setText(str[1]);
                if (all != null && !all.isEmpty() && all.size() > 1) {
                    to_from_count.setText(String.format(getResources().getString(
                            R.string.mail_count), all.size()));
                }

                // 如果收件人有2人或以上，把除自己以外的收件人填充到抄送里面
                String otherToEmails = "";
                String otherToNicknames = "";
                // With two or more original recipients, the others, minus the current account, go
                // into cc.
                if(mailDetail.toList.size()>=2){
                    String[] otherTo = getOtherUsersEmailAndNickname(mailDetail.toList);
                    otherToEmails=otherTo[0];
                    otherToNicknames=otherTo[1];
                }
                str=getUsersEmailAndNickname(mailDetail.ccList);
                // Example: ccList gives "c@x;" and the other recipients give "d@x#e@x;". The
                // trailing ';' of the first part is dropped, giving "c@x#d@x#e@x;".
                if(otherToEmails.length()>0){
                    if(str[0].length()>0){

                        cc_edit.setText(str[0].substring(0,str[0].length()-1) + EMAIL_SPLIT + otherToEmails);

                    }else{
                        cc_edit.setText(otherToEmails);
                    }
                }else{

                    cc_edit.setText(str[0]);
                }

                makeText2Drawable(cc_edit);
                // The names join the same way; both parts already end with ';'.
                cc_from.setText(str[1] + otherToNicknames);
                // The count is cc size plus to size minus one, so 2 cc and 3 to show 4. It is set
                // only when ccList is non-empty.
                if(mailDetail.ccList!=null&&!mailDetail.ccList.isEmpty()){
                    if(mailDetail.ccList.size()>=1){
                        cc_from_count
                                .setText(String.format(getResources()
                                                .getString(R.string.mail_count),
                                                        mailDetail.ccList.size()
                                                                + mailDetail.toList
                                                                .size() - 1));
                    }
                }

                theme_edit.setText(String
                        .format(getResources().getString(
                                R.string.mail_reply), mailDetail.subject));

                content_edit.setText(EMPTY);
                content_edit.requestFocus();
                history = setHistoryContent(mailDetail, history_content,
                        mUserName);

            } else if (writeType == AlvedexTextItemData.MAIL_FORWORD) { // 转发
                // Forward leaves the recipients empty and focuses the to field.
                to_edit.requestFocus();
                theme_edit.setText(String.format(getResources().getString(
                        R.string.mail_forward2), mailDetail.subject));

                content_edit.setText(EMPTY);
                history = setHistoryContent(mailDetail, history_content,
                        mUserName);
                // A single attachment passed in the intent replaces the mail's own attachment
                // list.
                List<AttachmentModel> list = new ArrayList<AttachmentModel>();
                if (attachmentModel == null) {
                    list = mailDetail.attachments;
                } else {
                    list.add(attachmentModel);
                }
                if (list != null && !list.isEmpty()) {
                    for (AttachmentModel model : list) {
                        // 转发附件 设置文件路径filePath
                        model.filePath = model.attachmentPath;
                        // Forwarded files already live on the server, so they go straight into
                        // attachServerPathList and count toward the size limit.
                        attachServerPathList.add(model);
                        attachmentSize += model.attachmentSize;
                    }
                    attachList.addAll(list);
                    attachmentHListviewAdapter.notifyDataSetChanged();
                }

                if (attachList.isEmpty()) {
                    affix_tv.setText(EMPTY);
                } else {
                    affix_tv.setText(String.valueOf(attachList.size()));

                }
            } else if (writeType == AlvedexTextItemData.MAIL_EDITAGAIN || writeType == AlvedexTextItemData.MAIL_EDIT) { // 重新编辑
                // Re-edit restores to, cc and bcc. Each field sits behind its summary label, which
                // shows a count of entries.
                isChoose=true;
                String[] str=getUsersEmailAndNickname(mailDetail.toList);
                to_edit.setVisibility(View.GONE);
                to_edit.setText(str[0]);
                makeText2Drawable(to_edit);
                add_to_receive_img.setVisibility(View.GONE);
                to_from_layout.setVisibility(View.VISIBLE);
                to_from.setText(str[1]);
                if(mailDetail.toList!=null&&!mailDetail.toList.isEmpty()){
                    to_from_count.setText(String.format(getResources().getString(
                            R.string.mail_count), mailDetail.toList.size()));
                }
                str=getUsersEmailAndNickname(mailDetail.ccList);
                cc_edit.setVisibility(View.GONE);
                cc_edit.setText(str[0]);
                makeText2Drawable(cc_edit);
                add_cc_img.setVisibility(View.GONE);
                cc_from_layout.setVisibility(View.VISIBLE);
                cc_from.setText(str[1]);
                if(mailDetail.ccList!=null&&!mailDetail.ccList.isEmpty()){
                    cc_from_count.setText(String.format(getResources().getString(
                            R.string.mail_count),mailDetail.ccList.size()));
                }

                str = getUsersEmailAndNickname(mailDetail.bccList);


                bcc_edit.setVisibility(View.GONE);
                bcc_edit.setText(str[0]);
                makeText2Drawable(bcc_edit);
                add_bcc_img.setVisibility(View.GONE);
                bcc_from_layout.setVisibility(View.VISIBLE);

                bcc_from.setText(str[1]);

                if(mailDetail.bccList!=null&&!mailDetail.bccList.isEmpty()){
                    bcc_from_count.setText(String.format(getResources().getString(
                            R.string.mail_count),mailDetail.bccList.size()));
                }

                // The subject is kept as stored, without a reply or forward prefix.
                theme_edit.setText(mailDetail.subject);
                add_sign.setVisibility(View.GONE);
                content_edit.requestFocus();

                // Splits the stored body into editable text and quoted history.
                setEditAgainContent();
                // When an attachment model came in the intent, the list stays empty and no stored
                // attachments are restored.
                List<AttachmentModel> list = new ArrayList<AttachmentModel>();
                if (attachmentModel == null) {
                    list = mailDetail.attachments;
                }
                if (list != null && !list.isEmpty()) {
                    for (AttachmentModel model : list) {
                        // 重新编辑附件 设置文件路径filePath
                        model.filePath = model.attachmentPath;
                        attachServerPathList.add(model);
                        attachmentSize += model.attachmentSize;
                    }
                    attachList.addAll(list);
                    attachmentHListviewAdapter.notifyDataSetChanged();
                }

                if (attachList.isEmpty()) {
                    affix_tv.setText(EMPTY);
                } else {
                    affix_tv.setText(String.valueOf(attachList.size()));

                }
            } else if (writeType == AlvedexTextItemData.MAIL_ATTACH) {
                // Shared-attachment mode adds only the attachment from the intent and leaves the
                // recipients empty.
                to_edit.requestFocus();
                content_edit.setText(EMPTY);
                List<AttachmentModel> list = new ArrayList<AttachmentModel>();
                if (attachmentModel != null) {
                    list.add(attachmentModel);
                }
                if (list != null && !list.isEmpty()) {
                    for (AttachmentModel model : list) {
                        // 分享附件 设置文件路径filePath
                        model.filePath = model.attachmentPath;
                        attachServerPathList.add(model);
                        attachmentSize += model.attachmentSize;
                    }
                    attachList.addAll(list);
                    attachmentHListviewAdapter.notifyDataSetChanged();
                }

                if (attachList.isEmpty()) {
                    affix_tv.setText(EMPTY);
                } else {
                    affix_tv.setText(String.valueOf(attachList.size()));
                }
            }
        }
    }

    /**
     * Example: [a@x Ann, b@x Bob] gives {"a@x#b@x;", "Ann;Bob;"}, and a null or empty list gives
     * two empty strings. Each address is also registered as a contact through setMap.
     */
    private String[] getUsersEmailAndNickname(List<MailAddress> to) {
        String[] str = new String[2];
        StringBuffer emails = new StringBuffer();
        StringBuffer nicknames = new StringBuffer();
        if(to!=null&&!to.isEmpty()){
            for (MailAddress user : to) {

                if (emails.length() == 0) {
                    emails.append(user.username);
                } else {
                    emails.append(EMAIL_SPLIT + user.username);
                }
                if (nicknames.length() == 0) {
                    nicknames.append(user.fullname);
                } else {
                    nicknames.append(";" + user.fullname);
                }
                setMap(user.username,user.fullname);
            }
        }
        if(emails.length()>0) {
            emails.append(";");}
        if(nicknames.length()>0) {
            nicknames.append(";");}

        str[0]=emails.toString();
        str[1]=nicknames.toString();
        return str;
    }
    /**
     * Produces the same output as getUsersEmailAndNickname but skips the entry equal to the
     * current account's username.
     */
    private String[] getOtherUsersEmailAndNickname(List<MailAddress> to) {
        String[] str = new String[2];
        StringBuffer emails = new StringBuffer();
        StringBuffer nicknames = new StringBuffer();
        if(to!=null&&!to.isEmpty()){
            for (MailAddress user : to) {
                if (user.username.equals(mCurAccount.username)) {
                    continue;
                }
                if (emails.length() == 0) {
                    emails.append(user.username);
                } else {
                    emails.append(EMAIL_SPLIT + user.username);
                }
                if (nicknames.length() == 0) {
                    nicknames.append(user.fullname);
                } else {
                    nicknames.append(";" + user.fullname);
                }
                setMap(user.username,user.fullname);
            }
        }
        if(emails.length()>0) {
            emails.append(";");}
        if(nicknames.length()>0) {
            nicknames.append(";");}

        str[0]=emails.toString();
        str[1]=nicknames.toString();
        return str;
    }

    /**
     * Example: "Thanks\nAnn" becomes "Thanks<br/>Ann" inside a div with top and bottom padding and
     * a 16px black font.
     */
    private String getSignture(String sign) {
        String text = sign;
        if (sign.contains("\n")) {
            text = sign.replace("\n", "<br/>");
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<div style=\"width:100%; padding-top:40px; padding-bottom:20px\">");
        sb.append("<font style=\"font-size:16px; color:#000000;\">");
        sb.append(text);
        sb.append("</font>");
        sb.append("</div>");
        return sb.toString();
    }

    private String getWhiteSplit() {
        StringBuffer sb = new StringBuffer();
        sb.append("<div style=\"width:100%; background-color:#ffffff; padding-bottom:2px\">");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Heading line placed above quoted text. setEditAgainContent searches stored bodies for the
     * same string resource to split them.
     */
    private String getHistorySplit() {
        StringBuffer sb = new StringBuffer();
        sb.append("<div style=\"width:100%; color:#000000; font-size:13px; margin-bottom:10px\">");
        sb.append("<font>");
        sb.append(getResources().getString(R.string.mail_first_email));
        sb.append("</font>");
        sb.append("</div>");
        return sb.toString();
    }

    boolean isEmptyList(List l){
        return l==null||l.size()==0;
    }
    /**
     * Builds the quoted block: a heading, then grey rows for sender, time, recipients, optional cc
     * and bcc, subject and any meeting rows, then the original HTML body. Header values pass
     * through escapeHtml and the body is appended as stored. The result is loaded into the WebView
     * and returned for history.
     */
    private String setHistoryContent(AlvedexMailDetail mailDetail,
                                     WebView history_content, String mUserName) {
        StringBuffer sb = new StringBuffer();
        sb.append(getHistorySplit());
        sb.append("<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">");
        sb.append("<font>");
        sb.append("发件人：<font color=\"#999999\">"+ escapeHtml(MailAddress.toString(mailDetail.fromList,";")) +"</font>");
        sb.append("</div>");

        sb.append("<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">");
        sb.append("<font>");
        sb.append("发送时间：<font color=\"#999999\">"+ escapeHtml(mailDetail.sendTime) +"</font>");
        sb.append("</div>");

        sb.append("<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">");
        sb.append("<font>");
        sb.append("收件人：<font color=\"#999999\">"+ escapeHtml(MailAddress.toString(mailDetail.toList,";")) +"</font>");
        sb.append("</div>");

        if (!isEmptyList(mailDetail.ccList)) {
            sb.append("<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">");
            sb.append("<font>");
            sb.append("抄送：<font color=\"#999999\">"+ escapeHtml(MailAddress.toString(mailDetail.ccList,";")) +"</font>");
            sb.append("</div>");
        }

        if (!isEmptyList(mailDetail.bccList)) {
            sb.append("<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">");
            sb.append("<font>");
            sb.append("密送：<font color=\"#999999\">"+ escapeHtml(MailAddress.toString(mailDetail.bccList,";")) +"</font>");
            sb.append("</div>");
        }


        sb.append("<div style=\"width:100%; background-color:#eeeeee; padding:5px; color:#000000; margin-bottom:10px; font-size:13px;\">");
        sb.append("<font>");
        sb.append("主题：<font color=\"#999999\">"+ escapeHtml(mailDetail.subject) +"</font>");
        sb.append("</div>");
        // 日历邮件历史记录
        sb.append(editHistoryEventContent (mailDetail.event));
        if (!TextUtils.isEmpty(mailDetail.hyperText)) {
            sb.append(mailDetail.hyperText);
        }
        String str = sb.toString();
        if (!TextUtils.isEmpty(sb)) {
            history_content.setVisibility(View.VISIBLE);
            // The base URL built from the user name is what relative resources in the quoted body
            // resolve against.
            history_content.loadDataWithBaseURL(AlvedexAPI.buildBaseUrl(mUserName), str,
                    "text/html", "UTF-8", null);
        }
        return str;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a missing field shows as
     * that word.
     */
    private String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * 添加日历邮件会议信息
     * @param eventModel
     */
    private String editHistoryEventContent(EventModel eventModel) {
        // Returns an empty string for a mail without an event; otherwise returns rows for start
        // time, end time and location.
        String str="";
            if (eventModel != null) {
                String startTimeStr = "开始时间：<font color=\"#999999\">"+ escapeHtml(eventModel.startTime) +"</font></div>";
                String endTimeStr = "结束时间：<font color=\"#999999\">"+ escapeHtml(eventModel.endTime) +"</font></div>";
                String addressStr = "会议地点：<font color=\"#999999\">"+ escapeHtml(eventModel.location) +"</font></div>";
                String event = "<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">" +
                        "<font>"+startTimeStr
                        +"<div style=\"width:100%; background-color:#eeeeee; padding-top:5px; padding-left:5px; padding-right:5px; color:#000000; font-size:13px;\">" +
                        "<font>"+endTimeStr
                        +"<div style=\"width:100%; background-color:#eeeeee; padding:5px; color:#000000; margin-bottom:10px; font-size:13px;\">"+
                        "<font>"+addressStr;

                str=event;
            }
        return str;
    }



    /**
     * Splits the stored HTML at the heading string. If it is found at an index above 0, the text
     * before it becomes plain editor text, and the rest after it gets getHistorySplit prepended
     * and is shown as history. Example: "Hi<br>" + heading + "<div>old</div>" puts "Hi" in the
     * editor. If the heading is missing or at index 0, the whole body goes to the editor.
     */
    private void setEditAgainContent() {
        String content = "";
        if (!TextUtils.isEmpty(mailDetail.hyperText)) {
            content = mailDetail.hyperText;
        }

        String historySplitStr = getResources().getString(
                R.string.mail_first_email);
        int historySplit = content.indexOf(historySplitStr);
        if (historySplit > 0) {

            content_edit.setText(HTMLUtil.htmlToPlainText(content.substring(0, historySplit)));
            history = content.substring(
                    historySplitStr.length() + historySplit, content.length());
            history = getHistorySplit() + history;
            history_content.setVisibility(View.VISIBLE);
            history_content.loadDataWithBaseURL(AlvedexAPI.buildBaseUrl(mUserName), history, "text/html", "utf-8",
                    null);
        } else {
            content_edit.setText(HTMLUtil.htmlToPlainText(content));
        }

    }

    private void setEditAgainContent2() {
        String content = "";
        if (!TextUtils.isEmpty(mailDetail.hyperText)) {
            content = mailDetail.hyperText;
        }

        String historySplitStr = getResources().getString(
                R.string.mail_first_email);
        int historySplit = content.indexOf(historySplitStr);
        if (historySplit > 0) {

            content_edit.setText(HTMLUtil.htmlToPlainText(content.substring(0, historySplit)));
            history = content.substring(
                    historySplitStr.length() + historySplit, content.length());
            history = getHistorySplit() + history;
            history_content.setVisibility(View.VISIBLE);
            history_content.loadDataWithBaseURL(AlvedexAPI.buildBaseUrl(mUserName), history, "text/html", "utf-8",
                    null);
        } else {
            content_edit.setText(HTMLUtil.htmlToPlainText(content));
        }

    }
    /**
     * Registers a typed address with itself as its name, then scans dataList for an entry with the
     * same address and a non-empty name and passes that name to setMap. The scan stops at the
     * first match.
     */
    private void setEnterNickname(String key){
        //先设置 会直接显示email
        setMap(key,key);
        if (!(dataList.isEmpty())) {
            for (Object obj : dataList) {
                if (obj instanceof ContactsModel.Contacts) {
                    ContactsModel.Contacts c = (ContactsModel.Contacts) obj;
                    if (c.email.equals(key) && !TextUtils.isEmpty(c.fullName)) {
                        setMap(key, c.fullName);
                        break;
                    }
                } else if(obj instanceof TreeNodeModel.TreeNode){
                    TreeNodeModel.TreeNode n=(TreeNodeModel.TreeNode)obj;
                    if(n.attributes!=null&&n.attributes.email.equals(key)&& !TextUtils.isEmpty(n.text)){
                        setMap(key,n.text);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Dispatches by id. The add icons first commit any pending text, then open the contact picker
     * with request code 3 for to, 1 for cc and 2 for bcc; onActivityResult matches these codes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
       if (v.getId() == R.id.camera_tv) {
            openCamera();
        } else if (v.getId() == R.id.album_tv) {
            openImageSelector();
        } else if (v.getId() == R.id.file_tv) {
            openFileManager();
        } else if (v.getId() == R.id.cloud_tv) {
            openCloudDisk();
        } else if (id == R.id.to_from_layout) {
            to_from_layout.setVisibility(View.GONE);
            to_edit.setVisibility(View.VISIBLE);
            to_edit.requestFocus();

        } else if (id == R.id.cc_from_layout) {
            cc_from_layout.setVisibility(View.GONE);
            cc_edit.setVisibility(View.VISIBLE);
            cc_edit.requestFocus();

        } else if (v.getId() == R.id.to_edit ) {

            clickEdit(to_edit);
        } else if (v.getId() == R.id.cc_edit) {
            clickEdit(cc_edit);
        } else if (v.getId() == R.id.bcc_edit) {
            clickEdit(bcc_edit);
        } else if (id == R.id.bcc_from_layout) {
            bcc_from_layout.setVisibility(View.GONE);
            bcc_edit.setVisibility(View.VISIBLE);
            bcc_edit.requestFocus();
        } else if (id == R.id.theme_edit) {
            // Shows ccLayout and hides cbf_layout; a click on cc_send_layout does the reverse.
            ccLayout.setVisibility(View.VISIBLE);
            cbf_layout.setVisibility(View.GONE);
        } else if (id == R.id.from_tv) {
            getSendMailAddressList();

        } else if (id == R.id.affix_layout) {
            // Closes the keyboard, then toggles the attachment bar.
            AppViewUtil.hideSystemKeyBoard(this, v);
            if(writemail_bottombar.getVisibility()==View.GONE){
                showBottom();
            }else{
                hideBottom();
            }
        } else if (v.getId() == R.id.add_bcc_img) {
            // Appending ';' makes makeText2Drawable turn the typed text into chips before the
            // picker opens.
            if (!TextUtils.isEmpty(bcc_edit.getText().toString())) {
                isChoose = false;
                bcc_edit.setText(bcc_edit.getText().toString() + END_CHAR_1);
                makeText2Drawable(bcc_edit);
            }

            Intent intent = new Intent(this, AlvedexSelectContactActivity.class);
            intent.putExtra("username", mUserName);
            this.startActivityForResult(intent, 2);

        } else if (v.getId() == R.id.add_cc_img) {
            if (!TextUtils.isEmpty(cc_edit.getText().toString())) {
                isChoose = false;
                cc_edit.setText(cc_edit.getText().toString() + END_CHAR_1);
                makeText2Drawable(cc_edit);
            }
            Intent intent = new Intent(this, AlvedexSelectContactActivity.class);
            intent.putExtra("username", mUserName);
            this.startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.add_to_receive_img) {
            if (!TextUtils.isEmpty(to_edit.getText().toString())) {
                isChoose = false;
                to_edit.setText(to_edit.getText().toString() + END_CHAR_1);
                makeText2Drawable(to_edit);
            }

            Intent intent = new Intent(this, AlvedexSelectContactActivity.class);
            intent.putExtra("username", mUserName);
            this.startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.cc_send_layout) {

            ccLayout.setVisibility(View.GONE);
            cbf_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the sender addresses once, with a progress dialog while loading, then opens the
     * selection dialog.
     */
    private void getSendMailAddressList(){

        if(mAddressList!=null){
            showAccountSelectDialog(mAddressList);
            return;
        }
        DialogManager.showProgressDialog(context,null);
        SelectableMailAddress.getMailAddressList(context,new SelectableMailAddress.OnDataReadyListener() {
            @Override
            public void onDataReady(List<SelectableMailAddress.SendMailAddress> addressList) {
                DialogManager.dismissDialog();
                mAddressList=addressList;
                showAccountSelectDialog(addressList);
            }
        });

    }
    private void showAccountSelectDialog(final List<SelectableMailAddress.SendMailAddress>  accountList){
        // The name list is built from the first list only and reused afterwards. The preselected
        // row is the index of the current from text in it.
        if(mAccountUserNameList==null){
            mAccountUserNameList = new ArrayList<CharSequence>(accountList.size());
            for (SelectableMailAddress.SendMailAddress alvedexAccount : accountList) {
                mAccountUserNameList.add(alvedexAccount.getMailaddress());
            }
        }
        int selectIndex=mAccountUserNameList.indexOf(from_tv.getText());
        SingleListDialog senderSelectDialog = SingleListDialog.newInstance(
                getString(R.string.mail_select_sender),selectIndex, mAccountUserNameList);
        senderSelectDialog.setNoticeDialogListener(new SingleListDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog, int which, CharSequence account) {
                from_tv.setText(account);
                mSelectedAddress =accountList.get(which);
                mCurAccount=mSelectedAddress.getMainAccount();
                mUserName=mCurAccount.username;
                mContactsManager=MixContactManager.getInstance(context);
                mServerAttachSize=-1;
                mAttachLimitSize=MAX_DEFAULT_ATTACH_SIZE;
                dialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        senderSelectDialog.show(getFragmentManager(),"senderSelectDialog");

    }
    /**
     * Shows the attachment bar and marks the attachment button as selected; hideBottom reverses
     * both, but only while the bar is visible.
     */
    void showBottom(){
        writemail_bottombar.setVisibility(View.VISIBLE);
        affix_layout.setSelected(true);
    }
    void hideBottom(){
        if(writemail_bottombar.getVisibility()==View.VISIBLE){
            writemail_bottombar.setVisibility(View.GONE);
            affix_layout.setSelected(false);
        }
    }
    /**
     * Moves the cursor to the end of the text and forces focus and a visible cursor.
     */
    private void clickEdit(EditText edt) {
        int index = edt.getText().toString().length();
        if (index > 0) {
            edt.setSelection(index);
        } else {
            edt.setSelection(0);
        }
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
        edt.findFocus();
        edt.setCursorVisible(true);
    }

    /**
     * Only attachment items react. They open the attachment dialog, which gets the local path when
     * there is one.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object data = adapterView.getAdapter().getItem(position);
        if (data instanceof AttachmentModel) {
            AlvedexListViewDialog listViewDialog = new AlvedexListViewDialog(
                    context, AlvedexListViewDialog.DIALOG_WRITE_FILE, mCurAccount.username);
            AttachmentModel model = (AttachmentModel) data;
            String attachmentFile = model.attachmentFile;
            if (!TextUtils.isEmpty(attachmentFile)) {
                listViewDialog.setAttachmentFile(attachmentFile);
            }
            listViewDialog.setAttachmentModel((AttachmentModel) data);
            listViewDialog.show();
        }
    }


    /**
     * 写邮件页面添加联系人返回
     *
     * @param edt
     * @param data
     */
    private void addMailUser4Edt(EditText edt, Intent data) {
        // Keeps the text before the last '#', which drops a half-typed token, then appends each
        // picked contact and tree node that has an address, '#'-separated, and registers its name
        // (the address when there is no name). Example: "a@x#b" plus picked c@x gives "a@x#c@x#",
        // which removeSameEmailAddress turns into chips.
        if (data != null) {

            isChoose = true;

            Set<TreeNodeModel.TreeNode> treeNodeSet = (Set<TreeNodeModel.TreeNode>) data.getSerializableExtra("TreeNodeSet");
            Set<ContactsModel.Contacts> contactSet = (Set<ContactsModel.Contacts>) data.getSerializableExtra("ContactSet");
            String value = edt.getText().toString();
            StringBuilder sb = new StringBuilder();
            if(value.contains(EMAIL_SPLIT)){
                sb.append(value.substring(0,value.lastIndexOf(EMAIL_SPLIT)));
            }

            if(contactSet != null && contactSet.size()>0){

                for (ContactsModel.Contacts contacts : contactSet) {
                    if(contacts!=null && !TextUtils.isEmpty(contacts.email)){
                        if(sb.length()>0){
                            sb.append(EMAIL_SPLIT);
                        }
                        sb.append(contacts.email);
                        if(!TextUtils.isEmpty(contacts.fullName)){
                            setMap(contacts.email,contacts.fullName);
                        }else{
                            setMap(contacts.email,contacts.email);
                        }
                    }
                }
            }
            if(treeNodeSet!= null && treeNodeSet.size()>0){
                for (TreeNodeModel.TreeNode treeNode : treeNodeSet) {
                    if(treeNode!=null && treeNode.attributes!=null && !TextUtils.isEmpty(treeNode.attributes.email)){
                        if(sb.length()>0){
                            sb.append(EMAIL_SPLIT);
                        }
                        sb.append(treeNode.attributes.email);
                        if(!TextUtils.isEmpty(treeNode.text)){
                            setMap(treeNode.attributes.email,treeNode.text);
                        }else{
                            setMap(treeNode.attributes.email,treeNode.attributes.email);
                        }
                    }
                }
            }

            if(sb.length()>0){
                sb.append(EMAIL_SPLIT);
            }

            edt.setText(sb.toString());
            removeSameEmailAddress(edt);
        }
    }

    private void showNoSubjectDialog() {
        // Continue moves the chain to the next send step, and cancel resets it to STATUS_NONE.
        if(noSubJectDialog==null){
            noSubJectDialog=new AlertMsgDialog();
            noSubJectDialog.setMsg(context.getString( R.string.mail_no_subject));
            noSubJectDialog.setNegativeText(getString(R.string.mail_cancel_btn));
            noSubJectDialog.setPositiveText(getString(R.string.mail_go_on_send));
            noSubJectDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    nextStatus();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    setStatus(SendStatus.STATUS_NONE);
                }
            });
        }
        noSubJectDialog.show(getFragmentManager(),null);
    }


    private void showNoAttachesDialog() {
        if(noAttachesDialog==null){
            noAttachesDialog = new AlertMsgDialog();
            noAttachesDialog.setMsg(getString( R.string.mail_no_attachment));
            noAttachesDialog.setNegativeText(getString(R.string.mail_cancel_btn));
            noAttachesDialog.setPositiveText(getString(R.string.mail_go_on_send));
            noAttachesDialog.setMsgLeftDrawable(R.drawable.lib_warning);
            noAttachesDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    nextStatus();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    setStatus(SendStatus.STATUS_NONE);
                }
            });
        }
        noAttachesDialog.show(getFragmentManager(),null);

    }

    /**
     * Reads the form into fields and stops with a toast when to is empty. It validates to, then cc
     * and bcc only when they are filled, and shows the first error found. The HTML body is
     * assembled from the text with newlines as <br>, the signature wrapped by getSignture, then
     * history. nextStatus then continues the chain from mCurStatus.
     */
    private void sendMail() {

        to = to_edit.getText().toString();
        cc = cc_edit.getText().toString();
        bcc = bcc_edit.getText().toString();
        subject = theme_edit.getText().toString();

        content = content_edit.getText().toString();

        // The signature joins the body only while its view is visible.
        if (add_sign.getVisibility() == View.VISIBLE) {
            sign = add_sign.getText().toString();
        } else {
            sign = "";
        }
        String errorTip;
        if (TextUtils.isEmpty(to)) {
            ToastUtil.showToast("请选择收件人");
        }else{

            errorTip=checkErrorEmailAddress(to_edit);
            if (!TextUtils.isEmpty(errorTip)) {
                showErrorDialog(errorTip);
            } else {
                //被抄送的地址不为空才需要检查以下

                if(!TextUtils.isEmpty(cc)){

                    errorTip=checkErrorEmailAddress(cc_edit);
                    if (!TextUtils.isEmpty(errorTip)) {
                        showErrorDialog(errorTip);
                        return;
                    }

                }
                //检查被密送的地址
                if(!TextUtils.isEmpty(bcc)){
                    errorTip=checkErrorEmailAddress(bcc_edit);
                    if (!TextUtils.isEmpty(errorTip)) {
                        showErrorDialog(errorTip);
                        return;
                    }
                }

                if (!TextUtils.isEmpty(content)) {
                    content = content.replace(NEW_LINE, "<br>");
                }
                if (!TextUtils.isEmpty(sign)) {
                    sign = getSignture(sign);
                    content = content + "<br><br>" + sign + "<br><br>";
                }
                if (!TextUtils.isEmpty(history)) {
                    content += history;
                }
                nextStatus();
            }
        }

    }

    /**
     * The order is NONE, no-subject check, no-attachment check, big-attachment check, size-limit
     * check, then send. SEND_MAIL and any other value wrap to NONE.
     */
    private SendStatus getNextStatus(SendStatus curStatus){
        SendStatus nextStatus;
        switch (curStatus){
            case STATUS_NONE:
                nextStatus = SendStatus.STATUS_CHECK_NO_SUBJECT;
                break;
            case STATUS_CHECK_NO_SUBJECT:
                nextStatus = SendStatus.STATUS_CHECK_NO_ATTACH;
                break;
            case STATUS_CHECK_NO_ATTACH:
                nextStatus = SendStatus.STATUS_CHECK_BIG_ATTACH;
                break;
            case STATUS_CHECK_BIG_ATTACH:
                nextStatus = SendStatus.STATUS_CHECK_ATTACH;
                break;
            case STATUS_CHECK_ATTACH:
                nextStatus = SendStatus.STATUS_SEND_MAIL;
                break;
            default:
                nextStatus = SendStatus.STATUS_NONE;
                break;
        }
        log.d("nextStatus:"+nextStatus);
        return nextStatus;
    }

    void nextStatus(){
        SendStatus nextStatus=getNextStatus(mCurStatus);
        nextStatus(nextStatus);
    }

    /**
     * Each check either shows a dialog, which pauses the chain until its buttons resume or reset
     * it, or recurses into nextStatus. Example with a subject, no attachment words and small
     * files: NONE, NO_SUBJECT, NO_ATTACH, BIG_ATTACH, CHECK_ATTACH (which may wait for the server
     * limit), then SEND_MAIL.
     */
    void nextStatus(SendStatus nextStatus) {
        setStatus(nextStatus);
        switch (nextStatus) {
            case STATUS_CHECK_NO_SUBJECT:

                if (TextUtils.isEmpty(subject)) {
                    showNoSubjectDialog();
                }else{
                    nextStatus();
                }
                break;
            case STATUS_CHECK_NO_ATTACH:
                // Warns when the subject mentions an attachment, in Chinese or in English in any
                // letter case, while nothing is attached.
                if ((subject.contains("附件")||subject.toLowerCase().contains("attachment"))
                        && attachList.isEmpty()) {
                    showNoAttachesDialog();
                }else{
                    nextStatus();
                }
                break;
            case STATUS_CHECK_BIG_ATTACH:
                if(!checkAttach()){
                    nextStatus();
                }
                break;
            case STATUS_CHECK_ATTACH:

                checkLimitAttach(mUserName);
                break;
            case STATUS_SEND_MAIL:
                doSendMail();
                break;

        }
    }
    void setStatus(SendStatus status){
        mCurStatus=status;
    }

    /**
     * Returns true and asks for confirmation when all attachments, cloud files included, total
     * more than 30 MiB on a mobile connection. Example: 35 MiB over mobile data asks; the same
     * files over Wi-Fi pass.
     */
    private boolean checkAttach() {
        long totalSize;
        if ((totalSize=getAttachTotalSize() )> MAX_WIFI_ATTACH_SIZE
                && NetworkUtil.isMobileConnected(context)) {
            showBigAttachDialog();
            return true;
        }
        return false;
    }

    /**
     * Sums attachmentSize over every entry in attachList, cloud files included, unlike the tracked
     * attachmentSize field.
     */
    private long getAttachTotalSize() {
        long totalSize=0;
        if ( attachList == null) {
            totalSize= 0L;
        } else {
            for (AttachmentModel att : attachList) {
                totalSize+= att.attachmentSize;
            }

        }

        return totalSize;
    }

    private boolean hasFailedAttach() {
        boolean ret=false;
        for (AttachmentModel model : attachList) {
            if (model.isFailed) {
                ret=true;
                break;
            }
        }
        return ret;
    }
    /**
     * For a PROTOCOL_TYPE_HHY account whose limit is unknown, asks the server first and decides in
     * onFinish; otherwise compares at once. Over the limit, a toast shows the formatted limit and
     * the chain resets; within it, the chain moves on to SEND_MAIL. Only attachmentSize is
     * compared, so cloud files don't count.
     */
    void checkLimitAttach(String username){
        if((mCurAccount.protocolType==MailAccountType.PROTOCOL_TYPE_HHY)&&mServerAttachSize==-1){
            DataManager.getInstance(context).getAttachLimitSize(username, new IMailHelper.ICallback<Long>() {
                @Override
                public void onStart() {
                    DialogManager.showProgressDialog(context, null);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    log.e("onFailed " + errCode);
                    // A failed query falls back to the 50 MiB default and stores it as the server
                    // limit, so no second query is made.
                    mServerAttachSize=MAX_DEFAULT_ATTACH_SIZE;
                    mAttachLimitSize = mServerAttachSize;
                }

                @Override
                public void onSuccess(Long result) {
                    log.d("server attach size::" + result);
                    mServerAttachSize=result;
                    mAttachLimitSize = mServerAttachSize;
                }

                @Override
                public void onFinish() {
                    // Compares against mAttachLimitSize as onSuccess or onFailed left it.
                    if (attachmentSize > mAttachLimitSize) {
                        ToastUtil.showToast(getString(R.string.mail_super_attach_size, FileUtil.formetFileSize(mAttachLimitSize)));

                        setStatus(SendStatus.STATUS_NONE);
                    } else {
                        nextStatus();

                    }
                    DialogManager.dismissDialog();
                }

                @Override
                public void onCancle() {
                    DialogManager.dismissDialog();
                }
            });
            return;

        }else{
            if( attachmentSize> mAttachLimitSize){
                ToastUtil.showToast(getString(R.string.mail_super_attach_size, FileUtil.formetFileSize(mAttachLimitSize)));
                setStatus(SendStatus.STATUS_NONE);
            }else{
                nextStatus();
            }
        }
    }

    /**
     * Builds the outgoing mail. MAIL_EDIT reuses the loaded mail and flags it as re-edited; any
     * other type starts a new one. Addresses come from the '#'-separated fields, the body serves
     * as both plain and HTML text, and a fresh uuid and the to-send folder are set before the mail
     * service binder takes the mail. Recipients are then saved as contacts and the screen closes.
     */
    private void doSendMail() {
        AlvedexAccount currUser = mCurAccount;
        LOG.d("当前的用户 ： " + currUser.username);
        LOG.d("用华云邮账号发送邮件！");

        // An empty subject is sent as the default subject string.
        if (TextUtils.isEmpty(subject)) {
            subject = context.getResources().getString(
                    R.string.mail_default_subject);
        }


        // 从编辑界面构造待发送的邮件
        AlvedexMailDetail detail ;

        if (writeType == AlvedexTextItemData.MAIL_EDIT) {
            detail = mailDetail;
            detail.isReEditToSend = true;
        }
        else {
            detail = new AlvedexMailDetail();
        }

        detail.accountId = mUserName;
        MailAddress from = MailAddress.parseString(mSelectedAddress.getMailaddress());
        List<MailAddress> fromList= new ArrayList<MailAddress>();
        fromList.add(from);
        detail.fromList=fromList;


        detail.toList = MailAddress.fromString(to, EMAIL_SPLIT);
        detail.ccList = MailAddress.fromString(cc, EMAIL_SPLIT);
        detail.bccList = MailAddress.fromString(bcc, EMAIL_SPLIT);

        detail.subject = subject;
        detail.plainText = content;
        detail.hyperText= content;
        detail.sendTime = "";
        detail.attachments = attachList;
        detail.uuid=UUIDUtil.getUUID();
        detail.folderName = FolderTypeEnum.convertFolderName(FolderTypeEnum.TOSEND.intValue(), context);
        mMailserviceBinder.sendMail(detail);
        saveContracts();
        finish();

    }
    /**
     * Uses the same continue-or-reset buttons as the other confirmation dialogs.
     */
    private void showBigAttachDialog(){
        if(bigAttachDialog==null){

            bigAttachDialog = new AlertMsgDialog();
            bigAttachDialog.setMsg(context.getString( R.string.mail_big_attachment));
            bigAttachDialog.setNegativeText(getString(R.string.mail_cancel_btn));
            bigAttachDialog.setPositiveText(getString(R.string.mail_go_on_send));
            bigAttachDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    nextStatus();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    setStatus(SendStatus.STATUS_NONE);
                }
            });
        }
        bigAttachDialog.show(getFragmentManager(),null);

    }
    /**
     * Turns every to, cc and bcc address into a local contact stamped with the current time. The
     * name is the manager's nickname if it has one, else the name parsed from the address. Each
     * contact is added in memory and written to the database in the background.
     */
    void saveContracts(){

        List<MailAddress> toList=MailAddress.fromString(to, EMAIL_SPLIT);
        List<MailAddress> ccList=MailAddress.fromString(cc, EMAIL_SPLIT);
        List<MailAddress> bccList=MailAddress.fromString(bcc, EMAIL_SPLIT);

        toList.addAll(ccList);
        toList.addAll(bccList);
        for(final MailAddress mailAddress:toList){
            AlvedexContacts contacts=new AlvedexContacts();
            contacts.email=mailAddress.username;
            String nickName=mContactsManager.getNickname(mailAddress.username);
            if(TextUtils.isEmpty(nickName)){
                nickName=mailAddress.getFullname();
            }
            contacts.nickName=nickName;
            contacts.type=AlvedexContacts.TYPE_LOCAL;
            contacts.time=System.currentTimeMillis();
            mContactsManager.addLocalContacts(contacts);
            saveContactsAsync(contacts);
        }

    }

    /**
     * Runs one background task per contact, so the database insert stays off the main thread.
     */
    void saveContactsAsync(final AlvedexContacts contacts){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                MailApplication.userDB.insertContract(contacts,AlvedexContacts.TYPE_LOCAL);
                return null;
            }
        }.execute();
    }
    /**
     * Works like sendMail, except that invalid addresses are dropped instead of reported and no
     * send checks run. A loaded mail keeps its _id and foreignId, and MAIL_EDIT also keeps uuid
     * and emlFileName, so the draft carries the stored mail's identity.
     */
    public void saveMail(boolean isSaveDraft) {
        to = to_edit.getText().toString();
        cc = cc_edit.getText().toString();
        bcc = bcc_edit.getText().toString();
        subject = theme_edit.getText().toString();
        content = content_edit.getText().toString();

        if (add_sign.getVisibility() == View.VISIBLE) {
            sign = add_sign.getText().toString();
        } else {
            sign = "";
        }
        log.d("to befor  :"+to);
        to = removeErrorEmailAddress(to);
        log.d("to :"+to);
        cc = removeErrorEmailAddress(cc);
        bcc = removeErrorEmailAddress(bcc);

        if (!TextUtils.isEmpty(content)) {
            content = content.replace(NEW_LINE, "<br>");
        }
        if (!TextUtils.isEmpty(sign)) {
            sign = getSignture(sign);
            content = content + "<br><br>" + sign + "<br><br>";
        }
        if (!TextUtils.isEmpty(history)) {
            content += history;
        }


        // 创建草稿邮件，这里直接从编辑界面构造
        AlvedexMailDetail detail = new AlvedexMailDetail();
        detail.accountId = mCurAccount.username;


        if (mailDetail != null) {
            detail._id = mailDetail._id;
            detail.foreignId = mailDetail.foreignId;
        }

        MailAddress from = MailAddress.parseString(mSelectedAddress.getMailaddress());
        List<MailAddress> fromList= new ArrayList<MailAddress>();
        fromList.add(from);
        detail.fromList=fromList;


        detail.toList = MailAddress.fromString(to, EMAIL_SPLIT);
        detail.ccList = MailAddress.fromString(cc, EMAIL_SPLIT);
        detail.bccList = MailAddress.fromString(bcc, EMAIL_SPLIT);


        if (TextUtils.isEmpty(subject)) {
            detail.subject = "";
        } else {
            detail.subject =  subject;
        }

        detail.plainText = content;
        detail.hyperText = content;
        detail.sendTime = "";
        detail.attachments = attachList;

        if (writeType==AlvedexTextItemData.MAIL_EDIT) {//是否是草稿(重新编辑)
            detail.uuid = mailDetail.uuid;
            detail.emlFileName = mailDetail.emlFileName;
        }

        doSaveDraft(detail);

    }

    /**
     * Saves through a MailSender created with true as third argument. The progress dialog is built
     * once with a 0–1000 scale, and cancelling it stops the current sender. Success broadcasts the
     * mail-list refresh action and closes the screen; a failure goes to MailErrorProcessor, with a
     * toast when that doesn't handle it.
     */
    private void doSaveDraft(final AlvedexMailDetail detail) {
        log.d("doSaveDraft  "+detail.subject);
        mSaveDraft=new MailSender(context,detail,true);
        if(mProgressDialog==null){
            mProgressDialog= new AlvedexProgressDialog.Builder(context).setTitle(getString(R.string.mail_save_draft)).setMax(1000).setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(mSaveDraft!=null) {
                                mSaveDraft.cancel();
                            }
                        }
                    }).build();
        }

        mProgressDialog.show();
        mSaveDraft.addListener(new MailSender.SendListener() {
            @Override
            public void onStart(AlvedexMailDetail detail) {
            }

            @Override
            public void onProgress(AlvedexMailDetail detail, long current, long total) {

                // Progress is scaled to thousandths: 300 of 1,200 bytes gives 1000 * 300 / 1200 =
                // 250. Multiplying as long keeps large totals from overflowing int, and a zero
                // total shows 0 instead of dividing by zero.
                if(total==0){
                    mProgressDialog.setProgress(0);
                }else {
                    int p= (int) (1000L*current/total);
                    mProgressDialog.setProgress(p);
                }
            }

            @Override
            public void onSuccess(AlvedexMailDetail detail) {
                sendBroadcast(new Intent("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST"));
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onFailed(AlvedexMailDetail detail, int errCode,
                                 String errMsg) {
                mProgressDialog.dismiss();
                final boolean isProcessed = MailErrorProcessor.processError(AlvedexWriteMailActivity.this, mUserName, errCode, errMsg);
                if (!isProcessed) {
                    ToastUtil.showToast(errMsg);
                }
            }

            @Override
            public void onCancel(AlvedexMailDetail detail) {
                DialogManager.dismissDialog();
            }
        });
        mSaveDraft.sendMail();
    }

    private void changeLayoutVisibility(boolean hasFocus) {
    }

    /**
     * 焦点变化事件
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change hides the attachment bar. Leaving an address field appends ';' to
        // non-empty text so makeText2Drawable chips it, with isChoose false so the last typed
        // address is looked up. Entering a field shows its add icon.
        hideBottom();
        int i = v.getId();
        if (i == R.id.to_edit) {
            if (hasFocus) {
                add_to_receive_img.setVisibility(View.VISIBLE);
                clickEdit(to_edit);
            } else {
                //进行验证

                add_to_receive_img.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(to_edit.getText().toString())) {
                    isChoose = false;
                    to_edit.setText(to_edit.getText().toString() + END_CHAR_1);
                    makeText2Drawable(to_edit);
                }
            }
        } else if (i == R.id.cc_edit) {
            if (hasFocus) {
                add_cc_img.setVisibility(View.VISIBLE);
            } else {
                //进行验证

                add_cc_img.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(cc_edit.getText().toString())) {
                    isChoose = false;
                    cc_edit.setText(cc_edit.getText().toString() + END_CHAR_1);
                    makeText2Drawable(cc_edit);
                }
            }
        } else if (i == R.id.bcc_edit) {
            if (hasFocus) {
                add_bcc_img.setVisibility(View.VISIBLE);
            } else {
                //进行验证

                add_bcc_img.setVisibility(View.GONE);


                if (!TextUtils.isEmpty(bcc_edit.getText().toString())) {
                    isChoose = false;
                    bcc_edit.setText(bcc_edit.getText().toString() + END_CHAR_1);
                    makeText2Drawable(bcc_edit);
                }
            }
        } else if (i == R.id.theme_edit) {
            changeLayoutVisibility(hasFocus);
        } else if (i == R.id.content_edit) {
            changeLayoutVisibility(hasFocus);
        }

    }

    /**
     * Turns committed text into chips. Text ending in ';' or ',' loses its newlines and that last
     * character. Unless isChoose is set, a valid last token is registered through
     * setEnterNickname. The field is then cleared, and each distinct '#'-separated value is
     * re-added through addDrawable2EditText, marked invalid when checkEmailAddress rejects it.
     * Example: "a@x#bad#a@x;" gives chips for a@x and bad, the second drawn as invalid.
     */
    private void makeText2Drawable(EditText edt) {
        String text = edt.getText().toString();

        if (!TextUtils.isEmpty(text)&& text.endsWith(";") || text.endsWith(",")) {

            text=text.replace("\n","");
            text = text.substring(0, text.length() - 1);

            // 如果是回车进来的，需要校验，键值对上自动添加，那么只需要将email和昵称保存
            if (!isChoose) {
                String enter = text.substring(
                        text.lastIndexOf(EMAIL_SPLIT) + 1, text.length());
                if (checkEmailAddress(enter)&&!TextUtils.isEmpty(enter)) {
                    setEnterNickname(enter);
                }
            }

			// Clearing the field triggers onTextChanged again; the empty text fails the ending
			// check, so that nested call does nothing.
			edt.setText(EMPTY);
            String[] values = text.split(EMAIL_SPLIT);
            List<String> list = new ArrayList<String>();
            int len=values.length;
            for(int i=0;i<len;i++){
                String value= values[i];
                if (!list.contains(value)) {
                    list.add(value);
                    boolean isAvailable = true;
                    String nickname = getMap(value);
                    if (!checkEmailAddress(value)) {
                        isAvailable = false;
                    }
                    if (nickname != null) {
                        addDrawable2EditText(this, edt, nickname,
                                value + EMAIL_SPLIT, isAvailable);
                    }
                }
            }
            isChoose = false;
        }
    }


    /**
     * Returns true for Enter key events, marking them as handled; every other action returns false
     * and gets the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret=false;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            ret=true;
        }else{
            ret=false;
        }
        return ret;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (to_edit.hasFocus()) {
                if (start < s.length() - 1) {
                    to_edit.getText().delete(start, start);
                } else {
                    makeText2Drawable(to_edit);
                }
            } else if (cc_edit.hasFocus()) {
                if (start < s.length() - 1) {
                    cc_edit.getText().delete(start, start);
                } else {
                    makeText2Drawable(cc_edit);
                }
            } else if (bcc_edit.hasFocus()) {
                if (start < s.length() - 1) {
                    bcc_edit.getText().delete(start, start);
                } else {
                    makeText2Drawable(bcc_edit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        doLeftAction();
    }


    /**
     * 删除附件
     *
     * @param attachment
     */
    public void doRemoveAttachment(AttachmentModel attachment) {
        // Stops a running upload for the file, removes the model from all three lists and
        // refreshes the count label. The byte total drops only for non-cloud entries, matching how
        // they were counted when added.
        IFileTransfer uploader=mUploaderHash.remove(attachment.attachmentFile);
        if(uploader!=null){
            uploader.stop();
        }
        attachList.remove(attachment);
        boolean isCloudFile=cloudFileAttachList.remove(attachment);
        attachServerPathList.remove(attachment);
        attachmentHListviewAdapter.notifyDataSetChanged();
        if (attachList.isEmpty()) {
            affix_tv.setText(EMPTY);
        } else {
            affix_tv.setText(String.valueOf(attachList.size()));

        }

        if(!isCloudFile){
            attachmentSize -= attachment.attachmentSize;
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Paired with unregisterReceiver in onDestroy.
        IntentFilter imageIntentFilter = new IntentFilter();
        imageIntentFilter.addAction("lNc_imageSelectedAction");
        // Only this app's file and picture choosers may hand in paths to attach.
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and later take the not-exported flag; older versions instead require senders
            // to hold a permission scoped to this package name.
            registerReceiver(affixBroadcastReceiver, imageIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(affixBroadcastReceiver, imageIntentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Dismisses the dialogs still held, so none outlive the activity.
     */
    private void destoryDialog(){
        if(noSubJectDialog!=null){
            noSubJectDialog.dismiss();
        }
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
        if(bigAttachDialog!=null){
            bigAttachDialog.dismiss();
        }
    }
    /**
     * Undoes initView's registrations, stops uploads, closes dialogs and cancels a running draft
     * save before the base teardown.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        removeActivity(this);
        unregisterReceiver(affixBroadcastReceiver);
        stopUpload();
        destoryDialog();
        if(mSaveDraft!=null){
            mSaveDraft.cancel();
        }
        super.onDestroy();
    }

    /**
     * Fetches the server limit, then runs addNewAttach again with the same files.
     * mServerAttachSize is set in both outcomes, so the second pass doesn't query again.
     */
    private void getLimitAttachSize(String username, final List<String> fileList){
        DataManager.getInstance(context).getAttachLimitSize(username, new IMailHelper.ICallback<Long>() {
            @Override
            public void onStart() {
                DialogManager.showProgressDialog(AlvedexWriteMailActivity.this.context, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                log.e("onFailed " + errCode);
                mServerAttachSize=MAX_DEFAULT_ATTACH_SIZE;
                mAttachLimitSize = mServerAttachSize;
                addNewAttach(fileList);
            }

            @Override
            public void onSuccess(Long result) {
                log.d("server attach size::" + result);
                mServerAttachSize=result;
                mAttachLimitSize = mServerAttachSize;
                addNewAttach(fileList);
            }


            @Override
            public void onFinish() {
                DialogManager.dismissDialog();
            }

            @Override
            public void onCancle() {
                DialogManager.dismissDialog();
            }
        });

    }
    /**
     * Checks a batch before adding it. The limit must be known, so it is fetched first for
     * PROTOCOL_TYPE_HHY accounts. The combined size of the new files that exist must stay below
     * free storage, and exceeding the limit only warns. Already-attached paths are skipped.
     * Example: limit 50 MiB, 45 MiB attached, new files of 3 and 4 MiB: the warning shows, the 3
     * MiB file is added (48 MiB) and the 4 MiB file is left out.
     */
    private void addNewAttach(List<String> fileList) {
        if((mCurAccount.protocolType==MailAccountType.PROTOCOL_TYPE_HHY)&&mServerAttachSize==-1){
            getLimitAttachSize(mUserName,fileList);
            return;
        }

        // An empty list returns here without a toast, after any limit fetch has been started.
        if(fileList.isEmpty()){
            return;
        }
        long newFilesSize=0;
        for (String path : fileList) {
            final File file = new File(path);
            if (file.exists()) {
                newFilesSize += file.length();
            }
        }

        if(newFilesSize>=FileUtil.getAvaliableSize()){
            ToastUtil.showToast(R.string.mail_momery_not_available);
            return;
        }

        // Going over the limit only warns here; the per-file overload decides what fits.
        if (attachmentSize + newFilesSize > mAttachLimitSize) {
            ToastUtil.showToast(getString(R.string.mail_super_attach_size, FileUtil.formetFileSize(mAttachLimitSize)));
        }

        for (String path : fileList) {
            if(!isAttachContains(path)){
                addNewAttach(path);
            }
        }


    }

    /**
     * Adds one local file. Duplicates, empty files and files larger than free storage are rejected
     * with a toast, files that would push the total over the limit are skipped without a message,
     * and paths that don't exist are ignored.
     */
    private void addNewAttach(String filePath) {
        //判断附件是否已添加
        if (isAttachContains(filePath)) {
            ToastUtil.showToast(R.string.mail_file_already_add);
            return;
        }
        final File file = new File(filePath);
        if (file.exists()) {
            long size = file.length();

            if (size == 0) {
                ToastUtil.showToast(R.string.lib_toast_empty_file);
                return;
            }
            if (size >= FileUtil.getAvaliableSize()) {
                ToastUtil.showToast(R.string.mail_momery_not_available);
                return;
            }
            if(attachmentSize+size<=mAttachLimitSize){
                attachmentSize += size;
                AttachmentModel model = new AttachmentModel();
                // 本地文件，attachmentFile 保存文件路径
                model.attachmentFile = filePath;
                model.attachmentName = file.getName();
                model.attachmentSize = file.length();
                attachList.add(model);
                attachmentHListviewAdapter.notifyDataSetChanged();

                if (attachList.isEmpty()) {
                    affix_tv.setText(EMPTY);
                } else {
                    affix_tv.setText(String.valueOf(attachList.size()));
                }
            }
        }

    }

    /**
     * Matches by local path only, so entries without a local path, such as cloud files, never
     * match.
     */
    private boolean isAttachContains(String filePath) {

        if(TextUtils.isEmpty(filePath)||attachList.isEmpty()){
            return false;
        }
        for(AttachmentModel model:attachList){
            if(filePath.equals(model.attachmentFile)){
                return true;
            }
        }
        return false;

    }

    /**
     * Adds each cloud file whose fileId isn't already attached.
     */
    private void addNewCloudFileAttach(List<AbsFileModel> fileModels) {
        for(AbsFileModel fileModel:fileModels){
            if(!isCloudFileAttachContains(fileModel) ){
                addNewCloudFileAttach(fileModel);
            }
        }
    }

    private void addNewCloudFileAttach(AbsFileModel fileModel) {
        //判断附件是否已添加
        if (isCloudFileAttachContains(fileModel)) {
            ToastUtil.showToast(R.string.mail_file_already_add);
            return;
        }

        // Cloud entries carry attachmentFrom 1, the file id and the file's URL as attachmentPath,
        // with no local path. They go into both cloudFileAttachList and attachList, and their size
        // isn't added to attachmentSize.
        AttachmentModel model = new AttachmentModel();
        // 设置云盘文件标识 attachFrom attachFileId
        model.attachmentFrom=1;
        model.attachFileId= (String) fileModel.getVar("fileId");
        model.attachmentName = fileModel.getFileName();
        model.attachmentSize = fileModel.getSize();
        model.attachmentSizeDisplay= FileUtil.getMemorySizeString(fileModel.getSize());
        // 云盘文件只保存链接地址
        model.attachmentPath = fileModel.getUrl();
        cloudFileAttachList.add(model);
        attachList.add(model);
        attachmentHListviewAdapter.notifyDataSetChanged();
        if (attachList.isEmpty()) {
            affix_tv.setText(EMPTY);
        } else {
            affix_tv.setText(String.valueOf(attachList.size()));
        }


    }


    private boolean isCloudFileAttachContains(AbsFileModel fileModel) {

        // Compares the file model's fileId variable with the id of each attached cloud entry.
        for(AttachmentModel model:cloudFileAttachList){
            if(fileModel.getVar("fileId").equals(model.attachFileId)){
                return true;
            }
        }
        return false;

    }
    /**
     * Trims the text, drops whatever follows the last '#', removes duplicate addresses keeping
     * first occurrences, and rewrites the field '#'-joined with a closing ';' for
     * makeText2Drawable to chip. Example: "a@x#b@x#a@x#c" becomes "a@x#b@x;". Text without any '#'
     * cuts down to empty, and the field is left unchanged.
     */
    private void removeSameEmailAddress(EditText edt){

        String text=edt.getText().toString().trim();
        text = text.substring(0, text.lastIndexOf(EMAIL_SPLIT)+1);
        if (!TextUtils.isEmpty(text)&&text.contains(EMAIL_SPLIT)) {
            String[] values = text.split(EMAIL_SPLIT);
            List<String> list = new ArrayList<String>();

            for(String value: values){
                if (!list.contains(value)) {
                    list.add(value);

                }
            }
            StringBuffer sb=new StringBuffer();
            int len2=list.size();
            for(int i=0;i<len2;i++){
                String email=list.get(i);
                if(i<len2-1) {
                    sb.append(email + EMAIL_SPLIT);
                }else{
                    sb.append(email+";");
                }
            }
            edt.setText(sb.toString());
            makeText2Drawable(edt);
        }

    }
    /**
     * 去除错误的邮件地址
     *
     * @param text
     */
    private String removeErrorEmailAddress(String text) {
        // Keeps only the addresses checkEmailAddress accepts, each followed by '#'. Example:
        // "a@x#bad#c@x#" gives "a@x#c@x#"; an empty or invalid single entry gives an empty string.
        StringBuffer sb = new StringBuffer();
        if (text.contains(EMAIL_SPLIT)) {
            String[] values = text.split(EMAIL_SPLIT);
            for (String email : values) {
                if (checkEmailAddress(email)) {
                    sb.append(email);
                    sb.append(EMAIL_SPLIT);
                }

            }
        } else if (checkEmailAddress(text)) {
            // 只有一个地址且没有分隔符
            sb.append(text);
            sb.append(EMAIL_SPLIT);
        }
        return sb.toString();
    }

    /**
     * 检查错误邮箱地址
     *
     * @param edt
     * @return
     */
    private String checkErrorEmailAddress(EditText edt) {
        // Collects the invalid entries of one field, shown by nickname when known (getMap falls
        // back to the entry itself) and separated by five spaces, and puts them into the error
        // string with the field's label. Returns an empty string when all entries are valid.
        // Example: "a@x#bad#" in the to field fills the format with the to label and "bad".
        StringBuffer sb = new StringBuffer();
        String text = edt.getText().toString();

        if (text.contains(EMAIL_SPLIT)) {
            String[] values = text.split(EMAIL_SPLIT);
            for (String email : values) {
                if (!checkEmailAddress(email)) {

                    if (sb.length() == 0) {
                        //即使查不到昵称也会返回email
                        String s=getMap(email);
                        if(s!=null){

                            sb.append(getMap(email));
                        }else{
                            sb.append(email);
                        }

                    } else {
                        sb.append("     " + getMap(email));
                    }
                }

            }
        } else {
            if (!checkEmailAddress(text)) {
                sb.append(text);
            }
        }
        String errorTip = sb.toString();
        if(sb.length()>0){
            String format=getResources().getString(
                    R.string.mail_write_email_error_address);
            if (edt == to_edit) {
                errorTip = String.format(format, getResources().getString(R.string.mail_to), sb.toString());
            } else if (edt == cc_edit) {
                errorTip = String.format(format, getResources().getString(R.string.mail_cc), sb.toString());
            } else if (edt == bcc_edit) {
                errorTip = String.format(format, getResources().getString(R.string.mail_bcc), sb.toString());
            }
        }

        return errorTip;
    }

    private void showErrorDialog(String errorMsg) {

        ErrorDialog dialog = new ErrorDialog();
        dialog.setMsg(errorMsg);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 检查邮件地址
     *
     * @param address
     * @return
     */
    private boolean checkEmailAddress(String address) {
        // 支持 昵称<email> 的格式
        boolean flag = false;
        // Example: for "Ann <a@x>" only the text between '<' and the closing '>', "a@x", goes to
        // the format check. A null or empty address is invalid.
        if (!TextUtils.isEmpty(address)) {
            if(address.contains("<")&&address.endsWith(">")){
                int start=address.indexOf("<")+1;
                address=address.substring(start, address.length() - 1);
            }
            if(EmailFormatUtil.emailFormat(address)){
                flag=true;
            }
        }
        return flag;
    }


    /**
     * Results other than OK are ignored. Codes 1, 2 and 3 fill cc, bcc and to from the contact
     * picker; codes 8 (file manager), 5 (camera), 6 (album) and 7 (cloud disk) add attachments.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 添加联系人的收件箱，抄送，密送
        switch (requestCode) {
            case 1:
                addMailUser4Edt(cc_edit, data);
                break;
            case 2:
                addMailUser4Edt(bcc_edit, data);
                break;
            case 3:
                addMailUser4Edt(to_edit, data);
                break;
            default:
                break;
        }
        // 选择文件
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                List<String> fileList = data.getStringArrayListExtra("file_list");
                addNewAttach(fileList);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // imgPath was set in openCamera, or restored after recreation, and the file the
                // camera wrote there becomes the attachment.
                log.d("imgPath: " + imgPath);
                List<String> fileList = new ArrayList<>();
                fileList.add(imgPath);
                addNewAttach(fileList);
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == RESULT_OK) {
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_images");
                log.d("imageList: " + imageList);
                if (imageList != null) {
                    List<String> filePathList = new ArrayList<>();
                    for (ImageItem imageItem : imageList) {
                        filePathList.add(imageItem.getImagePath());
                    }

                    addNewAttach(filePathList);
                }
            }
        } else if (requestCode == REQUEST_CODE_CLOUD_DISK) {
            if (resultCode == RESULT_OK) {
                List<AbsFileModel> fileModelList = (List<AbsFileModel>) data.getSerializableExtra("resultFileList");
                log.d("fileModelList: " + fileModelList);
                addNewCloudFileAttach(fileModelList);
            }
        }


    }

    /**
     * Request code 8 matches the file branch of onActivityResult.
     */
    protected void openFileManager() {
        JumpHelper.startFileManagerActivityForResult(this, 8,
                1, true, 1024 * 1024 * 1024);
    }

    /**
     * Request codes for picker results; codes 1, 2, 3 and 8 appear as literals elsewhere.
     */
    private static final int REQUEST_CODE_CAMERA = 5;
    private static final int REQUEST_CODE_ALBUM = 6;
    private static final int REQUEST_CODE_CLOUD_DISK = 7;

    /**
     * Keeps the camera target path across recreation while the camera activity is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgPath", imgPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imgPath = savedInstanceState.getString("imgPath");
    }

    /**
     * 打开相机
     */
    protected void openCamera() {
        // Returns early when no output file can be made. The camera writes to imgPath through
        // EXTRA_OUTPUT, so the returned intent isn't read.
        File mediaFile = ImageUtil.getOutputMediaFile(1);
        if (mediaFile == null) {
            return;
        }
        imgPath = mediaFile.getPath();
        log.d("imgPath: " + imgPath);

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFile = new File(imgPath);
        FileUtil.createDir(imgFile.getParent());
        Uri imageUri = Uri.fromFile(imgFile);
        openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);


        startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * 打开相册选取图片
     */
    protected void openImageSelector() {
        // Opens the photo picker with select_mode false; its selected_images result is handled
        // under REQUEST_CODE_ALBUM.
        Intent intent = new Intent(context, PickPhotoActivity.class);
        intent.putExtra("select_mode", false);
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    private void openCloudDisk() {
        JumpHelper.startCloudDiskActivityForResult(this, REQUEST_CODE_CLOUD_DISK,
                true);
    }
    /**
     * Callback of the keyboard detector in onGlobalLayoutListener.
     */
    interface IOnKeyboardChange{
        /**
         * 输入法显示状态
         * @param isVisible true:显示
         */
        void onKeyboardChage(boolean isVisible);
    }

    /**
     * 停止上传
     */
    void stopUpload(){
        // Removes the listener before stopping each upload so no more callbacks arrive; the
        // entries stay in the map.
        Collection<IFileTransfer> uploaders=mUploaderHash.values();
        for(IFileTransfer uploader:uploaders){
            uploader.removeListener(mUploadListener);
            uploader.stop();
        }

    }
    /**
     * Steps of the send chain, in the order getNextStatus walks them.
     */
    enum SendStatus{
        STATUS_NONE,
        STATUS_CHECK_NO_SUBJECT,
        STATUS_CHECK_NO_ATTACH,
        STATUS_CHECK_BIG_ATTACH,
        STATUS_CHECK_ATTACH,
        STATUS_SEND_MAIL,

    }

    /**
     * Uploads only local files, those with an attachmentFile. The failed flag is cleared, the
     * upload is registered with the shared manager and started, and it is kept under its path so
     * it can be stopped later.
     */
    public void uploadFile(AttachmentModel model) {
        if(TextUtils.isEmpty(model.attachmentFile)){
            ToastUtil.showToast(R.string.mail_no_attach);
            return;
        }
        model.isFailed = false;
        AlvedexFileUploadManager fileUploadManager=AlvedexFileUploadManager.getInstance(AlvedexWriteMailActivity.this);
        MailAttachFile attachFile=new MailAttachFile(getApplicationContext(),mUserName,model);
        IFileTransfer uploader= fileUploadManager.registerListener(attachFile,mUploadListener);
        uploader.start();
        mUploaderHash.put(model.attachmentFile,uploader);
        attachmentHListviewAdapter.notifyDataSetChanged();
    }


    /*文本转自定义图片的函数*/
    public void addDrawable2EditText(Context context, final EditText edt,String nickname,String email,boolean isAvaliable)
    {
        // Draws the name as a rounded chip bitmap and attaches it as an ImageSpan over the address
        // text (address plus '#'), inserted after the last '#' in the field, so the raw text still
        // holds the address. Example: a 30 px name with 40 dp = 80 px gives width 80, plus 20
        // padding gives 100, and the bitmap is 104 wide; a 42 px text size gives height 62 and a
        // 67 px bitmap.
        float textSize = edt.getTextSize();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DisplayUtil.sp2px(context,12));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float textWidth = paint.measureText(nickname)+10;
        if(textWidth<DisplayUtil.dp2px(context,40)){
            textWidth = DisplayUtil.dp2px(context,40);
        }
        textWidth += 8+12;//为背景预留一定空间
        int viewheight = (int) (textSize+20);
        Bitmap bitmap = Bitmap.createBitmap((int)(textWidth+4),viewheight+5,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        // Baseline that centres the text vertically in the chip, computed from the font metrics.
        float textCenterVerticalBaselineY = viewheight/2 - fm.descent + (fm.bottom - fm.top)/2;

        Rect rect = new Rect(2,5,(int) textWidth,viewheight);
        // Picks the fill: one colour for the address held in deleteEmail, another for valid
        // addresses and a third for invalid ones.
        if(isAvaliable){
        if(email.equals(deleteEmail)){
            paint.setColor(Color.parseColor("#ff0000"));
        }else {
            paint.setColor(Color.parseColor("#d5e9ff"));
        }
        }else {
            if(email.equals(deleteEmail)){
                paint.setColor(Color.parseColor("#ff0000"));
            }else {
                paint.setColor(Color.parseColor("#ffb1b6"));
            }
        }
        RectF rectF=new RectF(rect);
        canvas.drawRoundRect(rectF, 15f, 15f, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(nickname, textWidth/2, textCenterVerticalBaselineY, paint);
        Bitmap pic =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
        SpannableString ss = new SpannableString(email);
        ImageSpan span = new ImageSpan(context, pic);
        ss.setSpan(span,0, email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable et=edt.getText();
        // The insert point is taken before inserting, and the cursor ends up after the new chip.
        int start=et.toString().lastIndexOf(EMAIL_SPLIT)+1;
        et.insert(et.toString().lastIndexOf(EMAIL_SPLIT)+1,ss);
        edt.setText(et);
        edt.setSelection(ss.length()+start);


        // Click spans are rebuilt for all chips after each insert.
        setImageSpanClickEvent(edt);


    }
    /**
     * Puts a ClickableSpan over each ImageSpan so that tapping a chip opens the delete dialog; the
     * offsets are fixed when the span is attached. ClickableMovementMethod delivers the taps.
     */
    private void  setImageSpanClickEvent(EditText editText){
        Editable s=editText.getText();
        if(s.length()==0){
            return;
        }
            editText.setMovementMethod(ClickableMovementMethod.getInstance());
            ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                final int start = s.getSpanStart(span);
            final int end = s.getSpanEnd(span);
                int length = s.toString().length();
                if (end > length) {
                    continue;
                }
                final EditText edt=editText;


                ClickableSpan clickSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(edt, start, end);
                    }
                };
                s.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Takes the chip text between start and end, drops its trailing '#', and shows the nickname
     * together with the field label; confirming deletes that range.
     */
    private void showDeleteDialog(final EditText edt, final int start, final int end){

        AlertMsgDialog dialogClass = new AlertMsgDialog();
        String string = getResources().getString(
                R.string.mail_write_email_delete_address);
        String fieldLabel = "";
        if (edt == to_edit) {
            fieldLabel = getResources().getString(R.string.mail_to);
        } else if (edt == cc_edit) {
            fieldLabel = getResources().getString(R.string.mail_cc);
        } else if (edt == bcc_edit) {
            fieldLabel = getResources().getString(R.string.mail_bcc);
        }
        String deleteEmail = edt.getText().toString().substring(start, end);
        deleteEmail = deleteEmail.substring(0, deleteEmail.length() - 1);
        String nickName = getMap(deleteEmail);
        string = String.format(string, fieldLabel, nickName);
        dialogClass.setMsg(string);
        dialogClass.setPositiveText(getString(R.string.mail_ok_btn));
        dialogClass.setNegativeText(getString(R.string.mail_cancel_btn));
        dialogClass.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                deleteErrorAddress(edt, start, end);
                dialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialogClass.show(getFragmentManager(), null);
    }

    /**
     * Removing the range from the plain text drops all spans, so removeSameEmailAddress rebuilds
     * the chips. Example: "a@x#b@x#c@x#" with range 4 to 8 becomes "a@x#c@x#", then "a@x#c@x;".
     */
    public void deleteErrorAddress(EditText edt, int start, int end){
        StringBuffer sb = new StringBuffer(edt.getText().toString());
        edt.setText(sb.delete(start, end).toString());
        removeSameEmailAddress(edt);
    }

    /**
     * Entry point for outside callers that starts the same send path as the title bar; the command
     * text is only logged.
     */
    @Override
    public void doEmailAction(String command) {
        LOG.d("实现接口，发送邮件中"+command);
        sendMail();
    }

    /**
     * Every touch event hides the attachment bar. On every second event, for example the up that
     * follows a down, the touched address field gets its cursor moved to the end. Returns false so
     * the field still handles the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        log.d("onTOuch:"+event.getAction());
        hideBottom();
        count++;
        if(count%2==0){
            if(v==to_edit){
                clickEdit(to_edit);
            }else if(v==cc_edit){
                clickEdit(cc_edit);
            }else if(v==bcc_edit){
                clickEdit(bcc_edit);
            }
        }
        return false;
    }

}
