/*
 * A screen with one text field for a new folder name, with a title, a left icon action and a right
 * text action. initView registers the activity with the base class's tracking and onDestroy
 * removes it. The right action goes ahead only when the field holds text.
 */
package com.alvedex.android.mail.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;

public class AlvedexFolderAddActivity extends AlvedexBaseActivity {

    private EditText addlabel_edt;

    @Override
    public void initView() {
        addActivity(this);
        setContentView(R.layout.alvedex_activity_labeladd);
        addlabel_edt = (EditText) findViewById(R.id.addlabel_edt);
    }

    @Override
    public void setTitleBarAction() {
        setTitleName("新建文件夹");
        addImageLeftAction(R.drawable.ml_icon_left);
        addTextRightAction("确认");
    }

    @Override
    public void doRightAction() {
        // Proceeds only when the field exists and holds non-empty text.
        if (addlabel_edt != null && !TextUtils.isEmpty(addlabel_edt.getText().toString())) {

        }
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

}
