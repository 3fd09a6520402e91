/*
 * Shows the final bill of a charging order and lets the user pick a coupon and pay. The order
 * comes from the intent, either as a full entity or as an order number. `getOrderInfo` fetches it
 * once, and depending on its status either leaves for `ChargePaySuccessActivity`, fills the bill,
 * or starts `checkOrderStatus`, which polls every five seconds behind a loading dialog. Coupon
 * choice and payment arrive as EventBus events on the main thread: `onCouponSelected` recomputes
 * the amount shown, and `actionPay` sends the chosen coupon id with the order number.
 * `mCanRefreshData` and `mDisposable` are shared by the poller, the dialog, back navigation and
 * `onDestroy` to end polling.
 */
package com.tordetix.charger.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.OnMultiClickListener;
import com.tordetix.charger.entity.ChargerOrderDetailsEntity;
import com.tordetix.charger.event.CouponEvent;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.charger.ui.dialog.StatementLoadingDialog;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.PaymentActionEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * 充电账单确认页面
 */
public class ChargeStatementActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatTextView mChargeStaPriceLabel;
    private AppCompatTextView mChargeStaServiceLabel;
    private AppCompatTextView mChargeStaParkingLabel;
    private AppCompatTextView mChargeStaTimeLabel;
    private AppCompatTextView mChargeStaTotalLabel;
    private AppCompatTextView mChargeStaMoneyTotalLabel;
    private AppCompatTextView mChargeStaCouponLabel;
    private AppCompatTextView mChargeStaNeedMoneyLabel;
    private AppCompatButton mPaymentBtn;

    /**
     * Order currently shown; set from the intent and replaced by server data once the bill is
     * payable, and read by the coupon, coupon-list and payment code without null checks there.
     */
    private ChargerOrderDetailsEntity mEntity;
    /**
     * Despite its name, true means polling should stop; it is set on every terminal result, on
     * dialog dismissal, on back press and in onDestroy.
     */
    private boolean mCanRefreshData;

    /**
     * Counts poll responses received by checkOrderStatus, reset to 0 in initData.
     */
    private int mCount;  //倒计时的循环次数
    /**
     * Polling gives up after TIME_TOTAL_SECONDS / TIME_EVERY_SECONDS responses, i.e. 40 / 5 = 8
     * polls.
     */
    private static final int TIME_EVERY_SECONDS = 5;   //每隔5秒刷新一次
    private static final int TIME_TOTAL_SECONDS = 40;   //累计倒计时 40秒
    /**
     * Amount to pay after the selected coupon, clamped at 0 and shown in the need-money label; the
     * pay request itself sends only the coupon id and order number.
     */
    private float mNeedMoney;

    //订单支付
    private Integer mCouponId = null;
    private View mCouponLayout;

    /**
     * Handle of the polling chain, disposed on any terminal result, on timeout and in onDestroy.
     */
    private Disposable mDisposable;
    /**
     * Loading dialog shown while polling; nulled after each dismissal so showProgress builds a
     * fresh one next time.
     */
    private StatementLoadingDialog progressDlg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_statement;
    }

    @Override
    public void initView() {
        mChargeStaPriceLabel = findViewById(R.id.mChargeStaPriceLabel);
        mChargeStaServiceLabel = findViewById(R.id.mChargeStaServiceLabel);
        mChargeStaParkingLabel = findViewById(R.id.mChargeStaParkingLabel);
        mChargeStaTimeLabel = findViewById(R.id.mChargeStaTimeLabel);
        mChargeStaTotalLabel = findViewById(R.id.mChargeStaTotalLabel);
        mChargeStaMoneyTotalLabel = findViewById(R.id.mChargeStaMoneyTotalLabel);
        mChargeStaCouponLabel = findViewById(R.id.mChargeStaCouponLabel);
        mChargeStaNeedMoneyLabel = findViewById(R.id.mChargeStaNeedMoneyLabel);

        mPaymentBtn = findViewById(R.id.mPaymentBtn);
        mCouponLayout = findViewById(R.id.mCouponLayout);

        // The button posts a PaymentActionEvent rather than paying directly; this activity
        // receives it in actionPay. Disabling here blocks a second payment until actionPay's
        // callback re-enables it.
        mPaymentBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                EventBus.getDefault().post(new PaymentActionEvent(200));
                mPaymentBtn.setEnabled(false);
            }
        });

        mCouponLayout.setOnClickListener(this);

        // EventBus refuses a second registration of the same subscriber, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        // Polling is allowed again and the response counter restarts for this order.
        mCanRefreshData = false;
        mCount = 0;

        if (getIntent() != null) {
            // A caller may pass the whole order entity; only its orderNo is used before the server
            // reply replaces it.
            ChargerOrderDetailsEntity entity = (ChargerOrderDetailsEntity) getIntent().getSerializableExtra("extra2_charger_statement_entity");
            mEntity = entity;
            if (mEntity != null) {
                getOrderInfo(mEntity.orderNo);
            } else {
                // Fallback path used by ChargerCodeActivity, which passes just the order number
                // under this key.
                getOrderInfo(getIntent().getStringExtra("extra2_charger_statement_order"));
            }
        }
    }

    /**
     * One-shot fetch that decides the route. Status 2 clears the global charging entity and opens
     * the success page. Status 1 with enCharging 2 shows the bill. Any other successful status
     * hands over to polling. A failure whose message contains the order-not-found text clears
     * state and closes. Any other failure message leaves the screen unchanged; a transport error
     * is toasted.
     */
    private void getOrderInfo(String orderNo) {
        APIWrapper.getAPIService().getOrderDetails(AppApplication.getInstance().getToken(), orderNo).compose(new RxHelper<>("...").io_main(ChargeStatementActivity.this)).subscribe(new RxSubscriber<Response<ChargerOrderDetailsEntity>>(ChargeStatementActivity.this) {
            @Override
            public void _onNext(Response<ChargerOrderDetailsEntity> response) {
                if (response.isSuccess()) {
                    if (response.data.orderStatus == 2) {
                        AppApplication.setChargingEntity(null);
                        gotoDetails(response.data.siteId, response.data.orderNo);
                        finish();
                    } else if (response.data.orderStatus == 1 && response.data.enCharging == 2) {
                        mEntity = response.data;
                        initThisView();
                    } else {
                        checkOrderStatus(response.data.orderNo);
                    }
                } else if (response.message.contains("订单不存在")) {
                    AppApplication.setChargingEntity(null);
                    mCanRefreshData = true;
                    finish();
                }
            }

            @Override
            public void _onError(String msg) {
                ToastUtil.show(ChargeStatementActivity.this, msg);
            }
        });
    }

    /**
     * Re-requests the order details until a terminal state or eight responses. repeatWhen
     * resubscribes five seconds after each completed request, so requests run one after another.
     * Each response is checked for the same terminal states as getOrderInfo plus statuses 0 and 7,
     * which close the screen.
     */
    private void checkOrderStatus(String orderNo) {
        mDisposable = APIWrapper.getAPIService().getOrderDetails(AppApplication.getInstance().getToken(), orderNo).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                //在主线程中
                showProgress();
            }
        }).observeOn(AndroidSchedulers.mainThread()).repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
            @Override
            public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                // This function runs when the chain is subscribed, so the flag is read at that
                // moment; take(0) would complete without repeating.
                if (mCanRefreshData) {
                    return objectFlowable.take(0);
                } else {
                    return objectFlowable.delay(TIME_EVERY_SECONDS, TimeUnit.SECONDS);
                }
            }
        }).subscribe(new Consumer<Response<ChargerOrderDetailsEntity>>() {
            @Override
            public void accept(Response<ChargerOrderDetailsEntity> response) throws Exception {
                Logger.gLog().e("" + mCount);
                // Counted before the checks so the timeout test below sees this response; e.g. the
                // eighth response makes mCount 8.
                mCount++;

                if (response.isSuccess()) {
                    // Dispose first so no further repeat is scheduled, then mark polling finished
                    // before leaving for the success page.
                    if (response.data.orderStatus == 2) {
                        mDisposable.dispose();
                        mCanRefreshData = true;
                        AppApplication.setChargingEntity(null);
                        gotoDetails(response.data.siteId, response.data.orderNo);
                        finish();
                    } else if (response.data.orderStatus == 1 && response.data.enCharging == 2) {
                        // Bill is ready: show it and end polling; the activity stays open for
                        // payment.
                        mEntity = response.data;
                        initThisView();
                        mDisposable.dispose();
                        mCanRefreshData = true;
                    } else if (response.data.orderStatus == 0 || response.data.orderStatus == 7) {
                        // Statuses 0 and 7 clear the global charging entity and close the screen
                        // without a bill.
                        AppApplication.setChargingEntity(null);
                        mDisposable.dispose();
                        mCanRefreshData = true;
                        finish();
                    }
                } else if (response.message.contains("订单不存在")) {
                    AppApplication.setChargingEntity(null);
                    mDisposable.dispose();
                    mCanRefreshData = true;
                    finish();
                }

                // Timeout path: only when 8 responses came back and none was terminal, open the
                // local web page for the charging network error.
                if (mCount >= TIME_TOTAL_SECONDS / TIME_EVERY_SECONDS && !mCanRefreshData) {
                    //网络请求超时后，跳转到网络超时页面
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", getString(R.string.titleChargeError));
                    bundle1.putString("url", Constants.URL_CHARGER_NET_ERROR);
                    gotoActivity(LocalWebActivity.class, true, bundle1);
                }

                // Shared cleanup for timeout and any terminal result: close the loading dialog and
                // dispose the chain.
                if (mCount >= TIME_TOTAL_SECONDS / TIME_EVERY_SECONDS || mCanRefreshData) {
                    Observable.error(new Exception("stop"));
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                        progressDlg = null;
                    }
                    mDisposable.dispose();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                Logger.gLog().e(e.getMessage());

                // A failed request ends the chain; only the dialog is closed and the counter is
                // not reset.
                if (progressDlg != null) {
                    progressDlg.dismiss();
                    progressDlg = null;
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * Fills the bill labels from mEntity and enables payment. The order status 91 written to the
     * global charging entity is what ChargerCodeActivity checks to route straight back to this
     * screen.
     */
    private void initThisView() {
        if (AppApplication.getChargingEntity() != null) {
            AppApplication.getChargingEntity().setOrderStatus(91);
        }

        mChargeStaPriceLabel.setText(mEntity.charge + getString(R.string.label_money__));
        mChargeStaServiceLabel.setText(mEntity.service + getString(R.string.label_money__));
        mChargeStaParkingLabel.setText(mEntity.parking + getString(R.string.label_money__));
        mChargeStaTimeLabel.setText(mEntity.chargingTimeStr);
        mChargeStaTotalLabel.setText(mEntity.chargingDegree + getString(R.string.label_d__));
        mChargeStaMoneyTotalLabel.setText("" + mEntity.orderAmount + getString(R.string.label_money__));
        mPaymentBtn.setEnabled(true);

        // Resets the payable amount to the full order amount, so no coupon is applied until one is
        // chosen.
        mNeedMoney = mEntity.orderAmount;
        mChargeStaNeedMoneyLabel.setText(mNeedMoney + getString(R.string.label_money__));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mPaymentBtn) {
            EventBus.getDefault().post(new PaymentActionEvent(200));
            mPaymentBtn.setEnabled(false);
        } else if (view.getId() == R.id.mCouponLayout) {
            // Coupon list needs the site id; nothing happens before an order is loaded.
            if (mEntity != null) {
                Bundle bundle = new Bundle();
                bundle.putString("extra2_coupon_site_id", mEntity.siteId);
                gotoActivity(MyCouponActivity.class, bundle);
            }
        }
    }

    /**
     * Recomputes mNeedMoney and both labels for a chosen coupon or for its removal; requires
     * mEntity to be loaded. Types 1 and 3 subtract a fixed couponAmount, capped for options 2–4 by
     * the parking, service or charge part. Type 2 discounts one part by couponDiscount. Unknown
     * types fall back to no coupon and ask the user to choose again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponSelected(CouponEvent event) {
        String couponLabel;
        // A null entity means the user cleared the coupon: full amount, no coupon id.
        if (event.mEntity == null) {
            mCouponId = null;
            mNeedMoney = mEntity.orderAmount;
            mChargeStaCouponLabel.setText(R.string.label_none);
            mChargeStaNeedMoneyLabel.setText(mEntity.orderAmount + getString(R.string.label_money__));
        } else {
            if (event.mEntity.couponType == 1) {
                // Type 1 applies only when the order strictly exceeds fullMoney; e.g. fullMoney 30
                // and order 30 is rejected with the re-choose toast.
                if (mEntity.orderAmount > event.mEntity.fullMoney) {
                    // 满减
                    mCouponId = event.mEntity.id;
                    float saveMoney = event.mEntity.couponAmount;
                    // Option 1 targets the whole order, options 2, 3 and 4 the parking, service
                    // and charge parts.
                    switch (event.mEntity.couponOption) {
                        case 1:
                            if (mEntity.orderAmount < event.mEntity.couponAmount) {
                                mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                                saveMoney = mEntity.orderAmount;
                            } else {
                                mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                            }
                            break;
                        case 2:
                            // Example: order 30, parking 5, coupon 8 gives need 25 and a saving of
                            // 5, because the discount cannot exceed the parking fee.
                            if (mEntity.parking < event.mEntity.couponAmount) {
                                mNeedMoney = mEntity.orderAmount - mEntity.parking;
                                saveMoney = mEntity.parking;
                            } else {
                                mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                            }
                            break;
                        case 3:
                            if (mEntity.service < event.mEntity.couponAmount) {
                                mNeedMoney = mEntity.orderAmount - mEntity.service;
                                saveMoney = mEntity.service;
                            } else {
                                mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                            }
                            break;
                        case 4:
                            if (mEntity.charge < event.mEntity.couponAmount) {
                                mNeedMoney = mEntity.orderAmount - mEntity.charge ;
                                saveMoney = mEntity.charge;
                            } else {
                                mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                            }
                            break;
                    }
                    // Negative results, as in option 1 when the coupon exceeds the order, are
                    // shown as 0.
                    mNeedMoney = mNeedMoney < 0 ? 0 : mNeedMoney;
                    couponLabel = "-" + saveMoney + getString(R.string.label_money__);
                    mChargeStaCouponLabel.setText(couponLabel);
                    // Pattern #0.00 always prints two decimals, e.g. 25 becomes "25.00".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    String moneyStr = df.format(mNeedMoney);
                    mChargeStaNeedMoneyLabel.setText(moneyStr + getString(R.string.label_money__));
                } else {
                    //无优惠券
                    mCouponId = null;
                    // Threshold not met: coupon dropped and full amount restored.
                    mNeedMoney = mEntity.orderAmount;
                    mChargeStaCouponLabel.setText(R.string.label_none);
                    mChargeStaNeedMoneyLabel.setText(mEntity.orderAmount + getString(R.string.label_money__));
                    ToastUtil.show(ChargeStatementActivity.this, this.getString(R.string.label_rechoose));
                }
            } else if (event.mEntity.couponType == 3) {
                // 抵金额
                mCouponId = event.mEntity.id;
                // Type 3 uses the same capped subtraction as type 1 but without the fullMoney
                // threshold.
                float saveMoney = event.mEntity.couponAmount;
                switch (event.mEntity.couponOption) {
                    case 1:
                        if (mEntity.orderAmount < event.mEntity.couponAmount) {
                            mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                            saveMoney = mEntity.orderAmount;
                        } else {
                            mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                        }
                        break;
                    case 2:
                        if (mEntity.parking < event.mEntity.couponAmount) {
                            mNeedMoney = mEntity.orderAmount - mEntity.parking;
                            saveMoney = mEntity.parking;
                        } else {
                            mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                        }
                        break;
                    case 3:
                        if (mEntity.service < event.mEntity.couponAmount) {
                            mNeedMoney = mEntity.orderAmount - mEntity.service;
                            saveMoney = mEntity.service;
                        } else {
                            mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                        }
                        break;
                    case 4:
                        if (mEntity.charge < event.mEntity.couponAmount) {
                            mNeedMoney = mEntity.orderAmount - mEntity.charge ;
                            saveMoney = mEntity.charge;
                        } else {
                            mNeedMoney = mEntity.orderAmount - event.mEntity.couponAmount;
                        }
                        break;
                }
                mNeedMoney = mNeedMoney < 0 ? 0 : mNeedMoney;
                couponLabel = "-" + saveMoney + getString(R.string.label_money__);
                mChargeStaCouponLabel.setText(couponLabel);
                DecimalFormat df = new DecimalFormat("#0.00");
                String moneyStr = df.format(mNeedMoney);
                mChargeStaNeedMoneyLabel.setText(moneyStr + getString(R.string.label_money__));
            } else if (event.mEntity.couponType == 2) {
                // 打折
                mCouponId = event.mEntity.id;
                // Type 2 multiplies by couponDiscount, a fraction kept after the discount;
                // saveMoney is recomputed from the result, replacing couponAmount.
                float saveMoney = event.mEntity.couponAmount;
                String chargeLabel = "";
                switch (event.mEntity.couponOption) {
                    case 1:
                        mNeedMoney = mEntity.orderAmount * event.mEntity.couponDiscount;
                        saveMoney = mEntity.orderAmount - mNeedMoney;
                        break;
                    case 2:
                        // Example: order 30, charge 20, discount 0.8 under option 4 gives need 30
                        // - 20 × 0.2 = 26 and saving 4.
                        mNeedMoney = mEntity.orderAmount - mEntity.parking * (1 - event.mEntity.couponDiscount);
                        saveMoney = mEntity.orderAmount - mNeedMoney;
                        chargeLabel = "停车费";
                        break;
                    case 3:
                        mNeedMoney = mEntity.orderAmount - mEntity.service * (1 - event.mEntity.couponDiscount);
                        saveMoney = mEntity.orderAmount - mNeedMoney;
                        chargeLabel = "服务费";
                        break;
                    case 4:
                        mNeedMoney = mEntity.orderAmount - mEntity.charge * (1 - event.mEntity.couponDiscount);
                        saveMoney = mEntity.orderAmount - mNeedMoney;
                        chargeLabel = "电费";
                        break;
                }
                // Label shows the discount times ten with the fold mark, prefixed by the part's
                // name for options 2–4.
                chargeLabel = chargeLabel + event.mEntity.couponDiscount * 10 + "折";
                mNeedMoney = mNeedMoney < 0 ? 0 : mNeedMoney;
                DecimalFormat df = new DecimalFormat("#0.00");
                String moneyStr = df.format(saveMoney);
                couponLabel = chargeLabel + "-" + moneyStr + getString(R.string.label_money__);
                mChargeStaCouponLabel.setText(couponLabel);
                moneyStr = df.format(mNeedMoney);
                mChargeStaNeedMoneyLabel.setText(moneyStr + getString(R.string.label_money__));
            } else {
                //设置无优惠券
                mCouponId = null;
                // Unrecognised coupon type: treated as no coupon and the user is asked to choose
                // again.
                mNeedMoney = mEntity.orderAmount;
                mChargeStaCouponLabel.setText(R.string.label_none);
                mChargeStaNeedMoneyLabel.setText(mEntity.orderAmount + getString(R.string.label_money__));
                ToastUtil.show(ChargeStatementActivity.this, this.getString(R.string.label_rechoose));
            }
        }
    }

    /**
     * Pays for the order when the payment button's event (action 200) arrives. A null coupon id
     * means paying without a coupon. On success it clears the global charging entity, posts
     * OrderRefreshEvent and opens the success page with the site id and order number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionPay(PaymentActionEvent event) {
        if (event.action == 200) {
            APIWrapper.getAPIService().orderPay(AppApplication.getInstance().getToken(), mCouponId, mEntity.orderNo).subscribeOn(Schedulers.io()).compose(new RxHelper<>("...").io_main(ChargeStatementActivity.this)).subscribe(new RxSubscriber<Response>(ChargeStatementActivity.this) {
                @Override
                public void _onNext(Response response) {
                    // Re-enabled on every reply, success or not, so a failed payment can be
                    // retried.
                    mPaymentBtn.setEnabled(true);
                    if (response.isSuccess()) {
                        AppApplication.setChargingEntity(null);
                        ToastUtil.show(ChargeStatementActivity.this, getString(R.string.labelPaySuccess_), 1);
                        EventBus.getDefault().post(new OrderRefreshEvent());
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_to_charge_success_id", mEntity.siteId);
                        bundle.putString("order_no", mEntity.orderNo);
                        gotoActivity(ChargePaySuccessActivity.class, true, bundle);
                    } else {
                        ToastUtil.show(ChargeStatementActivity.this, response.message);
                    }
                }

                @Override
                public void _onError(String msg) {
                    mPaymentBtn.setEnabled(true);
                    ToastUtil.show(ChargeStatementActivity.this, msg);
                }
            });
        }
    }

    /**
     * Creates the loading dialog on first use and shows it unless it is already visible.
     */
    private void showProgress() {
        if (progressDlg == null) {
            progressDlg = new StatementLoadingDialog(ChargeStatementActivity.this);
            // Back cancels the dialog but an outside touch does not, so polling ends only on an
            // explicit cancel.
            progressDlg.setCancelable(true);
            progressDlg.setCanceledOnTouchOutside(false);
            // Any dismissal, programmatic or by cancel, marks polling as finished.
            progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mCanRefreshData = true;
                    Observable.error(new Exception("stop"));
                }
            });
        }

        if (!progressDlg.isShowing()) {
            progressDlg.show();
        }
    }

    /**
     * Opens the payment success page for the given site and order; callers finish this activity
     * afterwards.
     */
    private void gotoDetails(String siteID, String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_to_charge_success_id", siteID);
        bundle.putString("order_no", orderNo);
        gotoActivity(ChargePaySuccessActivity.class, true, bundle);
    }

    /**
     * Stops polling and closes the dialog before finishing, so no response reopens another screen.
     */
    @Override
    public void onBackPressed() {
        mCanRefreshData = true;
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        finish();
    }

    /**
     * Unregisters from EventBus and disposes polling so no callbacks reach the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mCanRefreshData = true;
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
