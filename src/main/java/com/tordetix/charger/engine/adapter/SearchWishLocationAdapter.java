/*
 * Lists AMap input tips as rows showing the name and the district plus address. Tapping a row does
 * not return a result; it posts the chosen tip on the default EventBus, so whichever subscriber
 * listens for ChooseWishLocationEvent handles the choice.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.amap.api.services.help.Tip;
import com.tordetix.charger.R;
import com.tordetix.charger.event.ChooseWishLocationEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SearchWishLocationAdapter extends ListBaseAdapter<Tip> {

    public SearchWishLocationAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_search_wish_location;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        AppCompatTextView title = (AppCompatTextView) holder.getView(R.id.title);
        AppCompatTextView address = (AppCompatTextView) holder.getView(R.id.address);
        final Tip tip = mDataList.get(position);
        title.setText(tip.getName());
        // District and address are joined with no separator between them.
        address.setText(tip.getDistrict() + tip.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tip with no point, or with a latitude of exactly 0.0, counts as having no
                // coordinates. The user gets a toast and no event is posted.
                if (tip.getPoint() == null || tip.getPoint().getLatitude() == 0.0) {
                    ToastUtil.show(mContext, "未找到此位置的经纬度数据");
                } else {
                    EventBus.getDefault().post(new ChooseWishLocationEvent(tip));
                }
            }
        });
    }

}
