/*
 * Turns numeric status codes into display resources: drawable ids for record and schedule icons, a
 * colored status label, and a name from a string array. Each method is its own switch over the
 * code, so one number can map differently per method. For example, 14 gives oa_record_more in
 * getScheduleResId but the collaborative-stop label in getScheduleStatusName. Unknown codes fall
 * back to the schedule icon, to null, or to an empty string, depending on the method.
 */
package com.alvedex.android.workflow.helper;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alvedex.android.workflow.R;

public class StatusHelper {
    public static int getRecordResId(int stepType, int status) {
        int resId;
        // Step type 4 with status 5 is checked before the switch; status 5 with any other step
        // type gets forbid_at instead.
        if (stepType == 4 && status == 5) {
            resId = R.drawable.oa_record_more;
        } else {
            // Codes above 8 all take the default schedule icon here, while getScheduleResId gives
            // 10, 12, 13 and 14 their own icons.
            switch (status) {
                case 0:
                    resId = R.drawable.schedule;
                    break;
                case 1:
                case 2:
                case 3:
                case 8:
                    resId = R.drawable.finish_at;
                    break;
                case 4:
                    resId = R.drawable.oa_entrust;
                    break;
                case 5:
                case 7:
                    resId = R.drawable.forbid_at;
                    break;
                case 6:
                    resId = R.drawable.sendback_at;
                    break;
                default:
                    resId = R.drawable.schedule;
            }
        }
        return resId;
    }

    /**
     * 获取流程事项状态图标
     * @param status 步骤状态
     * @return 状态图标资源ID
     */
    public static int getScheduleResId(int status) {
        int resId;

        switch (status) {
            case 0:
                resId = R.drawable.schedule;
                break;
            case 1:
            case 2:
            case 3:
            case 8:
            case 10:
            case 12:
            case 13:
                resId = R.drawable.finish_at;
                break;
            case 4:
                resId = R.drawable.oa_entrust;
                break;
            case 5:
            case 7:
                resId = R.drawable.forbid_at;
                break;
            case 6:
                resId = R.drawable.sendback_at;
                break;
            case 14:
                resId = R.drawable.oa_record_more;
                break;
            // Codes 9 and 11, negative codes and anything above 14 show the schedule icon.
            default:
                resId = R.drawable.schedule;
        }

        return resId;
    }

    @Nullable
    public static SpannableStringBuilder getScheduleStatusName(Context context, int status) {
        String statusStr;
        // The default label color; only code 0 (blue) and codes 5, 6 and 7 (red) replace it.
        int color = context.getResources().getColor(R.color.oa_hint_text_color);

        switch (status) {
            case 0:
                statusStr = context.getString(R.string.oa_status_in_progress);
                color = context.getResources().getColor(R.color.oa_blue_text_color);
                break;
            case 1:
            case 2:
            case 3:
                statusStr = context.getString(R.string.oa_status_handled);
                break;
            case 4:
                statusStr = context.getString(R.string.oa_status_delegate);
                break;
            case 5:
                statusStr = context.getString(R.string.oa_status_stop);
                color = Color.RED;
                break;
            case 6:
                statusStr = context.getString(R.string.oa_status_send_back);
                color = Color.RED;
                break;
            case 7:
                statusStr = context.getString(R.string.oa_status_frozen);
                color = Color.RED;
                break;
            case 8:
                statusStr = context.getString(R.string.oa_status_finish);
                break;
            case 9:
                statusStr = context.getString(R.string.oa_status_delegate_is_not_accepted);
                break;
            case 10:
                statusStr = context.getString(R.string.oa_status_handled);
                break;
            case 14:
                statusStr = context.getString(R.string.oa_status_collaborative_stop);
                break;
            case 11:
                statusStr = context.getString(R.string.oa_status_collaborative_in_progress);
                break;
            case 12:
                statusStr = context.getString(R.string.oa_status_collaborative_agree);
                break;
            case 13:
                statusStr = context.getString(R.string.oa_status_collaborative_disagree);
                break;
            // Every code from 0 to 14 has a label, so only codes outside that range return null,
            // and callers must handle that case.
            default:
                return null;
        }

        SpannableStringBuilder result = new SpannableStringBuilder(statusStr);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE leaves text appended later at
        // either end uncolored.
        result.setSpan(span, 0, statusStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * 获取流程事项状态名称
     * @param status 状态
     * @param curStepName 当前步骤名称
     * @return 状态名称
     */
    public static String getScheduleStatusName(Context context, int status, String curStepName) {
        // The array is indexed directly by status, so its order must follow the status codes.
        String[] statusNameArr = context.getResources().getStringArray(R.array.status_name);

        // Status 1 shows the current step name instead of the array entry; a code outside the
        // array's bounds, negative ones included, gives an empty string.
        if (status == 1) {
            return curStepName;
        } else {
            return (status < statusNameArr.length && status >= 0)
                    ? statusNameArr[status] : "";
        }
    }
}
