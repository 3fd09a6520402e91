/*
 * Shows the user's wallet: the balance fetched from the server, plus entries for recharge,
 * withdraw, gift cards, charger cards and a recharge-explanation page. Each onResume refetches the
 * wallet when the user is logged in and resets the lease-money label to its placeholder. Every
 * click handled in onClick first sends logged-out users to the login screen.
 */
package com.tordetix.charger.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.WalletEntity;
import com.tordetix.charger.ui.ChargeMoneyActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.MyChargerCardActivity;
import com.tordetix.charger.ui.MyGiftCardActivity;
import com.tordetix.charger.ui.WithdrawActivity;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

public class MyWalletFragment extends BaseFragment implements View.OnClickListener {
    private TextView mBalance, mPopup,mGiftCard,mLeaseMoney;
    private AppCompatTextView mRecharge;
    /**
     * Taken from the last successful wallet response and 0 until one arrives; it is passed to
     * WithdrawActivity under "user_amount".
     */
    private float userAmount;
    @Override
    public void initView(View mView) {
        mBalance = (TextView) mView.findViewById(R.id.mBalance);
        mPopup = (TextView) mView.findViewById(R.id.mPopup);
        mGiftCard = (TextView)mView.findViewById(R.id.mGiftCard);
        mLeaseMoney = (TextView)mView.findViewById(R.id.mLeaseMoney);
        mRecharge = (AppCompatTextView) mView.findViewById(R.id.mRecharge);
        mRecharge.setOnClickListener(this);
        mGiftCard.setOnClickListener(this);
        mPopup.setOnClickListener(this);
        mView.findViewById(R.id.my_charger_card).setOnClickListener(this);
        mView.findViewById(R.id.recharge_entrance).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users skip the request, so the balance view keeps whatever text it already
        // had.
        if (AppApplication.getInstance().isLogin())
            getWallet();
        // The placeholder text and its yellow colour are reapplied on every resume, whether or not
        // the user is logged in.
        mLeaseMoney.setText(R.string.label_waiting_for);
        mLeaseMoney.setTextColor(Color.parseColor("#fdd000"));
    }

    @Override
    public void onClick(View v) {
        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }
        int id = v.getId();
        // Each id opens its own screen; the withdraw branch carries the last fetched userAmount,
        // and the recharge-explanation branch opens a web page with a title and a URL.
        if (id == R.id.mRecharge) {
            gotoActivity(ChargeMoneyActivity.class);
        } else if (id == R.id.mPopup) {
            Bundle bundle = new Bundle();
            bundle.putFloat("user_amount", userAmount);
            gotoActivity(WithdrawActivity.class, bundle);
        }else if (id == R.id.mGiftCard){
            gotoActivity(MyGiftCardActivity.class);
        }else if (id == R.id.mLeaseMoney){
            if(AppApplication.getInstance().getRentUserAuth().cashPledgeStatus == 0 || AppApplication.getInstance().getRentUserAuth().cashPledgeStatus ==3)
                return;
            gotoActivity("com.tordetix.lease.ui.CarRentalDepositActivity");
        }else if(id == R.id.my_charger_card){
            gotoActivity(MyChargerCardActivity.class);
        }else if (id == R.id.recharge_entrance){
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.recharge_explain));
            bundle.putString("url", Constants.URL_RECHARGE_EXPLAIN);
            gotoActivity(LocalWebActivity.class, false, bundle);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_wallet;
    }


    private void getWallet() {
        // Runs the request on the io scheduler and delivers the result on the main thread, where
        // the text views are updated.
        APIWrapper.getAPIService().getWallet(AppApplication.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<WalletEntity>>(getActivity()) {
                    @Override
                    public void _onNext(Response<WalletEntity> response) {
                        if (response.isSuccess()) {
                            // Two fields are used here: userAmount goes to the withdraw screen,
                            // while amount is stored as the "user.amount" property and shown as
                            // the balance.
                            userAmount = response.data.userAmount;
                            AppApplication.getInstance().setProperty("user.amount", "" + response.data.amount);
                            // "#0.00" always gives two decimals and no grouping. For example, 5.5
                            // becomes "5.50", 0.456 becomes "0.46", and 12345.6 becomes
                            // "12345.60".
                            String balance = new DecimalFormat("#0.00").format(response.data.amount);
                            mBalance.setText("￥ " + balance);
                        } else {
                            // A non-success response shows the server's message as a toast and
                            // leaves the balance unchanged.
                            ToastUtil.show(getActivity(), response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Network or parse failures show the error message reported by
                        // RxSubscriber.
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    /**
     * Returns the same yellow placeholder text when cashPledgeStatus is 0 or 1, and an empty
     * builder for any other status or when no rent user auth is stored.
     */
    public SpannableStringBuilder setTextForeground(){
        SpannableStringBuilder builder = new SpannableStringBuilder("");
         if(AppApplication.getInstance().getRentUserAuth()!=null){

             if(AppApplication.getInstance().getRentUserAuth().cashPledgeStatus==1){
                 builder.append("敬请期待");
                 builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fdd000")), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
             }else if(AppApplication.getInstance().getRentUserAuth().cashPledgeStatus==0){
                 builder.append("敬请期待");
                 builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fdd000")), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
             }
         }

        return builder;
    }
}
