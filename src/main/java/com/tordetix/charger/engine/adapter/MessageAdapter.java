/*
 * Binds system messages to rows showing the message body, the title as the checkbox's text, and
 * the creation time as "yyyy-MM-dd HH:mm" without seconds; rows have no click handling.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.widget.CheckBox;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.MessageEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

public class MessageAdapter extends ListBaseAdapter<MessageEntity> {
    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_message;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        AppCompatTextView mChargeMoneyLabel = (AppCompatTextView) holder.getView(R.id.mChargeMoneyLabel);
        AppCompatTextView mChargeTimeLabel = (AppCompatTextView) holder.getView(R.id.mChargeTimeLabel);
        // The checkbox is used only for its text: no listener is set and its checked state is
        // never bound.
        CheckBox mChargeStatusCb = (CheckBox) holder.getView(R.id.mChargeStatusCb);
        MessageEntity entity = mDataList.get(position);
        mChargeMoneyLabel.setText(entity.message);
        mChargeStatusCb.setText(entity.title);
        mChargeTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm", entity.createTime));
    }
}
