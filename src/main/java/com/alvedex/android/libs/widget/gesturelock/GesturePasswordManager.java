/*
 * Keeps gesture lock state in a private SharedPreferences file named "GESTURE" plus the user name
 * given to init, so each user has separate settings. The file holds the pattern as comma-separated
 * text, the exceed flag saved after too many wrong draws, and the enable flag, and every write is
 * committed synchronously. The two public static fields are process-wide runtime state shared by
 * the lock activities and are never persisted.
 */
package com.alvedex.android.libs.widget.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GesturePasswordManager
{
    /**
     * Set through init and used in every file name; if init was never called, string concatenation
     * gives a file named "GESTUREnull".
     */
    public static String userName;
    static final String SP_GESTURE = "GESTURE";

    static final String KEY_PSSWORD = "PASSWORD";

    static final String KEY_EXCEED = "exceed";
    static final String KEY_ENABLE = "enable";

    /**
     * Written by GestureBaseFragmentActivity's lifecycle and screen callbacks and by a successful
     * unlock; reset only when the process starts.
     */
    public static boolean isForground = false;
    public static int topActivityHashCode = 0;

    public static void init(String un)
    {
        userName = un;
    }

    /**
     * Saving a pattern also clears the exceed flag, so a newly set gesture starts with no lockout.
     */
    public static void savePassword(Context context, int[] posArr)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String psw = arrToString(posArr);
        editor.putString(KEY_PSSWORD, psw);
        editor.commit();
        setExceed(context, false);
    }

    /**
     * Example: {0,4,8} becomes "0,4,8", an empty array becomes "", and null stays null.
     */
    public static String arrToString(int[] posArr)
    {
        String psw = null;
        if (posArr == null)
        {
            psw = null;
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < posArr.length; i++)
            {
                sb.append("" + posArr[i]);
                if (i < posArr.length -1 )
                {
                    sb.append(',');
                }
            }
            psw = sb.toString();
        }
        return psw;
    }

    /**
     * Reverses arrToString: "0,4,8" becomes {0,4,8}, while null or "" gives null; a piece that is
     * not a number throws NumberFormatException from parseInt.
     */
    public static int[] stringToArr(String str)
    {
        int[] posArr = null;
        if (TextUtils.isEmpty(str))
        {
        }
        else
        {
            String[] posStrArr = str.split(",");
            posArr = new int[posStrArr.length];
            for (int i = 0; i < posArr.length; i++)
            {
                posArr[i] = Integer.parseInt(posStrArr[i]);
            }
        }
        return posArr;
    }

    public static String getConfigFileName()
    {
        return SP_GESTURE + userName;
    }

    public static void setExceed(Context context, boolean exceed)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_EXCEED, exceed);
        editor.commit();
    }

    public static boolean isExceed(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        boolean exceed = sp.getBoolean(KEY_EXCEED, false);
        return exceed;
    }

    public static void setEnable(Context context, boolean enable)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ENABLE, enable);
        editor.commit();
    }

    public static boolean isEnable(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        boolean enable = sp.getBoolean(KEY_ENABLE, false);
        return enable;
    }

    /**
     * A missing or cleared password reads as "" and comes back as null, which
     * GestureLockActivity.initIntent skips when setting the answer.
     */
    public static int[] getPassword(Context context)
    {
        String pswStr = getPasswordStr(context);
        int[] pswArr = stringToArr(pswStr);
        return pswArr;
    }

    public static String getPasswordStr(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        String pswStr = sp.getString(KEY_PSSWORD, "");
        return pswStr;
    }

    /**
     * Writes empty or false values instead of removing keys; afterwards isEnable is false, so
     * checkGesture no longer launches the lock.
     */
    public static void clear(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(getConfigFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_PSSWORD, "");
        editor.putBoolean(KEY_EXCEED, false);
        editor.putBoolean(KEY_ENABLE, false);
        editor.commit();
    }
}
