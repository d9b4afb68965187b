/*
 * A TextView subclass with no behavior of its own. MailLableListView inflates mail_label_view and
 * casts it to this type when pooling label views.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MailLabelView extends TextView {

    public MailLabelView(Context context) {
        super(context);
    }

    public MailLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
