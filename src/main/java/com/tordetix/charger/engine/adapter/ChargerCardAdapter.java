/*
 * Binds charge cards with number, name and balance, and offers a top-up button for cards that
 * allow it. A long press asks for confirmation before deleting the card through the API. Top-up is
 * blocked with a toast for some grey types. A successful delete posts AddSuccessEvent on the
 * EventBus, while failures show a toast. The context must be an RxAppCompatActivity because the
 * delete request is bound to its lifecycle.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerCardListEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.ui.ChargeMoneyActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ChargerCardAdapter extends ListBaseAdapter<ChargerCardListEntity> {
    /**
     * Holds the constructor's context; inside this class mContext names this field rather than the
     * base class's.
     */
    private Context mContext;

    public ChargerCardAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
        final ChargerCardListEntity entity = mDataList.get(position);
        AppCompatTextView cardNo = (AppCompatTextView) viewHolder.getView(R.id.mGiftCardNo);
        AppCompatTextView cardName = (AppCompatTextView) viewHolder.getView(R.id.mCardName);
        AppCompatTextView cardMoney = (AppCompatTextView) viewHolder.getView(R.id.mGiftCardMoney);
        View mLayout = viewHolder.getView(R.id.mLayout);
        View mChargeMoneyBtn = viewHolder.getView(R.id.mChargeMoneyBtn);
        // The top-up button is hidden for card type 2, card numbers beginning with "AA" or names
        // containing the given text. cardNo and cardName must be non-null, or startsWith and
        // contains throw.
        if (entity.cardType == 2 || entity.cardNo.startsWith("AA") || entity.cardName.contains("微信")) {
            mChargeMoneyBtn.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because rows are recycled and would otherwise
            // keep the previous card's state.
            mChargeMoneyBtn.setVisibility(View.VISIBLE);
        }
        cardNo.setText(entity.cardNo);
        cardName.setText(entity.cardName);
        cardMoney.setText("¥" + entity.cardAmount);

        mChargeMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grey types 2 and 3 show the server-provided msg instead of opening the top-up
                // screen.
                if (entity.byGreyType == 2 || entity.byGreyType == 3) {
                    ToastUtil.show(mContext, entity.msg);
                } else {
                    Intent mIntent = new Intent(mContext, ChargeMoneyActivity.class);
                    // Charge type 2 and the card number are passed as extras to
                    // ChargeMoneyActivity.
                    mIntent.putExtra("extra2_charge_type", 2);
                    mIntent.putExtra("extra2_charge_card", entity.cardNo);
                    mContext.startActivity(mIntent);
                }
            }
        });

        mLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(mContext).setTitle(R.string.dialogOpenGpsTitle).setMessage(R.string.dialogDelContent).setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The request uses the current token and this card's number; io_main casts
                        // mContext, so a context that is not an RxAppCompatActivity throws
                        // ClassCastException here.
                        APIWrapper.getAPIService().delCard(AppApplication.getInstance().getToken(), entity.cardNo)
                                .compose(new RxHelper<Response>("...").io_main((RxAppCompatActivity) mContext))
                                .subscribe(new RxSubscriber<Response>(mContext) {
                                    @Override
                                    public void _onNext(Response response) {
                                        // On success only the event is posted; this adapter does
                                        // not remove the row itself.
                                        if (response.isSuccess()) {
                                            EventBus.getDefault().post(new AddSuccessEvent());
                                        } else {
                                            ToastUtil.show(mContext, response.message);
                                        }
                                    }

                                    @Override
                                    public void _onError(String message) {
                                        ToastUtil.show(mContext, message);
                                    }
                                });
                    }
                }).setCancelable(false).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; setCancelable(false) stops back press or an
                    // outside touch from dismissing it.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();


                // Returning true consumes the long press so it does not also fire a normal click.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charger_card;
    }
}
