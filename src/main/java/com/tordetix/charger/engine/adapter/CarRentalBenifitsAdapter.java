/*
 * Shows each benefit as an image and opens its detail page in BaseFragmentActivity when the row is
 * tapped. Only the image and the activity id from each entity are used.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.base.BaseFragmentActivity;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.imageloader.ImageLoaderUtil;

public class CarRentalBenifitsAdapter extends ListBaseAdapter<CarRentalBenefits>{
    public CarRentalBenifitsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
        final CarRentalBenefits entity = getDataList().get(position);
        AppCompatImageView thumbImg = (AppCompatImageView) viewHolder.getView(R.id.thumb);
        // R.mipmap.img_default is passed to the loader as the fallback image.
        ImageLoaderUtil.getInstance().loadImage(entity.image, R.mipmap.img_default, thumbImg);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries a fixed title, the entity's activity_id and display type 4
                // under the keys title, activity_id and BUNDLE_KEY_DISPLAY_TYPE; the entity is
                // final so the listener can capture it.
                Intent intent = new Intent(mContext, BaseFragmentActivity.class);
                intent.putExtra("title", "活动详情");
                intent.putExtra("activity_id", entity.activity_id);
                intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 4);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_activities_car_lovers;
    }
}
