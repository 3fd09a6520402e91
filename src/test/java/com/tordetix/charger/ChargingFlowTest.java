/*
 * Robolectric tests of charging against TestBackend: entering a pile code to reach the charge
 * screen, starting and watching a charge, choosing the pay source on a wheel, the one-minute stop
 * rule, the statement with coupons, paying from the balance, binding a plate, and TaskService's
 * order poll. Two clocks are driven: TestBackend.advance moves the backend's time so energy
 * accrues, and tick moves a TestScheduler installed as RxJava's computation scheduler so the app's
 * delayed polls fire, then idles the UI. Each test starts logged in with no stored charging order
 * and the test subscribed to EventBus for ChargeStopEvents, and tearDown undoes the hook, the
 * subscription and the stored order.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.idle;
import static com.tordetix.charger.Ui.intent;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.latestDialog;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.nextIntent;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.text;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.components.TaskService;
import com.tordetix.charger.entity.ChargingEntity;
import com.tordetix.charger.entity.PayTypeEntity;
import com.tordetix.charger.event.ChargeStopEvent;
import com.tordetix.charger.ui.ChargePaySuccessActivity;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargeStatementActivity;
import com.tordetix.charger.ui.ChargerCodeActivity;
import com.tordetix.charger.ui.MyCouponActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Start charging, monitor, stop, statement with coupon, pay; plate binding; TaskService. */
@RunWith(RobolectricTestRunner.class)
public class ChargingFlowTest {

    static final String PILE = "10010001";
    static final String PHONE = "13800138000";

    /** The app's 10 s / 5 s polling delays run on the computation scheduler: the test moves its time. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Filled by onStop in posting order; the TaskService test reads the first entry and counts
     * them.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * The session token from the login, used for direct API calls and for Ui.stoppedOrder.
     */
    private String token;

    /**
     * No thread mode is given, so EventBus delivers on the posting thread, for every
     * ChargeStopEvent posted while this instance is registered.
     */
    @Subscribe
    public void onStop(ChargeStopEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
        token = TestBackend.login(PHONE);
        // A stored order from an earlier test would make the screens show a running charge.
        AppApplication.setChargingEntity(null);
        // Every request for the computation scheduler now returns clock; set before any screen
        // starts, so the app's timers are created on it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is shared across tests, so without unregistering earlier test
        // instances would keep collecting events.
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
        AppApplication.setChargingEntity(null);
    }

    /**
     * advanceTimeBy runs every action due within those seconds in time order, and idle then runs
     * the UI work they posted.
     */
    private void tick(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    /** Code entry → charge screen of the free public pile, with its pay sources loaded. */
    static ChargeStartActivity openChargeScreen() {
        final ChargerCodeActivity code = start(ChargerCodeActivity.class);
        ((EditText) code.findViewById(R.id.mChargerCodeEt)).setText(PILE);
        code.findViewById(R.id.mChargeBtn).performClick();
        // peek leaves the start queued, so next() below can still take it.
        waitUntil("charge screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        final ChargeStartActivity a = next(code, ChargeStartActivity.class);
        // The pay-source label shows the account-money text once the sources are loaded.
        waitUntil("pay sources", () -> a.getString(R.string.label_account_money).equals(text(a, R.id.mPaymentTypeLabel)));
        dismissDialogs();
        return a;
    }

    /** The plate dialogs the screen may show on opening are put aside. */
    static void dismissDialogs() {
        // Loops because dismissing one dialog may let the next show; stops when none is showing.
        Dialog d = latestDialog();
        while (d != null && d.isShowing()) {
            d.dismiss();
            idle();
            d = latestDialog();
        }
    }

    private ChargeStartActivity startCharging() {
        final ChargeStartActivity a = openChargeScreen();
        a.findViewById(R.id.mStartChargeBtn).performClick();
        waitUntil("charging", () -> a.findViewById(R.id.mStopLayout).getVisibility() == View.VISIBLE);
        // The stored order holds status 90 while charging; the stop tests later expect 91.
        assertEquals(90, AppApplication.getChargingEntity().getOrderStatus());
        return a;
    }

    private static double number(String label) {
        // Strips every character but digits and dots, so "12.50 kWh" parses as 12.50; a label with
        // two numbers would merge them.
        return Double.parseDouble(label.replaceAll("[^0-9.]", ""));
    }

    @Test
    public void startChargingShowsGrowingEnergyAndAmount() {
        final ChargeStartActivity a = startCharging();
        // Starting a charge also starts TaskService with the order number as an extra.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppApplication.getChargingEntity().getOrderNo(), service.getStringExtra("extra2_task_service_orderno"));

        // The backend runs five minutes ahead, then a 10 s tick fires the app's poll so it reads
        // the accrued energy.
        TestBackend.advance(5 * 60 * 1000);
        tick(10);
        waitUntil("first reading", () -> text(a, R.id.mChargeDianLabel).length() > 0);
        final double kwh = number(text(a, R.id.mChargeDianLabel));
        final double money = number(text(a, R.id.mChargeMoneyLabel));
        assertTrue(kwh > 0);

        // Ten more minutes and another poll: energy and money must both exceed the first reading.
        TestBackend.advance(10 * 60 * 1000);
        tick(10);
        waitUntil("energy grows", () -> number(text(a, R.id.mChargeDianLabel)) > kwh);
        assertTrue(number(text(a, R.id.mChargeMoneyLabel)) > money);
    }

    @Test
    public void dcPileReadsDirectCurrentBeforeAndWhileCharging() {
        ChargeStartActivity a = startCharging();
        // The label shown before starting and the one shown while charging are concatenated and
        // compared at once.
        assertEquals("直流直流", text(a, R.id.mChargeTypeLabel) + text(a, R.id.mChargeTypeLabel1));
        // reopened, the screen shows the running charge
        ChargeStartActivity again = start(ChargeStartActivity.class);
        assertEquals("直流直流", text(again, R.id.mChargeTypeLabel) + text(again, R.id.mChargeTypeLabel1));
    }

    @Test
    public void payingSourceIsChosenOnTheWheel() {
        ChargeStartActivity a = openChargeScreen();
        a.findViewById(R.id.mPayLayout).performClick();
        idle();
        Dialog d = latestDialog();
        View wheel = d.findViewById(R.id.mPayTypePicker);
        // drag the wheel up by one row: the charging card follows the balance
        int rowHeight = wheel.getHeight() / 3;
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 2 * rowHeight, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, rowHeight, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, rowHeight, 0));
        idle();
        // The card choice reads as the card label followed by the card's number.
        assertEquals(a.getString(R.string.label_card) + "0001", text(a, R.id.mPaymentTypeLabel));
    }

    @Test
    public void stopWithinTheFirstMinuteIsRefused() {
        ChargeStartActivity a = startCharging();
        // One poll fills in the order's start time, which the one-minute check needs.
        tick(10);
        waitUntil("start time known", () -> AppApplication.getChargingEntity().getStartTime() > 0);
        // Pressed right after starting, the stop is refused: the toast shows, the stop layout
        // stays and the status remains 90.
        a.findViewById(R.id.mStopChargeBtn).performClick();
        idle();
        assertEquals("充电未满1分钟，暂不能结束充电", lastToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mStopLayout).getVisibility());
        assertEquals(90, AppApplication.getChargingEntity().getOrderStatus());
    }

    @Test
    public void stopAfterTheMinimumTimeReachesTheStatement() {
        final ChargeStartActivity a = startCharging();
        tick(10);
        waitUntil("start time known", () -> AppApplication.getChargingEntity().getStartTime() > 0);
        // twenty minutes pass on both sides
        TestBackend.advance(20 * 60 * 1000);
        ChargingEntity running = AppApplication.getChargingEntity();
        running.setStartTime(running.getStartTime() - 20 * 60 * 1000);

        a.findViewById(R.id.mStopChargeBtn).performClick();
        // The statement opens once the stop request's reply arrives; it carries the stopped
        // order's number.
        waitUntil("statement", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = nextIntent(a, ChargeStatementActivity.class);
        assertEquals(running.getOrderNo(), i.getStringExtra("extra2_charger_statement_order"));

        final ChargeStatementActivity s = start(ChargeStatementActivity.class, i);
        waitBill(s);
        // DC pile, 60 kW for 20 min: 20 kWh at 1.2 + 0.8 per kWh
        assertTrue(text(s, R.id.mChargeStaTotalLabel), number(text(s, R.id.mChargeStaTotalLabel)) >= 19.9);
        // 20 kWh × (1.2 + 0.8) = 40.0, within 0.2 for rounding of the measured energy.
        assertEquals(40.0, number(text(s, R.id.mChargeStaMoneyTotalLabel)), 0.2);
        // After stopping, the stored order holds status 91.
        assertEquals(91, AppApplication.getChargingEntity().getOrderStatus());
    }

    private void waitBill(final ChargeStatementActivity s) {
        // Up to ten rounds, each settling for 200 ms then ticking 5 s so the app's 5 s poll fires,
        // until the pay button is enabled; the final wait fails the test if it never is.
        for (int i = 0; i < 10 && !s.findViewById(R.id.mPaymentBtn).isEnabled(); i++) {
            Ui.settle(200);
            tick(5);
        }
        waitUntil("bill", () -> s.findViewById(R.id.mPaymentBtn).isEnabled());
    }

    private ChargeStatementActivity openStatement(String orderNo) {
        // Opens the statement with only the order number, as the stop flow does.
        Intent i = intent(ChargeStatementActivity.class);
        i.putExtra("extra2_charger_statement_order", orderNo);
        ChargeStatementActivity s = start(ChargeStatementActivity.class, i);
        waitBill(s);
        return s;
    }

    /** Opens the coupon list of the statement and takes the 5.00 deduction coupon valid everywhere. */
    private void chooseDeductionCoupon(ChargeStatementActivity s) {
        // Confirming exactly one ticked coupon finishes the coupon screen.
        assertTrue(tapDeductionCoupon(s, 1).isFinishing());
    }

    /** Taps the 5.00 deduction coupon's card the given number of times, then confirms. */
    private MyCouponActivity tapDeductionCoupon(ChargeStatementActivity s, int taps) {
        s.findViewById(R.id.mCouponLayout).performClick();
        final MyCouponActivity coupons = next(s, MyCouponActivity.class);
        waitUntil("coupons", () -> findText(coupons.getWindow().getDecorView(), "通用券") != null);
        for (int tap = 0; tap < taps; tap++) {
            // The list is found from the row of the general coupon's label and looked up again
            // each round, since rows may be rebound after a tap.
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) Ui.itemOf(
                    findText(coupons.getWindow().getDecorView(), "通用券")).getParent();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows without a scope label are skipped, and those limited to named sites are
                // left alone; two rounds tick the coupon and untick it again.
                if (row.findViewById(R.id.mCouponScopeLabel) != null && !text(row, R.id.mCouponScopeLabel).contains("指定站点")) {
                    row.findViewById(R.id.mCouponLayout).performClick();
                }
            }
            idle();
        }
        // Called directly to confirm the choice, as the title bar's right action would.
        coupons.onRightClick();
        idle();
        return coupons;
    }

    @Test
    public void chosenCouponLowersTheAmountDue() {
        ChargeStatementActivity s = openStatement(Ui.stoppedOrder(token, 20));
        double total = number(text(s, R.id.mChargeStaNeedMoneyLabel));
        chooseDeductionCoupon(s);
        // The amount due falls by the coupon's 5.00, within 0.01.
        assertEquals(total - 5, number(text(s, R.id.mChargeStaNeedMoneyLabel)), 0.01);
    }

    @Test
    public void aCouponTickedAndUntickedAgainIsNotTaken() {
        ChargeStatementActivity s = openStatement(Ui.stoppedOrder(token, 20));
        String due = text(s, R.id.mChargeStaNeedMoneyLabel);
        // Ticked then unticked, no coupon is chosen, the coupon screen stays open and the due text
        // is unchanged.
        assertFalse(tapDeductionCoupon(s, 2).isFinishing());
        assertEquals(due, text(s, R.id.mChargeStaNeedMoneyLabel));
    }

    @Test
    public void payingTakesTheAmountFromTheBalance() {
        ChargeStatementActivity s = openStatement(Ui.stoppedOrder(token, 20));
        double due = number(text(s, R.id.mChargeStaNeedMoneyLabel));
        s.findViewById(R.id.mPaymentBtn).performClick();
        waitUntil("paid", () -> shadowOf(s).peekNextStartedActivity() != null);
        Intent i = nextIntent(s, ChargePaySuccessActivity.class);
        assertNotNull(i.getStringExtra("order_no"));
        // Paying clears the stored charging order.
        assertEquals(null, AppApplication.getChargingEntity());
        double balance = 0;
        // The balance is the cardType 1 source's amount; if several match, the last wins.
        for (PayTypeEntity p : APIWrapper.getAPIService().getPayTypeList(token).blockingFirst().data.list) {
            if (p.cardType == 1) {
                balance = p.cardAmount;
            }
        }
        // The user's balance must have been 100.0 before paying and lose exactly the amount due.
        assertEquals(100.0 - due, balance, 0.01);
        // the result screen offers the comment page
        ChargePaySuccessActivity done = start(ChargePaySuccessActivity.class, i);
        done.findViewById(R.id.mCommentBtn).performClick();
        Intent comment = shadowOf(done).getNextStartedActivity();
        // The comment page is opened in its publish mode, extra value 1.
        assertEquals(1, comment.getIntExtra("extra2_comment_list_publish", 0));
    }

    @Test
    public void bindingAPlateNumber() {
        // the second user has no plate; site 1002 gives free parking to bound plates
        String second = TestBackend.login("13900139000");
        final ChargerCodeActivity code = start(ChargerCodeActivity.class);
        ((EditText) code.findViewById(R.id.mChargerCodeEt)).setText("10020002");
        code.findViewById(R.id.mChargeBtn).performClick();
        waitUntil("charge screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        next(code, ChargeStartActivity.class);
        // The plate dialog the charge screen shows for a user with no plate.
        final android.app.AlertDialog ask = (android.app.AlertDialog) latestDialog();
        assertTrue(ask.isShowing());
        EditText plate = findEditText(ask.getWindow().getDecorView());
        // Confirming an empty plate is refused with the plate hint as a toast, and the dialog
        // stays open.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(code.getString(R.string.labelCarNoHint), lastToast());

        plate.setText("京B54321");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes once binding succeeds; the plate list is then read straight from the
        // API.
        waitUntil("plate bound", () -> !ask.isShowing());
        assertTrue(APIWrapper.getAPIService().getPlateNumber(second).blockingFirst().data.contains("京B54321"));
    }

    /**
     * Depth-first: returns root itself if it is an EditText, otherwise the first one in child
     * order, or null.
     */
    private static EditText findEditText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void taskServiceMarksTheOrderFinishedWhenTheStandInEndsIt() {
        startCharging();
        String orderNo = AppApplication.getChargingEntity().getOrderNo();
        // the pile ends the charge on its own (battery full)
        TestBackend.advance(10 * 60 * 60 * 1000L);
        Intent i = intent(TaskService.class);
        // The service is started with action 502 and the order number, the two extras it reads
        // here.
        i.putExtra("extra2_download_service_action", 502);
        i.putExtra("extra2_task_service_orderno", orderNo);
        // Builds and starts the service directly as the system would, with flags 0 and start id 1.
        Robolectric.buildService(TaskService.class, i).create().startCommand(0, 1);
        waitUntil("order finished", () -> AppApplication.getChargingEntity().getOrderStatus() == 91);
        // The poll posts a ChargeStopEvent carrying the finished order's number.
        assertEquals(orderNo, ((ChargeStopEvent) events.get(0)).orderNo);
        // the poll has ended: its 30 s delay passes without another request or event
        tick(30);
        Ui.settle(1000);
        // After the 30 s tick and a settle, still exactly one event: the finished order stops the
        // polling.
        assertEquals(1, events.size());
    }
}
