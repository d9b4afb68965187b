/*
 * Lets the user switch a gesture password on or off and open its modification screen, keeping the
 * stored enabled flag and the on-screen checkbox in step. On creation it launches the
 * create-password activity at once when no password is enabled. Ticking the checkbox launches
 * creation, unticking it launches the unlock screen in clear mode, and the modify row launches
 * that screen in modify mode. Only the creation result is handled in onActivityResult, where the
 * gesture is saved or cleared, and onResume re-reads the enabled flag so the checkbox and modify
 * row follow storage after every return.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alvedex.android.libs.widget.gesturelock.CreateGestureLockActivity;
import com.alvedex.android.libs.widget.gesturelock.GestureLockActivity;
import com.alvedex.android.libs.widget.gesturelock.GesturePasswordManager;
import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.helper.listener.NoDoubleClickListener;

/**
 * 负责设置手势密码
 */
public class GestureSettingFragment extends TTBaseFragment {
    /**
     * Application context set in onAttach, so it is available before onCreate reads the stored
     * flag and does not keep a reference to the activity.
     */
    Context mContext;
    /**
     * Request codes for startActivityForResult; onActivityResult acts on REQUEST_CREATE_LOCK only,
     * while startUnlockGestureActivity uses the other two to choose its action extra.
     */
    final int REQUEST_CREATE_LOCK = 1;
    final int REQUEST_MODIFY_LOCK = 2;
    final int REQUEST_CLEAR_LOCK = 3;
    private CheckBox changePasswordCheckBox;
    private View modifyGesture;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isEnabled = GesturePasswordManager.isEnable(mContext);
        //如果密码不可用 那么启动手势密码设置界面
        if(!isEnabled){
            // Runs before the view is built; the outcome of this screen comes back through
            // onActivityResult under the create code.
            startCreateGestureActivity(REQUEST_CREATE_LOCK);
        }
    }
    private View curView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and cached; when the fragment view is created again, the
        // cached view is detached from its old parent, because a view that still has a parent
        // cannot be attached elsewhere.
        if (curView != null) {
            ViewGroup oldParent = (ViewGroup) curView.getParent();
            if (oldParent != null) {
                oldParent.removeView(curView);
            }
        } else {
            // Inflates into topContentView from the base class; initRes must run before
            // initOptions, which uses the checkbox and row that initRes binds.
            curView = inflater.inflate(R.layout.tt_fragment_gesture, topContentView);
            initRes();
            initOptions();
        }
        return curView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading storage on every resume makes the checkbox and modify row match the stored
        // flag after returning from any launched screen.
        initOptions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initHandler() {

    }
    private void initOptions(){
        boolean isEnabled = GesturePasswordManager.isEnable(mContext);
        changePasswordCheckBox.setChecked(isEnabled);
        showModificationView(isEnabled);
    }

    /**
     * 启动设置密码
     */
    private void startCreateGestureActivity(final int requestCode){
        Intent intent = new Intent(getActivity(), CreateGestureLockActivity.class);
        intent.putExtra("action", CreateGestureLockActivity.ACTION_CREATE_PASSWORD);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 启动修改界面
     */
    private void startUnlockGestureActivity(final int requestCode){
        Intent intent = new Intent(getActivity(), GestureLockActivity.class);
        // The modify and clear codes each set their own action, any other code sends no action,
        // and the stored password is passed in every case.
        if(requestCode == REQUEST_MODIFY_LOCK)
            intent.putExtra("action", GestureLockActivity.ACTION_MODIFY_PASSWORD);
        else if(requestCode == REQUEST_CLEAR_LOCK){
            intent.putExtra("action", GestureLockActivity.ACTION_CLEAR_PASSWORD);
        }
        intent.putExtra("password", GesturePasswordManager.getPassword(mContext));
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CREATE_LOCK) {//创建密码结果返回
            if (resultCode == Activity.RESULT_OK) {
                // On success the int-array gesture returned under "password" is saved and the flag
                // turned on; any other result code calls clear on the manager instead.
                int[] pswArr = data.getIntArrayExtra("password");
                GesturePasswordManager.setEnable(mContext, true);
                GesturePasswordManager.savePassword(mContext, pswArr);
                showModificationView(true);
            } else {
                GesturePasswordManager.clear(mContext);
            }
        }
    }

    private void showModificationView(boolean isShow){
        if(!isShow){
            modifyGesture.setVisibility(View.GONE);
        }else{
            modifyGesture.setVisibility(View.VISIBLE);
        }
    }

    private void initRes() {
        // 设置标题
        setTopTitle(getActivity().getString(R.string.tt_gesture_psw));
        setTopLeftButton(R.drawable.tt_top_back);
        topLeftContainerLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getActivity().finish();
            }
        });
        setTopLeftText(getResources().getString(R.string.top_left_back));

        changePasswordCheckBox = (CheckBox) curView.findViewById(R.id.gesture_checkbox);
        changePasswordCheckBox.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
             // The CheckBox has already toggled when this listener runs, so isChecked gives the
             // state the user just asked for: checked starts creation, unchecked starts clearing.
             boolean isCheckEd = changePasswordCheckBox.isChecked();
                if(isCheckEd){//启动创建手势密码
                    startCreateGestureActivity(REQUEST_CREATE_LOCK);
                }else{
                    //清除手势密码
                    startUnlockGestureActivity(REQUEST_CLEAR_LOCK);
                }
            }
        });
        // This row is shown only while the password is enabled, via showModificationView.
        modifyGesture = curView.findViewById(R.id.rl_modify_gesture);
        modifyGesture.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                startUnlockGestureActivity(REQUEST_MODIFY_LOCK);
            }
        });
    }
}
