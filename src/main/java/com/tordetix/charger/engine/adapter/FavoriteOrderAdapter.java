/*
 * Lists charging orders in a swipeable list showing the site name, creation time, charged amount,
 * duration and a coloured status tag. The order-status and charging-state codes pick the tag's
 * text and colour. Tapping the details area opens an order details screen built from a formatted
 * URL, and left-swipe delete calls the server and removes the row when the reply arrives. A shared
 * mDelStatus flag switches all rows into a selection mode where the isDel checkbox is shown,
 * swiping is off and a row tap toggles the box.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.ui.OrderDetailsActivity;
import com.tordetix.charger.widget.SwipeMenuView;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;

public class FavoriteOrderAdapter extends ListBaseAdapter<ChargerOrderEntity> {
    private Context context;
    private boolean mDelStatus = false;

    public FavoriteOrderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_favorite_order;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        final ChargerOrderEntity entity = mDataList.get(position);
        final CheckBox mCheckBox = (CheckBox) holder.getView(R.id.mOrderCheckBox);
        TextView mChargeSiteName = (TextView) holder.getView(R.id.mChargeSiteName);
        TextView mOrderStatus = (TextView) holder.getView(R.id.mOrderStatus);
        AppCompatTextView mChargeOrderTimeLabel = (AppCompatTextView) holder.getView(R.id.mChargeOrderTimeLabel);
        AppCompatTextView mChargePayMoneyLabel = (AppCompatTextView) holder.getView(R.id.mChargePayMoneyLabel);
        AppCompatTextView mChargeTimeLabel = (AppCompatTextView) holder.getView(R.id.mChargeTimeLabel);
        View mToDetailsLayout = (View) holder.getView(R.id.mToDetailsLayout);
        View mLayout = (View) holder.getView(R.id.mLayout);

        Button mBtnDel1 = (Button) holder.getView(R.id.btnDelete1);
        // Rows bind with the selection kept in the entity's isDel field.
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(entity.isDel);
        // An isOpen value of 0 appends the common-charger label to the site name in parentheses.
        // Any other value replaces the name with the own-charger label.
        if(entity.isOpen == 0){
            mChargeSiteName.setText(entity.siteName + "(" + context.getString(R.string.label_charge_common) + ")");
        }else{
            mChargeSiteName.setText(R.string.label_charger_own);
        }
        mChargeOrderTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.createTime));
        mChargePayMoneyLabel.setText(entity.chargingDegree + context.getString(R.string.label_d__));
        mChargeTimeLabel.setText(entity.chargingTimeStr);
        String orderStatus = "";
        int color = 0;
        // Visibility is reset first because a recycled row may have been hidden by an earlier
        // binding.
        mOrderStatus.setVisibility(View.VISIBLE);
        // Only these cases show a tag: order status 1 with charging state 2 or 1, and order status
        // 2. Every other combination hides the view, leaving empty text and colour 0.
        if(entity.orderStatus == 1){
            if(entity.enCharging == 2){
                orderStatus = context.getString(R.string.cbChargeStatusWaitting);
                color = mContext.getResources().getColor(R.color.orderStatusInPro);
            }else if (entity.enCharging == 1) {
                orderStatus = context.getString(R.string.label_order_notyet);
                color = mContext.getResources().getColor(R.color.orderStatusStop);
            }else if(entity.enCharging == 3){
                mOrderStatus.setVisibility(View.GONE);
            }else{
                mOrderStatus.setVisibility(View.GONE);
            }
        }else if(entity.orderStatus == 2){
            orderStatus = context.getString(R.string.label_order_complete);
            color = mContext.getResources().getColor(R.color.orderStatusComplete);
        }else if(entity.orderStatus == 3){
            mOrderStatus.setVisibility(View.GONE);
        }else{
            mOrderStatus.setVisibility(View.GONE);
        }
        mOrderStatus.setText(orderStatus);
        mOrderStatus.setTextColor(color);

        mToDetailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("title", mContext.getString(R.string.titleOrderDetails));
                // MessageFormat fills the URL pattern with the token as argument 0 and the order
                // number as argument 1.
                intent.putExtra("url", MessageFormat.format(Constants.URL_ORDER_DETAILS, AppApplication.getInstance().getToken(), entity.orderNo));
                intent.putExtra("order_no",entity.orderNo);
                mContext.startActivity(intent);

            }
        });

        ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);
        mBtnDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the order number with the flag 0 to the favourite-order endpoint. The row
                // is removed only when _onNext runs; an error just shows the message.
                APIWrapper.getAPIService()
                        .addOeDelFavoriteOrder(AppApplication.getInstance().getToken(), entity.orderNo, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RxSubscriber<Response>(mContext) {
                            @Override
                            public void _onNext(Response response) {
                                // Uses the entity's current index in the list. The following range
                                // change rebinds later rows so their positions move down; it is
                                // skipped when the last row was removed.
                                int index = mDataList.indexOf(entity);
                                if (index >= 0) {
                                    mDataList.remove(index);
                                    notifyItemRemoved(index);
                                    if (index != mDataList.size()) {
                                        notifyItemRangeChanged(index, mDataList.size() - index);
                                    }
                                }
                                ToastUtil.show(mContext, response.message);
                            }

                            @Override
                            public void _onError(String message) {
                                ToastUtil.show(mContext, message);
                            }
                        });
            }
        });

        // The listener is attached after setChecked so binding does not fire it; after that, every
        // toggle updates the entity's isDel.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                entity.isDel = b;
            }
        });

        // Selection mode disables swiping and makes a row tap toggle the checkbox. Normal mode
        // hides the box and restores left swipe.
        if (mDelStatus) {
            mCheckBox.setVisibility(View.VISIBLE);
            ((SwipeMenuView) holder.itemView).setIos(false).setSwipeEnable(false);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            });
        } else {
            mCheckBox.setVisibility(View.GONE);
            ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);
            ((SwipeMenuView) holder.itemView).setSwipeEnable(true);
        }

    }

    /**
     * Flips the mode for all rows by rebinding the whole list; existing isDel values are kept.
     */
    public void setDelStatus(boolean isShow) {
        mDelStatus = isShow;
        notifyDataSetChanged();
    }
}
