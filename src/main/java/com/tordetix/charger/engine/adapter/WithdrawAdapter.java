/*
 * Lists withdrawal requests with the amount, creation time and a status checkbox whose text and
 * color follow refundStatus. Each row's details link opens LocalWebActivity on a URL built from
 * the URL_WITHDRAW_DETAILS pattern, filled with the app's current token and the entry's id.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.WithdrawEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.base.SuperViewHolder;

import java.text.MessageFormat;

public class WithdrawAdapter extends ListBaseAdapter<WithdrawEntity> {

    public WithdrawAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_withdraw;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final WithdrawEntity entity = mDataList.get(position);
        AppCompatTextView money = (AppCompatTextView) holder.getView(R.id.mWithdrawMoneyLabel);
        AppCompatTextView time = (AppCompatTextView) holder.getView(R.id.mWithdrawTimeLabel);
        AppCompatTextView details = (AppCompatTextView) holder.getView(R.id.mLookDetails);
        CheckBox status = (CheckBox) holder.getView(R.id.mWithdrawStatusCb);

        money.setText("￥ " + entity.refundAmt);
        // The time uses a 24-hour pattern down to minutes, with no seconds.
        time.setText(DateFormat.format("yyyy-MM-dd HH:mm", entity.createTime));
        // Codes 0, 1 and 2 mean waiting, success and review failed. Any other code leaves the
        // checkbox's text and color untouched.
        switch (entity.refundStatus) {
            case 0:
                status.setText(R.string.cbWithdrawStatusWaitting);
                status.setTextColor(mContext.getResources().getColor(R.color.yellow_text_67));
                break;
            case 1:
                status.setText(R.string.cbWithdrawStatusSuccess);
                status.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                break;
            case 2:
                status.setText("审核失败");
                status.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                break;
        }
        // Only the details view responds to taps here, not the whole row.
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LocalWebActivity.class);
                intent.putExtra("title", mContext.getString(R.string.titleWithdrawDetails));
                // If the id were passed as a number, MessageFormat would apply grouping
                // separators, turning 12345 into 12,345 in the URL. Converting it to a string
                // first avoids that.
                String idStr = entity.id + "";
                // The token is placeholder argument 0 and the id is argument 1. The token is read
                // when the link is tapped, not when the row is bound.
                String url = MessageFormat.format(Constants.URL_WITHDRAW_DETAILS, AppApplication.getInstance().getToken(), idStr);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
            }
        });
    }

}
