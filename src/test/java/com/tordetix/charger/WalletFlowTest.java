/*
 * Walks the wallet screens against the test backend: balance, top-up and payment, withdrawal with
 * reason and payout account, coupons, gift cards and charger cards. Every test starts from the
 * seed account, whose wallet holds 100.00, so balances after a flow can be checked exactly (for
 * example 100 − 30 = 70). Steps start a screen with Ui.start, act on its views, then use Ui.next
 * to start the activity the screen asked for, and poll with waitUntil for backend replies shown in
 * views, toasts or finishing screens. Balances are read again from a freshly started wallet screen
 * rather than from the screen used in the flow.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.latestDialog;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.row;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.charger.ui.AddChargerCardActivity;
import com.tordetix.charger.ui.AddChargerCardStep2Activity;
import com.tordetix.charger.ui.AddChargerCardSuccessActivity;
import com.tordetix.charger.ui.AddGiftCardActivity;
import com.tordetix.charger.ui.AddGiftCardSuccessActivity;
import com.tordetix.charger.ui.ChargeMoneyActivity;
import com.tordetix.charger.ui.MyChargerCardActivity;
import com.tordetix.charger.ui.MyGiftCardActivity;
import com.tordetix.charger.ui.MyWalletActivity;
import com.tordetix.charger.ui.PaymentActivity;
import com.tordetix.charger.ui.UnclaimedCouponsActivity;
import com.tordetix.charger.ui.UserCouponsListActivity;
import com.tordetix.charger.ui.WithdrawActivity;
import com.tordetix.charger.ui.WithdrawListActivity;
import com.tordetix.charger.ui.WithdrawManualActivity;
import com.tordetix.charger.ui.WithdrawReasonActivity;
import com.tordetix.charger.ui.WithdrawSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Wallet, top-up, withdrawal, coupons, gift cards and charger cards, through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so every row of the short lists is laid out
public class WalletFlowTest {

    /**
     * The seed user; its balance, claimable coupon and charger card C100000001 are what the
     * assertions expect.
     */
    private static final String PHONE = "13800138000";

    /**
     * Reset before login, so withdrawals and top-ups of earlier tests don't change the 100.00
     * starting balance.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login(PHONE);
    }

    /**
     * Starts a new wallet screen each call and waits until the balance text reads "￥ " followed by
     * a digit, optionally negative; for example "￥ 100.00" passes, an empty placeholder does not.
     */
    private static String walletBalance() {
        final MyWalletActivity wallet = start(MyWalletActivity.class);
        final TextView balance = wallet.findViewById(R.id.mBalance);
        waitUntil("balance shown", () -> balance.getText().toString().matches("￥ -?\\d.*"));
        return balance.getText().toString();
    }

    @Test
    public void walletShowsTheBalanceOfTheAccount() {
        assertEquals("￥ 100.00", walletBalance());
    }

    @Test
    public void presetTopUpReachesPaymentAndEndsUnpaid() {
        String before = walletBalance();
        ChargeMoneyActivity topUp = start(ChargeMoneyActivity.class);
        RadioGroup presets = topUp.findViewById(R.id.radio_group);
        waitUntil("preset amounts", () -> presets.getChildCount() > 0);
        // Picks the first preset; its tag holds the amount that is handed on to payment.
        presets.getChildAt(0).performClick();
        topUp.findViewById(R.id.mChargeBtn).performClick();

        PaymentActivity payment = next(topUp, PaymentActivity.class);
        assertEquals(presets.getChildAt(0).getTag(), payment.getIntent().getStringExtra("extra2_payment"));
        // No WeChat payment completes here, so the payment screen is expected to close with the
        // unpaid toast.
        payment.findViewById(R.id.mPayBtn).performClick();
        waitUntil("payment ends", payment::isFinishing);
        assertEquals("支付未完成", lastToast());
        // PayResultEvent(false) closes the top-up screen too
        assertTrue(topUp.isFinishing());
        // Unpaid, so the balance is unchanged.
        assertEquals(before, walletBalance());
    }

    @Test
    public void amountBelowTheMinimumIsRefused() {
        ChargeMoneyActivity topUp = start(ChargeMoneyActivity.class);
        ((EditText) topUp.findViewById(R.id.mChargeOtherMoney)).setText("0.5");
        topUp.findViewById(R.id.mChargeBtn).performClick();
        PaymentActivity payment = next(topUp, PaymentActivity.class);
        payment.findViewById(R.id.mPayBtn).performClick();
        waitUntil("refusal", () -> lastToast() != null);
        assertFalse("the server refused the amount; nothing was handed to WeChat", payment.isFinishing());
        assertFalse(lastToast().contains("支付未完成"));
    }

    @Test
    public void withdrawPartWithReasonAndAlipayAndSeeItInTheRecords() {
        MyWalletActivity wallet = start(MyWalletActivity.class);
        waitUntil("balance", () -> ((TextView) wallet.findViewById(R.id.mBalance)).getText().toString().startsWith("￥ "));
        // The popup button leads to the withdrawal screen.
        wallet.findViewById(R.id.mPopup).performClick();
        WithdrawActivity withdraw = next(wallet, WithdrawActivity.class);
        ((EditText) withdraw.findViewById(R.id.mWithdrawMoney)).setText("12.5");
        withdraw.findViewById(R.id.mWithdrawBtn).performClick();

        WithdrawReasonActivity reason = next(withdraw, WithdrawReasonActivity.class);
        RecyclerView reasons = reason.findViewById(R.id.recycler_view);
        // The reason list is complete once all four seed reasons are laid out as rows.
        waitUntil("reasons", () -> reasons.getChildCount() == 4);
        row(reasons, "费用过高").performClick();
        reason.findViewById(R.id.mWithdrawBtn).performClick();
        // Confirming in the dialog sends the refund request; the reason screen finishes when the
        // server has answered.
        latestDialog().findViewById(R.id.confirm_text).performClick();
        waitUntil("refund answered", reason::isFinishing);

        // With no payout account on file, the manual form for an Alipay account follows.
        WithdrawManualActivity manual = next(reason, WithdrawManualActivity.class);
        ((EditText) manual.findViewById(R.id.mWithdrawAlipayAccount)).setText("user@example.com");
        ((EditText) manual.findViewById(R.id.mWithdrawAlipayName)).setText("张三");
        manual.findViewById(R.id.mWithdrawBtn).performClick();
        waitUntil("account registered", manual::isFinishing);
        next(manual, WithdrawSuccessActivity.class);
        // Finishing the flow also closes the withdrawal screen left behind.
        assertTrue(withdraw.isFinishing());

        WithdrawListActivity records = start(WithdrawListActivity.class);
        waitUntil("record listed", () -> findText(records, "12.5") != null);
        // The new record is listed with its amount and the under-review status.
        assertNotNull(findText(records, "提现审核中"));
    }

    @Test
    public void withdrawingMoreThanTheBalanceIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class);
        // The balance comes in through the intent, so 20.01 is compared with 20 on the screen and
        // refused without any server call or new screen.
        intent.putExtra("user_amount", 20f);
        WithdrawActivity withdraw = start(WithdrawActivity.class, intent);
        ((EditText) withdraw.findViewById(R.id.mWithdrawMoney)).setText("20.01");
        withdraw.findViewById(R.id.mWithdrawBtn).performClick();
        assertEquals("提现金额不能大于余额", lastToast());
        assertNull(shadowOf(withdraw).getNextStartedActivity());
    }

    @Test
    public void claimedCouponMovesToMyCoupons() {
        UnclaimedCouponsActivity unclaimed = start(UnclaimedCouponsActivity.class);
        RecyclerView list = unclaimed.findViewById(R.id.recycler_view);
        // the seed's claimable coupon: 10 off from 50
        waitUntil("unclaimed coupon listed", () -> row(list, "10.0") != null);
        row(list, "10.0").performClick();
        waitUntil("claimed", () -> unclaimed.getString(R.string.tip_receive_coupon_success).equals(lastToast()));
        // Claiming removes the coupon from the unclaimed list.
        waitUntil("gone from unclaimed", () -> row(list, "10.0") == null);

        UserCouponsListActivity mine = start(UserCouponsListActivity.class);
        // The claimed coupon appears in my coupons as "50 spend, 10 off".
        waitUntil("coupon in my coupons", () -> findText(mine, "满50.0元减10.0元") != null);
    }

    @Test
    public void redeemGiftCardThenDeleteIt() {
        AddGiftCardActivity add = start(AddGiftCardActivity.class);
        ((EditText) add.findViewById(R.id.mGiftCardEt)).setText("GIFT0050");
        add.findViewById(R.id.mChargeBtn).performClick();
        waitUntil("redeemed", add::isFinishing);
        next(add, AddGiftCardSuccessActivity.class);

        MyGiftCardActivity cards = start(MyGiftCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        String cardNo = "GIFT0050";
        waitUntil("card listed", () -> row(list, cardNo) != null);
        // A long press on the row asks for deletion; the positive button confirms it.
        row(list, cardNo).findViewById(R.id.mLayout).performLongClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("card deleted", () -> row(list, cardNo) == null);
    }

    @Test
    public void bindChargerCardWithSmsCodeAndSeeItListed() {
        // The card number must exist on the backend but not yet be bound to any user.
        String cardNo = "C100000002"; // issued by the operator, not bound yet
        AddChargerCardActivity add = start(AddChargerCardActivity.class);
        ((EditText) add.findViewById(R.id.mCardNoEt)).setText(cardNo);
        ((EditText) add.findViewById(R.id.mPhoneNoEt)).setText(PHONE);
        ((EditText) add.findViewById(R.id.mIDCardNoEt)).setText("11010519491231002X");
        add.findViewById(R.id.mChargeBtn).performClick();

        AddChargerCardStep2Activity step2 = next(add, AddChargerCardStep2Activity.class);
        // No button is pressed on step 2 before this wait, so the code has to be requested for the
        // phone by the flow that led here.
        waitUntil("code sent", () -> TestBackend.smsCode(PHONE) != null);
        ((EditText) step2.findViewById(R.id.verify_editor)).setText(TestBackend.smsCode(PHONE));
        step2.findViewById(R.id.next).performClick();
        waitUntil("bound", step2::isFinishing);
        next(step2, AddChargerCardSuccessActivity.class);
        // The step-1 form closes once binding succeeded.
        assertTrue("the add form closes on success", add.isFinishing());

        MyChargerCardActivity cards = start(MyChargerCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        waitUntil("card listed", () -> row(list, cardNo) != null);
        android.view.View topUpBtn = row(list, cardNo).findViewById(R.id.mChargeMoneyBtn);
        // A bound card row shows its top-up button; its click hands the card number on to the
        // top-up screen.
        assertEquals(android.view.View.VISIBLE, topUpBtn.getVisibility());
        topUpBtn.performClick();
        assertEquals(cardNo, next(cards, ChargeMoneyActivity.class).getIntent().getStringExtra("extra2_charge_card"));
    }

    @Test
    public void cardTopUpPaidFromTheBalanceMovesMoneyToTheCard() {
        MyChargerCardActivity cards = start(MyChargerCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        waitUntil("seed card listed", () -> row(list, "C100000001") != null);
        row(list, "C100000001").findViewById(R.id.mChargeMoneyBtn).performClick();
        ChargeMoneyActivity topUp = next(cards, ChargeMoneyActivity.class);
        ((EditText) topUp.findViewById(R.id.mChargeOtherMoney)).setText("30");
        topUp.findViewById(R.id.mChargeBtn).performClick();

        PaymentActivity payment = next(topUp, PaymentActivity.class);
        // For a card top-up, paying from the balance is offered.
        assertEquals(android.view.View.VISIBLE, payment.findViewById(R.id.mPayBalance).getVisibility());
        ((RadioGroup) payment.findViewById(R.id.mPayGroup)).check(R.id.mPayBalance);
        payment.findViewById(R.id.mPayBtn).performClick();
        waitUntil("paid", payment::isFinishing);
        assertEquals("充值成功", lastToast());
        // PayResultEvent(true): the card list reloads with the new amount
        waitUntil("card topped up", () -> findText(cards, "¥80.00") != null);
        assertEquals("￥ 70.00", walletBalance());
    }

    @Test
    public void cardTopUpAboveTheBalanceIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        intent.putExtra("extra2_payment", "150");
        // Charge type 2 with a card number makes this a card top-up, where the balance option
        // exists; 150 is more than the 100.00 balance.
        intent.putExtra("extra2_charge_type", 2);
        intent.putExtra("extra2_charge_card", "C100000001");
        PaymentActivity payment = start(PaymentActivity.class, intent);
        ((RadioGroup) payment.findViewById(R.id.mPayGroup)).check(R.id.mPayBalance);
        payment.findViewById(R.id.mPayBtn).performClick();
        waitUntil("refused", () -> "账户余额不足".equals(lastToast()));
        // Refused by the server, so the payment screen stays open.
        assertFalse(payment.isFinishing());
    }

    @Test
    public void walletTopUpOffersOnlyWechatPay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        intent.putExtra("extra2_payment", "50");
        PaymentActivity payment = start(PaymentActivity.class, intent);
        // Without a charge type this is a wallet top-up: the balance option is hidden and WeChat
        // is preselected.
        assertEquals(android.view.View.GONE, payment.findViewById(R.id.mPayBalance).getVisibility());
        assertEquals(R.id.mPayWechat, ((RadioGroup) payment.findViewById(R.id.mPayGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void secondWithdrawalNeedsNoAccountForm() {
        for (String amount : new String[]{"10", "5"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawReasonActivity.class);
            // The reason screen is started directly, with the amount passed as a float extra.
            intent.putExtra("money", Float.parseFloat(amount));
            WithdrawReasonActivity reason = start(WithdrawReasonActivity.class, intent);
            ((EditText) reason.findViewById(R.id.my_feedback)).setText("不再使用");
            reason.findViewById(R.id.mWithdrawBtn).performClick();
            latestDialog().findViewById(R.id.confirm_text).performClick();
            waitUntil("refund answered", reason::isFinishing);
            if (amount.equals("10")) {
                WithdrawManualActivity manual = next(reason, WithdrawManualActivity.class);
                ((EditText) manual.findViewById(R.id.mWithdrawAlipayAccount)).setText("user@example.com");
                ((EditText) manual.findViewById(R.id.mWithdrawAlipayName)).setText("张三");
                manual.findViewById(R.id.mWithdrawBtn).performClick();
                waitUntil("account registered", manual::isFinishing);
            } else {
                // the account given the first time is used again
                next(reason, WithdrawSuccessActivity.class);
            }
        }
        // Both withdrawals were taken: 100 − 10 − 5 = 85.00.
        assertEquals("￥ 85.00", walletBalance());
    }
}
