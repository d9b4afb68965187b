/*
 * Declares an empty class in the mail-sending package.
 */
package com.alvedex.android.mail.server.sendmailservice;

public class SendMailRunnable {}
