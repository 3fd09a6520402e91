/*
 * Binds charging-site rows: free pile counts and prices for two pile kinds, distance in
 * kilometres, name and address. Tapping the row opens ChargerDetailsActivity for the site. The
 * navigation button opens an action sheet that hands the site's coordinates and address to one of
 * two MapUtils navigation helpers.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.ui.ChargerDetailsActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.map.MapUtils;

import java.text.DecimalFormat;

public class ChargerAdapter extends ListBaseAdapter<ChargerEntity> {
    public ChargerAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
        final ChargerEntity entity = mDataList.get(position);
        TextView mChargeNameLabel = viewHolder.getView(R.id.mChargeNameLabel);
        TextView mAddressLabel = viewHolder.getView(R.id.mAddressLabel);
        TextView mDistanceLabel = viewHolder.getView(R.id.mDistanceLabel);
        TextView mZFreeNum = viewHolder.getView(R.id.mZFreeNum);
        TextView mZPrice = viewHolder.getView(R.id.mZPrice);
        TextView mGo2Charge = viewHolder.getView(R.id.mGo2Charge);
        TextView mJFreeNum = viewHolder.getView(R.id.mJFreeNum);
        TextView mJPrice = viewHolder.getView(R.id.mJPrice);
        // Concatenating with an empty string turns each count into text before setText receives
        // it.
        mZFreeNum.setText("" + entity.dPileFreeNumber);
        mJFreeNum.setText("" + entity.ePileFreeNumber);
        // "#0.00" always prints two decimals and at least one integer digit, so 0.5 becomes
        // "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        // The charge and distance fields are strings parsed with Float.parseFloat, which throws on
        // null or non-numeric values, so they must hold numbers.
        String exchangeCharge = df.format(Float.parseFloat(entity.exchangeCharge));
        String directCharge = df.format(Float.parseFloat(entity.directCharge));
        // Distance is divided by 1000 to get kilometres: "1234" gives 1.234 and shows as "1.23".
        String mDistance = df.format(Float.parseFloat(entity.distance) / 1000.0f);


        mZPrice.setText(exchangeCharge + "元");
        mJPrice.setText(directCharge + "元");
        mDistanceLabel.setText(mDistance + "km");
        mChargeNameLabel.setText(entity.siteName);
        mAddressLabel.setText(entity.siteAddress);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChargerDetailsActivity.class);
                // The site id and site number are passed as separate extras.
                intent.putExtra("extra2_charger_entity", entity.id);
                intent.putExtra("extra2_charger_entity_site_number", entity.siteNumber);
                mContext.startActivity(intent);
            }
        });


        mGo2Charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertView mAlertViewExt = new AlertView(mContext.getString(R.string.titleDialogNavi), null, mContext.getString(R.string.dialogCancel), null, new String[]{
                        mContext.getString(R.string.dialogNaviItemAmap), mContext.getString(R.string.dialogNaviItemBaidu)},
                        mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Options 0 and 1 map to the two navigation helpers in the order of the
                        // item array; any other position does nothing.
                        if (position == 0) {
                            MapUtils.openAmapNavi(mContext, entity.latitude, entity.longitude, entity.siteAddress);
                        } else if (position == 1) {
                            MapUtils.openBaiduNavi(mContext, entity.latitude, entity.longitude, entity.siteAddress);
                        }
                    }
                });
                mAlertViewExt.show();


            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charger;
    }
}
