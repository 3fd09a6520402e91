/*
 * Shows the car-info host's brand list as a four-column grid. It does this by giving
 * BaseListActivity a request, an adapter and a layout manager. A tap on a cell sends that brand's
 * id and name to CarSeriesActivity as "cid" and "title". The title bar's right text is labelled
 * and shown here, and its tap arrives in onRightClick.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.content.Context;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.entity.CarBrandEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.imageloader.ImageLoaderUtil;

import io.reactivex.Flowable;

/**
 * New-car recommendation: the brands of the car-info host in a grid. A brand opens its series
 * (CarSeriesActivity, "cid"); the title-bar right text opens the criteria picker ChooseCarActivity.
 */
public class CarRecommendActivity extends BaseListActivity<CarBrandEntity, CommonListResponse<CarBrandEntity>> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle("新车推荐");
        // Sets the label of the title-bar right text; the next line makes it visible so it can be
        // tapped.
        mTitleBar.getRightText().setText("条件选车");
        mTitleBar.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    public void onRightClick() {
        gotoActivity(ChooseCarActivity.class);
    }

    @Override
    protected ListBaseAdapter<CarBrandEntity> getListAdapter() {
        return new BrandAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        // Four brand cells per row; each cell uses the adapter's item_car_brand layout.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected Flowable<CommonListResponse<CarBrandEntity>> sendRequestData() {
        // The brand list is requested with the id from getUserId_2, and the Flowable is returned
        // to BaseListActivity rather than subscribed here.
        return APIWrapper.getAPIService().getCarBrandList(AppApplication.getInstance().getUserId_2());
    }

    @Override
    public void initData() {

    }

    /**
     * No "sift" extra is set, so CarSeriesActivity takes its brand branch for any id of 0 or more
     * and uses the brand name as its title.
     */
    private void openBrand(CarBrandEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putInt("cid", entity.id);
        bundle.putString("title", entity.name);
        gotoActivity(CarSeriesActivity.class, bundle);
    }

    /** One brand cell: logo and name. */
    private class BrandAdapter extends ListBaseAdapter<CarBrandEntity> {

        BrandAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_car_brand;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            // entity is final so the listener below can capture it. Each bind sets a new listener,
            // so a recycled cell opens the brand it now shows.
            final CarBrandEntity entity = mDataList.get(position);
            AppCompatImageView logo = holder.getView(R.id.brand_img);
            AppCompatTextView name = holder.getView(R.id.brand_name_text);
            // Loads the logo from entity.img into the cell, with ic_product_default passed as the
            // fallback drawable.
            ImageLoaderUtil.getInstance().loadImage(entity.img, R.drawable.ic_product_default, logo);
            name.setText(entity.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrand(entity);
                }
            });
        }
    }
}
