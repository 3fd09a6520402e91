/*
 * Binds each charger member entry to a list row that shows its creation time, alias and slave
 * phone, and lets a long press delete that member. The delete path runs through a confirmation
 * dialog, then calls delChargerMember with the app token. On success it posts AddSuccessEvent
 * instead of touching mDataList, so the visible list changes only through whatever handles that
 * event.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerMemberListEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ChargerMemberAdapter extends ListBaseAdapter<ChargerMemberListEntity> {
    public ChargerMemberAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charger_member;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final ChargerMemberListEntity entity = mDataList.get(position);
        AppCompatTextView mTimeLabel = holder.getView(R.id.mTime);
        AppCompatTextView mChargerMemberName = holder.getView(R.id.mChargerMemberName);
        AppCompatTextView mChargerNoLabel = holder.getView(R.id.mChargerNo);
        View mLayout = holder.getView(R.id.mLayout);
        mTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm",entity.createTime));
        mChargerMemberName.setText(entity.alias);
        mChargerNoLabel.setText(entity.slavePhone);
        // The listener is set again on every bind and replaces the one left from the row's earlier
        // position, so the dialog acts on the entity captured for the current position.
        mLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // setCancelable(false) below means back or an outside touch cannot dismiss the
                // dialog, and only OK or Cancel closes it; AlertDialog buttons dismiss the dialog
                // on their own, which is why the Cancel handler can stay empty.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialogOpenGpsTitle)
                        .setMessage(R.string.dialogDelContent)
                        .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The member is identified by the pair terminalCode and
                                // slavePhone. The cast requires mContext to be an
                                // RxAppCompatActivity; otherwise a ClassCastException is thrown
                                // before subscribe is reached.
                                APIWrapper.getAPIService().delChargerMember(AppApplication.getInstance().getToken(),
                                        entity.terminalCode,entity.slavePhone)
                                        .compose(new RxHelper<Response>("...").io_main((RxAppCompatActivity) mContext))
                                        .subscribe(new RxSubscriber<Response>(mContext) {
                                            @Override
                                            public void _onNext(Response t) {
                                                // A response that arrives but reports failure shows
                                                // its message as a toast, while errors come through
                                                // _onError instead.
                                                if (t.isSuccess()) {
                                                    EventBus.getDefault().post(new AddSuccessEvent());
                                                } else {
                                                    ToastUtil.show(mContext, t.message);
                                                }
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
                // Returning true consumes the long press, so the view does not also treat it as a
                // click.
                return true;
            }
        });
    }
}
