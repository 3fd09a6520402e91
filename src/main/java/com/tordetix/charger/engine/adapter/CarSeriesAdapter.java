/*
 * Binds car series rows with an image, a name, range text and a guide price whose numeric part is
 * recoloured. Tapping a row opens the series URL in LocalWebActivity.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.CarSeriesEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.CommonUtils;

public class CarSeriesAdapter extends ListBaseAdapter<CarSeriesEntity> {
    public CarSeriesAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
        final CarSeriesEntity carSeriesEntity = mDataList.get(position);
        AppCompatTextView carNameText = (AppCompatTextView) viewHolder.getView(R.id.car_name_text);
        AppCompatImageView carSeriecImg = (AppCompatImageView) viewHolder.getView(R.id.car_seriec_img);
        AppCompatTextView carTypeText = (AppCompatTextView) viewHolder.getView(R.id.car_type_text);
        AppCompatTextView carPriceText = (AppCompatTextView) viewHolder.getView(R.id.car_price_text);
        ImageLoaderUtil.getInstance().loadImage(carSeriesEntity.img, R.drawable.ic_product_default, carSeriecImg);
        carNameText.setText(carSeriesEntity.name);
        // An empty or null life value shows fixed placeholder text after the label instead of an
        // empty field.
        carTypeText.setText("续航：" + (TextUtils.isEmpty(carSeriesEntity.life) ? "暂无数据" : carSeriesEntity.life));
        String priceStr = "指导价：" + carSeriesEntity.price + "万";
        // The prefix before the price is four characters, so colouring from index 4 to the end
        // covers the price and its unit: for price 12.5 the string is nine characters long and
        // indices 4 to 9 are recoloured.
        carPriceText.setText(CommonUtils.changeStrColor(mContext, priceStr, 4, priceStr.length(), R.color.red_text_35));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the entity's url is passed; no title extra is set here.
                Intent intent = new Intent(mContext, LocalWebActivity.class);
                intent.putExtra("url", carSeriesEntity.url);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_car_series;
    }
}
