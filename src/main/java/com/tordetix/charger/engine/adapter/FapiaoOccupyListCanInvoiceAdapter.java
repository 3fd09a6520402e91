/*
 * Binds occupancy-fee orders to checkable rows that show the order number, the amount in yuan and
 * the occupancy minutes. Each checkbox writes its state into the entity's isDel flag and posts a
 * FapiaoOccupyEvent on the default EventBus, so listeners can recompute from the shared list.
 * setSelectAllStatus only makes every row rebind from those flags.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.OrderOccupyFreeEntity;
import com.tordetix.charger.event.FapiaoOccupyEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class FapiaoOccupyListCanInvoiceAdapter extends ListBaseAdapter<OrderOccupyFreeEntity> {

    public FapiaoOccupyListCanInvoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_occupy_can_invoice;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final OrderOccupyFreeEntity entity = mDataList.get(position);
        AppCompatTextView mChargePileNo             = (AppCompatTextView) holder.getView(R.id.mChargePileNo);
        AppCompatTextView mChargeStartTimeLabel     = (AppCompatTextView) holder.getView(R.id.mChargeStartTimeLabel);
        AppCompatTextView mChargeTimeLengthLabel    = (AppCompatTextView) holder.getView(R.id.mChargeTimeLengthLabel);
        AppCompatTextView mChargeOrderEndTimeLabel  = (AppCompatTextView) holder.getView(R.id.mChargeOrderEndTimeLabel);
        CheckBox          mCheckBoxOccupy           = (CheckBox) holder.getView(R.id.mCheckBoxOccupy);

        // The listener is replaced before setChecked below so that, on a recycled row, a state
        // change writes into this entity and not into the one bound before. If the state does
        // differ, the listener fires once, storing the same value and posting an event.
        mCheckBoxOccupy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                entity.isDel = b;
                EventBus.getDefault().post(new FapiaoOccupyEvent());
            }
        });

        mCheckBoxOccupy.setChecked(entity.isDel);

        mChargePileNo.setText("占位费订单号" + entity.occupyOrderNo);

        // Formats the amount with two decimals, so 12.3 becomes "12.30元" and 0.5 becomes "0.50元".
        mChargeOrderEndTimeLabel.setText(new DecimalFormat("#0.00").format(entity.orderAmount) + "元");

        mChargeTimeLengthLabel.setText(entity.occupyTime + "分钟");
    }

    /**
     * Rebinds every row so each checkbox shows its entity's current isDel; the flags must already
     * be set on the entities for the rows to change.
     */
    public void setSelectAllStatus(boolean status){
        notifyDataSetChanged();
    }

}
