/*
 * Shows a paged, vertical list of car rental benefit items drawn by CarRentalBenifitsAdapter. Each
 * request sends the user id from getUserId_2 and the current page number. Unlike the car-club
 * list, it adds no title bar, header, banner or divider.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.CarRentalBenifitsAdapter;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.charger.entity.PhpListTempResponse;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

/**
 * 租车好处
 */

public class CarRentalBenefitsFragment extends BaseListFragment<CarRentalBenefits, PhpListTempResponse<CarRentalBenefits>> {

    @Override
    public void initData() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected ListBaseAdapter<CarRentalBenefits> getListAdapter() {
        return new CarRentalBenifitsAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initView(View view) {
        // Only the base view setup runs here; nothing extra is added.
        super.initView(view);



    }

    @Override
    protected String getNoDataTip() {
        return "暂无消息";
    }

    @Override
    protected Flowable<PhpListTempResponse<CarRentalBenefits>> sendRequestData() {
        // This list is keyed by getUserId_2, while the charging lists in this package send the
        // session token.
        return APIWrapper.getAPIService()
                .getCarRentalBenefitsList(AppApplication.getInstance().getUserId_2(), mCurrentPage);
    }
}
