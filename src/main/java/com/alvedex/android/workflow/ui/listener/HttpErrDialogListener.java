/*
 * Gives INoticeDialogListener empty defaults for its three error-button callbacks, so a subclass
 * overrides only the clicks it needs; the class stays abstract and holds no state.
 */
package com.alvedex.android.workflow.ui.listener;

import com.alvedex.android.workflow.interfaces.INoticeDialogListener;

/*******************************************************************************
 * Description:Http请求出错dialog 接口模拟，用于接口 按钮回调
 *******************************************************************************/
public abstract class HttpErrDialogListener implements INoticeDialogListener {

    @Override
    public void onNetErrRefreshClick() {

    }

    @Override
    public void onNetErrBackClick() {

    }

    @Override
    public void onOtherErrBackClick() {

    }
}
