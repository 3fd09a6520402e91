/*
 * Binds recharge records. Each row shows a product label from type, the amount, the payment
 * channel from payType, the creation time and the payment status. Tapping the details label opens
 * a web page for that record. The detail URL is built at tap time from a URL pattern, the current
 * app token and the record number.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.ChargeMondyEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.base.SuperViewHolder;

import java.text.MessageFormat;

public class ChargeMondyAdapter extends ListBaseAdapter<ChargeMondyEntity> {

    public ChargeMondyAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
        final ChargeMondyEntity entity = mDataList.get(position);
        AppCompatTextView moneyText = viewHolder.getView(R.id.mChargeMoneyLabel);
        AppCompatTextView typeText = viewHolder.getView(R.id.mChargePaymentLabel);
        AppCompatTextView timeText = viewHolder.getView(R.id.mChargeTimeLabel);
        AppCompatTextView seeDetail = viewHolder.getView(R.id.mLookDetails);
        TextView mProductName = viewHolder.getView(R.id.mProductType);
        CheckBox mChargeStatusCb = viewHolder.getView(R.id.mChargeStatusCb);
        // Types 1 and 2 share one label and type 3 has another; the text is set only for these
        // three values.
        if (entity.type == 1) {
            mProductName.setText(R.string.label_bance_);
        } else if (entity.type == 2) {
            mProductName.setText(R.string.label_bance_);
        }else if (entity.type == 3) {
            mProductName.setText(R.string.label_add_money);
        }
        // The amount is concatenated as it is after the currency sign and a space, with no number
        // formatting.
        moneyText.setText("￥ " + entity.amt);
        int payType = entity.payType;
        String payStr;
        // The recognised channel codes are 1, 2, 4, 5 and 10; any other code, 3 included, falls to
        // the "other" label.
        switch (payType) {
            case 1:
                payStr = mContext.getString(R.string.label_recharge_type_wechat);
                break;
            case 2:
                payStr = mContext.getString(R.string.label_recharge_type_alipay);
                break;
            case 4:
                payStr = mContext.getString(R.string.label_recharge_type_mini_pro);
                break;
            case 5:
                payStr = mContext.getString(R.string.label_recharge_type_bance);
                break;
            case 10:
                payStr = mContext.getString(R.string.label_recharge_type_card);
                break;
            default:
                payStr = mContext.getString(R.string.label_recharge_type_other);
                break;
        }
        typeText.setText(payStr);
        // android.text.format.DateFormat renders createTime as year-month-day hour:minute, with HH
        // giving 24-hour time.
        timeText.setText(DateFormat.format("yyyy-MM-dd HH:mm", entity.createTime));
        // Only statuses 1, 2 and 3 set the text; the checkbox's text is the only property changed
        // here.
        switch (entity.payStatus) {
            case 1:
                mChargeStatusCb.setText(R.string.cbChargeStatusWaitting);
                break;
            case 2:
                mChargeStatusCb.setText(R.string.cbChargeStatusSuccess);
                break;
            case 3:
                mChargeStatusCb.setText(R.string.cbChargeStatusFailed);
                break;
        }


        seeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LocalWebActivity.class);
                intent.putExtra("title", mContext.getString(R.string.titleChargeMoneyDetails));
                // MessageFormat fills argument 0 with the token read at click time and argument 1
                // with recordNo.
                intent.putExtra("url", MessageFormat.format(Constants.URL_CHARGEMONEY_DETAILS, AppApplication.getInstance().getToken(), entity.recordNo));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charge_money;
    }
}
