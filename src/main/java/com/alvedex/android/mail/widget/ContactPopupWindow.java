/*
 * A popup that lists a mail account's starred contacts, with an "all" row on top and a
 * contacts-manager row below. The constructor builds the header and footer, creates the shared
 * contentList and, for POPUP_CONTACT, starts an asynchronous query that later fills the list and
 * marks the current choice. The adapter wraps that same list, so filling it and notifying
 * refreshes the rows. Picks go to the OnContactsSelectedListener, and choosing "all" sends a
 * Contacts whose email is null.
 */
package com.alvedex.android.mail.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexStarContactActivity;
import com.alvedex.android.mail.adapter.AlvedexTextViewAdapter;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AllMailHelper;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.model.ContactsModel;
import com.torrivia.android.basic.plugin.widget.listview.XListView;
import com.torrivia.android.basic.util.ConvertUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /** 星标联系人类型 */
    public static final int POPUP_CONTACT = 4;

    /**
     * Filled in place by onSuccess. It is the same list instance the adapter shows, so it must not
     * be reassigned after construction.
     */
    private List<Object> contentList;
    private View mMenuView;

    private int typeId;
    /**
     * The current choice passed in. Null means none, a null email means "all", and anything else
     * is matched by contactsId.
     */
    private ContactsModel.Contacts contacts;

    private Activity context;
    private XListView content_listview;
    private AlvedexTextViewAdapter textViewAdapter;

    private ImageView headSign;

    OnContactsSelectedListener mListener;
    private View headView;
    private View footView;
    private AlvedexAccount mAccount;

    @SuppressLint("InflateParams")
    private void initHeadView() {
        headView = context.getLayoutInflater().inflate(R.layout.alvedex_adapter_textview, null);
        RelativeLayout contentLayout = (RelativeLayout) headView.findViewById(R.id.content_layout);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ConvertUtil.dp2px(context, 45)));
        TextView headText = (TextView) headView.findViewById(R.id.content_tv);
        headSign = (ImageView) headView.findViewById(R.id.content_tv_sign);
        headText.setText(context.getResources().getString(R.string.mail_all));
        // With no current choice, the "all" row shows its check mark from the start.
        if (contacts == null) {
            headSign.setVisibility(View.VISIBLE);
        }
        headText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // A fresh Contacts with a null email stands for "all". onSuccess reads the same
                // null email as the "all" choice.
                ContactsModel.Contacts contacts = new ContactsModel.Contacts();
                contacts.email = null;
                if (mListener != null) {
                    mListener.onContactsSelected(contacts);
                }
                dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initFootView() {
        footView = context.getLayoutInflater().inflate(R.layout.alvedex_adapter_textview, null);
        RelativeLayout contentLayout = (RelativeLayout) footView.findViewById(R.id.content_layout);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ConvertUtil.dp2px(context, 45)));
        TextView footText = (TextView) footView.findViewById(R.id.content_tv);
        footText.setText(context.getResources().getString(R.string.mail_contacts_manager));
        footText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(context, AlvedexStarContactActivity.class);
                // mAccount must be non-null here and in onFailed, since both read its username.
                intent.putExtra("username", mAccount.username);
                context.startActivity(intent);
                dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    public ContactPopupWindow(View parent, Activity context, int typeId, ContactsModel.Contacts contacts, AlvedexAccount account) {
        super(context);
        this.context = context;
        this.typeId = typeId;
        this.contacts = contacts;
        this.mAccount = account;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alvedex_popupwindow_contact, null);
        // popupwindow控件间间隔
        mMenuView.setPadding(3, 2, 3, 4);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        content_listview = (XListView) mMenuView.findViewById(R.id.content_listview);
        content_listview.setPullLoadEnable(false);
        content_listview.setPullRefreshEnable(false);
        content_listview.setOnItemClickListener(this);
        // The header and footer are built before the data request starts, because onSuccess
        // touches headSign.
        initHeadView();
        initFootView();
        content_listview.addHeaderView(headView);
        content_listview.addFooterView(footView);
        initPopupItemData();
        textViewAdapter = new AlvedexTextViewAdapter(context, contentList);
        content_listview.setAdapter(textViewAdapter);

        setContentView(mMenuView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));
    }

    public interface OnContactsSelectedListener {
        void onContactsSelected(ContactsModel.Contacts contact);
    }

    public void setOnContactsSelectedListener(OnContactsSelectedListener listener) {
        this.mListener = listener;
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View parent, int position, long id) {
        // Any row click clears the "all" check mark, even before the clicked item's type is
        // checked.
        headSign.setVisibility(View.INVISIBLE);
        // The code assumes two rows come before the first contact, so list position 2 maps to
        // adapter index 0.
        textViewAdapter.setSelectedIndex(position - 2);
        textViewAdapter.notifyDataSetChanged();
        Object obj = adapterView.getAdapter().getItem(position);
        // Only Contacts items reach the listener here.
        if (obj instanceof ContactsModel.Contacts) {
            if (mListener != null) {
                mListener.onContactsSelected((ContactsModel.Contacts) obj);
            }
        }
        // Dismissal waits 500 ms, so the moved check mark is briefly visible before the popup
        // closes.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                dismiss();
            }
        }, 500);
    }

    private void doRequestStarContactList() {
        // The progress dialog is closed in onFinish or onCancle.
        DialogManager.showProgressDialog(context, null);
        AllMailHelper.getInstance(context).queryAllStarContacts(new IMailHelper.ICallback<List<ContactsModel.Contacts>>() {
            @Override public void onStart() {}

            @Override public void onFailed(int errCode, String errMsg) {
                // The shared error processor gets the first chance. Only errors it does not handle
                // show the raw message as a toast.
                boolean isProcessed = MailErrorProcessor.processError(context,mAccount.username, errCode, errMsg);
                if (!isProcessed) {
                    ToastUtil.showToast(errMsg);
                }
            }

            @Override public void onSuccess(List<ContactsModel.Contacts> result) {
                // The list is replaced rather than appended to, so a repeated query leaves no
                // duplicates.
                contentList.clear();
                contentList.addAll(result);

                if (contacts != null) {
                    // A non-null email means a specific contact, and the first entry with an equal
                    // contactsId becomes selected. No match leaves the selection as it was.
                    if (contacts.email != null) {
                        int size = contentList.size();
                        for (int i = 0; i < size; i++) {
                            ContactsModel.Contacts c = (ContactsModel.Contacts) contentList.get(i);
                            if (contacts.contactsId.equals(c.contactsId)) {
                                textViewAdapter.setSelectedIndex(i);
                                break;
                            }
                        }
                    } else {
                        // A current choice with a null email is the "all" choice, so the header
                        // mark is shown.
                        headSign.setVisibility(View.VISIBLE);
                    }
                }
                textViewAdapter.notifyDataSetChanged();
            }

            @Override public void onFinish() {
                DialogManager.dismissDialog();
            }

            @Override public void onCancle() {
                DialogManager.dismissDialog();
            }
        });
    }

    /**
     * 添加popupWindow的数据源
     */
    private void initPopupItemData() {
        contentList = new ArrayList<Object>();
        // Only POPUP_CONTACT loads data. Any other typeId leaves the list empty, showing just the
        // header and footer.
        switch (typeId) {
            case POPUP_CONTACT:
                doRequestStarContactList();
                break;
            default:
                break;
        }

    }

}
