/*
 * Lists car series in one column, choosing between two server queries from intent extras read
 * before the base setup runs. When present, the title extra names the screen; otherwise a generic
 * title is used.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.CarSeriesAdapter;
import com.tordetix.charger.entity.CarSeriesEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

/**
 * Car series matching a filter: the "sift" string of ChooseCarActivity (e.g. "B1,E3") asked with
 * siftCars(sift, "screen"), or, from CarRecommendActivity, the series of brand "cid". A row opens
 * the series page (CarSeriesAdapter).
 */
public class CarSeriesActivity extends BaseListActivity<CarSeriesEntity, CommonListResponse<CarSeriesEntity>> {

    private String mSift;
    private int mBrandId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate so they are already set if the base setup
        // calls sendRequestData.
        mSift = getIntent().getStringExtra("sift");
        // -1 stands for no brand; any id of 0 or more counts as one.
        mBrandId = getIntent().getIntExtra("cid", -1);
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setCustomTitle(title != null ? title : "车系列表");
    }

    @Override
    protected ListBaseAdapter<CarSeriesEntity> getListAdapter() {
        return new CarSeriesAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Flowable<CommonListResponse<CarSeriesEntity>> sendRequestData() {
        // The brand query runs only when no sift string came. E.g. sift null with cid 12 asks
        // getCarSeriesList(12, "brand"), while sift "B1" asks siftCars even when cid is set.
        if (mSift == null && mBrandId >= 0) {
            return APIWrapper.getAPIService().getCarSeriesList(mBrandId, "brand");
        }
        // With neither extra, siftCars gets an empty string rather than null.
        return APIWrapper.getAPIService().siftCars(mSift == null ? "" : mSift, "screen");
    }

    @Override
    public void initData() {

    }

    @Override
    protected String getNoDataTip() {
        return "没有符合条件的车系";
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }
}
