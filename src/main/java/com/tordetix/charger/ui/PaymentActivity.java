package com.tordetix.charger.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.WechatReqEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.PayResultEvent;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Pays the amount ChargeMoneyActivity chose: a top-up of the account (type 1), of a charger card
 * (type 2, with its card number) or the arrears (type 3). WeChat pay creates a pay order on the
 * server and hands it to the WeChat app; a card top-up may instead be paid from the account
 * balance. The outcome is posted as PayResultEvent.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * payType of createPayRecord for WeChat pay (the same code the top-up records show).
     */
    private static final int PAY_TYPE_WECHAT = 1;

    private String mMoney;
    private int mChargeType;
    private String mCardNo;
    private RadioGroup mPayGroup;
    private Button mPayBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    public void initView() {
        setCustomTitle("支付");
        mMoney = getIntent().getStringExtra("extra2_payment");
        mChargeType = getIntent().getIntExtra("extra2_charge_type", 1);
        mCardNo = getIntent().getStringExtra("extra2_charge_card");
        TextView payMoney = findView(R.id.mPayMoney);
        TextView payTypeLabel = findView(R.id.mPayTypeLabel);
        mPayGroup = findView(R.id.mPayGroup);
        RadioButton payBalance = findView(R.id.mPayBalance);
        mPayBtn = findView(R.id.mPayBtn);
        mPayBtn.setOnClickListener(this);

        payMoney.setText("￥ " + mMoney);
        if (mChargeType == 3) {
            payTypeLabel.setText("补缴欠费");
        } else if (isCardRecharge()) {
            payTypeLabel.setText("充电卡充值 " + mCardNo);
        } else {
            payTypeLabel.setText("账户余额充值");
        }
        // Only a card can be topped up from the account balance.
        payBalance.setVisibility(isCardRecharge() ? View.VISIBLE : View.GONE);
        mPayGroup.check(R.id.mPayWechat);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRightClick() {

    }

    private boolean isCardRecharge() {
        return mChargeType == 2 && !TextUtils.isEmpty(mCardNo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mPayBtn) {
            if (TextUtils.isEmpty(mMoney)) {
                ToastUtil.show(this, "请选择充值金额");
                return;
            }
            if (mPayGroup.getCheckedRadioButtonId() == R.id.mPayBalance) {
                payByBalance();
            } else {
                payByWechat();
            }
        }
    }

    private void payByBalance() {
        APIWrapper.getAPIService().rechargeForCard(AppApplication.getInstance().getToken(), mCardNo, mMoney)
                .compose(new RxHelper<Response>("...").io_main(this, true))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            ToastUtil.show(PaymentActivity.this, "充值成功");
                            finishWith(true);
                        } else {
                            ToastUtil.show(PaymentActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(PaymentActivity.this, msg);
                    }
                });
    }

    private void payByWechat() {
        APIWrapper.getAPIService().createWechatOrder(AppApplication.getInstance().getToken(), PAY_TYPE_WECHAT,
                mChargeType, mMoney, mCardNo)
                .compose(new RxHelper<Response<WechatReqEntity>>("...").io_main(this, true))
                .subscribe(new RxSubscriber<Response<WechatReqEntity>>(this) {
                    @Override
                    public void _onNext(Response<WechatReqEntity> response) {
                        if (response.isSuccess() && response.data != null) {
                            sendToWechat(response.data);
                        } else {
                            // The server refuses e.g. an amount below the minimum top-up.
                            ToastUtil.show(PaymentActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(PaymentActivity.this, msg);
                    }
                });
    }

    /**
     * Hands the pay order to the WeChat app. When WeChat does not take it (not installed, or its
     * stand-in answers unpaid) nothing was paid: the screen says so and reports a failed payment.
     */
    private void sendToWechat(WechatReqEntity entity) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(WECHAT_APP_ID);
        PayReq req = new PayReq();
        req.appId = WECHAT_APP_ID;
        req.partnerId = entity.partnerid;
        req.prepayId = entity.prepayid;
        req.nonceStr = entity.noncestr;
        req.timeStamp = entity.timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = entity.sign;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtil.show(this, "支付未完成");
            finishWith(false);
        }
    }

    private void finishWith(boolean success) {
        EventBus.getDefault().post(new PayResultEvent(success));
        finish();
    }
}
