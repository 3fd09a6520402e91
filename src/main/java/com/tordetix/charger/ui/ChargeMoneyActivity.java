/*
 * Lets the user pick a top-up amount, either from preset buttons built out of the server's
 * comma-separated amount list or by typing one, and forwards it to PaymentActivity with the
 * product type and card number. The preset choice, held in mMoney, and the typed text are kept
 * mutually exclusive. Picking a preset clears the text, and typing unchecks the preset. A separate
 * wallet request stores the balance; when it is negative, a title-bar button offers to pay the
 * arrears. The screen closes when a PayResultEvent is posted.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.RechargeEntity;
import com.tordetix.charger.entity.WalletEntity;
import com.tordetix.charger.widget.AutoWarpRadioGroup;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.PayResultEvent;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeMoneyActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

    private EditText mOtherMoney;
    /**
     * Tag of the checked preset button, such as "100". It is emptied once the user types an
     * amount.
     */
    private String mMoney;
    private AutoWarpRadioGroup mRadioGroup;
    /**
     * Read from the intent, defaulting to 1. Any value other than 1 is labelled as a card top-up
     * that shows mCardNo.
     */
    private int mProductType; //1 充电账户金额
    private Button mChargeBtn;
    private TextView mChargeMoneyTypeLabel;
    /**
     * Wallet balance from getWallet. A negative value means the account is in arrears.
     */
    private float mAmount;  //用户余额
    private String mCardNo = null;
    /**
     * View id of the last checked preset. Because button ids are set to their list index, this
     * equals that index.
     */
    private int mCheckedId;
    /**
     * Parsed from the server's money field, the same value shown in the custom amount hint.
     */
    private float mMinMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_money;
    }

    @Override
    public void initView() {
        mOtherMoney = (EditText) findView(R.id.mChargeOtherMoney);
        mRadioGroup = (AutoWarpRadioGroup) findView(R.id.radio_group);
        mChargeBtn = (Button) findView(R.id.mChargeBtn);
        mChargeMoneyTypeLabel = (TextView) findView(R.id.mChargeMoneyTypeLabel);
        mChargeBtn.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mOtherMoney.addTextChangedListener(this);

        mProductType = getIntent().getIntExtra("extra2_charge_type", 1);
        mCardNo = getIntent().getStringExtra("extra2_charge_card");
        if (mProductType == 1)
            mChargeMoneyTypeLabel.setText("账户余额");
        else
            mChargeMoneyTypeLabel.setText("充电卡充值 " + mCardNo);
    }

    @Override
    public void initData() {
        APIWrapper.getAPIService().getRechageMoney().compose(new RxHelper<Response<RechargeEntity>>("...").io_main(this))
                .subscribe(new RxSubscriber<Response<RechargeEntity>>(this) {
            @Override
            public void _onNext(Response<RechargeEntity> data) {
                if (data.isSuccess()) {
                    // An empty range leaves the existing radio group contents untouched.
                    if (TextUtils.isEmpty(data.data.rangeMoney)) return;
                    // For example, "50,100,200" yields three buttons labelled "50元", "100元" and
                    // "200元", tagged "50", "100" and "200".
                    String[] money = data.data.rangeMoney.split(",");
                    mRadioGroup.removeAllViews();
                    if (money.length > 0) {
                        mOtherMoney.setHint(getString(R.string.formatHintOtherMoney, data.data.money));
                        mMinMoney = Float.parseFloat(data.data.money);
                    }
                    for (int i = 0; i < money.length; i++) {
                        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_money_radio, null);
                        radioButton.setWidth(DisplayUtil.dip2px(ChargeMoneyActivity.this, 95));
                        radioButton.setHeight(DisplayUtil.dip2px(ChargeMoneyActivity.this, 40));
                        radioButton.setText(money[i] + "元");
                        radioButton.setTag(money[i]);
                        // Ids are the list indexes 0, 1, 2 and so on. onCheckedChanged and
                        // afterTextChanged find buttons by these ids.
                        radioButton.setId(i);
                        // Runs alongside the group's checked-change listener, so a tap both
                        // records the tag and clears any typed amount.
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioClick(v);
                            }
                        });
                        mRadioGroup.addView(radioButton);
                    }
                }
            }

            @Override
            public void _onError(String error) {

            }
        });

        // Runs independently of the amount request above, so the two responses may arrive in
        // either order.
        getWallet();
    }

    private void getWallet() {
        APIWrapper.getAPIService().getWallet(AppApplication.getInstance().getToken()).compose(new RxHelper<Response<WalletEntity>>().io_main(this, false))
                .subscribe(new RxSubscriber<Response<WalletEntity>>(this) {
                    @Override
                    public void _onNext(Response<WalletEntity> data) {
                        if (data.isSuccess()) {
                            mAmount = data.data.amount;
                            // Only a negative balance reveals the arrears button. A zero or
                            // positive balance leaves it as the layout set it.
                            if (data.data.amount < 0) {
                                mTitleBar.getRightButton().setVisibility(View.VISIBLE);
                                mTitleBar.getRightButton().setText("补缴欠费");
                            }
                        }
                    }

                    @Override
                    public void _onError(String error) {

                    }
                });
    }

    @Override
    public void onRightClick() {
        // Does nothing unless the stored balance is negative.
        if (mAmount < 0) {
            final CommonDialog dialog = new CommonDialog(this, "补缴欠费提醒",
                    "尊敬的用户，您的账户欠费" + Math.abs(mAmount) + "元，补缴欠费后，才能正常使用应用相关功能。",
                    "马上补缴");
            dialog.setConfirmListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick() {
                    Bundle bundle = new Bundle();
                    // Sends the debt as a positive string, so -12.5 becomes "12.5", with charge
                    // type 3 for arrears payment.
                    bundle.putString("extra2_payment", Math.abs(mAmount) + "");
                    bundle.putInt("extra2_charge_type", 3);
                    gotoActivity(PaymentActivity.class, bundle);
                }
            });
            dialog.show();
        }
    }

    public void radioClick(View v) {
        if (!TextUtils.isEmpty(mOtherMoney.getText())) {
            // Clearing the text fires afterTextChanged with an empty value. Since mMoney is
            // already set by then, the button stays enabled.
            mOtherMoney.setText("");
        }
        mChargeBtn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mChargeBtn) {
            String otherMoney = mOtherMoney.getText().toString();
            Bundle bundle = new Bundle();
            // A typed amount takes precedence. Otherwise the checked preset's tag is sent.
            if (!TextUtils.isEmpty(otherMoney)) {
                Double.parseDouble(otherMoney);
                bundle.putString("extra2_payment", otherMoney);
            } else {
                bundle.putString("extra2_payment", mMoney);
            }

            bundle.putInt("extra2_charge_type", mProductType);
            // mCardNo comes straight from the intent and may be null for a balance top-up.
            bundle.putString("extra2_charge_card", mCardNo);
            gotoActivity(PaymentActivity.class, bundle);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mCheckedId = checkedId;
        RadioButton radioButton = (RadioButton) findViewById(checkedId);
        mMoney = radioButton.getTag().toString();
        mChargeBtn.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Disables payment only when there is neither a checked preset nor typed text.
        if (TextUtils.isEmpty(mMoney) && s.length() == 0) {
            mChargeBtn.setEnabled(false);
        }
        // Typing while a preset is checked unchecks that button and empties mMoney, so onClick
        // will use the typed amount.
        if (!TextUtils.isEmpty(mMoney) && s.length() > 0) {
            ((RadioButton) findViewById(mCheckedId)).setChecked(false);
            mMoney = "";
        }
        if (s.length() > 0) {
            mChargeBtn.setEnabled(true);
        }
    }

    //微信支付完成后，关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatPayResult(PayResultEvent resultEvent) {
        // Closes on any PayResultEvent, regardless of what the event contains.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
