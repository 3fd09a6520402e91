/*
 * Lists place search results with title, address and distance, and works as a picker. Tapping a
 * row hands that place back as the hosting activity's result and closes the activity.
 */
package com.tordetix.charger.engine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.SearchPositionEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

public class SearchPositionAdapter extends ListBaseAdapter<SearchPositionEntity> {

    public SearchPositionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_search_position;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final SearchPositionEntity entity = mDataList.get(position);
        AppCompatTextView title = (AppCompatTextView) holder.getView(R.id.title);
        AppCompatTextView address = (AppCompatTextView) holder.getView(R.id.details);
        AppCompatTextView distance = (AppCompatTextView) holder.getView(R.id.distance);
        title.setText(entity.title);
        address.setText(entity.address);
        // The distance is shown as stored, with a km suffix added. No rounding or unit conversion
        // happens here.
        distance.setText(entity.distance + "km");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The result carries the point under lp alongside the address and title, so the
                // caller reads these three keys from the result intent.
                intent.putExtra("lp", entity.latLonPoint);
                intent.putExtra("address", entity.address);
                intent.putExtra("title", entity.title);
                // The adapter's context must be the hosting Activity because it is cast directly;
                // any other context type throws ClassCastException on tap.
                Activity activity = (Activity) mContext;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

}
