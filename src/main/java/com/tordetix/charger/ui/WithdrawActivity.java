/*
 * Screen for entering a withdrawal amount against a balance passed in the user_amount extra.
 * initData asks the server for an ongoing rental order. Error code -50002 sets a flag and keeps
 * the server message. The input filter allows at most two decimals. On submit the amount must be
 * positive and not above the balance. With the flag set, a notice dialog shows the kept message;
 * otherwise the amount goes to WithdrawReasonActivity under "money". The title bar's right action
 * opens WithdrawListActivity.
 */
package com.tordetix.charger.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.RentResponse;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.util.ToastUtil;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener{

    private TextView mBalance;
    private TextView mInputMoney;
    private AppCompatButton mWithdrawBtn;
    private EditText mWithdrawMoney;

    /**
     * Balance read from the intent, 0 when the extra is absent.
     */
    private float userAmount;
    private float mMoney;
    /**
     * Both fields are set only by the rental-order reply; until it arrives, or when it fails, the
     * flag stays false and submission proceeds.
     */
    private boolean hadRentCarOrder;
    private String hintNotWithdraw="";


    @Override
    public void initView() {
        mBalance = (TextView) findViewById(R.id.mBalance);
        mInputMoney = (TextView) findViewById(R.id.mInputMoney);
        mWithdrawBtn = (AppCompatButton) findViewById(R.id.mWithdrawBtn);
        mWithdrawMoney = (EditText) findViewById(R.id.mWithdrawMoney);

        mInputMoney.setOnClickListener(this);
        mWithdrawBtn.setOnClickListener(this);

        userAmount = getIntent().getFloatExtra("user_amount",0);
        mBalance.setText("￥ "+userAmount);

        // 限制最多输入两位小数
        mWithdrawMoney.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Typing "." into an empty field inserts "0." instead.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // Once two digits follow the dot, e.g. "12.34" gives substring ".34" of length 3,
                // further input is rejected by returning "".
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String substring = dest.toString().substring(index);
                    if (substring.length() == 3) {
                        return "";
                    }
                }
                // Returning null accepts the typed text unchanged.
                return null;
            }
        }});

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void initData() {
        getOnGoingRentCarOrder();
    }

    @Override
    public void onRightClick(){
        gotoActivity(WithdrawListActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mInputMoney) {
            // Fills in the full balance and puts the cursor at the end.
            mWithdrawMoney.setText(""+userAmount);
            mWithdrawMoney.setSelection(mWithdrawMoney.getText().toString().length());
        } else if (id == R.id.mWithdrawBtn) {
            if(TextUtils.isEmpty(mWithdrawMoney.getText().toString())){
                ToastUtil.show(WithdrawActivity.this,"请输入提现金额");
                return;
            }
            // An entry such as "0." parses to 0 and is caught by the next check.
            mMoney= Float.parseFloat(mWithdrawMoney.getText().toString());
            if(mMoney<=0){
                ToastUtil.show(WithdrawActivity.this,"提现金额需大于0");
                return;
            }
            if(mMoney>userAmount){
                ToastUtil.show(WithdrawActivity.this,"提现金额不能大于余额");
                return;
            }
            if(hadRentCarOrder){
                new CommonDialog(this,"提现提示",hintNotWithdraw,"我已知晓").show();
            }else {
                Bundle mBundle=new Bundle();
                mBundle.putFloat("money",mMoney);
                gotoActivity(WithdrawReasonActivity.class,mBundle);
            }
        }
    }
    /**
     * Hard-coded platform, version and serial parameters are set on ApiUtil before
     * signHttpParams() is called for the request.
     */
    private void getOnGoingRentCarOrder(){
        ApiUtil.setParam("platform","android");
        ApiUtil.setParam("versionCode","90");
        ApiUtil.setParam("versionName","2.2.0");
        ApiUtil.setParam("serial", Build.SERIAL);
        APIWrapper.getAPIService().getOnGoingRentCarOrder(ApiUtil.getUserId(),ApiUtil.signHttpParams(), ApiUtil.getTimeStamp())
                .compose(new RxHelper<RentResponse>().io_main(this, true))
                .subscribe(new RxSubscriber<RentResponse>(this) {
                    @Override
                    public void _onNext(RentResponse orderList) {
                        // Only this error code marks an ongoing order; any other reply leaves the
                        // flag unchanged.
                        if (orderList.errorCode == -50002) {
                            hadRentCarOrder=true;
                            hintNotWithdraw=orderList.errorMessage;
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }
}
