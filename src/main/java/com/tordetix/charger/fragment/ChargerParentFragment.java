/*
 * Shows the live status screen for one charging pile. It uses three stacked layouts (charging,
 * reserved, idle), picks one from the entity given to getInstance, and picks again when an
 * OwnChargerEntity event arrives for the same terminal with a different charge status. Each layout
 * starts RxJava polls that re-request the server every 3 seconds and write the latest gun state
 * into the shared field mChargerGunStatus. Three CountDownTimers read that field: mTimer counts
 * down to the reservation start, while timer0 and timer2 watch the gun during a plug-in window and
 * post ChargerOrderEvent or timeout warnings. Buttons start or stop charging, cancel a
 * reservation, open related screens or delete the pile, and onDestroy cancels every timer and
 * poll.
 */
package com.tordetix.charger.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerOrderedInfoEntity;
import com.tordetix.charger.entity.ChargerStateEntity;
import com.tordetix.charger.entity.ChargingInfoEntity;
import com.tordetix.charger.entity.OwnChargerEntity;
import com.tordetix.charger.entity.StartChargeEntity;
import com.tordetix.charger.entity.StopChargeEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.event.CancelPullDataEvent;
import com.tordetix.charger.event.ChargerOrderEvent;
import com.tordetix.charger.ui.ChargeAnalyticsActivity;
import com.tordetix.charger.ui.ChargeOrderListActivity;
import com.tordetix.charger.ui.ChargeServiceListActivity;
import com.tordetix.charger.ui.ChargerMemberListActivity;
import com.tordetix.charger.ui.OrderChargeActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * 充电桩详情
 */
public class ChargerParentFragment extends BaseFragment implements View.OnClickListener {
    /*充电中*/
    private View mChargingLayout;
    private TextView mChargeNameLabelCharging;
    private TextView mChargerNoLabelCharging;
    private TextView mChargerTypeLabelCharging;
    private TextView mOrderNOLabel;
    private TextView mStartUserLabel;
    private Chronometer mChargeTimeLabel;
    private TextView mChargeLiangLabel;
    private TextView mChargeDYLabel;
    private TextView mChargeDLLabel;
    private TextView mStopChargeBtn;//停止充电
    private TextView errorCharging;
    private TextView mOfflineChargingLabel;
    private ImageView mChargingImg;

    /**
     * Animation of the charging image, fetched from mChargingImg in setChargingData. It runs while
     * the gun state is 4 or the fault state is 1, and is stopped for other gun states.
     */
    private AnimationDrawable drawable;
    /**
     * When true, the next successful charging-info response disposes mDisposable, and the next
     * error ends the retry loop instead of retrying. It is cleared at the top of setChargingData
     * and set by onPause, after a fresh start from the idle page, and by onDataChanged before it
     * shows a non-charging page.
     */
    private boolean mIsStopCharge;

    /**
     * The pile being shown; it is replaced in onDataChanged. Its chargeStatus is also overwritten
     * locally with TMP_STATUS after a start or when the reservation countdown ends.
     */
    private OwnChargerEntity mEntity;
    /**
     * One subscription per poll: charging info, reservation info, idle-page status, and the status
     * poll used by the charging and reserved pages. Each starter disposes its previous
     * subscription first, so at most one of each kind is live.
     */
    private Disposable mDisposable,mDisposableOrdered,mDisposableDefaultPage,mDisposableChargerState;
    /**
     * Latest gun event state. initData seeds it from the entity, then whichever poll answered last
     * overwrites it, and the gun-watch timers read it on every tick. The code treats 1 and 2 as
     * "show the plug-in warning", 3 as plugged in, and 4 as charging, which is the state that
     * starts the chronometer.
     */
    private int mChargerGunStatus;
    /**
     * Warning line on the charging page. The gun-watch timers always write the same text and
     * visibility to it and to warringOrdered, so both pages agree.
     */
    private TextView warringCharging;

    /*已预约*/
    private View mOrderedLayout;
    private TextView mChargeNameLabelOrdered;
    private TextView mChargerNoLabelOrdered;
    private TextView mChargerTypeLabelOrdered;
    private TextView mStartBtn;//启动充电
    private TextView mChargerCompanyLabel;
    private TextView mOrderedStartTimeLabel;
    private TextView mOrderedEndTimeLabel;
    private TextView mCountTimeLabel;
    private TextView mCancelOrderBtn;
    private TextView mOfflineOrderedLabel;
    private TextView warringOrdered;
    private View mCountLayout;

    /*默认空闲页面*/
    private View mDefaultLayout;
    private TextView mChargeNameLabel;
    private TextView mChargerNoLabel;
    private TextView mChargerTypeLabel;
    private TextView errorDefault;
    private TextView mOrderBtn;
    private TextView mChargeTimesLabel;
    private TextView mChargeNumsLabel;
    private TextView mStartChargeBtn;
    private ImageButton mMenuBtn;
    private ImageButton mRepairBtn;

    /**
     * Countdown to the reservation start time; null whenever it is not running, and countTime will
     * not start a second one while it is set.
     */
    private CountDownTimer mTimer;
    /**
     * Gun-watch countdowns, at most one of each kind. createTimer2 cancels timer0 before starting,
     * so a switch to gun state 2 always moves the watch onto timer2.
     */
    private CountDownTimer timer0,timer2;
    /**
     * Blocks a second reservation-type gun check while one is running, so the 3-second reservation
     * polls do not keep restarting the window. It is cleared when a gun-watch timer finishes, when
     * timer0 sees the gun plugged in during a reservation watch, and in onDataChanged.
     */
    private boolean mIsStartCountDown;
    private int mDefaultChargerStatus=2;
    /**
     * TYPE_ORDERED and TYPE_CHARGE tell the gun-watch code whether the window came from a
     * reservation or from a charge start. On gun state 3, a reservation watch ends quietly, while
     * a charge watch warns and finally times out.
     */
    private static final int TYPE_ORDERED=90,TYPE_CHARGE=91,TYPE_ORDERED_TIMEOUT=92;
    /**
     * Written into mEntity.chargeStatus as a local marker. Because it is none of 0, 1 or 2, every
     * chargeStatus!=1 check passes, so gun state 4 posts event 501, and any real status later
     * received in onDataChanged counts as a change.
     */
    private static final int TMP_STATUS=101;

    /**
     * Server chargeStartTime that the chronometer was based on, or -1 when unset. It is reset by
     * setChargingData, by any non-zero fault state and by a successful stop, so the next gun-4
     * response sets the base again.
     */
    private long mCharingTime=-1;
    /**
     * Latest order number from either the charging or the reservation poll. Stop and cancel
     * requests do nothing while it is empty.
     */
    private String mOrderNo;

    /**
     * Set after a successful cancel so onDataChanged ignores a reserved-to-charging change that
     * arrives afterwards; setOrderedData clears it for a new reservation.
     */
    private boolean mCancelOrderedClicked=false;
    /**
     * Stores the entity under "key", which initView reads back with the same key. The fragment
     * must be built here: without these arguments getArguments() returns null and initView fails.
     */
    public static ChargerParentFragment getInstance(OwnChargerEntity entity){
        ChargerParentFragment chargerParentFragment=new ChargerParentFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("key",entity);
        chargerParentFragment.setArguments(bundle);
        return chargerParentFragment;
    }
    @Override
    public void initView(View view) {
        mEntity= (OwnChargerEntity) getArguments().getSerializable("key");
        mChargingLayout=view.findViewById(R.id.mChargingLayout);
        mOrderedLayout=view.findViewById(R.id.mOrderedLayout);
        mDefaultLayout=view.findViewById(R.id.mDefaultLayout);
        initCharging(view);
        initOrdered(view);
        initDefault(view);
        // Reset on every view creation so a recreated view can start a reservation gun check
        // again.
        mIsStartCountDown=false;
        Logger.gLog().e(mEntity.terminalCode+",status:"+mEntity.chargeStatus);

    }
    private void initDefault(View view){
        mChargeNameLabel= (TextView) view.findViewById(R.id.mChargeNameLabel);
        mChargerNoLabel= (TextView) view.findViewById(R.id.mChargerNoLabel);
        mChargerTypeLabel= (TextView) view.findViewById(R.id.mChargerTypeLabel);
        errorDefault= (TextView) view.findViewById(R.id.errorDefault);
        mOrderBtn= (TextView) view.findViewById(R.id.mOrderBtn);
        mChargeTimesLabel= (TextView) view.findViewById(R.id.mChargeTimesLabel);
        mChargeNumsLabel= (TextView) view.findViewById(R.id.mChargeNumsLabel);
        mStartChargeBtn= (TextView) view.findViewById(R.id.mStartChargeBtn);
        mMenuBtn= (ImageButton) view.findViewById(R.id.mMenuBtn);
        mRepairBtn= (ImageButton) view.findViewById(R.id.mRepairBtn);
    }
    private void initCharging(View view){
        mChargeNameLabelCharging= (TextView) view.findViewById(R.id.mChargeNameLabelCharging);
        mChargerNoLabelCharging= (TextView) view.findViewById(R.id.mChargerNoLabelCharging);
        mChargerTypeLabelCharging= (TextView) view.findViewById(R.id.mChargerTypeLabelCharging);
        mOrderNOLabel= (TextView) view.findViewById(R.id.mOrderNOLabel);
        mStartUserLabel= (TextView) view.findViewById(R.id.mStartUserLabel);
        mChargeTimeLabel= (Chronometer) view.findViewById(R.id.mChargeTimeLabel);
        mChargeLiangLabel= (TextView) view.findViewById(R.id.mChargeLiangLabel);
        mChargeDYLabel= (TextView) view.findViewById(R.id.mChargeDYLabel);
        mChargeDLLabel= (TextView) view.findViewById(R.id.mChargeDLLabel);
        mStopChargeBtn= (TextView) view.findViewById(R.id.mStopChargeBtn);
        errorCharging= (TextView) view.findViewById(R.id.errorCharging);
        mOfflineChargingLabel= (TextView) view.findViewById(R.id.mOfflineChargingLabel);
        mChargingImg= (ImageView) view.findViewById(R.id.mChargingImg);
        warringCharging= (TextView) view.findViewById(R.id.warringCharging);

    }
    private void initOrdered(View view){
        mChargeNameLabelOrdered= (TextView) view.findViewById(R.id.mChargeNameLabelOrdered);
        mChargerNoLabelOrdered= (TextView) view.findViewById(R.id.mChargerNoLabelOrdered);
        mChargerTypeLabelOrdered= (TextView) view.findViewById(R.id.mChargerTypeLabelOrdered);
        mStartBtn= (TextView) view.findViewById(R.id.mStartBtn);
        mChargerCompanyLabel= (TextView) view.findViewById(R.id.mChargerCompanyLabel);
        mOrderedStartTimeLabel= (TextView) view.findViewById(R.id.mOrderedStartTimeLabel);
        mOrderedEndTimeLabel= (TextView) view.findViewById(R.id.mOrderedEndTimeLabel);
        mCountTimeLabel= (TextView) view.findViewById(R.id.mCountTimeLabel);
        mCancelOrderBtn= (TextView) view.findViewById(R.id.mCancelOrderBtn);
        mOfflineOrderedLabel= (TextView) view.findViewById(R.id.mOfflineOrderedLabel);
        mCountLayout= view.findViewById(R.id.mCountLayout);
        warringOrdered= (TextView) view.findViewById(R.id.warringOrdered);


    }
    @Override
    public void initData() {
        // All three layouts are hidden first, and every branch of the switch below shows exactly
        // one of them.
        mChargingLayout.setVisibility(View.GONE);
        mOrderedLayout.setVisibility(View.GONE);
        mDefaultLayout.setVisibility(View.GONE);
        // Seeds the shared gun state before any poll has answered, so timers started early still
        // have a value.
        mChargerGunStatus=mEntity.gunEventState;
        //根据充电状态展示充电界面
        //查询当前充电 状态，1--充电中，2--已预约，0--空闲
        switch (mEntity.chargeStatus){
            case 0:
            case 4:
                // Gun state 4 wins over the idle statuses. For example, chargeStatus 0 with
                // gunEventState 4 opens the charging page, not the idle page.
                if (mEntity.gunEventState == 4) {
                    setChargingData();
                    mChargingLayout.setVisibility(View.VISIBLE);
                }else if (mEntity.pileState == 1){
                    //在线时根据充电桩的故障状态展示
                    switch (mEntity.faultState){
                        // Online with no fault: idle page. The error text is set but kept hidden.
                        case 0:
                            setDefaultData();
                            mDefaultLayout.setVisibility(View.VISIBLE);
                            errorDefault.setText(R.string.label_error_stop);
                            errorDefault.setVisibility(View.GONE);
                            break;
                        // Fault states 1 to 6 open the charging page even though the pile is idle,
                        // because that page's poll renders the matching fault message.
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            setChargingData();
                            mChargingLayout.setVisibility(View.VISIBLE);
                            break;
                        // An unknown fault state shows the idle page with the stop error visible.
                        default:
                            setDefaultData();
                            mDefaultLayout.setVisibility(View.VISIBLE);
                            errorDefault.setText(R.string.label_error_stop);
                            errorDefault.setVisibility(View.VISIBLE);
                            break;
                    }
                }else {
                    // Offline pile, since pileState is not 1: plain idle page; errorDefault's
                    // visibility is left as it was.
                    setDefaultData();
                    mDefaultLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                setChargingData();
                mChargingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                setOrderedData();
                mOrderedLayout.setVisibility(View.VISIBLE);
                break;
            // Any other status, for example 3, falls back to the idle page.
            default:
                setDefaultData();
                mDefaultLayout.setVisibility(View.VISIBLE);
                break;
        }


    }


    /**
     * 充电桩空闲页面
     */
    private void setDefaultData(){
        // Fills the idle page from the entity, then starts the idle status poll. The click
        // listeners are set again on every call, which simply replaces the previous ones.
        mChargeNameLabel.setText(mEntity.alias);
        mChargerNoLabel.setText(mEntity.terminalCode);
        // Only pileType 1 gets the fast label; every other value, 0 included, shows the slow
        // label.
        mChargerTypeLabel.setText(getString(mEntity.pileType==1?R.string.label_charger_fast:R.string.label_charger_low));
        // Counts come from the entity and are joined with the unit strings, so they are not
        // refreshed by the poll.
        mChargeTimesLabel.setText(mEntity.chargeNumbe+getString(R.string.label_c_));
        mChargeNumsLabel.setText(mEntity.chargeDegree+getString(R.string.label_d__));
        checkChargerStateDefaultPage();
        mStartChargeBtn.setOnClickListener(this);
        mOrderBtn.setOnClickListener(this);
        mMenuBtn.setOnClickListener(this);
        mRepairBtn.setOnClickListener(this);

    }


    /**
     * 充电桩充电中页面
     * chargeType 为 -1 时，订单已结束且未插枪则通知刷新
     */
    private void setChargingData() {
        // Passes -1 so the poll checks whether the order has already ended.
        setChargingData(-1);
    }
    /**
     * Resets the charging page, then polls charging info every 3 seconds on the main thread and
     * renders each response. chargeType -1 enables the ended-order check on each response; 0 (used
     * right after a fresh start) skips it. It also starts the shared status poll that keeps the
     * gun state fresh for the timers.
     */
    private void setChargingData(final int chargeType) {
        // Cleared before subscribing so a flag left over from onPause or onDataChanged does not
        // end the new poll after its first response.
        mIsStopCharge=false;
        // -1 means the chronometer is not yet based, so the first gun-4 response will start it.
        mCharingTime=-1;
        mChargeNameLabelCharging.setText(mEntity.alias);
        mChargerNoLabelCharging.setText(mEntity.terminalCode);
        mChargerTypeLabelCharging.setText(mEntity.pileType==1?R.string.label_charger_fast:R.string.label_charger_low);
        // Placeholders shown until the first response arrives.
        mChargeDLLabel.setText(R.string.label_getting);
        mChargeDYLabel.setText(R.string.label_getting);
        mStartUserLabel.setText(R.string.label_getting);
        mChargeLiangLabel.setText(R.string.label_getting);
        // Ends any earlier charging poll so two pollers never write to the same labels.
        if (mDisposable!=null){
            mDisposable.dispose();
        }
        // The cast requires the image's drawable to be an AnimationDrawable.
        drawable= (AnimationDrawable) mChargingImg.getDrawable();
        // Hidden until a response with gun state 4 sets its base.
        mChargeTimeLabel.setVisibility(View.GONE);
        // The request runs on the io scheduler and results are handled on the main thread.
        // repeatWhen re-subscribes 3 seconds after each completed request, and retryWhen
        // re-subscribes 3 seconds after each error, but only while mIsStopCharge is false when
        // that error arrives.
        mDisposable= APIWrapper.getAPIService().getChargingInfo(mEntity.terminalCode)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        if (mIsStopCharge){
                            return objectFlowable.take(0);
                        }
                        // Each completed request is issued again 3 seconds later, which is what
                        // turns one call into a 3-second poll.
                        return objectFlowable.delay(3, TimeUnit.SECONDS);
                    }
                })
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        // Checked once per error. Once the flag is true, the retry signal
                        // completes, so the chain ends through the empty completion Action instead
                        // of retrying.
                        return throwableFlowable.takeWhile(new Predicate<Throwable>() {
                            @Override
                            public boolean test(Throwable throwable) throws Exception {
                                return !mIsStopCharge;
                            }
                        }).delay(3, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Consumer<Response<ChargingInfoEntity>>() {
                    @Override
                    public void accept(Response<ChargingInfoEntity> chargingInfoEntityResponse) throws Exception {
                        if (chargingInfoEntityResponse.isSuccess()){
                            if (chargingInfoEntityResponse.data!=null) {
                                // With chargeType -1, an orderStatus of 1 while the gun is in
                                // neither state 3 nor 4 posts event 502 and disposes the poll. The
                                // rest of this same response is still rendered below.
                                if (chargingInfoEntityResponse.data.orderStatus==1&&chargeType==-1&&chargingInfoEntityResponse.data.gunEventState!=3&&chargingInfoEntityResponse.data.gunEventState!=4){
                                    EventBus.getDefault().post(new ChargerOrderEvent(502));
                                    mDisposable.dispose();//立即停止
                                    Logger.gLog().e("post");
                                    Observable.error(new Exception("stop"));
                                }
                                // Updates the shared gun state that the gun-watch timers read.
                                mChargerGunStatus=chargingInfoEntityResponse.data.gunEventState;
                                mOrderNo=chargingInfoEntityResponse.data.orderNo;
                                // orderNo must be non-null. A number shorter than 15 characters
                                // is shown whole.
                                String orderNO=mOrderNo.length()>=15?mOrderNo.substring(15):mOrderNo;
                                switch (chargingInfoEntityResponse.data.jiesuanType){
                                    //	1、刷卡  2、微信  3、APP
                                    case 1:
                                        mStartUserLabel.setText(chargingInfoEntityResponse.data.cardCode);
                                        break;
                                    case 2:
                                        mStartUserLabel.setText(R.string.label_wechat_start);
                                        break;
                                    case 3:
                                        mStartUserLabel.setText(chargingInfoEntityResponse.data.username);
                                        break;
                                    default:
                                        mStartUserLabel.setText(R.string.label_not_know);
                                        break;
                                }
                                mOrderNOLabel.setText(orderNO);
                                // Live readings are shown with their units; a non-charging gun
                                // state blanks them again a few lines below.
                                mChargeDLLabel.setText(chargingInfoEntityResponse.data.outputCurrent+"A");
                                mChargeDYLabel.setText(chargingInfoEntityResponse.data.outputVoltage+"V");
                                mChargeLiangLabel.setText(chargingInfoEntityResponse.data.chargingCapacity+getString(R.string.label_d__));
                                // Milliseconds since the server's charge start, measured against
                                // the device clock. For example, a start 125000 ms ago gives
                                // 125000.
                                long time=System.currentTimeMillis()-chargingInfoEntityResponse.data.chargeStartTime;
                                Logger.gLog().e(time);
                                Logger.gLog().e(mChargeTimeLabel.getText());

                                if (chargingInfoEntityResponse.data.gunEventState==4){
                                    // Only the first gun-4 response after a reset sets the base,
                                    // so later polls do not make the displayed time jump.
                                    if (mCharingTime<0) {
                                        //启动计时器
                                        mChargeTimeLabel.setVisibility(View.VISIBLE);
                                        // Sets the base so the display reads the time since the
                                        // server start. With time 125000, the base is
                                        // elapsedRealtime - 125000, so the chronometer shows 02:05
                                        // and keeps counting.
                                        mChargeTimeLabel.setBase(SystemClock.elapsedRealtime() - time);
                                        mChargeTimeLabel.start();
                                        mCharingTime=chargingInfoEntityResponse.data.chargeStartTime;
                                    }
                                    drawable.start();
                                    mStopChargeBtn.setVisibility(View.VISIBLE);
                                }else {
                                    // Any gun state other than 4 blanks the live readings, hides
                                    // the stop button and stops the animation.
                                    mChargeDLLabel.setText("");
                                    mChargeDYLabel.setText("");
                                    mChargeLiangLabel.setText("");
                                    mStopChargeBtn.setVisibility(View.GONE);
                                    drawable.stop();
                                }

                                // Gun states 1 and 2 show the charging-page warning; fault state 1
                                // below hides it again.
                                if (chargingInfoEntityResponse.data.gunEventState==2 || chargingInfoEntityResponse.data.gunEventState==1){
                                    warringCharging.setVisibility(View.VISIBLE);
                                }else {
                                    warringCharging.setVisibility(View.GONE);
                                }

                                // Only pileState 0 shows the offline label on this page.
                                if (chargingInfoEntityResponse.data.pileState==0){
                                    mOfflineChargingLabel.setVisibility(View.VISIBLE);
                                }else {
                                    mOfflineChargingLabel.setVisibility(View.GONE);
                                }

                                // Any fault clears the chronometer base, so the next gun-4
                                // response sets it again from the server start time.
                                if (chargingInfoEntityResponse.data.faultState!=0){
                                    mCharingTime=-1;
                                }
                                switch (chargingInfoEntityResponse.data.faultState){
                                    case 0:
                                        errorCharging.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                    {
                                        drawable.start();
                                        mStopChargeBtn.setVisibility(View.VISIBLE);
                                        warringCharging.setVisibility(View.GONE);
                                        errorCharging.setText(R.string.label_car_stop);
                                        errorCharging.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                    case 2:
                                        errorCharging.setText(R.string.label_warring_ac_high);
                                        errorCharging.setVisibility(View.VISIBLE);
                                        break;
                                    // Fault states 3 and 5 leave the error line as the previous
                                    // response left it.
                                    case 3:
                                    case 5:
                                    break;
                                    case 4:
                                        errorCharging.setText(R.string.label_warring_dc_high);
                                        errorCharging.setVisibility(View.VISIBLE);
                                        break;
                                    case 6:
                                        errorCharging.setText(R.string.label_stop_error);
                                        errorCharging.setVisibility(View.VISIBLE);
                                        break;
                                    // Unknown fault states hide the error line.
                                    default:
                                        errorCharging.setVisibility(View.GONE);
                                        break;
                                }



                            }
                            // Checked after every successful response, including one with null
                            // data. When the flag was set after the poll began, the poll ends here
                            // once this response has been shown.
                            if (mIsStopCharge){
                                mDisposable.dispose();
                                Observable.error(new Exception("stop"));
                            }
                        }else {
                            // A server-side failure is shown as a toast; the poll keeps repeating.
                            ToastUtil.show(getActivity(),chargingInfoEntityResponse.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Errors are only logged here; retryWhen decides whether to try again.
                        Logger.gLog().e(e.getMessage());

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
        // The stop button is only hooked up here, so it works only after the charging page has
        // been set up.
        mStopChargeBtn.setOnClickListener(this);
        // The shared status poll keeps mChargerGunStatus fresh for the gun-watch timers while this
        // page is shown; the offline label it toggles belongs to the reserved layout.
        checkChargerState();
    }
    /**
     * 充电桩已预约页面
     */
    private void setOrderedData() {
        // A new reservation page starts with the cancel flag cleared, so its status changes are
        // handled again.
        mCancelOrderedClicked=false;
        mChargeNameLabelOrdered.setText(mEntity.alias);
        mChargerNoLabelOrdered.setText(mEntity.terminalCode);
        mChargerTypeLabelOrdered.setText(mEntity.pileType==1?R.string.label_charger_fast:R.string.label_charger_low);
        warringOrdered.setText(R.string.label_2_start_car);
        // Only one reservation poll may run at a time.
        if (mDisposableOrdered!=null){
            mDisposableOrdered.dispose();
        }
        // Repeats every 3 seconds like the charging poll but has no retryWhen, so the first error
        // ends it until setOrderedData runs again. It stops only when disposed.
        mDisposableOrdered= APIWrapper.getHTTPAPIService().getOrderedInfo(mEntity.terminalCode)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        return objectFlowable.delay(3, TimeUnit.SECONDS);
                    }
                })

                .subscribe(new Consumer<Response<ChargerOrderedInfoEntity>>() {
                    @Override
                    public void accept(final Response<ChargerOrderedInfoEntity> chargerOrderedInfoEntityResponse) throws Exception {
                        if (chargerOrderedInfoEntityResponse.isSuccess()){
                            if (chargerOrderedInfoEntityResponse.isSuccess()){

                                // Start and end times are shown in the device's locale and time
                                // zone, to the minute.
                                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
                                if (chargerOrderedInfoEntityResponse.data!=null){
                                    // Reservation status 2 or 3 posts ChargerOrderEvent and ends
                                    // this poll; the labels below are still filled from this last
                                    // response.
                                    if (chargerOrderedInfoEntityResponse.data.reserveStatus==2||chargerOrderedInfoEntityResponse.data.reserveStatus==3){
                                        //预约已结束，通知刷新并停止状态查询
                                        EventBus.getDefault().post(new ChargerOrderEvent());
                                        mDisposableOrdered.dispose();
                                    }
                                    // Saved so the cancel button can name the order.
                                    mOrderNo=chargerOrderedInfoEntityResponse.data.orderNo;
                                    mOrderedStartTimeLabel.setText(simpleDateFormat.format(chargerOrderedInfoEntityResponse.data.reserveStartTime));
                                    // An end time of 0 or less leaves the end label empty instead
                                    // of showing the epoch.
                                    if (chargerOrderedInfoEntityResponse.data.reserveEndTime<=0){
                                        mOrderedEndTimeLabel.setText("");
                                    }else {
                                        mOrderedEndTimeLabel.setText(simpleDateFormat.format(chargerOrderedInfoEntityResponse.data.reserveEndTime));
                                    }
                                    mChargerCompanyLabel.setText(chargerOrderedInfoEntityResponse.data.brandName);
                                    mChargerGunStatus=chargerOrderedInfoEntityResponse.data.gunEventState;

                                    //预约创建后90s内且未插枪、未充电时，启动插枪倒计时
                                    long tmp=System.currentTimeMillis()-chargerOrderedInfoEntityResponse.data.createTime;
                                    // Only within 90000 ms of creation, and only while the gun is
                                    // in neither state 3 nor 4, is a reservation gun check
                                    // started.
                                    if (tmp<90000L) {
                                        if (chargerOrderedInfoEntityResponse.data.gunEventState!=3&&chargerOrderedInfoEntityResponse.data.gunEventState!=4) {
                                            // Window length in seconds, using integer division.
                                            // For example, a reservation created 30400 ms ago
                                            // gives 93 - 30 = 63 seconds. Repeated polls do not
                                            // restart it, because the check ignores
                                            // reservation-type calls while mIsStartCountDown is
                                            // set.
                                            long value=93L-tmp/1000L;
                                            checkChargerGunStatus(value,TYPE_ORDERED);
                                        }
                                    }else {
                                        mIsStartCountDown=false;
                                        if (chargerOrderedInfoEntityResponse.data.gunEventState!=3) {
                                            switch (chargerOrderedInfoEntityResponse.data.gunEventState) {
                                                case 1:
                                                case 2:
                                                    break;
                                            }
                                        }
                                    }

                                    // The countdown starts only when the reservation begins more
                                    // than 1200 ms from now; countTime ignores calls while one is
                                    // already running.
                                    if (chargerOrderedInfoEntityResponse.data.reserveStartTime-System.currentTimeMillis()>1200L){
                                        countTime(chargerOrderedInfoEntityResponse.data.reserveStartTime);
                                    }
                                    // With the gun plugged in (state 3) the countdown is shown;
                                    // otherwise the plug-in warning is shown instead.
                                    if (chargerOrderedInfoEntityResponse.data.gunEventState==3){
                                        mCountLayout.setVisibility(View.VISIBLE);
                                        warringOrdered.setVisibility(View.GONE);
                                    }else {
                                        warringOrdered.setVisibility(View.VISIBLE);
                                        mCountLayout.setVisibility(View.GONE);
                                    }


                                }
                            }else {
                                ToastUtil.show(getActivity(),chargerOrderedInfoEntityResponse.message);
                            }
                        }else {
                            ToastUtil.show(getActivity(),chargerOrderedInfoEntityResponse.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.gLog().e(e.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
        // Also polls the pile status so the offline label and the shared gun state stay current on
        // this page.
        checkChargerState();
        mCancelOrderBtn.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
    }

    /**
     * 默认充电桩状态
     */
    private  void checkChargerStateDefaultPage(){
        // Only one idle-page poll may run at a time.
        if (mDisposableDefaultPage!=null){
            mDisposableDefaultPage.dispose();
        }
        // Polls every 3 seconds; with no retryWhen, the first error ends it.
        mDisposableDefaultPage= APIWrapper.getHTTPAPIService().getChargerStatus(mEntity.terminalCode)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        return objectFlowable.delay(3, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Consumer<Response<ChargerStateEntity>>() {
                    @Override
                    public void accept(Response<ChargerStateEntity> Response) throws Exception {
                        if (Response.isSuccess()){
                            if (Response.isSuccess()){
                                if (Response.data!=null){
                                    // Updates the shared gun state even on the idle page.
                                    mChargerGunStatus=Response.data.gunEventState;
                                    // Pile state 2 never triggers the refresh. Otherwise, an
                                    // entity with chargeStatus 0 and a gun state other than 1 or 2
                                    // posts event 504 and stops polling. For example, gun state 3
                                    // triggers it and gun state 1 does not. An entity with
                                    // chargeStatus 4 never triggers it.
                                    if (Response.data.pileState!=2){
                                        if (mEntity.chargeStatus==0&&mChargerGunStatus!=1&&mChargerGunStatus!=2){
                                            EventBus.getDefault().post(new ChargerOrderEvent(504));
                                            mDisposableDefaultPage.dispose();
                                            Observable.error(new Exception("stop"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.gLog().e(e.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });

    }
    /**
     * 获取充电桩对应的状态
     */
    private void checkChargerState() {
        // Only one status poll may run, whether it was started by the charging page or the
        // reserved page.
        if (mDisposableChargerState!=null){
            mDisposableChargerState.dispose();
        }
        // Repeats every 3 seconds; with no retryWhen, the first error ends it.
        mDisposableChargerState= APIWrapper.getHTTPAPIService().getChargerStatus(mEntity.terminalCode)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        return objectFlowable.delay(3, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Consumer<Response<ChargerStateEntity>>() {
                    @Override
                    public void accept(Response<ChargerStateEntity> Response) throws Exception {
                        if (Response.isSuccess()){
                            if (Response.isSuccess()){
                                if (Response.data!=null){
                                    mChargerGunStatus=Response.data.gunEventState;
                                    // Only pileState 0 shows the offline label on the reserved
                                    // page.
                                    if (Response.data.pileState==0){
                                        mOfflineOrderedLabel.setVisibility(View.VISIBLE);

                                    }else {
                                        mOfflineOrderedLabel.setVisibility(View.GONE);

                                    }

                                }

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.gLog().e(e.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * 预约 倒计时
     * @param end 预约开始时间
     */
    private void countTime(long end){
        // Only one reservation countdown may run, so the 3-second polls calling this again have no
        // effect.
        if (mTimer!=null){
            return;
        }
        // A start time already in the past just hides the countdown area.
        if (end>System.currentTimeMillis()){
            long time=end-System.currentTimeMillis();
            // Ticks once a second; CountDownTimer delivers its first tick at once.
            mTimer=new CountDownTimer(time,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    long time=millisUntilFinished/1000;
                    // Logs only every fifth whole second, to keep the log short.
                    if (time%5==0){
                        Logger.gLog().e("预约剩余时间:"+time);
                    }
                    // Whole days are taken off separately because HH:mm:ss wraps at 24 hours. For
                    // example, 90061000 ms gives days 1 and 01:01:01, which is shown as
                    // 1天01:01:01.
                    long days=millisUntilFinished/(1000*60*60*24);
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("HH:mm:ss");
                    // Formatting in GMT makes the formatter render the remaining duration itself,
                    // not a local clock time shifted by the device's time zone.
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
                    String hhmmss = simpleDateFormat.format(millisUntilFinished);
                    String strTime = (days>0?days+"天":"")+hhmmss;
                    mCountTimeLabel.setText(strTime);
                }

                @Override
                public void onFinish() {
                    // Cleared first so a later countTime call can start a new countdown.
                    mTimer=null;
                    // Gun already plugged in when the reservation starts: stop the reservation
                    // poll and post ChargerOrderEvent.
                    if (mChargerGunStatus == 3) {
                        if (mDisposableOrdered!=null){
                            mDisposableOrdered.dispose();
                        }
                        EventBus.getDefault().post(new ChargerOrderEvent());
                    } else {
                        Logger.gLog().e("预约倒计时完成:开始90s倒计时");
                        // The marker status makes a later gun state 4 post event 501. The
                        // 90-second charge-type watch then starts, and it is not blocked by
                        // mIsStartCountDown.
                        mEntity.chargeStatus=TMP_STATUS;
                        checkChargerGunStatus();
                    }
                    // The countdown area is hidden in both outcomes.
                    mCountLayout.setVisibility(View.GONE);
                }
            }.start();
        }else {
            mCountLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.mStopChargeBtn) {//停止充电
            // Needs an order number from a poll; before the first response, the button does
            // nothing.
            if (TextUtils.isEmpty(mOrderNo)){
                return;
            }
            // Passes the saved order number for this terminal; the progress dialog opens when the
            // request is subscribed.
            APIWrapper.getHTTPAPIService().stopCharge(AppApplication.getInstance().getToken(),
                    mEntity.terminalCode,
                    mOrderNo,
                    1)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            DialogHelper.getInstance().showDialog(getActivity(), "...");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxSubscriber<Response<StopChargeEntity>>(getActivity()) {
                        @Override
                        public void _onNext(Response<StopChargeEntity> Response) {
                            DialogHelper.getInstance().dismissDialog();
                            if (Response.isSuccess()){
                                // Clears the chronometer base so a later charging session starts
                                // it again.
                                mCharingTime=-1;
                                // Status 0 or 2 posts event 502, status 1 shows the server
                                // message, and 3, 4 or any other value changes nothing here.
                                switch (Response.data.status){
                                    case 0:
                                    case 2:
                                        EventBus.getDefault().post(new ChargerOrderEvent(502));
                                        break;
                                    case 1:
                                        ToastUtil.show(getActivity(),Response.message);
                                        break;
                                    case 3:
                                    case 4:

                                        break;
                                }
                            }else {
                                // Both a failed response and a transport error dismiss the dialog
                                // and show a message.
                                ToastUtil.show(getActivity(),Response.message);
                            }


                        }

                        @Override
                        public void _onError(String msg) {
                            DialogHelper.getInstance().dismissDialog();
                            ToastUtil.show(getActivity(),msg);
                        }
                    });

        }else if (view.getId()==R.id.mStartChargeBtn){
            String siteNameUTF8 = "";
            try {
                // UTF-8 must be supported by every Java platform, so the empty fallback is not
                // expected to be used.
                siteNameUTF8 = URLEncoder.encode(mEntity.siteName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                siteNameUTF8 = "";
                e.printStackTrace();
            }

            // Starts charging at this pile using the app's token and its ground lock order, with
            // two arguments left null.
            APIWrapper.getHTTPAPIService().startCharge(AppApplication.getInstance().getToken(),mEntity.siteId,siteNameUTF8,
                    mEntity.terminalCode,mEntity.pileType,1,
                    null,
                    null,
                    1,
                    AppApplication.getGroundLockOrder())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            DialogHelper.getInstance().showDialog(getActivity(),getString(R.string.label_charger_startting));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxSubscriber<Response<StartChargeEntity>>(getActivity()) {
                        @Override
                        public void _onNext(Response<StartChargeEntity> startChargeEntityResponse) {
                            DialogHelper.getInstance().dismissDialog();
                            if (startChargeEntityResponse.isSuccess()){
                                // The marker status makes any real status arriving later count as
                                // a change in onDataChanged, and lets gun state 4 post event 501.
                                mEntity.chargeStatus=TMP_STATUS;
                                mOrderedLayout.setVisibility(View.GONE);
                                mDefaultLayout.setVisibility(View.GONE);
                                // chargeType 0 skips the ended-order check, which would otherwise
                                // see an order not yet plugged in.
                                setChargingData(0);
                                mChargingLayout.setVisibility(View.VISIBLE);
                                // Opens a 90-second charge-type plug-in window that reads the gun
                                // state kept fresh by checkChargerState.
                                checkChargerGunStatus();
                                // Set after setChargingData cleared it, so the charging poll ends
                                // after its next successful response. The status poll keeps
                                // updating the gun state for the window.
                                mIsStopCharge=true;
                            }else {
                                ToastUtil.show(getActivity(),startChargeEntityResponse.message);
                            }

                        }

                        @Override
                        public void _onError(String msg) {
                            DialogHelper.getInstance().dismissDialog();
                            ToastUtil.show(getActivity(),msg);
                        }
                    });

        }else if (view.getId()==R.id.mOrderBtn){
            Bundle bundle=new Bundle();
            // Passes the whole pile to the reservation screen.
            bundle.putSerializable("extra2_order_charge",mEntity);
            gotoActivity(OrderChargeActivity.class,bundle);

        }else if (view.getId()==R.id.mStartBtn){//启动充电
            // Starting from the reserved page uses the same request but neither sets the marker
            // status nor opens a plug-in window, and it keeps the ended-order check.
            String siteNameUTF8 = "";
            try {
                siteNameUTF8 = URLEncoder.encode(mEntity.siteName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                siteNameUTF8 = "";
                e.printStackTrace();
            }

            APIWrapper.getHTTPAPIService().startCharge(AppApplication.getInstance().getToken(),mEntity.siteId,siteNameUTF8,
                    mEntity.terminalCode,mEntity.pileType,1,
                    null,
                    null,
                    1,
                    AppApplication.getGroundLockOrder())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            DialogHelper.getInstance().showDialog(getActivity(), "...");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxSubscriber<Response<StartChargeEntity>>(getActivity()) {
                        @Override
                        public void _onNext(Response<StartChargeEntity> startChargeEntityResponse) {
                            DialogHelper.getInstance().dismissDialog();
                            if (startChargeEntityResponse.isSuccess()){
                                mOrderedLayout.setVisibility(View.GONE);
                                mDefaultLayout.setVisibility(View.GONE);
                                setChargingData();
                                mChargingLayout.setVisibility(View.VISIBLE);
                            }else {
                                ToastUtil.show(getActivity(),startChargeEntityResponse.message);
                            }

                        }

                        @Override
                        public void _onError(String msg) {
                            DialogHelper.getInstance().dismissDialog();
                            ToastUtil.show(getActivity(),msg);
                        }
                    });

        }else if (view.getId()==R.id.mCancelOrderBtn){
            // false means a manual cancel: a progress dialog and a refresh event.
            cancelOrdered(false);
        }
        else if (view.getId()==R.id.mMenuBtn){
           // Only masterSlaveType 1 gets the menu with member management; every other value gets
           // the three-item menu.
           if (mEntity.masterSlaveType==1){
               openMenu();
           }else {
               openSubMenu();
           }
        }else if (view.getId()==R.id.mRepairBtn){
            Bundle bundle=new Bundle();
            // Opens the service list with service type 112.
            bundle.putInt("extra2_service_type",112);
            gotoActivity(ChargeServiceListActivity.class,bundle);

        }
    }
    private void openMenu(){

        // The positions in the click handler follow the order of this item array.
        new AlertView(getString(R.string.label_sel), null, getString(R.string.dialogCancel), null,new String[]{
                getString(R.string.dialogAnalyticsMenuDel),
                getString(R.string.dialogChargerMenuDel),
                getString(R.string.dialogChargerMenuOrder),
                getString(R.string.dialogChargerMenuUser)},
                getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position==0){
                    gotoAnalytics();
                }else if (position==1){
                    delCharger();
                }else if (position==2){
                    getOrders();
                }else if (position==3){
                    chargerUserManager();
                }
            }
        }).show();
    }
    private void openSubMenu(){

        new AlertView(getString(R.string.label_sel), null, getString(R.string.dialogCancel), null,new String[]{
                getString(R.string.dialogAnalyticsMenuDel),
                getString(R.string.dialogChargerMenuDel),
                getString(R.string.dialogChargerMenuOrder)},
                getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position==0){
                    gotoAnalytics();
                }else if (position==1){
                    delCharger();
                }else if (position==2){
                    getOrders();
                }
            }
        }).show();
    }

    /**
     * Opens analytics for this terminal.
     */
    private void gotoAnalytics(){
        Bundle bundle=new Bundle();
        bundle.putString("extra2_charge_analytics",mEntity.terminalCode);
        gotoActivity(ChargeAnalyticsActivity.class,bundle);
    }

    /**
     * 充电桩添加的成员
     */
    private void chargerUserManager(){
        Bundle bundle=new Bundle();
        bundle.putString("extra2_member_list",mEntity.terminalCode);
        gotoActivity(ChargerMemberListActivity.class,bundle);
    }

    /**
     * 该充电桩下的所有订单
     */
    private void getOrders(){
        Bundle bundle=new Bundle();
        bundle.putString("extra2_order_list",mEntity.terminalCode);
        gotoActivity(ChargeOrderListActivity.class,bundle);
    }

    /**
     * 删除充电桩
     */
    private void delCharger(){
        // The confirm dialog cannot be dismissed by tapping outside; only OK sends the delete
        // request.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialogOpenGpsTitle)
                .setMessage(R.string.dialogDelContent)
                .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes this terminal for the current user, with the app's token.
                        APIWrapper.getHTTPAPIService().delCharger(AppApplication.getInstance().getToken(),mEntity.terminalCode,AppApplication.getInstance().getUserInfo().username)
                                .compose(new RxHelper<Response>(getString(R.string.label_del_charger)).io_main_fragment(ChargerParentFragment.this))
                                .subscribe(new RxSubscriber<Response>(getActivity()) {
                                    @Override
                                    public void _onNext(Response response) {
                                        // On success, the charging, idle and status polls are
                                        // ended before AddSuccessEvent is posted.
                                        if (response.isSuccess()){
                                            if (mDisposable!=null){
                                                mDisposable.dispose();
                                            }
                                            if (mDisposableDefaultPage!=null){
                                                mDisposableDefaultPage.dispose();
                                            }

                                            if (mDisposableChargerState!=null){
                                                mDisposableChargerState.dispose();
                                            }
                                            EventBus.getDefault().post(new AddSuccessEvent());
                                        }else {
                                            ToastUtil.show(getActivity(),response.message);
                                        }
                                    }

                                    @Override
                                    public void _onError(String msg) {
                                        ToastUtil.show(getActivity(),msg);
                                    }
                                });
                    }
                })
                .setCancelable(false)
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
    /**
     * Runs on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(OwnChargerEntity entity){
        // Logs the current and the received status.
        Logger.gLog().e("onDataChanged:当前状态:"+mEntity.chargeStatus+",收到状态:"+entity.chargeStatus);
        // Only the same terminal with a different charge status is handled. Updates that change
        // only gun or fault state are ignored, because the polls already track those.
        if (mEntity.terminalCode.equals(entity.terminalCode)&&mEntity.chargeStatus!=entity.chargeStatus){
            // After a successful cancel, a reserved-to-charging change is ignored.
            if (mCancelOrderedClicked&&mEntity.chargeStatus==2&&entity.chargeStatus==1){//已经取消的预约状态,不做处理
                return;
            }
            // A charging-to-reserved change is also ignored and leaves the current page as it is.
            if(mEntity.chargeStatus==1&&entity.chargeStatus==2){//充电状态转换为预约状态,不做处理

            }else {
                Logger.gLog().e("发送通知,CancelPullDataEvent");
                // All countdowns are cancelled before switching pages, so no timer writes warnings
                // or posts events for the old state.
                mIsStartCountDown=false;
                if (timer0!=null){
                    timer0.cancel();
                    timer0=null;
                }
                if (timer2!=null){
                    timer2.cancel();
                    timer2=null;
                }
                if (mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                }
                EventBus.getDefault().post(new CancelPullDataEvent());

                // Moving to idle also ends the reservation and status polls, which the idle page
                // does not use.
                if (entity.chargeStatus==0){
                    if (mDisposableOrdered!=null){
                        mDisposableOrdered.dispose();
                    }
                    if (mDisposableChargerState!=null){
                        mDisposableChargerState.dispose();
                    }
                }

                // The incoming entity becomes the one shown; the switch below matches initData,
                // except that it sets mIsStopCharge on the non-charging paths.
                mEntity=entity;
                mChargingLayout.setVisibility(View.GONE);
                mOrderedLayout.setVisibility(View.GONE);
                mDefaultLayout.setVisibility(View.GONE);
                //根据充电状态展示充电界面
                //查询当前充电 状态，1--充电中，2--已预约，0--空闲
                switch (mEntity.chargeStatus){
                    case 0:
                    case 4:
                        // Checks the same gun state as mEntity, since both now refer to the same
                        // object.
                        if (entity.gunEventState == 4) {
                            setChargingData();
                            mChargingLayout.setVisibility(View.VISIBLE);
                        }else if (mEntity.pileState == 1){
                            //在线时根据充电桩的故障状态展示
                            switch (mEntity.faultState) {
                                case 0:
                                    setDefaultData();
                                    mDefaultLayout.setVisibility(View.VISIBLE);
                                    errorDefault.setText(R.string.label_error_stop);
                                    errorDefault.setVisibility(View.GONE);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    setChargingData();
                                    mChargingLayout.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    setDefaultData();
                                    mDefaultLayout.setVisibility(View.VISIBLE);
                                    errorDefault.setText(R.string.label_error_stop);
                                    errorDefault.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }else {
                            // Setting the flag makes a still-running charging poll end after its
                            // next successful response instead of writing to a hidden page.
                            mIsStopCharge=true;
                            setDefaultData();
                            mDefaultLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        setChargingData();
                        mChargingLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // setOrderedData does not clear this flag, so any charging poll ends at
                        // its next successful response.
                        mIsStopCharge=true;
                        setOrderedData();
                        mOrderedLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Unknown statuses show the idle page and also stop the charging poll.
                        mIsStopCharge=true;
                        setDefaultData();
                        mDefaultLayout.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }
    }
    /**
     * 取消预约
     */
    private void cancelOrdered(final boolean auto){
        Logger.gLog().e(auto);
        // Without an order number, no request is sent.
        if (!TextUtils.isEmpty(mOrderNo)) {
            APIWrapper.getHTTPAPIService().cancelOrdered(AppApplication.getInstance().getToken(), mEntity.terminalCode, mOrderNo)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            // An automatic cancel runs without a progress dialog.
                            if (!auto)
                                DialogHelper.getInstance().showDialog(getActivity(), "...");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxSubscriber<Response>(getActivity()) {

                        @Override
                        public void _onNext(Response Response) {
                            // dismissDialog is called in every case, including when no dialog was
                            // shown.
                            DialogHelper.getInstance().dismissDialog();
                            if (Response.isSuccess()) {
                                // Both paths set the flag that makes onDataChanged ignore a
                                // reserved-to-charging change; only a manual cancel also posts
                                // ChargerOrderEvent.
                                if (auto) {//自动取消预约
                                    mCancelOrderedClicked = true;
                                } else {
                                    mCancelOrderedClicked = true;
                                    EventBus.getDefault().post(new ChargerOrderEvent());
                                }
                            } else {
                                // Uses the application context for this message.
                                ToastUtil.show(AppApplication.getInstance(), Response.message);
                            }

                        }

                        @Override
                        public void _onError(String msg) {
                            DialogHelper.getInstance().dismissDialog();
                            ToastUtil.show(getActivity(), msg);
                        }
                    });
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_charger_status_parent;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the charging poll at its next successful response, or at its next error. It starts
        // again only when setChargingData runs.
        mIsStopCharge=true;
    }


    /**
     * time is the window length in seconds. The current gun state decides the action: timer0 for
     * state 1, timer2 for state 2, plugged-in handling for state 3, and ending the watch for state
     * 4.
     */
    private void checkChargerGunStatus(final long time, final int type){
        // Reservation checks are ignored while a window is open; charge-type checks always pass.
        if (mIsStartCountDown&&type==TYPE_ORDERED){
            return;
        }
        // Set even when the gun state is not 1 to 4; then no timer starts and the flag stays set
        // until a reset.
        mIsStartCountDown=true;
        switch (mChargerGunStatus){
            case 1:
                createTimer0(time,type);
                break;
            case 2:
                createTimer2(time,type);
                break;
            case 3://已插枪
                // A reservation whose gun is already plugged in needs no watch, so the flag and
                // warnings are cleared.
                if (type==TYPE_ORDERED){
                    mIsStartCountDown=false;
                    timer0.cancel();
                    timer0=null;
                    warringOrdered.setVisibility(View.GONE);
                    warringCharging.setVisibility(View.GONE);

                }else {
                    // A charge-type check warns only when fewer than 80 seconds remain.
                    if (time<80) {
                        warringOrdered.setText(R.string.label_chargering_restart);
                        warringCharging.setText(R.string.label_chargering_restart);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 4:
                // Gun state 4: event 501 is posted unless the entity is already charging. Both gun
                // watches and the reservation poll then stop.
                if (mEntity.chargeStatus!=1) {
                    EventBus.getDefault().post(new ChargerOrderEvent(501));
                }
                if (timer0!=null){
                    timer0.cancel();
                    timer0=null;
                }

                if (timer2!=null){
                    timer2.cancel();
                    timer2=null;
                }

                if (mDisposableOrdered!=null){
                    mDisposableOrdered.dispose();
                }
                break;
        }

    }
    /**
     * Starts the gun watch for state 1, at most one at a time. Each tick reacts to the latest gun
     * state from the polls, and the end of the window decides which timeout or event applies.
     */
    private void createTimer0(final long time,final int type) {
        if (timer0 != null) {
            return;
        }
        Logger.gLog().e("checkChargerGunStatus:" + time);
        // Runs time*1000 ms and ticks every 5 seconds from the start. For example, time 63 gives
        // ticks near 63, 58 and 53 seconds left, continuing down to the last one.
        timer0 = new CountDownTimer(time * 1000, 1000 * 5) {
            @Override
            public void onTick(long l) {
                Logger.gLog().e("timer0--:" + mChargerGunStatus + "--time:" + l);
                // The gun state is re-read on every tick because the polls change it in the
                // background.
                switch (mChargerGunStatus) {
                    case 1:
                        warringOrdered.setText(R.string.label_insert_car);
                        warringCharging.setText(R.string.label_insert_car);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                        break;
                    // A reservation watch ends as soon as the gun is plugged in; a charge watch
                    // keeps going.
                    case 3:
                        if (type==TYPE_ORDERED) {
                            mIsStartCountDown=false;
                            timer0.cancel();
                            timer0=null;
                            warringOrdered.setVisibility(View.GONE);
                            warringCharging.setVisibility(View.GONE);

                        }else {
                            // With a 90-second window, the restart warning appears from about the
                            // third tick, when fewer than 80 seconds remain.
                            if (l / 1000 < 80) {
                                warringOrdered.setText(R.string.label_chargering_restart);
                                warringCharging.setText(R.string.label_chargering_restart);
                                warringOrdered.setVisibility(View.VISIBLE);
                                warringCharging.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // The gun is charging: post 501 unless the entity already shows charging, end
                    // this watch and stop the reservation poll.
                    case 4:
                        if (mEntity.chargeStatus!=1) {
                            EventBus.getDefault().post(new ChargerOrderEvent(501));
                        }
                        if (timer0!=null){
                            timer0.cancel();
                            timer0=null;
                        }

                        if (mDisposableOrdered!=null){
                            mDisposableOrdered.dispose();
                        }
                        break;
                    // Hands over to timer2 with a fresh 90-second window. timer0 is cleared first,
                    // so createTimer2 finds nothing to cancel.
                    case 2:
                        timer0.cancel();
                        timer0=null;
                        createTimer2(90,type);
                        warringOrdered.setText(R.string.label_insert_car);
                        warringCharging.setText(R.string.label_insert_car);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);

                        break;
                }

            }

            @Override
            public void onFinish() {
                // The window is over, so the flag and the reservation countdown are cleared before
                // its outcome is decided.
                mIsStartCountDown=false;
                Logger.gLog().e("timer0--:" + mChargerGunStatus + "--finish:");
                if (mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                }
                switch (mChargerGunStatus) {
                    // Still in state 1 or 2 at the end: post ChargerOrderEvent and show the
                    // matching timeout on both pages.
                    case 1:
                        EventBus.getDefault().post(new ChargerOrderEvent());
                        ToastUtil.show(AppApplication.getInstance(),getString(R.string.label_remove_timeout),1);
                        warringOrdered.setText(R.string.label_remove_timeout);
                        warringCharging.setText(R.string.label_remove_timeout);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        EventBus.getDefault().post(new ChargerOrderEvent());
                        ToastUtil.show(AppApplication.getInstance(),getString(R.string.label_insert_timeout),1);
                        warringOrdered.setText(R.string.label_insert_timeout);
                        warringCharging.setText(R.string.label_insert_timeout);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                    {
                        // Plugged in at the end: a reservation watch clears its warnings, while a
                        // charge watch reports the preparation timeout.
                        if (type==TYPE_ORDERED){
                            timer0.cancel();
                            timer0=null;
                            warringOrdered.setVisibility(View.GONE);
                            warringCharging.setVisibility(View.GONE);
                        }else {
                            EventBus.getDefault().post(new ChargerOrderEvent());
                            ToastUtil.show(AppApplication.getInstance(),getString(R.string.label_charge_pre_timeout),1);
                            warringOrdered.setText(R.string.label_charge_pre_timeout);
                            warringCharging.setText(R.string.label_charge_pre_timeout);
                            warringOrdered.setVisibility(View.VISIBLE);
                            warringCharging.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case 4:
                        if (mEntity.chargeStatus!=1) {
                            EventBus.getDefault().post(new ChargerOrderEvent(501));
                        }
                        warringOrdered.setVisibility(View.GONE);
                        warringCharging.setVisibility(View.GONE);

                        if (timer0!=null){
                            timer0.cancel();
                            timer0=null;
                        }

                        if (mDisposableOrdered!=null){
                            mDisposableOrdered.dispose();
                        }
                        break;
                    // Any other gun state at the end also posts 501 unless the entity shows
                    // charging.
                    default:
                        if (mEntity.chargeStatus!=1) {
                            EventBus.getDefault().post(new ChargerOrderEvent(501));
                        }
                        break;
                }
                // Cleared so a later check can open a new window.
                timer0=null;
            }
        };

        timer0.start();
    }
    /**
     * Starts the gun watch for state 2. It always cancels timer0 first, even when a timer2 is
     * already running, and then keeps at most one timer2.
     */
    private void createTimer2(final long time,final int type){
        if (timer0!=null){
            timer0.cancel();
            timer0=null;
        }

        if (timer2!=null){
            return;
        }
        Logger.gLog().e("checkChargerGunStatus--timer2:"+time);
        // Same length and 5-second tick as timer0.
        timer2=new CountDownTimer(time*1000,1000*5){

            @Override
            public void onTick(long l) {
                Logger.gLog().e("timer2--:"+mChargerGunStatus+"--time:"+l);
                switch (mChargerGunStatus){
                    case 1:
                        warringOrdered.setText(R.string.label_insert_car);
                        warringCharging.setText(R.string.label_insert_car);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                        break;
                    // A reservation watch ends as soon as the gun is plugged in; a charge watch
                    // warns when fewer than 80 seconds remain.
                    case 3:
                        if (type==TYPE_ORDERED) {
                            timer2.cancel();
                            timer2=null;
                            warringOrdered.setVisibility(View.GONE);
                            warringCharging.setVisibility(View.GONE);

                        }else {
                            if (l / 1000 < 80) {
                                warringOrdered.setText(R.string.label_chargering_restart);
                                warringCharging.setText(R.string.label_chargering_restart);
                                warringOrdered.setVisibility(View.VISIBLE);
                                warringCharging.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // States 1 and 2 both show the plug-in warning on this timer.
                    case 2:
                        warringOrdered.setText(R.string.label_insert_car);
                        warringCharging.setText(R.string.label_insert_car);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                        break;
                    // The gun is charging: post 501 unless the entity shows charging, cancel both
                    // watches and stop the reservation poll.
                    case 4:
                        if (mEntity.chargeStatus!=1) {
                            EventBus.getDefault().post(new ChargerOrderEvent(501));
                        }
                        if (timer0!=null){
                            timer0.cancel();
                            timer0=null;
                        }
                        if (timer2!=null){
                            timer2.cancel();
                            timer2=null;
                        }
                        if (mDisposableOrdered!=null){
                            mDisposableOrdered.dispose();
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {
                // The window is over: clear the flag and the reservation countdown before deciding
                // the outcome.
                mIsStartCountDown=false;
                Logger.gLog().e("timer2--:"+mChargerGunStatus+"--finish:");
                if (mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                }
                // Same outcomes as timer0: timeouts for states 1 and 2, quiet end or preparation
                // timeout for state 3, and 501 for state 4 and unknown states.
                switch (mChargerGunStatus){
                    case 1:
                        EventBus.getDefault().post(new ChargerOrderEvent());
                        ToastUtil.show(AppApplication.getInstance(),getString(R.string.label_remove_timeout),1);
                        warringOrdered.setText(R.string.label_remove_timeout);
                        warringCharging.setText(R.string.label_remove_timeout);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        EventBus.getDefault().post(new ChargerOrderEvent());
                        ToastUtil.show(AppApplication.getInstance(),getString(R.string.label_insert_timeout),1);
                        warringOrdered.setText(R.string.label_insert_timeout);
                        warringCharging.setText(R.string.label_insert_timeout);
                        warringOrdered.setVisibility(View.VISIBLE);
                        warringCharging.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        if (type==TYPE_ORDERED){
                            timer2.cancel();
                            timer2=null;
                            warringOrdered.setVisibility(View.GONE);
                            warringCharging.setVisibility(View.GONE);
                        }else {
                            EventBus.getDefault().post(new ChargerOrderEvent());
                            ToastUtil.show(AppApplication.getInstance(), getString(R.string.label_charge_pre_timeout), 1);
                            warringOrdered.setText(R.string.label_charge_pre_timeout);
                            warringCharging.setText(R.string.label_charge_pre_timeout);
                            warringOrdered.setVisibility(View.VISIBLE);
                            warringCharging.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        if (mEntity.chargeStatus!=1) {
                            EventBus.getDefault().post(new ChargerOrderEvent(501));
                        }
                        warringOrdered.setVisibility(View.GONE);
                        warringCharging.setVisibility(View.GONE);

                        if (timer2!=null){
                            timer2.cancel();
                            timer2=null;
                        }
                        if (mDisposableOrdered!=null){
                            mDisposableOrdered.dispose();
                        }
                        break;
                    default:
                        if (mEntity.chargeStatus!=1) {
                            EventBus.getDefault().post(new ChargerOrderEvent(501));
                        }
                        break;
                }
                // Cleared so a later check can open a new window.
                timer2=null;
            }
        };
        timer2.start();
    }


    /**
     * 插枪状态检测，初始化90s
     */
    private void checkChargerGunStatus(){
        // A 90-second charge-type window, used after a fresh start and when the reservation
        // countdown ends.
        checkChargerGunStatus(90,TYPE_CHARGE);
    }

    @Override
    public void onDestroy() {
        // Every timer and poll is stopped here, because their callbacks write to this fragment's
        // views and post events.
        super.onDestroy();
        if (timer0!=null){
            timer0.cancel();
            timer0=null;
        }
        if (timer2!=null){
            timer2.cancel();
            timer2=null;
        }
        if (mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        if (mDisposable!=null){
            mDisposable.dispose();
        }
        if (mDisposableDefaultPage!=null){
            mDisposableDefaultPage.dispose();
        }

        if (mDisposableChargerState!=null){
            mDisposableChargerState.dispose();
        }

        if (mDisposableOrdered!=null){
            mDisposableOrdered.dispose();
        }

    }
}
