/*
 * Shows, in large text, two pieces of an incoming link whose scheme matches the ioaemail scheme:
 * the text between the scheme prefix and "uid", and the text after "uid" and one more character,
 * joined by "--". The pieces are pulled from the intent data before the single TextView is built
 * and set as the content view.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

public class EmailLinkTestActivity extends TTBaseFragmentActivity{
    private static final String SCHEMA = "ioaemail://message_private_email";
    private static String url;
    private static final Uri PROFILE_URI = Uri.parse(SCHEMA);
    private static final String PARAM_UID = "uid";
    Logger logger = Logger.getLogger(EmailLinkTestActivity.class);
    private String content = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must run before setText because it fills content; without a matching link,
        // content stays empty.
        extractUidFromUri();
        TextView testView = new TextView(this);
        testView.setTextSize(40);
        testView.setTextColor(getResources().getColor(R.color.default_bk));
        testView.setText(content);
        setContentView(testView);
    }
    private void extractUidFromUri() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        logger.d("extractUidFromUri::" + data);
        if (data != null) {
            // Only the scheme is compared, so the link's host and path are not checked.
            if (PROFILE_URI.getScheme().equals(data.getScheme())) {
                url = data.toString();
                String header = "";
                int index = url.indexOf(PARAM_UID);
                if (index == -1) {
                    logger.e("could not found uid");
                } else {
                    // The header is taken only when at least one character lies between it; for
                    // the link SCHEMA+"/abc?uid=7", index is SCHEMA.length()+5 and the header is
                    // "abc".
                    if(SCHEMA.length() + 1 < index - 1)
                        header = url.substring(SCHEMA.length() + 1 , index - 1);
                    // Skips "uid" and the one character after it, and Math.min keeps the start
                    // inside the string, so a link ending in "uid" gives an empty value; the
                    // example gives "7" and content "abc--7".
                    url = url.substring(Math.min(PARAM_UID.length() + index + 1, url.length()), url.length());
                    content = header + "--" + url;
                }
            }
        }
    }
}
