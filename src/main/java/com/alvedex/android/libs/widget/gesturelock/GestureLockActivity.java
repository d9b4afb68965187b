/*
 * Checks a drawn gesture against the pattern passed in the intent. Depending on the action extra,
 * a match unlocks, clears the stored password, or moves on to CreateGestureLockActivity for a new
 * one. Too many wrong draws, the forget link, or a stored exceed flag send the user to
 * VerifyActivity. Its result either carries on with the action or, for unlock, requires a new
 * gesture to be created. onActivityResult routes each child result by request code to its own
 * handler, and the persistent password and flags live in GesturePasswordManager.
 */
package com.alvedex.android.libs.widget.gesturelock;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.gesturelock.view.GestureLockViewGroup;

import java.util.List;

/*
验证手势密码。逻辑：使用者 Intent 携带手势密码。然后此Activity判断是否设置有手势密码，实现验证功能，以及“忘记手势密码”功能。
生成手势密码，携带手势密码 Intent
 */
public class GestureLockActivity extends Activity
{
    Context mContext;

    /**
     * Read by initIntent; a missing extra means ACTION_UNLOCK.
     */
    public static final String KEY_ACTION = "action";

    static public final int ACTION_UNLOCK = 0;

    static public final int ACTION_CLEAR_PASSWORD = 1;
    static public final int ACTION_MODIFY_PASSWORD = 2;

    /**
     * Extra holding the expected pattern as an int array; GestureBaseFragmentActivity fills it
     * from GesturePasswordManager.getPassword.
     */
    public static final String KEY_PASSWORD = "password";

    /**
     * Request codes for child activities; onActivityResult maps each to a handler, and
     * startCreateGesture also uses the last two to choose the action sent to
     * CreateGestureLockActivity.
     */
    static public final int REQUEST_VERIFY = 1;
    static public final int REQUEST_CREATE = 2;
    static public final int REQUEST_MODIFY = 3;

    private GestureLockViewGroup mGestureLockViewGroup;

    private TextView mMsgTv;
    private TextView mForgetTv;

    /**
     * Pattern from the latest intent; when it is null the lock view keeps whatever answer it
     * already had.
     */
    int[] pswArr;

    private int mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture_lock);

        mContext = this;

        mMsgTv = (TextView) findViewById(R.id.msg_tv);

        mForgetTv = (TextView) findViewById(R.id.forget_tv);
        mForgetTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startVerifyActivity();
            }
        });
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);

        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener()
        {
            @Override
            public void onBlockSelected(int cId)
            {
                Log.d("GESTURE", "idnex:" + cId);
            }

            @Override
            public void onStart()
            {

            }

            @Override
            public void onGestureEvent(boolean matched, List<Integer> choose)
            {
                // matched comes from the lock view comparing the draw against the answer set in
                // initIntent.
                if (! matched)
                {
                    mMsgTv.setTextColor(Color.RED);
                    // The remaining-attempts text is written only while the count is zero or more;
                    // otherwise just the colour changes.
                    if (mGestureLockViewGroup.getRemainTimes() >= 0)
                    {
                        mMsgTv.setTextColor(Color.RED);
                        mMsgTv.setText(getString(R.string.lib_gesture_remain_times, mGestureLockViewGroup.getRemainTimes()));
                    }
                }
                else
                {
                    switch (mAction)
                    {
                        case ACTION_UNLOCK:
                            // RESULT_OK makes GestureBaseFragmentActivity clear the exceed flag
                            // and mark the app as in front.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case ACTION_CLEAR_PASSWORD:
                            GesturePasswordManager.clear(mContext);
                            ToastUtil.show(getApplicationContext(), R.string.lib_gesture_clear_success);
                            finish();
                            break;
                        case ACTION_MODIFY_PASSWORD:
                            // This activity stays open so onResultModify can save the new pattern.
                            startCreateGesture(REQUEST_MODIFY);
                            break;
                    }
                }
            }

            int[] toArr(List<Integer> intList)
            {
                int[] tmp = new int[intList.size()];
                for (int i = 0; i < tmp.length; i++)
                {
                    tmp[i] = intList.get(i);
                }
                return tmp;
            }

            // Besides opening verification, the exceed flag is saved only for unlock, so a later
            // launch of the lock screen goes straight to verification through initIntent.
            @Override
            public void onUnmatchedExceedBoundary()
            {
                startVerifyActivity();

                if (mAction == ACTION_UNLOCK)
                {
                    GesturePasswordManager.setExceed(mContext, true);
                }
            }
        });

        initIntent(getIntent());

    }

    /**
     * Also used by the forget link; the result comes back through onResultVerify.
     */
    private void startVerifyActivity()
    {
        Intent intent = new Intent(mContext, VerifyActivity.class);
        startActivityForResult(intent, REQUEST_VERIFY);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    void initIntent(Intent intent)
    {
        this.pswArr = intent.getIntArrayExtra(KEY_PASSWORD);
        if (pswArr != null)
        {
            // The answer is set before reset so the view starts with a clean grid and the new
            // expected pattern.
            mGestureLockViewGroup.setAnswer(pswArr);
            mGestureLockViewGroup.reset();
        }

        // An unknown action keeps the layout's text, and no action branch runs after a match or a
        // verification result.
        mAction = intent.getIntExtra(KEY_ACTION, ACTION_UNLOCK);
        switch (mAction)
        {
            case ACTION_UNLOCK:
                mMsgTv.setText(R.string.lib_gesture_unlock);
                break;
            case ACTION_CLEAR_PASSWORD:
                mMsgTv.setText(R.string.lib_gesture_clear_origin);
                break;
            case ACTION_MODIFY_PASSWORD:
                mMsgTv.setText(R.string.lib_gesture_modify_origin);
                break;
        }

        // A lockout left over from earlier skips drawing and goes straight to verification.
        if (GesturePasswordManager.isExceed(mContext))
            {
                startVerifyActivity();
            }
    }

    /*
    按“返回键”将 App “放入后台” ，而不是退出
     */
    void backToHme()
    {
        // Sends the user to the launcher while this activity stays in the task, so the lock is
        // still showing when the app is reopened.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Back is consumed only while unlocking, so the lock cannot be dismissed that way; for
        // clear and modify it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAction == ACTION_UNLOCK)
            backToHme();
        else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are ignored.
        switch (requestCode)
        {
            case REQUEST_VERIFY:
                onResultVerify(resultCode, data);
                break;
            case REQUEST_CREATE:
                onResultCreate(resultCode, data);
                break;
            case REQUEST_MODIFY:
                onResultModify(resultCode, data);
                break;
        }
    }

    void onResultVerify(int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // Verification resets the lockout; for unlock it does not grant access directly but
            // requires creating a new gesture through REQUEST_CREATE.
            GesturePasswordManager.setExceed(mContext, false);
            switch (mAction)
            {
                case ACTION_UNLOCK:
                    startCreateGesture(REQUEST_CREATE);
                    break;
                case ACTION_CLEAR_PASSWORD:
                    GesturePasswordManager.clear(mContext);
                    ToastUtil.show(getApplicationContext(), R.string.lib_gesture_clear_success);
                    finish();
                    break;
                case ACTION_MODIFY_PASSWORD:
                    startCreateGesture(REQUEST_MODIFY);
                    break;
            }
        }
        else
        {
            switch (mAction)
            {
                case ACTION_UNLOCK:
                    // If verification fails while exceed is still set, the app goes home and this
                    // screen closes; the caller then sees a cancel, so its next resume relaunches
                    // the lock and initIntent sends it back to verification. Without exceed, as
                    // when the forget link was backed out of, the lock screen stays for another
                    // draw.
                    if (GesturePasswordManager.isExceed(mContext))
                    {
                        backToHme();
                        finish();
                    }
                    break;
                case ACTION_CLEAR_PASSWORD:
                    finish();
                    break;
                case ACTION_MODIFY_PASSWORD:
                    finish();
                    break;
            }
        }
    }

    /**
     * Reached only after verification during unlock; the new pattern is saved, which also clears
     * exceed, and the activity finishes without setting a result.
     */
    void onResultCreate(int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            int[] pswArr = data.getIntArrayExtra(CreateGestureLockActivity.KEY_PSW_ARR);
            GesturePasswordManager.savePassword(mContext, pswArr);
            Toast.makeText(mContext, R.string.lib_gesture_create_success, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // Abandoning the new gesture clears the password and the enable flag, so locking is
            // turned off.
            GesturePasswordManager.clear(mContext);
            finish();
        }
    }

    void onResultModify(int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            int[] pswArr = data.getIntArrayExtra(CreateGestureLockActivity.KEY_PSW_ARR);
            GesturePasswordManager.savePassword(mContext, pswArr);
            ToastUtil.show(mContext, R.string.lib_gesture_modify_success);
            finish();
        }
        else
        {
            finish();
        }
    }

    /**
     * flag doubles as the request code; any value other than REQUEST_CREATE or REQUEST_MODIFY
     * sends no action extra, and CreateGestureLockActivity then defaults to create.
     */
    private void startCreateGesture(int flag)
    {
        Intent intent = new Intent(mContext, CreateGestureLockActivity.class);
        if (flag == REQUEST_CREATE)
        {
            intent.putExtra(CreateGestureLockActivity.KEY_ACTION, CreateGestureLockActivity.ACTION_CREATE_PASSWORD);
        }
        else if (flag == REQUEST_MODIFY)
        {
            intent.putExtra(CreateGestureLockActivity.KEY_ACTION, CreateGestureLockActivity.ACTION_MODIFY_PASSWORD);
        }
        startActivityForResult(intent, flag);
    }
}
