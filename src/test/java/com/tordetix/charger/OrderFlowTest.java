/*
 * Exercises the order screens against TestBackend, logged in with a fixed phone before every test
 * and with the app's charging entity cleared before and after. Each test starts a screen through
 * the Ui helpers and waits with waitUntil until a row's text appears, because lists load
 * asynchronously. It then finds the row with itemOf on that text, acts on it, and checks the
 * intent started next or the server state read back through APIWrapper. Tests that need an order
 * in a given state first create one with Ui.stoppedOrder.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.idle;
import static com.tordetix.charger.Ui.intent;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.latestDialog;
import static com.tordetix.charger.Ui.nextIntent;
import static com.tordetix.charger.Ui.itemOf;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.text;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.ui.ChargeOrderListActivity;
import com.tordetix.charger.ui.ChargeStatementActivity;
import com.tordetix.charger.ui.OrderDetailsActivity;
import com.tordetix.charger.ui.OrderOccupyDetailsActivity;
import com.tordetix.charger.ui.UserOrderListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Charging orders with their row actions, occupancy fees, order details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // a tall screen shows all the seed orders at once
public class OrderFlowTest {

    /**
     * Token of the seeded login, reused for direct API calls that check server-side effects.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
        token = TestBackend.login("13800138000");
        // The charging entity is set through a static method on AppApplication, so it is cleared
        // on both sides to keep one test's charge out of the next.
        AppApplication.setChargingEntity(null);
    }

    @After
    public void tearDown() {
        AppApplication.setChargingEntity(null);
    }

    private static UserOrderListActivity openOrders(final String rowText) {
        final UserOrderListActivity a = start(UserOrderListActivity.class);
        // Waits for the row text anywhere in the window, since the list fills after the screen
        // starts.
        waitUntil("order row " + rowText, () -> findText(a.getWindow().getDecorView(), rowText) != null);
        return a;
    }

    private static View orderRow(Activity a, String rowText) {
        return itemOf(findText(a.getWindow().getDecorView(), rowText));
    }

    @Test
    public void orderListShowsAFinishedChargeWithItsEnergy() {
        // Creates a stopped charge of 30 for this user; paying it next makes the order complete.
        String orderNo = Ui.stoppedOrder(token, 30);
        APIWrapper.getAPIService().orderPay(token, null, orderNo).blockingFirst();
        UserOrderListActivity a = openOrders("天安门东充电站");
        View row = orderRow(a, "天安门东充电站");
        // 60 kW for half an hour
        assertTrue(text(row, R.id.mChargePayMoneyLabel), text(row, R.id.mChargePayMoneyLabel).startsWith("30"));
        assertEquals(a.getString(R.string.label_order_complete), text(row, R.id.mOrderStatus));
    }

    @Test
    public void finishedOrderCanBeDeleted() {
        // The seeded order at this station is finished, so its row action reads as delete.
        final UserOrderListActivity a = openOrders("前门充电站");
        View action = orderRow(a, "前门充电站").findViewById(R.id.mChargeOrderAction);
        assertEquals(a.getString(R.string.labelChargeOrderActionDel), ((android.widget.TextView) action).getText().toString());
        action.performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("row gone", () -> findText(a.getWindow().getDecorView(), "前门充电站") == null);
        // The first page of the server's list must no longer hold any order at this station.
        for (ChargerOrderEntity o : APIWrapper.getAPIService().getOrderList(token, null, 1).blockingFirst().data.list) {
            assertTrue(!o.siteName.contains("前门"));
        }
    }

    @Test
    public void unpaidOrderLeadsToItsStatement() {
        // A stopped but unpaid order shows the waiting status, and its action opens the statement
        // carrying the order number.
        String orderNo = Ui.stoppedOrder(token, 20);
        UserOrderListActivity a = openOrders("天安门东充电站");
        View row = orderRow(a, "天安门东充电站");
        assertEquals(a.getString(R.string.cbChargeStatusWaitting), text(row, R.id.mOrderStatus));
        row.findViewById(R.id.mChargeOrderAction).performClick();
        Intent i = nextIntent(a, ChargeStatementActivity.class);
        assertEquals(orderNo, i.getStringExtra("extra2_charger_statement_order"));
        // the row itself opens no details while the order awaits payment
        row.performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void occupancyFeeTabListsFeesAndOpensTheirDetails() {
        final UserOrderListActivity a = start(UserOrderListActivity.class);
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitUntil("fee row", () -> findText(a.getWindow().getDecorView(), "占位费订单号Z") != null);
        View row = itemOf(findText(a.getWindow().getDecorView(), "占位费订单号Z"));
        assertEquals("45分钟", text(row, R.id.mChargeTimeLengthLabel));
        assertEquals("3.00元", text(row, R.id.mChargeOrderEndTimeLabel));
        row.performClick();
        Intent i = nextIntent(a, OrderOccupyDetailsActivity.class);
        final OrderOccupyDetailsActivity d = start(OrderOccupyDetailsActivity.class, i);
        waitUntil("fee details", () -> text(d, R.id.mChargePileNoLabel).equals("10020002"));
        // Strips trailing .00 or .0 so the amount matches however many decimals it shows, for
        // example 3.00元 becomes 3元.
        assertEquals("3元", text(d, R.id.mChargeAmountLabel).replace(".00", "").replace(".0", ""));
        assertTrue(text(d, R.id.mChargeOrderNoLabel1).startsWith("Z"));
    }

    @Test
    public void orderDetailsShowTheOrderAndFavouriteIt() {
        // the finished charge on the user's own charger
        ChargeOrderListActivity own = start(ChargeOrderListActivity.class, ownOrders());
        // Final copy of the screen for use inside the lambda.
        final ChargeOrderListActivity list = own;
        waitUntil("own order", () -> findText(list.getWindow().getDecorView(), list.getString(R.string.label_charger_own)) != null);
        orderRow(own, own.getString(R.string.label_charger_own)).performClick();
        Intent i = nextIntent(own, OrderDetailsActivity.class);
        String orderNo = i.getStringExtra("order_no");
        // The details URL must carry the order number as its orderNo parameter.
        assertTrue(i.getStringExtra("url").contains("orderNo=" + orderNo));

        final OrderDetailsActivity d = start(OrderDetailsActivity.class, i);
        // The details screen loads exactly the URL it was given into its WebView.
        assertEquals(i.getStringExtra("url"), shadowOf((WebView) d.findViewById(R.id.content_webview)).getLastLoadedUrl());
        final View star = d.findViewById(R.id.widget_right_image);
        // The star is hidden at first and shown later, so the test waits before tapping it.
        waitUntil("favourite star", () -> star.getVisibility() == View.VISIBLE);
        star.performClick();
        waitUntil("favourited", () -> "收藏成功".equals(lastToast()));
        boolean found = false;
        for (ChargerOrderEntity o : APIWrapper.getAPIService().getFavoriteOrderList(token, 1).blockingFirst().data.list) {
            // Scans the whole favourite list, since the order may appear anywhere in it.
            found |= orderNo.equals(o.orderNo);
        }
        assertTrue(found);
    }

    private static Intent ownOrders() {
        // Intent for the own-charger order list, naming terminal 88880001 in its extra.
        Intent i = intent(ChargeOrderListActivity.class);
        i.putExtra("extra2_order_list", "88880001");
        return i;
    }

    @Test
    public void ordersOfOneOwnChargerAreListedByTerminalCode() {
        final ChargeOrderListActivity a = start(ChargeOrderListActivity.class, ownOrders());
        waitUntil("own order", () -> findText(a.getWindow().getDecorView(), a.getString(R.string.label_charger_own)) != null);
        // public charges are not among them
        assertEquals(null, findText(a.getWindow().getDecorView(), "前门充电站"));
        assertNotNull(findText(a.getWindow().getDecorView(), a.getString(R.string.label_order_complete)));
    }
}
