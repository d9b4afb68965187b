/*
 * Declares a class with no fields or methods.
 */
package com.alvedex.android.mail.view;

public class MailListItemView
{
}
