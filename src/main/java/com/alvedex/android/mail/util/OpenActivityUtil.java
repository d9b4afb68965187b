/*
 * Starts two screens through explicit intents, passing the data as extras under string keys that
 * the receiving activities must read back with the same names.
 */
package com.alvedex.android.mail.util;

import android.content.Context;
import android.content.Intent;

import com.alvedex.android.mail.activity.AlvedexUserDetailActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.data.AlvedexContacts;

/**打开页面的工具类*/
public class OpenActivityUtil {

    /**打开用户详情页面**/
    public static void openUserDetail(Context context, String userName, AlvedexContacts contacts){
        Intent userDetailIntent = new Intent(context, AlvedexUserDetailActivity.class);
        // setFlags replaces any flags already on the intent. The intent carries no
        // FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an Activity.
        userDetailIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        userDetailIntent.putExtra("username", userName);  //owner
        // contacts travels as an intent extra, so AlvedexContacts is serialised into the intent
        // rather than shared by reference.
        userDetailIntent.putExtra("key_contacts", contacts); //contact
        context.startActivity(userDetailIntent);
    }

    /**直接去写邮件页面**/
    public static void openMailActivity(Context context,String fromUser, String toUser){
        Intent intent=new Intent(context, AlvedexWriteMailActivity.class);
        int EMAIL_ACTION = 33;
        // The mode value goes under "writeNewEmailMode", and both user names go in as plain string
        // extras.
        intent.putExtra("writeNewEmailMode", EMAIL_ACTION);
        intent.putExtra("from_username",fromUser);
        intent.putExtra("to_username",toUser);
        context.startActivity(intent);
    }
}
