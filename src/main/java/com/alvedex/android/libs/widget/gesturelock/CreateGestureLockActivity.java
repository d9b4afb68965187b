/*
 * Collects a new gesture by having the user draw it twice, then returns the confirmed pattern to
 * the caller as an int array. The lock view's listener drives a small state machine held in
 * mStatus. A first draw of at least four points becomes the view's expected answer. The next draw
 * is judged against that answer through the matched flag the view reports. A match finishes with
 * RESULT_OK and the array under KEY_PSW_ARR, the back button finishes with RESULT_CANCELED, and
 * the intent's action extra only picks the opening prompt.
 */
package com.alvedex.android.libs.widget.gesturelock;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.gesturelock.view.GestureLockViewGroup;
import com.alvedex.android.libs.widget.gesturelock.view.GesturePreView;

import java.util.List;

public class CreateGestureLockActivity extends BaseActivity
{


    Context mContext;

    private GestureLockViewGroup mGestureLockViewGroup;

    private GesturePreView mGesturePreview;

    private TextView mMsgTv;

    /**
     * STATUS_WRONG shares the first-draw branch, while STATUS_SUCCESS has no case in the switch,
     * so any draw after success changes nothing.
     */
    static final int STATUS_FIRST = 0;
    static final int STATUS_SECOND = 1;
    static final int STATUS_WRONG = 2;
    static final int STATUS_SUCCESS = 3;
    int mStatus = STATUS_FIRST;

    public static final String KEY_ACTION = "action";     // 系统通过改action来区分情况
    /**
     * Read from the intent in initIntent; it only selects the prompt text and does not change how
     * draws are handled.
     */
    int mAction;
    public static final int ACTION_CREATE_PASSWORD = 1;
    public static final int ACTION_MODIFY_PASSWORD = 2;

    /**
     * Extra key for the returned pattern; GestureLockActivity reads it in onResultCreate and
     * onResultModify.
     */
    public static final String KEY_PSW_ARR = "password";



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setGestureDisabled(true);
        LayoutInflater.from(this).inflate(R.layout.activity_create_gesture_lock, topContentView);
        mGesturePreview = (GesturePreView) findViewById(R.id.gesture_preview);
        mMsgTv = (TextView) findViewById(R.id.msg_tv);

        setTitleBar();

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
                // Converted once before the switch so the same array serves as the lock view's
                // answer on the first step and as the returned password on success.
                int[] tmp = toArr(choose);
                switch (mStatus)
                {
                    case STATUS_FIRST:
                    case STATUS_WRONG:
                        // A draw of fewer than four points is rejected: the message turns red, the
                        // view is cleared and mStatus stays put, so a three-point draw leaves the
                        // user on the first step.
                        if (choose.size() < 4 )
                        {
                            mMsgTv.setTextColor(Color.RED);
                            mMsgTv.setText(R.string.lib_gesture_max_point);
                            mGestureLockViewGroup.reset();
                            return;
                        }
                        mGesturePreview.setSelectedItem(choose);
                        // Storing the draw as the view's answer is what lets the next
                        // onGestureEvent report matched for the confirmation draw.
                        mGestureLockViewGroup.setAnswer(tmp);
                        // Clears the drawn path so the confirmation draw starts on an empty grid.
                        mGestureLockViewGroup.reset();
                        mMsgTv.setTextColor(Color.BLACK);
                        mMsgTv.setText(R.string.lib_gesture_confirm);
                        mStatus = STATUS_SECOND;
                        break;
                    case STATUS_SECOND:
                        // On a mismatch the state and the stored answer are kept, so the user can
                        // keep retrying the confirmation against the first draw.
                        if (! matched )
                        {
                            mMsgTv.setTextColor(Color.RED);
                            mMsgTv.setText(R.string.lib_gesture_wrong);
                        }
                        else
                        {
                            mGestureLockViewGroup.reset();
                            mMsgTv.setTextColor(Color.BLACK);
                            mMsgTv.setText(R.string.lib_gesture_create_success);
                            mStatus = STATUS_SUCCESS;
                            // setGesture finishes the activity, so this is the last step of the
                            // flow.
                            setGesture(tmp);
                        }
                        break;
                }
            }

            // Copies the list in order into a primitive array; an empty list gives an empty array.
            int[] toArr(List<Integer> intList)
            {
                int[] tmp = new int[intList.size()];
                for (int i = 0; i < tmp.length; i++)
                {
                    tmp[i] = intList.get(i);
                }
                return tmp;
            }

            @Override
            public void onUnmatchedExceedBoundary()
            {

            }
        });

        mGesturePreview = (GesturePreView) findViewById(R.id.gesture_preview);

        // Runs after the views are bound because it writes the prompt into mMsgTv.
        initIntent(getIntent());
    }

    /**
     * A reused instance only refreshes mAction and the prompt here; mStatus and any stored first
     * draw stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    void initIntent(Intent intent)
    {
        // A missing extra means create; a value other than the two actions leaves the layout's own
        // text.
        mAction = intent.getIntExtra(KEY_ACTION, ACTION_CREATE_PASSWORD);
        switch (mAction)
        {
            case ACTION_CREATE_PASSWORD:
                mMsgTv.setText(R.string.lib_gesture_draw);
                break;
            case ACTION_MODIFY_PASSWORD:
                mMsgTv.setText(R.string.lib_gesture_new_password);
                break;
        }
    }

    private void setTitleBar()
    {
        setLeftButton(R.drawable.lib_top_back);
        setTitle(R.string.lib_gesture_create);
        // Cancelling here makes GestureLockActivity clear the stored password after a create
        // request, or just finish after a modify request.
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Hands the confirmed array back through setResult and closes, so the caller's
     * onActivityResult receives it.
     */
    void setGesture(int[] arr)
    {
        Intent intent = new Intent();
        intent.putExtra(KEY_PSW_ARR, arr);
        setResult(RESULT_OK, intent);
        finish();
    }
}
