/*
 * Lists occupancy-fee orders in one row layout, filling the order number, amount and occupied
 * minutes from each OrderOccupyFreeEntity. Tapping a row opens OrderOccupyDetailsActivity with a
 * title string and the entity's id, which that screen receives under the id extra.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.OrderOccupyFreeEntity;
import com.tordetix.charger.ui.OrderOccupyDetailsActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import java.text.DecimalFormat;

public class OrderOccupyFreeAdapter extends ListBaseAdapter<OrderOccupyFreeEntity> {

    public OrderOccupyFreeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_order_occupy_free;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final OrderOccupyFreeEntity entity = mDataList.get(position);
        AppCompatTextView orderNo = (AppCompatTextView) holder.getView(R.id.mChargePileNo);
        AppCompatTextView startTime = (AppCompatTextView) holder.getView(R.id.mChargeStartTimeLabel);
        AppCompatTextView length = (AppCompatTextView) holder.getView(R.id.mChargeTimeLengthLabel);
        AppCompatTextView endTime = (AppCompatTextView) holder.getView(R.id.mChargeOrderEndTimeLabel);

        orderNo.setText("占位费订单号" + entity.occupyOrderNo);
        // The amount is shown in the mChargeOrderEndTimeLabel view. The pattern #0.00 always gives
        // two decimals and a leading zero, so 5 becomes 5.00元 and 0.5 becomes 0.50元.
        endTime.setText(new DecimalFormat("#0.00").format(entity.orderAmount) + "元");
        // occupyTime is appended as a count of minutes, so 30 shows as 30分钟.
        length.setText(entity.occupyTime + "分钟");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderOccupyDetailsActivity.class);
                intent.putExtra("title", mContext.getString(R.string.titleOrderDetails));
                intent.putExtra("id", entity.id);
                mContext.startActivity(intent);
            }
        });
    }

}
