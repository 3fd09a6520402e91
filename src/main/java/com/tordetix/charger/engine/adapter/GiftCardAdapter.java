/*
 * Shows gift cards as rows with the card number and amount, using a grey background when the card
 * is flagged. A card is deleted after a long press and a confirmation dialog. The delete request
 * goes through RxHelper's io-to-main transformer, bound to the hosting activity's lifecycle. On
 * success the adapter does not change its own list but posts an AddSuccessEvent on the default
 * EventBus; on failure or error it shows a toast.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerCardListEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class GiftCardAdapter extends ListBaseAdapter<ChargerCardListEntity> {
    public GiftCardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_gift_card;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final ChargerCardListEntity entity = mDataList.get(position);
        AppCompatTextView mGiftCardNo = (AppCompatTextView) holder.getView(R.id.mGiftCardNo);
        AppCompatTextView mGiftCardMoney = (AppCompatTextView) holder.getView(R.id.mGiftCardMoney);
        View mLayout = (View) holder.getView(R.id.mLayout);
        mGiftCardNo.setText(entity.cardNo);
        // The amount is concatenated as it is, with no number formatting.
        mGiftCardMoney.setText("¥" + entity.cardAmount);
        // A byGreyType of 1 picks the grey background and other values use the normal one. Both
        // branches set a background, so a recycled row never keeps the wrong one.
        if (entity.byGreyType == 1) {
            mLayout.setBackgroundResource(R.mipmap.bg_gift_card_gray);
        } else {
            mLayout.setBackgroundResource(R.mipmap.bg_gift_card);
        }
        mLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Because of setCancelable(false), the dialog closes only through one of its two
                // buttons; the negative button does nothing else.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialogOpenGpsTitle)
                        .setMessage(R.string.dialogDelContent)
                        .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // mContext is cast to RxAppCompatActivity, so the adapter must be
                                // created with such an activity or confirming throws
                                // ClassCastException.
                                APIWrapper.getAPIService().
                                        delCard(AppApplication.getInstance().getToken(), entity.cardNo)
                                        .compose(new RxHelper<Response>("...").io_main((RxAppCompatActivity) mContext))
                                        .subscribe(new RxSubscriber<Response>(mContext) {
                                            @Override
                                            public void _onNext(Response response) {
                                                // Success is read from the response itself. A reply
                                                // that is delivered but not successful shows its
                                                // message instead.
                                                if(response.isSuccess()){
                                                    EventBus.getDefault().post(new AddSuccessEvent());
                                                }else{
                                                    ToastUtil.show(mContext, response.message);
                                                }
                                            }

                                            @Override
                                            public void _onError(String message) {
                                                ToastUtil.show(mContext, message);
                                            }
                                        });
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.dialogCancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }})
                        .create()
                        .show();
                // Returning true consumes the long press, so no click is dispatched after it.
                return true;
            }
        });
    }
}
