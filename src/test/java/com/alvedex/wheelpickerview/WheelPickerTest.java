/*
 * Opens the date, time, date-time and sex picker dialogs on a given value, turns one wheel, and
 * confirms. The date listener copies the six reported fields into the shared array, and the sex
 * listener stores the index in a field. Each check reads the dialog most recently shown.
 */
package com.alvedex.wheelpickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.alvedex.wheelpickerview.wheelview.WheelView;
import com.torrivia.android.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The date, time and sex wheels open on the given value, follow a turned wheel and report it on confirm. */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {
    /**
     * Overwritten in full on each confirm. Fields that a dialog does not show are expected to be
     * reported as 0.
     */
    final int[] got = new int[6];
    /**
     * Stays -1 until a sex listener fires.
     */
    int sex = -1;

    final DateTimePicker.ConfirmListener date = new DateTimePicker.ConfirmListener() {
        @Override
        public void onConfirm(Dialog dg, int year, int month, int day, int hour, int minute, int second) {
            int[] v = {year, month, day, hour, minute, second};
            System.arraycopy(v, 0, got, 0, 6);
        }
    };

    static WheelView wheel(Dialog d, int id) {
        return (WheelView) d.findViewById(id);
    }

    static void confirm(Dialog d) {
        d.findViewById(R.id.submit).performClick();
    }

    @Test
    public void wheelsReportWhatIsTurned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new DateTimePicker(activity).selectDateDialog("2024-02-28", date);
        Dialog d = ShadowDialog.getLatestDialog();
        // Wheel items are 0-based, so index 2 is March. The day keeps 28.
        wheel(d, R.id.month).setCurrentItem(2);
        confirm(d);
        assertArrayEquals(new int[]{2024, 3, 28, 0, 0, 0}, got);
        // This listener does not dismiss the dialog, so the picker closes it on confirm.
        assertFalse(d.isShowing());

        new DateTimePicker(activity).selectDateDialog("2000-02-10", date);
        d = ShadowDialog.getLatestDialog();
        // Index 28 is day 29.
        wheel(d, R.id.day).setCurrentItem(28); // the shown year's February has a 29th
        confirm(d);
        assertArrayEquals(new int[]{2000, 2, 29, 0, 0, 0}, got);

        new DateTimePicker(activity).selectTimeDialog("08:30:00", date);
        d = ShadowDialog.getLatestDialog();
        // Minute items start at 0, so index 45 is minute 45. Hour and second keep the given 8 and
        // 0.
        wheel(d, R.id.dialog_time_minute).setCurrentItem(45);
        confirm(d);
        assertArrayEquals(new int[]{0, 0, 0, 8, 45, 0}, got);

        new DateTimePicker(activity).selectDateTimeDialog("2023-12-31", "23:59:58", date);
        d = ShadowDialog.getLatestDialog();
        // Minute and hour do not carry over when the second wheel wraps.
        wheel(d, R.id.dialog_time_second).setCurrentItem(60); // cyclic: past 59 comes 0
        confirm(d);
        assertArrayEquals(new int[]{2023, 12, 31, 23, 59, 0}, got);

        SexPicker.ConfirmListener sexListener = new SexPicker.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dg, int s) {
                sex = s;
                dg.dismiss();
            }
        };
        // The first argument preselects the matching sex, so confirming without turning the wheel
        // reports male.
        new SexPicker(activity).selectDateDialog("男", null, sexListener);
        d = ShadowDialog.getLatestDialog();
        confirm(d);
        assertEquals(SexPicker.SEX_MAILE, sex);
        // The second argument preselects by this text. The wheel index equals the SexPicker
        // constant, which is why the constant is used to turn the wheel.
        new SexPicker(activity).selectDateDialog(null, "保密", sexListener);
        d = ShadowDialog.getLatestDialog();
        assertEquals(SexPicker.SEX_NONE, wheel(d, R.id.sex).getCurrentItem());
        wheel(d, R.id.sex).setCurrentItem(SexPicker.SEX_FEMALE);
        confirm(d);
        assertEquals(SexPicker.SEX_FEMALE, sex);
    }
}
