package com.alvedex.android.libs.util;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvedex.android.ioa.im.IMShare;

/**
 * Opens IM screens from the other modules by class name: a contact's card, and forwarding to a contact.
 */
public class IntentActionHelper {

    public static final String IM_USER_INFO_ACTIVITY = "com.brivazo.tt.ui.activity.UserInfoActivity";
    public static final String IM_MEMBER_SELECT_ACTIVITY = "com.brivazo.tt.ui.activity.GroupMemberSelectActivity";
    public static final String KEY_USER_UUID = "key_user_uuid";
    public static final String KEY_TRANSFER_MODE = "key_transfer_mode";

    /** Shows the IM card of the user with this uuid; a user IM does not know is told by a toast. */
    public static void doCheckUserDetailAction(Context context, String userUuid) {
        if (TextUtils.isEmpty(userUuid) || !IMShare.getInstance().haveUser(userUuid)) {
            ToastUtil.show(context, R.string.lib_toast_user_not_in_contacts);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), IM_USER_INFO_ACTIVITY);
        intent.putExtra(KEY_USER_UUID, userUuid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the IM contact picker in transfer mode (33 image url, 34 file) carrying key=value. */
    public static void doTransferAction(Context context, String key, String value, int transferMode) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), IM_MEMBER_SELECT_ACTIVITY);
        intent.putExtra(KEY_TRANSFER_MODE, transferMode);
        intent.putExtra(key, value);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
