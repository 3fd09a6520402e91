/*
 * Lists invoices already requested for charging. Each row turns the invoice type, processing
 * status and source codes into Chinese labels, and formats the apply time, grant time and total
 * amount. Tapping a row opens FapiaoDetailsActivity with the invoice id.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.FapiaoEntity;
import com.tordetix.charger.ui.FapiaoDetailsActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import java.text.DecimalFormat;

/**
 * <pre>
 *     desc   : 充电桩已开的发票列表
 * </pre>
 */

public class FapiaoInvoicedAdapter extends ListBaseAdapter<FapiaoEntity> {


    public FapiaoInvoicedAdapter(Context context) {
        super(context);

    }

    @Override
    public int getLayoutId() {

        return R.layout.item_list_fapiao_invoiced;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final FapiaoEntity entity = mDataList.get(position);

        TextView mFapiaoType = (TextView) holder.getView(R.id.mFapiaoType);
        TextView mFapiaoStatus = (TextView) holder.getView(R.id.mFapiaoStatus);
        TextView mFapiaoSource = (TextView) holder.getView(R.id.mFapiaoSourceLabel);
        TextView mFapiaoNo = (TextView) holder.getView(R.id.mFapiaoNoLabel);
        TextView mFapiaoStartTime = (TextView) holder.getView(R.id.mFapiaoStartTimeLabel);
        TextView mFapiaoEndTime = (TextView) holder.getView(R.id.mFapiaoEndTimeLabel);
        TextView mFapiaoAmount = (TextView) holder.getView(R.id.mFapiaoAmountLabel);

        String mFapiaoTypeStr = "开票类型:";
        // The three status checks are independent. A processingStatus other than 1, 2 or 3 leaves
        // the label empty.
        String mFapiaoStatusStr = "";
        // 1:普票 , 其他:个人票
        if(entity.invoiceType==1){
            mFapiaoTypeStr += "普票";
        }else{
            mFapiaoTypeStr += "个人票";
        }
        // 1开票中、2已开票、3失败
        if(entity.processingStatus==2){
            mFapiaoStatusStr = "开票状态:已开票";
        }
        if(entity.processingStatus==1){
            mFapiaoStatusStr = "开票状态:开票中";
        }
        if(entity.processingStatus==3){
            mFapiaoStatusStr = "开票状态:开票失败";
        }
        //发票来源 1:充电发票 , 其他:占位费发票
        String mFapiaoSourceStr = "";
        // Source comes from the invoiceYpe field: 1 is a charging invoice and any other value is
        // an occupancy-fee invoice.
        if(entity.invoiceYpe==1){
            mFapiaoSourceStr += "充电发票";
        }else{
            mFapiaoSourceStr += "占位费发票";
        }


        mFapiaoType.setText(mFapiaoTypeStr);
        mFapiaoStatus.setText(mFapiaoStatusStr);
        mFapiaoSource.setText(mFapiaoSourceStr);
        mFapiaoNo.setText(entity.accountNumber);

        mFapiaoStartTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.applyTime ));
        // A grantTime of 0 means the invoice has not been issued, so 未发放 is shown instead of a
        // formatted date.
        if(entity.grantTime == 0){
            mFapiaoEndTime.setText("未发放");
        }else{
            mFapiaoEndTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.grantTime ).toString());
        }

        // Formats with two decimals, so 100 displays as "100.00" and 3.456 as "3.46".
        mFapiaoAmount.setText( new DecimalFormat("#0.00").format(entity.totalInvoicing));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, FapiaoDetailsActivity.class);
                // The details screen receives only the invoice id, under the "id" key.
                intent.putExtra("id",entity.id);
                mContext.startActivity(intent);
            }
        });

    }
}
