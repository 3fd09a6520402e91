/*
 * A single-choice list of filter options. Each bind marks the row at isSelectedIndex as selected.
 * Tapping an unselected row moves the selection, redraws the list, swaps this type's token in
 * siftStr for the type followed by the tapped position, and posts the new string in a
 * SiftCarsEvent. siftStr can be replaced from outside through setSiftStr.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.event.SiftCarsEvent;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import org.greenrobot.eventbus.EventBus;

public class CarCountrySiftAdapter extends ListBaseAdapter {
    /**
     * Held per instance, so each CarCountrySiftAdapter keeps its own selection. It starts at 0,
     * so the first item begins selected.
     */
    private int isSelectedIndex;
    private String siftStr = "";
    private String type = "";

    public CarCountrySiftAdapter(Context context, String siftStr, String type) {
        super(context);
        this.siftStr = siftStr;
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_car_price_sift;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final AppCompatTextView carPriceText = holder.getView(R.id.car_price_text);
        carPriceText.setText(mDataList.get(position).toString());

        if (position == isSelectedIndex) {
            carPriceText.setSelected(true);
        } else {
            carPriceText.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so no repeat event is
                // posted.
                if (!carPriceText.isSelected()) {
                    isSelectedIndex = position;
                    notifyDataSetChanged();
                    // Example with type "c" and position 3: the text that AppUtils.getReplaceStr
                    // returns for "c" becomes "c3". String.replace changes every occurrence of
                    // that text, not only the first.
                    siftStr = siftStr.replace(AppUtils.getReplaceStr(siftStr, type), type + "" + position);
                    EventBus.getDefault().post(new SiftCarsEvent(siftStr));
                }
            }
        });
    }

    /**
     * Changes the string that later taps edit, without redrawing the list or posting an event.
     */
    public void setSiftStr(String siftStr) {
        this.siftStr = siftStr;
    }
}
