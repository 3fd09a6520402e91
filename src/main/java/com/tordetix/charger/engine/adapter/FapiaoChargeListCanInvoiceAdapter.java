/*
 * Lists charging orders that can be invoiced, each with a checkbox. Toggling a box writes the
 * choice into the order's isDel flag and posts a FapiaoChargeEvent on the default EventBus, so
 * subscribers can recount the selection. Binding formats the order number, start and end times,
 * charged energy, amount, pile type and an optional status badge.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.event.FapiaoChargeEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 充电桩可以开发票的列表
 * </pre>
 */

public class FapiaoChargeListCanInvoiceAdapter extends ListBaseAdapter<ChargerOrderEntity> {

    // 是否全选
    private boolean mSelectAllStatus;
    /**
     * Kept alongside the base mContext and used for the string lookups while binding.
     */
    private Context context;

    /**
     * Stores the select-all flag and calls notifyDataSetChanged so every row rebinds.
     */
    public void setSelectAllStatus(boolean selectAllStatus){
        this.mSelectAllStatus = selectAllStatus;
        notifyDataSetChanged();
    }

    public FapiaoChargeListCanInvoiceAdapter(Context context) {
        super(context);
        mSelectAllStatus = false;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charger_can_invoice;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final ChargerOrderEntity entity = mDataList.get(position);

        AppCompatTextView mOrderNo = (AppCompatTextView) holder.getView(R.id.mChargeOrderNo);
        AppCompatTextView mEndTime = (AppCompatTextView) holder.getView(R.id.mChargeEndTimeLabel);
        AppCompatTextView mPayMoney = (AppCompatTextView) holder.getView(R.id.mChargePayMoneyLabel);
        AppCompatTextView mStartTime = (AppCompatTextView) holder.getView(R.id.mChargeStartTimeLabel);
        AppCompatTextView mChargeType = (AppCompatTextView) holder.getView(R.id.mChargeTypeLabel);
        TextView mColorArea = (TextView) holder.getView(R.id.mColorArea);
        TextView mOrderStatus = (TextView) holder.getView(R.id.mOrderStatus);
        TextView mOrderAmount = (TextView) holder.getView(R.id.mChargeOrderAmountLabel);

        // 勾选状态同步到订单并通知
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.mCheckBoxCharge);
        // The listener is attached before setChecked below. If the recycled box's state differs
        // from entity.isDel, binding runs it too: the same value is written back and an event is
        // posted.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean aBoolean) {
                entity.isDel = aBoolean;
                EventBus.getDefault().post(new FapiaoChargeEvent());
            }
        });
        checkBox.setChecked(entity.isDel);

        mOrderNo.setText(entity.orderNo);
        mEndTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.endTime ).toString());
        // Shows chargingDegree followed by the label_d__ unit string.
        mPayMoney.setText(entity.chargingDegree+context.getString(R.string.label_d__));
        mStartTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.startTime ).toString());
        // pileType 1 picks the DC label and the orderColorAreaZ colour. Every other value picks AC
        // and orderColorAreaJ.
        mChargeType.setText(entity.pileType==1? context.getString(R.string.labelTextDc) : context.getString(R.string.labelTextAc));
        Resources resources = mContext.getResources();
        mColorArea.setBackgroundColor(entity.pileType==1?resources.getColor(R.color.orderColorAreaZ):resources.getColor(R.color.orderColorAreaJ));
        // orderAmount is a string parsed as a float and shown with two decimals, so "12.5"
        // displays as "12.50". A non-numeric string throws NumberFormatException.
        mOrderAmount.setText( new DecimalFormat("#0.00").format(Float.parseFloat(entity.orderAmount)));

        // These defaults (empty text, colour 0) remain for every branch that hides the badge.
        String orderStatus = "";
        int orderStatusColor = 0;
        mOrderStatus.setVisibility(View.VISIBLE);
        // 订单状态
        if(entity.orderStatus==1) {
            // For an orderStatus 1 order, enCharging 2 shows the waiting text in the in-progress
            // colour and enCharging 1 shows label_order_notyet in the stop colour. enCharging 3 or
            // any other value hides the badge.
            if(entity.enCharging==2){
                // 未开始
                orderStatus = context.getString(R.string.cbChargeStatusWaitting);
                orderStatusColor = mContext.getResources().getColor(R.color.orderStatusInPro);
                context.getString(R.string.label_n_pay);
            }
            else if(entity.enCharging==1){
                // 已停止
                orderStatus = context.getString(R.string.label_order_notyet);
                orderStatusColor = mContext.getResources().getColor(R.color.orderStatusStop);
                context.getString(R.string.labelStopCharge);
            }
            // 充电中
            else if(entity.enCharging==3){
                context.getString(R.string.label_order_creatting);
                mOrderStatus.setVisibility(View.GONE);
            }else{
                mOrderStatus.setVisibility(View.GONE);
            }
        }
        // 订单已完成
        else if(entity.orderStatus==2){
            // orderStatus 2 shows the completed text in its colour. Status 3 or any other value
            // hides the badge.
            orderStatus = context.getString(R.string.label_order_complete);
            context.getString(R.string.labelChargeOrderActionDel);
            orderStatusColor = mContext.getResources().getColor(R.color.orderStatusComplete);
        }
        // 未完成
        else if(entity.orderStatus==3){
            context.getString(R.string.label_order_creatting);
            mOrderStatus.setVisibility(View.GONE);
        }else{
            mOrderStatus.setVisibility(View.GONE);
        }
        // Text and colour are set on every bind, so a hidden badge is also reset to the empty
        // defaults.
        mOrderStatus.setText(orderStatus);
        mOrderStatus.setTextColor(orderStatusColor);
    }
}
