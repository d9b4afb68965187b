/*
 * Holds one compile-time constant flag, isJPushOpen, fixed at false.
 */
package com.alvedex.android.mail.jpush;

public class JPushConfig {

    public static final boolean isJPushOpen = false;
}
