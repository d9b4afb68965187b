package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivazo.tt.ui.activity.EmailLinkTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An ioaemail:// link opens the link page, which shows the part before the uid and the uid. */
@RunWith(RobolectricTestRunner.class)
public class EmailLinkTest {

    @Test
    public void linkIsResolvedAndParsed() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ioaemail://message_private_email?box=inbox&uid=42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        boolean offered = false; // the mail writer takes ioaemail: links too, so the system offers both
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0)) {
            offered |= EmailLinkTestActivity.class.getName().equals(r.activityInfo.name);
        }
        assertTrue(offered);
        EmailLinkTestActivity page = Robolectric.buildActivity(EmailLinkTestActivity.class, view).setup().get();
        TextView text = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("box=inbox--42", text.getText().toString());
    }
}
