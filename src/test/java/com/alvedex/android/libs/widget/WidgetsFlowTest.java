/*
 * Builds the shared menus, pop-ups, dialogs and search box in a plain Robolectric activity and
 * drives them as a user would. A test finds a view by its text, clicks it, and checks which
 * callbacks ran and whether the widget closed. Each callback appends a short tag to the events
 * list, so a test can assert the exact order of callbacks as one string. Dialog tests idle the
 * main looper after showing and after clicking, because fragment transactions and dismissals are
 * posted rather than run at once.
 */
package com.alvedex.android.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.BaseDialog;
import com.alvedex.android.libs.widget.dialog.SingleListDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The libs menus, pop-ups, dialogs and search box, set up the way the cloud disk and workflow screens set them up. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsFlowTest {
    /**
     * A fresh activity for each test, created and set up in setUp.
     */
    private Activity activity;
    /**
     * JUnit creates a new instance for each test, so tags from one test never carry into the next.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text exactly. Returns
     * null when nothing matches, so callers that click the result need the label to exist.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void uploadMenuOfTheCloudDisk() {
        BottomPopupMenu menu = new BottomPopupMenu(activity);
        // Buttons are given as string resource ids, and the listener receives the same id back,
        // which is how the file button is told apart.
        menu.setButtons(new int[]{R.string.lib_btm_btn_upload_camera, R.string.lib_btm_btn_upload_album, R.string.lib_btm_btn_upload_file});
        menu.setOnButtonClickListenerClick(new BottomPopupMenu.IOnButtonClickListener() {
            public void onClick(int id, View v) {
                events.add(id == R.string.lib_btm_btn_upload_file ? "file" : "other");
            }
        });
        menu.show();
        // The menu is a dialog, so its buttons are searched under its window's decor view by their
        // localized label.
        View file = withText(menu.getWindow().getDecorView(), activity.getString(R.string.lib_btm_btn_upload_file));
        file.performClick();
        // One click reports exactly once and closes the menu.
        assertEquals("[file]", events.toString());
        assertFalse(menu.isShowing());
        menu.show();
        // Cancel closes the menu without calling the listener, so the event count stays at one.
        menu.findViewById(R.id.tv_cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals(1, events.size());
    }

    @Test
    public void dropDownOfTheWorkflowLists() {
        // The one-element array lets the anonymous listener below reach the pop-up to dismiss it;
        // 250 is passed to the constructor as given.
        final PullDownPop[] pop = {new PullDownPop(activity, 250)};
        pop[0].addItem(pop[0].newPopItem(R.drawable.lib_top_back, R.string.lib_cancel, new Runnable() {
            public void run() {
                events.add("first");
            }
        }));
        pop[0].addItem(pop[0].newPopItem(R.drawable.lib_top_back, R.string.lib_open, new Runnable() {
            public void run() {
                events.add("second");
            }
        }));
        // The listener runs the clicked item's action and then dismisses, so the assertions below
        // see both the event and the closed pop-up.
        pop[0].setOnPopItemClickListener(new PullDownPop.IOnPopItemClickListener() {
            public void onPopItemClick(PullDownPop.PopItem popItem) {
                popItem.doAction();
                pop[0].dismiss();
            }
        });
        View anchor = activity.getWindow().getDecorView();
        // The negative offsets shift the drop-down left by 80 and up by 5 from the decor view used
        // as anchor.
        pop[0].showAsDropDown(anchor, -80, -5);
        assertTrue(pop[0].isShowing());
        // withText returns the label; the click goes to its parent, the item row.
        View item = withText(pop[0].getContentView(), activity.getString(R.string.lib_open));
        ((View) item.getParent()).performClick();
        assertEquals("[second]", events.toString());
        assertFalse(pop[0].isShowing());
    }

    @Test
    public void cancelUploadQuestion() {
        // Dialog fragment; each answer records a tag and dismisses.
        final AlertMsgDialog dialog = new AlertMsgDialog();
        dialog.setMsg("取消上传?");
        dialog.setPositiveText("是");
        dialog.setNegativeText("否");
        dialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
            public void onDialogPositiveClick(DialogInterface d) {
                events.add("yes");
                dialog.dismiss();
            }

            public void onDialogNegativeClick(DialogInterface d) {
                events.add("no");
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), null);
        // show commits a fragment transaction; idling runs it, so getDialog returns the shown
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消上传?", ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
        dialog.getDialog().findViewById(R.id.tv_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[yes]", events.toString());
        // Once the dismissal has been processed, getDialog returns null.
        assertNull(dialog.getDialog());
    }

    @Test
    public void searchBoxEntersAndLeavesSearchMode() {
        // Added to the content view so it is attached and can take focus.
        CustomSearchView search = new CustomSearchView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(search);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                events.add("text:" + s);
            }
        });
        search.setOnSearchModeChangeListener(new CustomSearchView.OnSearchModeChangeListener() {
            public void onSearchModeChange(boolean inSearchMode) {
                events.add("mode:" + inSearchMode);
            }
        });
        View cancel = search.findViewById(R.id.tv_custom_search_view_widget_cancle);
        // Taking focus alone enters search mode and shows the cancel text.
        search.requestFocus();
        assertTrue(search.isInSearchMode());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        search.setText("报告");
        assertEquals("报告", search.getSearchText().toString());
        // Cancel clears the text, leaves search mode and hides the cancel text.
        search.performCancle();
        assertFalse(search.isInSearchMode());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(0, search.length());
        // Trace: focus gives an empty text change, then mode true. setText reports the new text.
        // Cancel reports an empty text, then mode false.
        assertEquals("[text:, mode:true, text:报告, text:, mode:false]", events.toString());
    }

    @Test
    public void singleChoiceOfAWorkflowSelectField() {
        List<CharSequence> values = new ArrayList<CharSequence>();
        values.add("事假");
        values.add("病假");
        values.add("年假");
        values.add("婚假");
        // Title, initially checked index 0, and four options.
        SingleListDialog dialog = SingleListDialog.newInstance("请假类型", 0, values);
        dialog.setNoticeDialogListener(new SingleListDialog.NoticeDialogListener() {
            public void onDialogPositiveClick(DialogInterface d, int which, CharSequence item) {
                events.add(which + ":" + item);
                d.dismiss();
            }

            public void onDialogNegativeClick(DialogInterface d) {
                d.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请假类型", ((TextView) dialog.getDialog().findViewById(R.id.tv_dialog_base_title)).getText().toString());
        // The list is the first child of the dialog's content frame.
        ListView list = (ListView) ((ViewGroup) dialog.getDialog().findViewById(R.id.fl_dialog_base_content)).getChildAt(0);
        assertEquals(0, list.getCheckedItemPosition());
        // Clicking position 2 checks the third option; the listener only receives it when the
        // positive button is pressed.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        dialog.getButton(BaseDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm hands over index 2 with its text, and the dialog is gone after idling.
        assertEquals("[2:年假]", events.toString());
        assertNull(dialog.getDialog());
    }
}
