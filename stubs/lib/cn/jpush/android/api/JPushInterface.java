// Stand-in for the JPush client SDK (cn.jpush.android.api): keeps a local registration id and push-time setting; it never receives pushes.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

/** The push client's registration id and allowed push time, kept in the app's preferences. */
public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";

    /** The id this device registered under; made once on first use and kept from then on. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /** Days of the week (0 = Sunday) and hours in which pushes may be shown; an empty set allows none. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        StringBuilder days = new StringBuilder();
        if (weekDays != null) {
            for (Integer d : weekDays) {
                if (days.length() > 0) days.append(',');
                days.append(d);
            }
        }
        prefs(context).edit().putString("push_days", weekDays == null ? null : days.toString())
                .putInt("push_start_hour", startHour).putInt("push_end_hour", endHour).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
