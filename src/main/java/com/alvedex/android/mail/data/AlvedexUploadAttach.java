/*
 * Empty class with no fields or methods.
 */
package com.alvedex.android.mail.data;

public class AlvedexUploadAttach {
}
