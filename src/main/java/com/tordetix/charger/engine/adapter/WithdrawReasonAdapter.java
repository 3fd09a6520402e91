/*
 * Shows a list of withdrawal reasons as text rows that toggle on and off when tapped. Each tap
 * flips the text view's selected state and posts a WithdrawReasonEvent on the default EventBus
 * with the reason and its new state, so the subscriber is the one that tracks which reasons are
 * chosen.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.event.WithdrawReasonEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import org.greenrobot.eventbus.EventBus;

public class WithdrawReasonAdapter extends ListBaseAdapter {

    public WithdrawReasonAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_withdraw_reason;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final AppCompatTextView reason = (AppCompatTextView) holder.getView(R.id.reason_text);
        // The adapter extends the raw ListBaseAdapter type, so each item is cast to String and the
        // data list must hold only strings.
        final String reasonStr = (String) mDataList.get(position);
        reason.setText(reasonStr);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reason.isSelected()) {
                    reason.setSelected(false);
                } else {
                    reason.setSelected(true);
                }
                // The event carries the state read after the toggle, so it reports true when the
                // reason has just been selected.
                EventBus.getDefault().post(new WithdrawReasonEvent(reasonStr, reason.isSelected()));
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

}
