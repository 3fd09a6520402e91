/*
 * Shows the signed-in user's wallet balance and links to the wallet's related screens. On each
 * resume it fetches the wallet from the API, stores the raw amount as an application property and
 * shows it with two decimals. The withdrawable amount from the last successful fetch is kept in a
 * field and handed to the withdrawal screen. Click handling sends the user to recharge,
 * withdrawal, gift card, charger card, the recharge explanation page, or the lease deposit screen
 * depending on the deposit status.
 */
package com.tordetix.charger.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.WalletEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * Each view registered in initView shares this one click listener, which switches on the view id.
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBalance;

    private TextView mPopup;

    private TextView mLeaseMoney;

    private TextView mGiftCard;

    private AppCompatTextView mRecharge;

    /**
     * Withdrawable amount from the most recent successful wallet response. A float field starts at
     * 0, so a withdrawal tap before any response arrives passes 0.
     */
    private float userAmount;

    @Override
    public void initView() {
        mBalance = (TextView) findViewById(R.id.mBalance);
        mPopup = (TextView) findViewById(R.id.mPopup);
        mGiftCard = (TextView) findViewById(R.id.mGiftCard);
        mLeaseMoney = (TextView) findViewById(R.id.mLeaseMoney);
        mRecharge = (AppCompatTextView) findViewById(R.id.mRecharge);
        mRecharge.setOnClickListener(this);
        mGiftCard.setOnClickListener(this);
        mPopup.setOnClickListener(this);
        findView(R.id.my_charger_card).setOnClickListener(this);
        findView(R.id.recharge_entrance).setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onRightClick() {
        gotoActivity(ChargeMoneyListActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wallet is fetched only when logged in and again on every resume, so returning from
        // another screen shows a fresh balance. When logged out, the balance keeps whatever text
        // the layout gives it.
        if (AppApplication.getInstance().isLogin()) {
            getWallet();
        }
        // The lease money label is reset on every resume regardless of login or fetch result,
        // always to the same waiting text and color.
        mLeaseMoney.setText(R.string.label_waiting_for);
        mLeaseMoney.setTextColor(Color.parseColor("#fdd000"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRecharge:
                gotoActivity(ChargeMoneyActivity.class);
                break;

            case R.id.mPopup:
                // The withdrawal screen receives the cached amount under the "user_amount" key.
                Bundle bundle = new Bundle();
                bundle.putFloat("user_amount", userAmount);
                gotoActivity(WithdrawActivity.class, bundle);
                break;

            case R.id.mGiftCard:
                gotoActivity(MyGiftCardActivity.class);
                break;

            case R.id.mLeaseMoney:
                // Deposit status 0 does nothing, status 3 returns without navigating, and any
                // other value opens the deposit screen.
                if (AppApplication.getInstance().getRentUserAuth().cashPledgeStatus != 0) {
                    if (AppApplication.getInstance().getRentUserAuth().cashPledgeStatus == 3) {
                        return;
                    }
                    // The deposit screen is opened by its fully qualified class name rather than a
                    // class literal.
                    gotoActivity("com.tordetix.lease.ui.CarRentalDepositActivity");
                }
                break;

            case R.id.my_charger_card:
                gotoActivity(MyChargerCardActivity.class);
                break;

            case R.id.recharge_entrance:
                bundle = new Bundle();
                // The web screen gets its title and page address through the "title" and "url"
                // bundle keys.
                bundle.putString("title", getString(R.string.recharge_explain));
                bundle.putString("url", Constants.URL_RECHARGE_EXPLAIN);
                gotoActivity(LocalWebActivity.class, false, bundle);
                break;
        }
    }

    private void getWallet() {
        // The request is authenticated with the application's current token, and the RxHelper
        // transform is applied with this activity. Results arrive in _onNext for a parsed response
        // or _onError with a message.
        APIWrapper.getAPIService().getWallet(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response<WalletEntity>>().io_main(this))
                .subscribe(new RxSubscriber<Response<WalletEntity>>(this) {
                    @Override
                    public void _onNext(Response<WalletEntity> response) {
                        if (response.isSuccess()) {
                            // Both the withdrawable amount and the displayed balance come from the
                            // same response, so they stay consistent with each other.
                            userAmount = response.data.userAmount;
                            // The property holds the amount as plain string concatenation, without
                            // the two-decimal formatting used on screen.
                            AppApplication.getInstance().setProperty("user.amount", "" + response.data.amount);
                            // "#0.00" always keeps at least one integer digit and exactly two
                            // decimals, for example 5 becomes "5.00" and 0.5 becomes "0.50".
                            DecimalFormat df1 = new DecimalFormat("#0.00");
                            String str = df1.format(response.data.amount);
                            mBalance.setText("￥ " + str);
                        } else {
                            // A response that is not successful shows the server's message and
                            // leaves the previous balance and amount unchanged.
                            ToastUtil.show(MyWalletActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(MyWalletActivity.this, msg);
                    }
                });
    }

    public SpannableStringBuilder setTextForeground() {
        // The builder starts empty and is returned as is when there is no rent auth or the status
        // is neither 0 nor 1.
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        if (AppApplication.getInstance().getRentUserAuth() == null) {
            return builder;
        }

        // Statuses 1 and 0 produce the same fixed text, colored over its whole length.
        if (AppApplication.getInstance().getRentUserAuth().cashPledgeStatus == 1) {
            String text = "敬请期待";
            builder.append(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#fdd000"));
            // SPAN_EXCLUSIVE_INCLUSIVE extends the color to any text later appended at the end of
            // the builder.
            builder.setSpan(foregroundColorSpan, 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            if (AppApplication.getInstance().getRentUserAuth().cashPledgeStatus == 0) {
                String text = "敬请期待";
                builder.append(text);
                ForegroundColorSpan foregroundColorSpan = new
                        ForegroundColorSpan(Color.parseColor("#fdd000"));
                builder.setSpan(foregroundColorSpan, 0, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return builder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_wallet;
    }

}
