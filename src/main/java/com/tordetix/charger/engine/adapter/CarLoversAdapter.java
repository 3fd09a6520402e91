/*
 * Shows news items in two row layouts chosen by each entity's item type. Type 1 fills the
 * category, title and date text, and type 2 fills the same text plus a thumbnail. Every row opens
 * LocalWebActivity with the item's title and url when tapped.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.CarLoversEntity;
import com.tordetix.common.base.BaseMultiAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.imageloader.ImageLoaderUtil;

public class CarLoversAdapter extends BaseMultiAdapter<CarLoversEntity> {

    public CarLoversAdapter(Context context) {
        super(context);
        // Types 1 and 2 are the only ones registered, so CarLoversEntity.getItemType needs to
        // return one of them for a row to have a layout.
        addItemType(1, R.layout.item_list_car_lovers_text_news);
        addItemType(2, R.layout.item_list_car_lovers_img_news);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final CarLoversEntity entity = getDataList().get(position);
        // For any other item type, neither helper runs and no views are filled, but the click
        // listener is still set.
        switch (entity.getItemType()) {
            case 1:
                bindTextItem(holder, entity);
                break;
            case 2:
                bindPicItem(holder, entity);
                break;
        }

        // The listener captures this row's entity, so a recycled holder gets a new listener with
        // the right entity on each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(mContext, LocalWebActivity.class);
                Bundle bundle = new Bundle();
                // The page title is a fixed string, and the item's own title is passed separately
                // under "content".
                bundle.putString("title", "资讯详情");
                bundle.putString("content", entity.title);
                bundle.putString("url", entity.url);
                activity.putExtras(bundle);
                mContext.startActivity(activity);
            }
        });
    }

    private void bindTextItem(SuperViewHolder holder, CarLoversEntity entity) {
        AppCompatTextView category = holder.getView(R.id.category);
        AppCompatTextView title = holder.getView(R.id.title);
        AppCompatTextView date = holder.getView(R.id.date);

        category.setText(entity.category);
        title.setText(entity.title);
        date.setText(entity.createdate);
    }

    private void bindPicItem(SuperViewHolder holder, CarLoversEntity entity) {
        // Reuses the text binding, so the image layout has to contain the same category, title and
        // date ids as the text layout.
        bindTextItem(holder, entity);

        AppCompatImageView newsImage = holder.getView(R.id.thumb);
        ImageLoaderUtil.getInstance().loadImage(entity.img, R.drawable.ic_product_default, newsImage);
    }
}
