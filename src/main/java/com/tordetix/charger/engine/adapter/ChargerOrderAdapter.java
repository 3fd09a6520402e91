/*
 * Binds charge order entries to rows and derives each row's status text, colour and action button
 * from orderStatus and enCharging. It wires three click targets: the action button, an optional
 * parking-coupon button and the row itself. The action button either opens a charging, statement
 * or own-charger screen or, for orders not in status 1, confirms and calls delOrder, then posts
 * OrderRefreshEvent. The row click opens OrderDetailsActivity with a URL built from the token and
 * order number.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.ChargeHelper;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargeStatementActivity;
import com.tordetix.charger.ui.MyChargerActivity;
import com.tordetix.charger.ui.OrderDetailsActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;

public class ChargerOrderAdapter extends ListBaseAdapter<ChargerOrderEntity> {
    /**
     * Holds the constructor's context for string lookups and for getParkCoupon, which runs from a
     * click listener.
     */
    private Context context;

    public ChargerOrderAdapter(Context mContext) {
        super(mContext);

        context = mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charger_order;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final ChargerOrderEntity entity = mDataList.get(position);

        AppCompatTextView mChargeSiteName = holder.getView(R.id.mChargeSiteName);
        AppCompatTextView mChargeOrderTimeLabel = holder.getView(R.id.mChargeOrderTimeLabel);
        AppCompatTextView mChargePayMoneyLabel = holder.getView(R.id.mChargePayMoneyLabel);
        AppCompatTextView mChargeTimeLabel = holder.getView(R.id.mChargeTimeLabel);
        AppCompatTextView mChargeTypeLabel = holder.getView(R.id.mChargeTypeLabel);

        Button mGetCoupon = holder.getView(R.id.mGetCoupon);
        TextView mColorArea = holder.getView(R.id.mColorArea);
        final TextView mOrderStatus = holder.getView(R.id.mOrderStatus);
        TextView mChargeOrderAction = holder.getView(R.id.mChargeOrderAction);

        // These resets come before the status branches because rows are recycled: a branch that
        // hides the status or disables the button would otherwise leave that state on a later row
        // that needs it shown and enabled.
        mChargeOrderAction.setBackgroundResource(R.drawable.shape_common_stroke_button);
        mOrderStatus.setVisibility(View.VISIBLE);
        mChargeOrderAction.setVisibility(View.VISIBLE);
        mChargeOrderAction.setEnabled(true);
        // isOpen 0 shows the site name followed by the common-charge label in parentheses, so
        // siteName "A" gives "A(" + label + ")"; any other isOpen value shows only the own-charger
        // label.
        if (entity.isOpen == 0) {
            mChargeSiteName.setText(entity.siteName + "(" + context.getString(R.string.label_charge_common) + ")");
        } else {
            mChargeSiteName.setText(R.string.label_charger_own);
        }
        // createTime is numeric, as the long comparison below shows, and DateFormat.format reads
        // it as epoch milliseconds, here including seconds.
        mChargeOrderTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.createTime));
        mChargePayMoneyLabel.setText(entity.chargingDegree + context.getString(R.string.label_d__));
        mChargeTimeLabel.setText(entity.chargingTimeStr);

        // Only pileType 1 selects the DC label and the orderColorAreaZ colour; every other value,
        // 0 included, falls to AC and orderColorAreaJ.
        mChargeTypeLabel.setText(entity.pileType == 1 ? context.getString(R.string.labelTextDc) : context.getString(R.string.labelTextAc));
        mColorArea.setBackgroundColor(entity.pileType == 1 ? mContext.getResources().getColor(R.color.orderColorAreaZ) : mContext.getResources().getColor(R.color.orderColorAreaJ));

        // These defaults are still written after the branches, so a row whose status is hidden
        // never keeps an earlier row's text.
        String status = "";
        String action = "";
        int color = 0;

        // For status 1: enCharging 2 gives the waiting status with a pay action, 1 gives the
        // not-yet status with a stop action, 3 hides the status and shows a disabled creating
        // label, and any other value hides both views. Status 2 offers deletion, status 3 behaves
        // like enCharging 3, and other statuses hide both views.
        if (entity.orderStatus == 1) {
            if (entity.enCharging == 2) {
                status = context.getString(R.string.cbChargeStatusWaitting);
                color = mContext.getResources().getColor(R.color.orderStatusInPro);
                action = context.getString(R.string.label_n_pay);
            } else if (entity.enCharging == 1) {
                status = context.getString(R.string.label_order_notyet);
                color = mContext.getResources().getColor(R.color.orderStatusStop);
                action = context.getString(R.string.labelStopCharge);
            } else if (entity.enCharging == 3) {
                action = context.getString(R.string.label_order_creatting);
                mOrderStatus.setVisibility(View.GONE);
                mChargeOrderAction.setEnabled(false);
            } else {
                mOrderStatus.setVisibility(View.GONE);
                mChargeOrderAction.setVisibility(View.GONE);
            }
        } else if (entity.orderStatus == 2) {
            status = context.getString(R.string.label_order_complete);
            action = context.getString(R.string.labelChargeOrderActionDel);
            color = mContext.getResources().getColor(R.color.orderStatusComplete);
        } else if (entity.orderStatus == 3) {
            action = context.getString(R.string.label_order_creatting);
            mOrderStatus.setVisibility(View.GONE);
            mChargeOrderAction.setEnabled(false);
        } else {
            mOrderStatus.setVisibility(View.GONE);
            mChargeOrderAction.setVisibility(View.GONE);
        }
        mOrderStatus.setText(status);
        mOrderStatus.setTextColor(color);
        mChargeOrderAction.setText(action);

        // The coupon button needs all three conditions: collected equal to 1, createTime strictly
        // greater than the fixed cutoff 1592409600000L, and orderStatus 2. The else branch clears
        // the listener as well as hiding the button, so a recycled row cannot request a coupon for
        // an earlier order.
        if (entity.collected == 1 && entity.createTime > 1592409600000L && entity.orderStatus == 2){
            mGetCoupon.setVisibility(View.VISIBLE);
            mGetCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParkCoupon(entity.orderNo);
                }
            });
        } else {
            mGetCoupon.setVisibility(View.GONE);
            mGetCoupon.setOnClickListener(null);
        }

        // The button is visible and enabled only for status 1 with enCharging 1 or 2, or for
        // status 2, so the delete dialog in the else branch is reached for status 2 orders.
        mChargeOrderAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.orderStatus == 1) {
                    if (entity.isOpen == 0) {
                        if (entity.enCharging == 1) {
                            // If the app's current charging entity carries this order's number,
                            // the running-charge screen is reopened with the boolean extra set;
                            // otherwise ChargeHelper.stopOrStatement takes the order. Both
                            // getChargingEntity and orderNo are null-checked before equals is
                            // called.
                            if (AppApplication.getChargingEntity() != null && entity.orderNo != null && entity.orderNo.equals(AppApplication.getChargingEntity().getOrderNo())) {
                                Intent startIntent = new Intent(mContext, ChargeStartActivity.class);
                                startIntent.putExtra("extra2_charger_start_bool", true);
                                mContext.startActivity(startIntent);
                            } else {
                                ChargeHelper mHelper = new ChargeHelper();
                                mHelper.stopOrStatement(mContext, entity.orderNo);
                            }
                        } else if (entity.enCharging == 2) {
                            Intent intent = new Intent(mContext, ChargeStatementActivity.class);
                            intent.putExtra("extra2_charger_statement_order", entity.orderNo);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Any isOpen other than 0 sends a status 1 action to MyChargerActivity,
                        // whatever the enCharging value.
                        Intent myCharger = new Intent(mContext, MyChargerActivity.class);
                        mContext.startActivity(myCharger);
                    }
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.dialogOpenGpsTitle)
                            .setMessage(R.string.dialogDelContent)
                            .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion uses the order's id, not its orderNo, and the cast
                                    // requires mContext to be an RxAppCompatActivity. Success
                                    // posts OrderRefreshEvent rather than changing mDataList here,
                                    // and a failed response or an error is toasted.
                                    APIWrapper.getAPIService().delOrder(AppApplication.getInstance().getToken(), entity.id)
                                            .compose(new RxHelper<Response>("...").io_main((RxAppCompatActivity) mContext))
                                            .subscribe(new RxSubscriber<Response>(mContext) {
                                                @Override
                                                public void _onNext(Response t) {
                                                    if (t.isSuccess())
                                                        EventBus.getDefault().post(new OrderRefreshEvent());
                                                    else
                                                        ToastUtil.show(mContext, t.message);
                                                }

                                                @Override
                                                public void _onError(String msg) {
                                                    ToastUtil.show(mContext, msg);
                                                }
                                            });
                                }
                            })
                            .setCancelable(false)
                            .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create().show();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every order opens details except status 1 with enCharging 2; for that case a row
                // tap does nothing, and the action button leads to the statement screen.
                if (entity.orderStatus != 1 || entity.enCharging != 2) {
                    Intent d = new Intent(mContext, OrderDetailsActivity.class);
                    d.putExtra("title", mContext.getString(R.string.titleOrderDetails));
                    // MessageFormat fills the URL pattern with the token as argument 0 and the
                    // order number as argument 1.
                    d.putExtra("url", MessageFormat.format(Constants.URL_ORDER_DETAILS,AppApplication.getInstance().getToken(),entity.orderNo));
                    d.putExtra("order_no",entity.orderNo);
                    mContext.startActivity(d);
                }
            }
        });
    }

    /**
     * Requests on the io scheduler and delivers on the main thread, without the activity-bound
     * compose used for deletion. It toasts t.message whether or not the response reports success
     * and leaves the list unchanged.
     */
    private void getParkCoupon(String orderNo){
        APIWrapper.getAPIService().getParkCoupon(AppApplication.getInstance().getToken(),orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response>(context) {
                    @Override
                    public void _onNext(Response t) {
                        ToastUtil.show(context,t.message);
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(context, msg);
                    }
                });
    }
}
