/*
 * Drives the own-charger screens end to end under Robolectric against TestBackend. Before every
 * test the backend is started, reset and logged in as PHONE, so each test begins from the same
 * data. Tests open activities with the Ui helpers, click real views and poll for asynchronous
 * answers with waitUntil. page finds the My-chargers fragment page that shows an alias, shown
 * checks visibility on such a page, and choose, confirm and pickDay act on the latest dialog the
 * preceding click opened. The tests cover binding by terminal and SMS code, a refused code,
 * starting and stopping charging, a reservation and its cancellation, the analytics chart, adding
 * and deleting a member, and deleting the charger.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.intent;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tordetix.charger.ui.AddChargerActivity;
import com.tordetix.charger.ui.AddChargerMemberActivity;
import com.tordetix.charger.ui.AddChargerMemberSuccessActivity;
import com.tordetix.charger.ui.AddChargerStep2Activity;
import com.tordetix.charger.ui.AddChargerSuccessActivity;
import com.tordetix.charger.ui.ChargeAnalyticsActivity;
import com.tordetix.charger.ui.ChargerMemberListActivity;
import com.tordetix.charger.ui.MyChargerActivity;
import com.tordetix.charger.ui.OrderChargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lecho.lib.hellocharts.view.LineChartView;

/** Own (private) chargers, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class OwnChargerFlowTest {

    /**
     * PHONE is the logged-in user and the number whose sent SMS code the backend records.
     * HOME_PILE is the alias of a charger that user already has after a reset, and the page-based
     * tests look it up.
     */
    private static final String PHONE = "13800138000";
    private static final String HOME_PILE = "我的家桩";

    @Before
    public void setUp() {
        // The order matters: the backend must be running before its data is reset, and the login
        // comes after the reset so the session belongs to the fresh data.
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login(PHONE);
    }

    /** The view of the My-chargers page that shows the given alias (waits for it). */
    private static View page(MyChargerActivity my, String alias) {
        // The one-element array lets the lambda hand the matching view back, because a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        waitUntil("page of " + alias, () -> {
            // Fragments whose view is not created yet are skipped, and the first view containing
            // the alias wins. Because callers call page again on every poll, a page that is
            // rebuilt after a refresh is still found.
            for (Fragment f : my.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && findText(f.getView(), alias) != null) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean shown(View page, int id) {
        View v = page.findViewById(id);
        // Both the view and its direct parent must be VISIBLE, because a button can stay VISIBLE
        // while the container holding it is hidden. An id that is missing from the page makes
        // findViewById return null, and this line then throws.
        return v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the item of the latest (AlertView) sheet that shows the text. */
    private static void choose(String item) {
        // The latest dialog is taken to be the sheet the menu click just opened, so choose has to
        // follow that click directly.
        Dialog sheet = ShadowDialog.getLatestDialog();
        findText(sheet.getWindow().getDecorView(), item).performClick();
    }

    private static void confirm() {
        // The cast holds only when the latest dialog is a support AlertDialog. The positive button
        // accepts the confirmation that the long click or the menu item asked for.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Step 1 of binding the unbound pile 88880002, up to the sent SMS code. */
    private static AddChargerStep2Activity bindStep2() {
        // This fills the terminal number and alias and follows to step 2. It then waits until the
        // backend holds an SMS code for PHONE, so callers can read that code straight away.
        AddChargerActivity add = start(AddChargerActivity.class);
        type(add, R.id.mChargerNoEt, "88880002");
        type(add, R.id.mChargerNickEt, "车库桩");
        add.findViewById(R.id.mChargeBtn).performClick();
        AddChargerStep2Activity step2 = next(add, AddChargerStep2Activity.class);
        waitUntil("code sent", () -> TestBackend.smsCode(PHONE) != null);
        return step2;
    }

    @Test
    public void bindChargerByTerminalCodeAndSmsCodeThenSeeItInMyChargers() {
        AddChargerStep2Activity step2 = bindStep2();
        // Step 2 shows the phone masked, keeping its first three and last four digits.
        assertTrue(((TextView) step2.findViewById(R.id.mInfo)).getText().toString().contains("138****8000"));

        type(step2, R.id.verify_editor, TestBackend.smsCode(PHONE));
        step2.findViewById(R.id.next).performClick();
        // The success page is started asynchronously. The test waits until its intent is queued,
        // because next would otherwise find nothing to follow.
        waitUntil("success page", () -> shadowOf(step2).peekNextStartedActivity() != null);
        next(step2, AddChargerSuccessActivity.class);

        // After binding, both the new alias and the existing home pile have their own pages.
        MyChargerActivity my = start(MyChargerActivity.class);
        assertNotNull(page(my, "车库桩"));
        assertNotNull(page(my, HOME_PILE));

        // opened on the first charger (as after scanning it), the one after it keeps its page
        MyChargerActivity onFirst = start(MyChargerActivity.class,
                intent(MyChargerActivity.class).putExtra("extra2_my_charger", "88880001"));
        assertNotNull(page(onFirst, "车库桩"));
    }

    @Test
    public void wrongSmsCodeDoesNotBindTheCharger() {
        AddChargerStep2Activity step2 = bindStep2();
        // This picks a code that is sure to differ from the sent one: if the sent code is 000000
        // the test types 111111, otherwise it types 000000.
        String wrong = TestBackend.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(step2, R.id.verify_editor, wrong);
        step2.findViewById(R.id.next).performClick();
        waitUntil("refusal shown", () -> lastToast() != null);
        // A refused code shows a toast and starts no activity, so no intent is queued.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void startThenStopChargingTheOwnCharger() {
        MyChargerActivity my = start(MyChargerActivity.class);
        page(my, HOME_PILE).findViewById(R.id.mStartChargeBtn).performClick();
        // Starting is asynchronous. The page switches from the start button to the stop button
        // once the backend answers.
        waitUntil("charging with stop button", () -> shown(page(my, HOME_PILE), R.id.mStopChargeBtn));

        // the stop button does nothing until the charging poll has told the page its order number
        long[] lastClick = {0};
        // While the stop button shows, it is clicked again at most once per second of wall time,
        // because early clicks are ignored. lastClick starts at 0, so the first poll clicks at
        // once; a poll half a second later skips the click, and one 1.2 s later clicks again. The
        // wait ends when the start button is back.
        waitUntil("idle again", () -> {
            if (shown(page(my, HOME_PILE), R.id.mStopChargeBtn) && System.currentTimeMillis() - lastClick[0] > 1000) {
                lastClick[0] = System.currentTimeMillis();
                page(my, HOME_PILE).findViewById(R.id.mStopChargeBtn).performClick();
            }
            return shown(page(my, HOME_PILE), R.id.mStartChargeBtn);
        });
    }

    @Test
    public void reserveWithinSevenDaysRefusesEndBeforeStartThenCancel() {
        MyChargerActivity my = start(MyChargerActivity.class);
        page(my, HOME_PILE).findViewById(R.id.mOrderBtn).performClick();
        OrderChargeActivity order = next(my, OrderChargeActivity.class);

        // The start is set two days from today and the end one day from today. The end is
        // therefore earlier than the start, and the refusal toast is checked right after the
        // click, without waiting, so it is shown synchronously.
        pickDay(order, R.id.mStartTimeLayout, 2);
        pickDay(order, R.id.mEndTimeLayout, 1);
        order.findViewById(R.id.mOrderBtn).performClick();
        assertEquals("开始时间需要大于结束时间", lastToast());

        // Moving the end to day 3 puts it after the start day, so the reservation is sent and the
        // screen finishes once the backend answers.
        pickDay(order, R.id.mEndTimeLayout, 3);
        order.findViewById(R.id.mOrderBtn).performClick();
        waitUntil("reserved", order::isFinishing);

        // Back on My chargers, the page shows the cancel button, and a non-empty start-time label
        // means the reservation details have loaded. Cancelling brings the start button back.
        waitUntil("reserved page", () -> shown(page(my, HOME_PILE), R.id.mCancelOrderBtn));
        waitUntil("reservation shown", () -> ((TextView) page(my, HOME_PILE)
                .findViewById(R.id.mOrderedStartTimeLabel)).getText().length() > 0);
        page(my, HOME_PILE).findViewById(R.id.mCancelOrderBtn).performClick();
        waitUntil("idle again", () -> shown(page(my, HOME_PILE), R.id.mStartChargeBtn));
    }

    /** Opens the time picker of the given row and picks the day dayIndex days from today. */
    private static void pickDay(OrderChargeActivity order, int row, int dayIndex) {
        order.findViewById(row).performClick();
        // The time picker is the latest dialog. The first NumberPicker found depth-first is
        // treated as the day column, and the button labelled OK closes the dialog with the chosen
        // value.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker day = firstPicker(root);
        day.setValue(dayIndex);
        findText(root, "OK").performClick();
    }

    /**
     * This is a pre-order, depth-first search that returns the first NumberPicker it meets, or
     * null when there is none. A null makes setValue in pickDay throw.
     */
    private static NumberPicker firstPicker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = firstPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void analyticsChartShowsTheMonthsTheServerReports() {
        MyChargerActivity my = start(MyChargerActivity.class);
        // The menu button opens a sheet, and choose taps its analytics entry.
        page(my, HOME_PILE).findViewById(R.id.mMenuBtn).performClick();
        choose("充电统计");
        ChargeAnalyticsActivity analytics = next(my, ChargeAnalyticsActivity.class);
        LineChartView chart = analytics.findViewById(R.id.chart);
        TextView times = analytics.findViewById(R.id.mChargeTimesLabel);
        // The times label ends with its count unit only after the data has arrived, so it serves
        // as the loaded signal.
        waitUntil("analytics loaded", () -> times.getText().toString().endsWith("次"));
        // The first line holds one point per month the server reports, and the bottom axis needs a
        // label for each point. The last label is the current 1-based month followed by the month
        // character; for example, Calendar.MONTH 0 in January gives "1" plus that character.
        int points = chart.getLineChartData().getLines().get(0).getValues().size();
        assertTrue(points > 0);
        assertEquals(points, chart.getLineChartData().getAxisXBottom().getValues().size());
        String lastMonth = (java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1) + "月";
        assertEquals(lastMonth, new String(chart.getLineChartData().getAxisXBottom().getValues().get(points - 1).getLabelAsChars()));
    }

    @Test
    public void addMemberByPhoneSeeItListedThenDeleteIt() {
        MyChargerActivity my = start(MyChargerActivity.class);
        page(my, HOME_PILE).findViewById(R.id.mMenuBtn).performClick();
        choose("成员管理");
        ChargerMemberListActivity members = next(my, ChargerMemberListActivity.class);
        RecyclerView list = members.findViewById(R.id.recycler_view);

        // The right icon in the title bar opens the add-member screen.
        members.findViewById(R.id.widget_right_image).performClick();
        AddChargerMemberActivity add = next(members, AddChargerMemberActivity.class);
        type(add, R.id.mChargerMemberNameEt, "家人");
        // A five-digit number is refused with an error on the field. The check is synchronous,
        // because the assertion follows the click without waiting.
        type(add, R.id.mPhoneNoEt, "12345");
        add.findViewById(R.id.mChargeBtn).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.mPhoneNoEt)).getError());

        // A valid number goes through, the success page is started, and the member list, still
        // open underneath, picks up the new row.
        type(add, R.id.mPhoneNoEt, "13900139000");
        add.findViewById(R.id.mChargeBtn).performClick();
        waitUntil("member added", () -> shadowOf(add).peekNextStartedActivity() != null);
        next(add, AddChargerMemberSuccessActivity.class);
        waitUntil("member listed", () -> findText(list, "13900139000") != null);

        View row = findText(list, "13900139000");
        // The loop climbs from the matched text view to the ancestor with id mLayout, which is the
        // view that reacts to a long click. It relies on such an ancestor existing.
        while (row.getId() != R.id.mLayout) {
            row = (View) row.getParent();
        }
        // A long click asks for confirmation, and accepting it removes the row once the backend
        // answers.
        row.performLongClick();
        confirm();
        waitUntil("member deleted", () -> findText(list, "13900139000") == null);
    }

    @Test
    public void deleteTheChargerEmptiesMyChargers() {
        MyChargerActivity my = start(MyChargerActivity.class);
        page(my, HOME_PILE).findViewById(R.id.mMenuBtn).performClick();
        // Deleting the only charger leaves My chargers with its empty view showing.
        choose("删除电桩");
        confirm();
        waitUntil("empty list", () -> my.findViewById(R.id.mEmptyView).getVisibility() == View.VISIBLE);
    }
}
