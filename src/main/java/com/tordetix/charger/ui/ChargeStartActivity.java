/*
 * Runs the screen that starts a charging order for a pile passed in the intent, or, when no pile
 * is passed, shows an order already held in AppApplication's charging entity. A start request
 * sends the chosen pay method, stores a new ChargingEntity in AppApplication and calls toStart.
 * toStart switches to the running layout, starts TaskService and, after 10 seconds, begins polling
 * charging info every 10 seconds. Poll results drive the energy, amount, chronometer, progress
 * ring and countdown views, and orderStatus 1 or -1 ends the session. Pay methods load
 * asynchronously into mPayTypes and are chosen through a dialog that answers with a PayTypeEvent
 * on EventBus. mIsStart decides whether the shared start/stop buttons start or stop.
 */
package com.tordetix.charger.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.components.TaskService;
import com.tordetix.charger.entity.ChargerByCodeEntity;
import com.tordetix.charger.entity.ChargingEntity;
import com.tordetix.charger.entity.ChargingInfoEntity;
import com.tordetix.charger.entity.CheckOrderStatusEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.PayTypeEntity;
import com.tordetix.charger.entity.StartChargeEntity;
import com.tordetix.charger.entity.StopChargeEntity;
import com.tordetix.charger.event.ChargeStopEvent;
import com.tordetix.charger.event.MainThreadEvent;
import com.tordetix.charger.event.PayTypeEvent;
import com.tordetix.charger.ui.dialog.BindCarNoDialog;
import com.tordetix.charger.ui.dialog.PayTypeDialog;
import com.tordetix.charger.widget.ColorfulRingProgressView;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DefaultSubscriber;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * 充电启动页面
 */

public class ChargeStartActivity extends BaseActivity implements View.OnClickListener {

    //站点名称
    private AppCompatTextView    mChargeStationLabel;
    //站点名称1
    private TextView             mChargeStationLabel1;
    //报修按钮
    private TextView             mRepairBtn;
    //充电类型
    private AppCompatTextView    mChargeTypeLabel;
    //充电类型1
    private TextView             mChargeTypeLabel1;
    //消费价格
    private AppCompatTextView    mChargePriceLabel;
    //服务费
    private AppCompatTextView    mChargeServiceLabel;
    //停车费
    private AppCompatTextView    mChargeParkingLabel;
    //桩枪号
    private AppCompatTextView    mChargeNoLabel;
    //预付
    private AppCompatTextView    mPaymentTypeLabel;
    //金额
    private TextView             mChargeMoneyLabel;
    //电量
    private TextView             mChargeDianLabel;

    /**
     * Tapping this row opens PayTypeDialog, but only once at least one pay method has loaded.
     */
    private View                 mPayLayout;

    //计时器
    private Chronometer          mChargeTimeLabel;
    //进度圈
    private ColorfulRingProgressView mChargeProgressBar;
    /**
     * Shows the state-of-charge percentage for pileType 1 and a generic charging label for other
     * pile types.
     */
    private TextView             mChargeProgressLabel;
    //剩余时间
    private TextView             mChargeRemainingTimeLabel;
    //启动按钮
    private Button               mStartChargeBtn;
    /**
     * Shares onClick handling with mStartChargeBtn. toStart disables both buttons until the 10
     * second delay has passed.
     */
    private Button               mStopChargeBtn;
    /**
     * Visible before charging. toStart hides it, and an orderStatus of -1 in a poll result shows
     * it again.
     */
    private View                 mStartLayout;
    /**
     * Shown by toStart while an order runs; hidden again when the pile fails to start.
     */
    private View                 mStopLayout;
    //水滴
    private ImageView            mWaterWave;
    //水滴父布局
    private View                 mWaterParentView;
    /**
     * Parking coupon button. It is visible only when the order's activitySite is 1, and clicks are
     * refused until 40 minutes of charging.
     */
    private Button getParkMoney;
    /**
     * While charging and after the first minute, asks for confirmation and then finishes the order
     * through userFinishOrder.
     */
    private TextView             mFinishCharge;

    /**
     * Pile description read from the intent extra. When it is null the screen works in resume
     * mode, using the order stored in AppApplication.
     */
    private ChargerByCodeEntity   mEntity;
    /**
     * Created empty in initData before any request, so size checks never see null. initPayType
     * fills it with the server's list.
     */
    private List<PayTypeEntity>   mPayTypes;//预付方式
    /**
     * Index of the selected entry in mPayTypes. setPayText updates it, and startCharge uses it
     * only while it is inside the list.
     */
    private int                      mPosition = 0;
    /**
     * First holds the 10 second delay from toStart, then is replaced by the polling subscription
     * from getChargingInfo. onDestroy disposes it, and so does a pile start failure.
     */
    private Disposable               mDisposable;
    /**
     * True while an order is running. toStart sets it, the resume-mode intent extra sets it
     * (defaulting to true), and a pile start failure clears it.
     */
    private boolean                  mIsStart;
    /**
     * Length in milliseconds that the current countdown started with. -1 means no countdown has
     * been created yet, which forces the first one to be built.
     */
    private long                     mRemainingTime = -1;
    /**
     * Countdown for the remaining charging time. It exists only for pileType 1 and is cancelled
     * before being replaced.
     */
    private CountDownTimer           mTimer;
    /**
     * The plate-number dialog currently built by addCarNoDialog or modifyCarNoDialog, kept so the
     * reminder dialog can show it again.
     */
    private AlertDialog              mAddDialog     = null;

    /**
     * Routes each click by view id. The start and stop buttons share one branch in which mIsStart
     * chooses between stopping and starting.
     */
    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.mStartChargeBtn || v.getId() == R.id.mStopChargeBtn)) {
            if (mIsStart) {
                // Milliseconds since the stored start time, or 0 when there is no charging entity.
                // Stopping needs more than 60 seconds: an order started 50 s ago gives 50000, so a
                // toast is shown instead.
                long startTime = AppApplication.getChargingEntity() != null
                        ? System.currentTimeMillis() - AppApplication.getChargingEntity().getStartTime() : 0;
                if(startTime > 60*1000){
                    stopCharge();
                }else{
                    ToastUtil.show(this, R.string.label_action_more);
                }
            } else {
                startCharge();
            }
        } else if (v.getId() == R.id.mPayLayout) {
            // PayTypeDialog receives the list and current index. The choice comes back as a
            // PayTypeEvent, handled by onPayTypeChanged.
            if (mPayTypes.size()>0) {
                PayTypeDialog dialog = new PayTypeDialog(this, mPayTypes, mPosition);
                dialog.show();
            }
        } else if (v.getId() == R.id.mRepairBtn) {
            openRepair();
        } else if (v.getId() == R.id.getParkMoney) {
            // The coupon needs more than 40 minutes (2,400,000 ms) of charging, and a start time
            // of -1 is refused outright. Started 30 minutes ago gives 1,800,000 ms, so the warning
            // toast is shown and no request is made.
            long startTime = AppApplication.getChargingEntity().getStartTime();
            long endTime = System.currentTimeMillis();
            if(startTime == -1 || endTime - startTime <= 1000*60*40){
                ToastUtil.show(this, R.string.label_get_park_coupon_warring);
                return;
            }
            getParkCoupon();
        }else if(v.getId() == R.id.mFinishCharge ){
            long startTime = AppApplication.getChargingEntity() != null
                    ? System.currentTimeMillis() - AppApplication.getChargingEntity().getStartTime() : 0;
            // The finish branch does nothing when no order is running. When one is, it needs more
            // than a minute elapsed, computed the same way as for stopping.
            if(mIsStart){
                if(startTime > 1000*60){
                    // On confirm, the current order number is sent to userFinishOrder. On success
                    // the screen returns to MainActivity and finishes itself.
                    CommonDialog dialog = new CommonDialog(this, "提示", "是否结束","确定");
                    dialog.setConfirmListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            APIWrapper.getAPIService().userFinishOrder(AppApplication.getInstance().getToken(), AppApplication.getChargingEntity().getOrderNo())
                                    .compose(new RxHelper<Response>("").io_main(ChargeStartActivity.this))
                                    .subscribe(new RxSubscriber<Response>(ChargeStartActivity.this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            // A response that is not successful has no visible
                                            // effect, and the dialog stays open. Request errors
                                            // only show a toast.
                                            if(response.isSuccess()){
                                                Intent intent = new Intent(ChargeStartActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(ChargeStartActivity.this, msg);
                                        }
                                    });
                        }
                    });
                    dialog.setCancelListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    ToastUtil.show(this, R.string.label_action_more);
                }
            }
        }
    }

    /**
     * Title bar right action. While charging it offers the call dialog, matching the label from
     * setServicePhone; otherwise it opens the repair screen.
     */
    @Override
    public void onRightClick() {
        if (mIsStart) {
            call();
        } else {
            openRepair();
        }
    }

    private void openRepair() {
        // Uses the pile entity's terminal code when present, otherwise the running order's pile
        // number, otherwise null.
        String teerminalCode = mEntity!=null?mEntity.terminalCode: (AppApplication.getChargingEntity()!=null?AppApplication.getChargingEntity().getPileNo():null);
        Bundle bundle = new Bundle();
        bundle.putString("extra2_charger_repair_terminalcode", teerminalCode);
        gotoActivity(ChargerRepairActivity.class, bundle);
    }

    /**
     * Requests a parking coupon for the current order and toasts the server's message on success,
     * or the error message on failure.
     */
    private void getParkCoupon() {
        APIWrapper.getAPIService().getParkCoupon(AppApplication.getInstance().getToken(), AppApplication.getChargingEntity().getOrderNo())
                .compose(new RxHelper<Response>("").io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        ToastUtil.show(ChargeStartActivity.this, response.message);
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ChargeStartActivity.this, msg);
                    }
                });
    }

    private void call() {
        // Confirm opens the dialer with a fixed tel: number. ACTION_DIAL only fills in the number
        // and places no call. NEW_TASK is added to the intent.
        CommonDialog dialog = new CommonDialog(this, null, getString(R.string.service_phone), getString(R.string.label_call));
        dialog.setConfirmListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Sends the stop request with the current pile and order number, then routes by the returned
     * status.
     */
    private void stopCharge() {
        APIWrapper.getAPIService().stopCharge(AppApplication.getInstance().getToken(), AppApplication.getChargingEntity().getPileNo(), AppApplication.getChargingEntity().getOrderNo(), 0)
            .compose(new RxHelper<Response>("").io_main(this))
            .subscribe(new RxSubscriber<Response<StopChargeEntity>>(this) {
                @Override
                public void _onNext(Response<StopChargeEntity> response) {
                    if (response.isSuccess()) {
                        // Statuses 0 and 2 lead to the statement page, status 1 finishes with an
                        // error toast, and status 3 finishes and opens the error page. Any other
                        // status leaves the screen as it is.
                        switch (response.data.status) {
                            case 0:
                            case 2:
                                // If the application's charging entity was cleared while the
                                // request ran, there is no order number to pass, so the screen
                                // just finishes.
                                if (AppApplication.getChargingEntity() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                                    gotoActivity(ChargeStatementActivity.class, true, bundle);
                                } else {
                                    finish();
                                }
                                break;
                            case 1:
                                finish();
                                ToastUtil.show(ChargeStartActivity.this, R.string.label_charger_error);
                                break;
                            case 3:
                                finish();
                                gotoErrorPage();
                                break;
                        }
                    } else {
                        // A stop request that is not successful shows the server message and then
                        // also opens the error page.
                        ToastUtil.show(ChargeStartActivity.this, response.message);
                        gotoErrorPage();
                    }
                }

                @Override
                public void _onError(String msg) {
                    ToastUtil.show(ChargeStartActivity.this, msg);
                }
            });
    }

    /**
     * Binds every view, sends each clickable view to onClick, and registers with EventBus.
     */
    @Override
    public void initView() {
        mChargeStationLabel = (AppCompatTextView) findViewById(R.id.mChargeStationLabel);
        mChargeStationLabel1 = (TextView) findViewById(R.id.mChargeStationLabel1);
        mRepairBtn = (TextView) findViewById(R.id.mRepairBtn);
        mChargeTypeLabel = (AppCompatTextView) findViewById(R.id.mChargeTypeLabel);
        mChargeTypeLabel1 = (TextView) findViewById(R.id.mChargeTypeLabel1);
        mChargePriceLabel = (AppCompatTextView) findViewById(R.id.mChargePriceLabel);
        mChargeServiceLabel = (AppCompatTextView) findViewById(R.id.mChargeServiceLabel);
        mChargeParkingLabel = (AppCompatTextView) findViewById(R.id.mChargeParkingLabel);
        mChargeNoLabel = (AppCompatTextView) findViewById(R.id.mChargeNoLabel);
        mPaymentTypeLabel = (AppCompatTextView) findViewById(R.id.mPaymentTypeLabel);
        mChargeMoneyLabel = (TextView) findViewById(R.id.mChargeMoneyLabel);
        mChargeDianLabel = (TextView) findViewById(R.id.mChargeDianLabel);
        mPayLayout = findViewById(R.id.mPayLayout);
        mWaterParentView = findViewById(R.id.mWaterParentView);
        mChargeTimeLabel = findView(R.id.mChargeTimeLabel);
        mChargeProgressBar = findView(R.id.mChargeProgressBar);
        mChargeProgressLabel = findView(R.id.mChargeProgressLabel);
        mChargeRemainingTimeLabel = findView(R.id.mChargeRemainingTimeLabel);
        mStartLayout = findView(R.id.mStartLayout);
        mStopLayout = findView(R.id.mStopLayout);
        mStartChargeBtn = findView(R.id.mStartChargeBtn);
        mStopChargeBtn = findView(R.id.mStopChargeBtn);
        mWaterWave = findView(R.id.mWaterWave);
        getParkMoney = findView(R.id.getParkMoney);
        mFinishCharge = findView(R.id.mFinishCharge);

        mStartChargeBtn.setOnClickListener(this);
        mStopChargeBtn.setOnClickListener(this);
        mPayLayout.setOnClickListener(this);
        mRepairBtn.setOnClickListener(this);
        getParkMoney.setOnClickListener(this);
        mFinishCharge.setOnClickListener(this);

        // EventBus throws when the same subscriber is registered twice, so registration is
        // guarded. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Opens LocalWebActivity on the charger network-error page URL with its title.
     */
    private void gotoErrorPage() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.titleChargeError));
        bundle.putString("url", Constants.URL_CHARGER_NET_ERROR);
        gotoActivity(LocalWebActivity.class, true, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_start;
    }

    /**
     * Delivered on the main thread because setPayText touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayTypeChanged(PayTypeEvent event) {
        setPayText(event.position);
    }

    /**
     * Stores the position and builds the pay label from cardType. 1 shows account balance. 2 and 3
     * show a card or gift-card label plus the last four digits. 100 shows the label_wechat_blance
     * string. Any other type shows the raw card number.
     */
    private void setPayText(int position) {
        mPosition = position;
        // A null entry keeps the new position but leaves the label unchanged.
        if(mPayTypes.get(position) == null) return;
        String cardNo = mPayTypes.get(position).cardNo;
        String text;
        switch (mPayTypes.get(position).cardType) {
            case 1:
                text = getString(R.string.label_account_money);
                break;
            case 2:
                // Only the last four characters are shown when the number is longer. "6222001234"
                // becomes the card label plus "1234", while "12" is appended whole.
                text = cardNo.length()>4?getString(R.string.label_card)+ cardNo.substring(cardNo.length()-4):getString(R.string.label_card)+cardNo;
                break;
            case 3:
                text = cardNo.length()>4?getString(R.string.label_gift_card)+ cardNo.substring(cardNo.length()-4):getString(R.string.label_gift_card)+cardNo;
                break;
            case 100:
                text = getString(R.string.label_wechat_blance);
                break;
            default:
                text = mPayTypes.get(position).cardNo;
                break;
        }

        mPaymentTypeLabel.setText(text);
    }

    /**
     * Takes a View so it can serve as a click handler. It opens LocalWebActivity on the
     * URL_WECHAT_MOVE page and keeps this screen open.
     */
    public void moveMoney(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("title", this.getString(R.string.label_wechat_blance_move));
        bundle.putString("url", Constants.URL_WECHAT_MOVE);
        gotoActivity(LocalWebActivity.class, false, bundle);
    }

    //开启充电
    private void startCharge() {
        // Starting needs a logged-in user, otherwise the login screen opens. Without a pile
        // entity, for example in resume mode, nothing happens.
        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }
        if (mEntity == null) {
            return;
        }
        // Disabled so repeated taps cannot send duplicate start requests. The response and error
        // handlers enable it again, as do onResume and any MainThreadEvent.
        mStartChargeBtn.setEnabled(false);
        String siteName = "";
        try {
            // The site name is sent URL-encoded as UTF-8. The exception cannot occur for UTF-8,
            // which every Java platform supports, but if it did the name would stay empty.
            siteName = URLEncoder.encode(mEntity.siteName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Integer cardType = null;
        String cardNo = null;
        // The pay method is sent only when mPosition lies inside the list. With an empty list,
        // size - 1 is -1, so cardNo and cardType stay null.
        if(mPayTypes.size() - 1 >= mPosition){
            cardType = mPayTypes.get(mPosition).cardType;
            cardNo = mPayTypes.get(mPosition).cardNo;
        }

        // Sends the site, encoded name, terminal and pile type from mEntity, the pay method and
        // the ground-lock order from AppApplication, with fixed values 0 and 1.
        APIWrapper.getAPIService().startCharge(AppApplication.getInstance().getToken(), mEntity.siteId, siteName, mEntity.terminalCode, mEntity.pileType, 0, cardNo, cardType, 1,AppApplication.getGroundLockOrder())
            .compose(new RxHelper<Response>("").io_main(this))
            .subscribe(new RxSubscriber<Response<StartChargeEntity>>(this) {
                @Override
                public void _onNext(Response<StartChargeEntity> response) {
                    if (response.isSuccess()) {
                        // The new order is stored in AppApplication, where the polling, stop,
                        // finish and coupon code read it. No start time is set here;
                        // getChargingInfo fills it from the server while the stored value is not
                        // positive.
                        ChargingEntity chargingEntity = new ChargingEntity();
                        chargingEntity.setOrderStatus(90);
                        chargingEntity.setChargeType(mEntity.pileType);
                        chargingEntity.setSiteName(mEntity.siteName);
                        chargingEntity.setPileNo(mEntity.terminalCode);
                        chargingEntity.setOrderNo(response.data.orderNo);
                        chargingEntity.setActivitySite(response.data.activitySite);
                        AppApplication.setChargingEntity(chargingEntity);
                        // toStart runs before the activitySite check, so the running layout
                        // appears whether or not the coupon button does.
                        toStart(response.data.orderNo);
                        if(AppApplication.getChargingEntity().getActivitySite() == 1){
                            getParkMoney.setVisibility(View.VISIBLE);
                        }else{
                            getParkMoney.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.show(ChargeStartActivity.this, response.message);
                    }
                    mStartChargeBtn.setEnabled(true);
                }

                @Override
                public void _onError(String msg) {
                    ToastUtil.show(ChargeStartActivity.this, msg);
                    mStartChargeBtn.setEnabled(true);
                }
            });
    }

    /**
     * Brings the start button back after returning from another screen, for example the login
     * screen opened by startCharge.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mStartChargeBtn.setEnabled(true);
    }

    /**
     * Any MainThreadEvent on the bus enables the start button again, whatever its contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(MainThreadEvent starEvent) {
        mStartChargeBtn.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopCharge(ChargeStopEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("extra2_charger_statement_order", event.orderNo);
    }

    /**
     * Cancels the pending delay or polling subscription and the countdown so no callback touches
     * views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Fetches the user's pay methods and appends them to mPayTypes. An error is ignored, which
     * leaves the list empty, so startCharge then sends no pay method.
     */
    private void initPayType() {

        APIWrapper.getAPIService().getPayTypeList(AppApplication.getInstance().getToken())
                .compose( new RxHelper<CommonListResponse<PayTypeEntity>>().io_main(this))
                .subscribe(new RxSubscriber<CommonListResponse<PayTypeEntity>>(this) {
                    @Override
                    public void _onNext(CommonListResponse<PayTypeEntity> response) {
                        if (response.isSuccess()) {

                            if (response.data.list!=null && response.data.list.size()>0 ) {
                                mPayTypes.addAll(response.data.list);
                                // setPayText(0) also resets mPosition to 0, so the first returned
                                // method becomes the selection.
                                if (mPayTypes.size() - 1 >= mPosition) {
                                    setPayText(0);

                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                    }
                });

    }

    /**
     * Works in one of two modes, chosen by the serialized pile extra: start mode fills the pile
     * details, and resume mode shows the order stored in AppApplication.
     */
    @Override
    public void initData() {
        // Created before initPayType so that clicks arriving before the response see an empty list
        // rather than null.
        mPayTypes = new ArrayList<>();
        initPayType();

        Intent intent = getIntent();
        if (intent != null) {
            // A non-null pile entity means start mode. Labels come from its fields and nothing is
            // sent until the start button is pressed.
            Serializable serializable = getIntent().getSerializableExtra("extra2_charger_start_entity");
            mEntity = (ChargerByCodeEntity) serializable;
            if (mEntity != null) {
                mChargeStationLabel.setText(mEntity.siteName);
                mChargeStationLabel1.setText(mEntity.siteName);
                // pileType 1 is labelled DC and any other value AC. Both the main label and the
                // duplicate label get the same text.
                mChargeTypeLabel.setText(mEntity.pileType == 1 ? R.string.labelDCCharge : R.string.labelACCharge);
                mChargeTypeLabel1.setText(mEntity.pileType != 1 ? R.string.labelACCharge : R.string.labelDCCharge);
                mChargePriceLabel.setText(getString(R.string.formatElec, "" + mEntity.charge));
                mChargeServiceLabel.setText(getString(R.string.formatElec, "" + mEntity.service));

                // Later assignments overwrite earlier ones. With parking 0 and sitePlateNumber 3,
                // the label first gets the formatted siteParkFee, then the relief text, and ends
                // as the property-collected text with siteParkFee in parentheses when that fee is
                // non-empty.
                if(mEntity.parking > 0){
                    mChargeParkingLabel.setText(getString(R.string.formatService, "" + mEntity.parking));
                }else{
                    mChargeParkingLabel.setText(getString(R.string.formatService, "" + mEntity.siteParkFee));
                }
                if(mEntity.sitePlateNumber == 3){
                    mChargeParkingLabel.setText("停车减免");
                }
                if(mEntity.parking == 0){
                    String parkingFees = "物业方收取";
                    if(!TextUtils.isEmpty(mEntity.siteParkFee)){
                        parkingFees = "物业方收取("+mEntity.siteParkFee+")";
                    }
                    mChargeParkingLabel.setText(parkingFees);
                }
                mChargeNoLabel.setText(mEntity.terminalCode);
                // isSitePlateNumber chooses the plate prompt: 0 asks for a new plate, 1 shows the
                // bound plate with coupon and change options, 2 shows nothing, and 3 opens
                // BindCarNoDialog with an empty list.
                switch (mEntity.isSitePlateNumber){
                    case 0:
                        addCarNo(mEntity.siteName);
                    break;
                    case 1:
                        modifyCarNo(mEntity.siteName);
                        break;
                    case 2:
                        //do nothing
                    break;
                    case 3:
                        List<String> strings = new ArrayList<>();
                        new BindCarNoDialog(this, strings).show();
                        break;
                }
            } else {
                // Resume mode. A missing extra counts as started, and the running layout is shown
                // only when an order is stored.
                mIsStart = intent.getBooleanExtra("extra2_charger_start_bool", true);
                if (mIsStart && AppApplication.getChargingEntity() != null) {
                    toStart(AppApplication.getChargingEntity().getOrderNo());
                    if(AppApplication.getChargingEntity().getActivitySite() == 1){
                        getParkMoney.setVisibility(View.VISIBLE);
                    }else{
                        getParkMoney.setVisibility(View.GONE);
                    }
                    mChargeStationLabel.setText(AppApplication.getChargingEntity().getSiteName());
                    mChargeStationLabel1.setText(AppApplication.getChargingEntity().getSiteName());
                    mChargeTypeLabel.setText(AppApplication.getChargingEntity().getChargeType() == 1 ? R.string.labelDCCharge : R.string.labelACCharge);
                    mChargeTypeLabel1.setText(AppApplication.getChargingEntity().getChargeType() != 1 ? R.string.labelACCharge : R.string.labelDCCharge);
                    // With a known start time, the chronometer base is elapsedRealtime minus the
                    // elapsed wall time. An order started 300,000 ms ago therefore shows 05:00 at
                    // once.
                    if (AppApplication.getChargingEntity().getStartTime() > 0) {
                        long time = System.currentTimeMillis() - AppApplication.getChargingEntity().getStartTime();
                        mChargeTimeLabel.setBase(SystemClock.elapsedRealtime() - time);
                        mChargeTimeLabel.start();
                        mChargeTimeLabel.setVisibility(View.VISIBLE);
                    }else{
                        // Without a start time, asks checkOrderStatus and treats chargingTime as
                        // elapsed milliseconds. Errors are ignored, and the first poll can still
                        // set the start time.
                        APIWrapper.getAPIService()
                                .checkOrderStatus(AppApplication.getChargingEntity().getOrderNo())
                                .compose(new RxHelper<Response<CheckOrderStatusEntity>>("").io_main(this))
                                .subscribe(new RxSubscriber<Response<CheckOrderStatusEntity>>(this) {
                                    @Override
                                    public void _onNext(Response<CheckOrderStatusEntity> response) {
                                        if(response.isSuccess()){
                                            // The start time is derived as now minus the elapsed
                                            // time and saved, so the stop and finish checks can
                                            // measure duration.
                                            long time = System.currentTimeMillis() - response.data.chargingTime;
                                            AppApplication.getChargingEntity().setStartTime(time);
                                            mChargeTimeLabel.setVisibility(View.VISIBLE);
                                            mChargeTimeLabel.setBase(SystemClock.elapsedRealtime() -response.data.chargingTime);
                                            mChargeTimeLabel.start();
                                        }
                                    }

                                    @Override
                                    public void _onError(String msg) {

                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Entry point for isSitePlateNumber 0; it only delegates to addCarNoDialog.
     */
    private void addCarNo(String siteName) {
            addCarNoDialog(siteName);
    }


    /**
     * Asks for a new plate number, with extra wording in the title for certain site names. The
     * positive button is created without a listener and wired in onShow, so an empty entry or a
     * failed request leaves the dialog open.
     */
    private void addCarNoDialog(final String siteName) {
        String title = "请您绑定车牌号,获取免费停车两小时优惠";
        if(siteName.contains("一木林") || siteName.contains("加州水郡")){
            title = "请您绑定车牌号,获取免费停车两小时优惠,临牌车不支持减免";
        }
        if(siteName.contains("丰台万达广场B4")){
            title = "请您绑定车牌号，充电满15分钟不满75分钟的免一小时，75分钟以上免两小时，临牌车不支持减免";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        final EditText mChargerNoEt = new EditText(this);
        mChargerNoEt.requestFocus();
        builder.setView(mChargerNoEt);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", null);
        // Cancelling closes the dialog and shows a reminder that parking relief needs a bound
        // plate. Its confirm button shows mAddDialog again, with the same input view.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final CommonDialog dialogc = new CommonDialog(ChargeStartActivity.this, "操作提示","您没绑定车牌，无法享受免停两小时服务，望知悉", "去绑定", "取消");
                dialogc.setConfirmListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        mAddDialog.show();
                    }
                });
                dialogc.setCancelListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        dialogc.dismiss();
                    }
                });
                dialogc.show();
            }
        });

        mAddDialog = builder.create();
        mAddDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // AlertDialog.getButton returns a button only after the dialog is shown, which is
                // why the listener is attached in onShow.
                mAddDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String chargerNo = mChargerNoEt.getText().toString().trim();
                        if (TextUtils.isEmpty(chargerNo)) {
                            mChargerNoEt.requestFocus();
                            ToastUtil.show(ChargeStartActivity.this, R.string.labelCarNoHint);
                        }else {
                            // Binds or updates the plate, sending the new value and the currently
                            // bound one, then claims a coupon for the new plate. A failed bind
                            // becomes an ApiException, so the coupon request is skipped and the
                            // error handler toasts the message.
                            APIWrapper.getAPIService()
                                    .bindUpdatePlateNumber(AppApplication.getInstance().getToken(), chargerNo, mEntity.licensePlateNumber)
                                    .flatMap(new Function<Response, Publisher<Response>>() {
                                        @Override
                                        public Publisher<Response> apply(Response response) throws Exception {
                                            if (response.isSuccess()) {
                                                return APIWrapper.getAPIService().getCarParkCoupon(AppApplication.getInstance().getToken(),chargerNo);
                                            } else {
                                                return Flowable.error(new ApiException(response.message));
                                            }
                                        }
                                    }).compose(new RxHelper<Response>("...").io_main(ChargeStartActivity.this))
                                    .subscribe(new RxSubscriber<Response>(ChargeStartActivity.this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            // The dialog closes only after a successful coupon
                                            // response. Otherwise it stays open for another
                                            // attempt.
                                            if(response.isSuccess()){
                                                ToastUtil.show(ChargeStartActivity.this, response.message);
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(ChargeStartActivity.this, msg);
                                        }
                                    });
                        }
                    }
                });
            }
        });
        // These calls override the builder's setCancelable(true), so back presses and outside
        // touches cannot close the dialog; only its buttons can.
        mAddDialog.setCanceledOnTouchOutside(false);
        mAddDialog.setCancelable(false);
        mAddDialog.show();
    }

    /**
     * Lets the user change the bound plate, with wording that depends on the site name. Confirm
     * works like addCarNoDialog, while the negative button claims a coupon for the currently bound
     * plate and closes on either outcome.
     */
    private void modifyCarNoDialog(final String siteName) {
        String title = "操作提示";
        if(siteName.contains("一木林") || siteName.contains("加州水郡")){
            title = "临牌车不支持减免";
        }
        if(siteName.contains("丰台万达广场B4")){
            title = "充电满15分钟不满75分钟的免一小时，75分钟以上免两小时，临牌车不支持减免";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        final EditText mChargerNoEt = new EditText(this);
        mChargerNoEt.requestFocus();
        builder.setView(mChargerNoEt);
        builder.setPositiveButton("确认", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The coupon uses mEntity.licensePlateNumber, the plate already bound, not the
                // text typed into the dialog.
                APIWrapper.getAPIService()
                        .getCarParkCoupon(AppApplication.getInstance().getToken(),mEntity.licensePlateNumber)
                        .compose(new RxHelper<Response>("...").io_main(ChargeStartActivity.this, true))
                        .subscribe(new RxSubscriber<Response>(ChargeStartActivity.this) {
                            @Override
                            public void _onNext(Response response) {
                                dialog.dismiss();
                                ToastUtil.show(ChargeStartActivity.this, response.message);
                            }

                            @Override
                            public void _onError(String msg) {
                                dialog.dismiss();
                                ToastUtil.show(ChargeStartActivity.this, msg);
                            }
                        });
            }
        });
        // This has no lasting effect, because setCancelable(false) after create() overrides it.
        builder.setCancelable(true);
        mAddDialog = builder.create();
        mAddDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                mAddDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String chargerNo = mChargerNoEt.getText().toString().trim();
                        if (TextUtils.isEmpty(chargerNo)) {
                            mChargerNoEt.requestFocus();
                            ToastUtil.show(ChargeStartActivity.this, R.string.labelCarNoHint);
                        }else {
                            APIWrapper.getAPIService()
                                    .bindUpdatePlateNumber(AppApplication.getInstance().getToken(), chargerNo, mEntity.licensePlateNumber)
                                    .flatMap(new Function<Response, Publisher<Response>>() {
                                        @Override
                                        public Publisher<Response> apply(Response response) throws Exception {
                                            if (response.isSuccess()) {
                                                return APIWrapper.getAPIService().getCarParkCoupon(AppApplication.getInstance().getToken(),chargerNo);
                                            } else {
                                                return Flowable.error(new ApiException(response.message));
                                            }
                                        }
                                    }).compose(new RxHelper<Response>("...").io_main(ChargeStartActivity.this))
                                    .subscribe(new RxSubscriber<Response>(ChargeStartActivity.this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            if(response.isSuccess()){
                                                ToastUtil.show(ChargeStartActivity.this, response.message);
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(ChargeStartActivity.this, msg);
                                        }
                                    });
                        }
                    }
                });
            }
        });
        mAddDialog.setCanceledOnTouchOutside(false);
        mAddDialog.setCancelable(false);
        mAddDialog.show();
    }

    /**
     * Shows the currently bound plate. Confirm claims a coupon for it, and the other button opens
     * modifyCarNoDialog to enter a new one.
     */
    private void modifyCarNo(final String siteName) {
        String msg = "当前绑定车牌号:"+mEntity.licensePlateNumber;
        final CommonDialog dialog = new CommonDialog(this, "操作提示",msg, "获取停车券", "修改车牌号");
        dialog.setConfirmListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick() {
                APIWrapper.getAPIService()
                        .getCarParkCoupon(AppApplication.getInstance().getToken(),mEntity.licensePlateNumber)
                        .compose(new RxHelper<Response>("...").io_main(ChargeStartActivity.this, true))
                        .subscribe(new RxSubscriber<Response>(ChargeStartActivity.this) {
                            @Override
                            public void _onNext(Response response) {
                                dialog.dismiss();
                                ToastUtil.show(ChargeStartActivity.this, response.message);
                            }

                            @Override
                            public void _onError(String msg) {
                                dialog.dismiss();
                                ToastUtil.show(ChargeStartActivity.this, msg);
                            }
                        });
            }
        });
        dialog.setCancelListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick() {
                modifyCarNoDialog(siteName);
            }
        });
        dialog.show();
        // Cancel behaviour is set after show() through the dialog's underlying Dialog, so only the
        // buttons can close it.
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Relabels the title bar's right action as the customer phone once charging starts, matching
     * the branch in onRightClick.
     */
    private void setServicePhone() {
        mTitleBar.getRightText().setText(R.string.label_couster_phone);
        mTitleBar.getRightButton().setText(R.string.label_couster_phone);
    }

    /**
     * Switches to the running state. It swaps layouts, animates the water drop, sets mIsStart, and
     * starts TaskService with action 502 and the order number. Both buttons stay disabled for 10
     * seconds, after which polling begins.
     */
    private void toStart(final String orderNo) {
        mStartLayout.setVisibility(View.GONE);
        mStopLayout.setVisibility(View.VISIBLE);
        mWaterWave.setVisibility(View.VISIBLE);
        ((AnimationDrawable) mWaterWave.getDrawable()).start();
        mWaterParentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mStartChargeBtn.setText("");
        mIsStart = true;
        Intent service = new Intent(this, TaskService.class);
        service.putExtra("extra2_download_service_action", 502);
        service.putExtra("extra2_task_service_orderno", orderNo);
        startService(service);

        mStartChargeBtn.setEnabled(false);
        mStopChargeBtn.setEnabled(false);
        // Emits once after 10 seconds and is handled on the main thread. getChargingInfo then
        // replaces mDisposable, so onDestroy disposes the polling stream instead of this finished
        // delay.
        mDisposable = Flowable.just(0L).delay(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        getChargingInfo(orderNo);
                        mStartChargeBtn.setEnabled(true);
                        mStopChargeBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        setServicePhone();
    }

    /**
     * Polls charging info for the order. repeatWhen resubscribes 10 seconds after each request
     * completes, so there is one request every 10 seconds plus latency. An error ends the stream,
     * and only the log records it.
     */
    private void getChargingInfo(String orderNo) {
        // The tag records whether the indeterminate ring animation has started, so it starts at
        // most once per polling session.
        mChargeProgressBar.setTag(Boolean.FALSE);
        mDisposable = APIWrapper.getAPIService().getChargingInfoByOrderNo(orderNo)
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
                        return objectFlowable.delay(10, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Consumer<Response<ChargingInfoEntity>>() {
                    @Override
                    public void accept(Response<ChargingInfoEntity> response) throws Exception {

                        if (response.isSuccess()) {
                            if (response.data != null) {
                                mChargeDianLabel.setText(response.data.chargingCapacity + getString(R.string.label_d__));
                                mChargeMoneyLabel.setText(response.data.amount + getString(R.string.label_money__));
                                // The server's charge start time is used only when none is stored
                                // yet, and the chronometer is rebased so it shows time since that
                                // start.
                                if (AppApplication.getChargingEntity().getStartTime() <= 0) {
                                    AppApplication.getChargingEntity().setStartTime(response.data.chargeStartTime);
                                    long time = System.currentTimeMillis() - response.data.chargeStartTime;
                                    mChargeTimeLabel.setBase(SystemClock.elapsedRealtime() - time);
                                    mChargeTimeLabel.start();
                                    mChargeTimeLabel.setVisibility(View.VISIBLE);
                                }
                                // Only pileType 1 reports a state of charge and remaining time, so
                                // only that type gets a real percentage and a countdown.
                                if (response.data.pileType == 1) {
                                    mChargeProgressLabel.setText(response.data.soc+ "%");
                                    mChargeProgressBar.setPercent(response.data.soc);
                                    mChargeRemainingTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                                    mChargeRemainingTimeLabel.setTextColor(getResources().getColor(R.color.gray_text_33));

                                    // timeDelta is the difference in seconds between the current
                                    // countdown's starting length and the server's remaining time.
                                    // A timer is rebuilt when none exists or the difference
                                    // exceeds 120 s. Example: 1,800,000 ms against 1,500 s gives
                                    // 300, so a new 1,500,000 ms timer replaces the old one.
                                    int timeDelta = (int) ((mRemainingTime - response.data.chargingTimeRemaining * 1000) / 1000);
                                    if (mRemainingTime < 0 || Math.abs(timeDelta) > 2 * 60) {
                                        if (mTimer != null) {
                                            mTimer.cancel();
                                            mTimer = null;
                                        }
                                        mRemainingTime = response.data.chargingTimeRemaining * 1000;
                                        // The countdown ticks every second. mRemainingTime is not
                                        // updated on ticks, so it keeps the length the current
                                        // timer began with.
                                        mTimer = new CountDownTimer(mRemainingTime, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                // Formatting the duration as a time in GMT keeps the
                                                // local zone from shifting it. 5,025,000 ms shows as
                                                // 01:23:45; HH wraps after 24 hours.
                                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
                                                String hms = formatter.format(millisUntilFinished);
                                                mChargeRemainingTimeLabel.setText(hms);
                                            }

                                            public void onFinish() {
                                                // Only the timer reference is cleared.
                                                // mRemainingTime keeps its last length, so the next
                                                // poll rebuilds the timer only if the server value
                                                // has drifted by more than 120 s.
                                                mTimer = null;
                                            }
                                        };
                                        mTimer.start();
                                    }


                                } else {
                                    // Without a state of charge, the ring is fixed at 30 percent
                                    // with an indeterminate animation, and the remaining time
                                    // shows the label_cant_get string.
                                    mChargeProgressLabel.setText(R.string.label_charging);
                                    mChargeProgressBar.setPercent(30);
                                    if (!((Boolean) mChargeProgressBar.getTag())) {
                                        mChargeProgressBar.setTag(Boolean.TRUE);
                                        mChargeProgressBar.animateIndeterminate();
                                    }
                                    mChargeRemainingTimeLabel.setText(R.string.label_cant_get);
                                    mChargeRemainingTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    mChargeRemainingTimeLabel.setTextColor(getResources().getColor(R.color.text_remaining_time));
                                }

                                // orderStatus 1 opens the statement page for the order returned by
                                // the server.
                                if (response.data.orderStatus == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("extra2_charger_statement_order", response.data.orderNo);
                                    gotoActivity(ChargeStatementActivity.class, true, bundle);
                                }
                                // Pile start failure restores the pre-start screen, clears the
                                // application's charging entity and stops both the polling and the
                                // countdown.
                                if (response.data.orderStatus == -1) {//桩启动失败
                                    ToastUtil.show(ChargeStartActivity.this, "桩启动失败请重新启动");
                                    mIsStart = false;
                                    mChargeTimeLabel.setVisibility(View.INVISIBLE);
                                    mStartChargeBtn.setText(R.string.btnStartCharge);
                                    mWaterWave.setVisibility(View.GONE);
                                    mWaterParentView.setBackgroundResource(R.mipmap.btn_charge_start_normal);
                                    AppApplication.setChargingEntity(null);
                                    mStartLayout.setVisibility(View.VISIBLE);
                                    mStopLayout.setVisibility(View.GONE);
                                    // Disposing from inside its own consumer stops further
                                    // repeats, because mDisposable holds this polling
                                    // subscription.
                                    if (mDisposable != null) {
                                        mDisposable.dispose();
                                    }
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                        mTimer = null;
                                    }
                                }
                            }
                        } else {
                            // A response that is not successful fills the ring to 100 percent. The
                            // label_getting text appears only while no countdown has been created
                            // yet.
                            mChargeProgressLabel.setText(R.string.label_charging);
                            mChargeProgressBar.setPercent(100);
                            if (mRemainingTime < 0) {
                                mChargeRemainingTimeLabel.setText(R.string.label_getting);
                                mChargeRemainingTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                mChargeRemainingTimeLabel.setTextColor(getResources().getColor(R.color.text_remaining_time));
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any request error ends polling, since repeatWhen resubscribes only after
                        // completion. The message is logged and nothing is shown to the user.
                        Logger.gLog().e(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });

    }

}
