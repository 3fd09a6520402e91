/*
 * Lists the user's coupons page by page. When the activity's intent carries a site id, the list
 * shows the coupons for paying at that site; otherwise it shows the general coupon list. The
 * fragment records whether any CouponEvent with a coupon arrived, and if none did by the time it
 * is destroyed, it posts a CouponEvent holding null.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.CouponAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.CouponEntity;
import com.tordetix.charger.event.CouponEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: coupon fragment
 */

public class MyCouponFragment extends BaseListFragment<CouponEntity, CommonListResponse<CouponEntity>> {


    /**
     * Site id from the hosting activity's intent, or null when the activity has no intent; it
     * chooses which endpoint sendRequestData calls.
     */
    private String mSiteId;
    private boolean mIsHasCoupon; //查看是否选择过优惠券

    @Override
    public void initData() {

    }

    @Override
    protected ListBaseAdapter<CouponEntity> getListAdapter() {
        // mSiteId is set here as a side effect of building the adapter, so this must run before
        // sendRequestData or the general list is requested.
        if (getActivity().getIntent() != null)
            mSiteId = getActivity().getIntent().getStringExtra("extra2_coupon_site_id");
        else
            mSiteId = null;
        return new CouponAdapter(getActivity(), false);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected String getNoDataTip() {
        return getString(R.string.hint_coupon_empty);
    }

    @Override
    protected Flowable<CommonListResponse<CouponEntity>> sendRequestData() {
        // mCurrentPage comes from the base list fragment; a null site id selects the general list,
        // and any other value selects the site's pay coupons.
        if (mSiteId == null)
            return APIWrapper.getAPIService().getCouponList(AppApplication.getInstance().getToken(), mCurrentPage);
        else
            return APIWrapper.getAPIService().getPayCouponList(AppApplication.getInstance().getToken(), mCurrentPage, mSiteId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponSelected(CouponEvent event) {
        // Events carrying null do not count, including the null event this fragment posts itself
        // in onDestroy.
        if (event.mEntity != null) {
            mIsHasCoupon = true;
        }
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_coupon;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the user left without a coupon event arriving, listeners still receive a CouponEvent
        // with a null entity.
        if (!mIsHasCoupon) {
            EventBus.getDefault().post(new CouponEvent(null));
        }
    }
}
