/*
 * Renders a list of price-filter options where one row at a time, tracked by index, shows as
 * selected. A tap turns into an updated comma-separated filter string that is broadcast on the
 * EventBus as a SiftCarsEvent. Each tap merges this adapter's type prefix plus the tapped position
 * into siftStr, which callers can reset or overwrite between taps.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.event.SiftCarsEvent;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import org.greenrobot.eventbus.EventBus;

public class CarPriceSiftAdapter extends ListBaseAdapter {
    /**
     * Static, so the selected index is shared by every instance of this adapter and kept after an
     * instance is discarded; -1 matches no position.
     */
    private static int isSelectedIndex = -1;
    private String siftStr = "";
    private String type = "";

    public CarPriceSiftAdapter(Context context, String siftStr, String type) {
        super(context);
        this.siftStr = siftStr;
        this.type = type;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, final int position) {
        AppCompatTextView carPriceText = (AppCompatTextView) viewHolder.getView(R.id.car_price_text);
        carPriceText.setText(mDataList.get(position).toString());
        if (position == isSelectedIndex) {
            carPriceText.setSelected(true);
        } else {
            carPriceText.setSelected(false);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, so no duplicate event is
                // posted.
                if (!carPriceText.isSelected()) {
                    isSelectedIndex = position;
                    // Rebinding all rows moves the selected state from the old row to the new one.
                    notifyDataSetChanged();
                    // Add this type's entry to the comma-separated filter string, or replace the existing one
                    if (TextUtils.isEmpty(siftStr)) {
                        // Example: type "p" at position 2 on an empty string gives "p2".
                        siftStr = type + position;
                    } else if (TextUtils.isEmpty(AppUtils.getReplaceStr(siftStr, type))) {
                        // AppUtils.getReplaceStr returned nothing for this type, so the entry is
                        // appended, e.g. "b1" becomes "b1,p2".
                        siftStr = siftStr + "," + type + position;
                    } else {
                        // String.replace swaps every occurrence of the returned substring for the
                        // new entry.
                        siftStr = siftStr.replace(AppUtils.getReplaceStr(siftStr, type), type + position);
                    }
                    EventBus.getDefault().post(new SiftCarsEvent(siftStr));
                }
            }
        });
    }

    /**
     * Clears the selection for all rows; siftStr is left as it is.
     */
    public void reset() {
        isSelectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the base string that the next tap merges into, without rebinding rows or posting an
     * event.
     */
    public void setSiftStr(String siftStr) {
        this.siftStr = siftStr;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_car_price_sift;
    }
}
