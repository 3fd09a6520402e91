/*
 * Form that registers the account a refund is paid to. A radio group switches between Alipay
 * fields (type1) and bank fields, clearing the fields of the group being hidden. Submit checks
 * that the visible fields are non-empty and sends refundUserInfoRegister with the refund id from
 * the intent. On success it opens WithdrawSuccessActivity with extra 2 and posts a FinishEvent
 * carrying WithdrawActivity's class name.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.FinishEvent;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class WithdrawManualActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mWithdrawType;
    private RadioButton type1,type2;

    private LinearLayout mAlipayLayout;
    private EditText mWithdrawAlipayAccount;
    private EditText mWithdrawAlipayName;

    private LinearLayout mBankLayout;
    private EditText mBankName;
    private EditText mBankCard;
    private EditText mBankType;

    private AppCompatButton mWithdrawBtn;

    /**
     * Taken from the extra2_withdraw_refundid extra; null if it is absent, and sent as is.
     */
    private String mRefundId;

    @Override
    public void initView() {
        mWithdrawType= findViewById(R.id.mWithdrawType);
        type1= findViewById(R.id.type1);
        type2= findViewById(R.id.type2);
        mAlipayLayout= findViewById(R.id.mAlipayLayout);
        mWithdrawAlipayAccount= findViewById(R.id.mWithdrawAlipayAccount);
        mWithdrawAlipayName= findViewById(R.id.mWithdrawAlipayName);

        mBankLayout= findViewById(R.id.mBankLayout);
        mBankName= findViewById(R.id.mBankName);
        mBankCard= findViewById(R.id.mBankCard);
        mBankType= findViewById(R.id.mBankType);
        mWithdrawBtn= findViewById(R.id.mWithdrawBtn);

        mWithdrawAlipayAccount.requestFocus();

        mWithdrawType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the hidden group's fields means a later submit cannot carry values
                // typed under the other type.
                if(checkedId==R.id.type1){
                    mAlipayLayout.setVisibility(View.VISIBLE);

                    mBankLayout.setVisibility(View.GONE);

                    mBankName.setText("");
                    mBankCard.setText("");
                    mBankType.setText("");

                    mWithdrawAlipayAccount.requestFocus();
                }else {
                    mAlipayLayout.setVisibility(View.GONE);

                    mBankLayout.setVisibility(View.VISIBLE);

                    mWithdrawAlipayAccount.setText("");
                    mWithdrawAlipayName.setText("");

                    mBankName.requestFocus();
                }
            }
        });
        mWithdrawBtn.setOnClickListener(this);
        mRefundId=getIntent().getStringExtra("extra2_withdraw_refundid");
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_manual;
    }

    @Override
    public void initData() {

    }

    /**
     * Only mWithdrawBtn uses this listener, so no view id check is done.
     */
    @Override
    public void onClick(View v) {

        String aAccount=mWithdrawAlipayAccount.getText().toString();
        String aName=mWithdrawAlipayName.getText().toString();
        String bName=mBankName.getText().toString();
        String bankCard=mBankCard.getText().toString();
        String bankType=mBankType.getText().toString();

        // 1 for Alipay, 2 for bank card; sent as the type argument.
        int mType;


        if(type1.isChecked()){
            if(TextUtils.isEmpty(aAccount)){
                ToastUtil.show(WithdrawManualActivity.this,"请输入支付宝账号");
                return;
            }

            if(TextUtils.isEmpty(aName)){
                ToastUtil.show(WithdrawManualActivity.this,"请输入支付宝账户名");
                return;
            }

            mType=1;
        }else {
            if(TextUtils.isEmpty(bName)){
                ToastUtil.show(WithdrawManualActivity.this,"请输入姓名");
                return;
            }

            if(TextUtils.isEmpty(bankCard)){
                ToastUtil.show(WithdrawManualActivity.this,"请输入银行卡号");
                return;
            }

            if(TextUtils.isEmpty(bankType)){
                ToastUtil.show(WithdrawManualActivity.this,"请输入开户行");
                return;
            }
            // In bank mode the holder name travels in the same name argument as the Alipay account
            // name. The Alipay account is still sent, and switching to bank mode cleared it.
            aName=bName;
            mType=2;
        }

        // Argument order: token, refund id, type, Alipay account, name, card number, bank.
        APIWrapper.getAPIService().refundUserInfoRegister(AppApplication.getInstance().getToken(),mRefundId,mType,aAccount, aName,bankCard,bankType)
                .compose(new RxHelper<Response>("...").io_main(this, true))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response rsp) {

                        if(rsp.isSuccess()){
                            Bundle mBundle=new Bundle();
                            // The value 2 under extra2_withdraw_success is the only data passed to
                            // the success screen.
                            mBundle.putInt("extra2_withdraw_success",2);
                            gotoActivity(WithdrawSuccessActivity.class,true,mBundle);
                            // The event's payload is WithdrawActivity's fully qualified class
                            // name.
                            EventBus.getDefault().post(new FinishEvent("com.tordetix.charger.ui.WithdrawActivity"));
                        }else {
                            // A rejected registration shows the server's message and leaves the
                            // form filled in for another try.
                            ToastUtil.show(WithdrawManualActivity.this, rsp.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // A transport error shows the message supplied by RxSubscriber; nothing is
                        // navigated.
                        ToastUtil.show(WithdrawManualActivity.this, message);

                    }
                });

    }
}
