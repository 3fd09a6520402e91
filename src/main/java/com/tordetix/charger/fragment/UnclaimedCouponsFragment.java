/*
 * Lists the coupons the user has not yet claimed and claims one when its row is tapped. The base
 * list fragment drives loading through getListAdapter, initLayoutManager and sendRequestData. A
 * tap sends a claim request for that coupon and, on success, calls onRefreshView so the list is
 * requested again.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.UnclaimedCouponAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.CouponEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;

public class UnclaimedCouponsFragment extends BaseListFragment<CouponEntity, CommonListResponse<CouponEntity>> {
    /**
     * Kept so the click handler can read rows by position. It is set only in getListAdapter, so
     * that method must have run before any item is clicked.
     */
    private UnclaimedCouponAdapter mCouponAdapter;

    @Override
    protected ListBaseAdapter<CouponEntity> getListAdapter() {
        mCouponAdapter = new UnclaimedCouponAdapter(getActivity());
        return mCouponAdapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initData() {
        mRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes the adapter's data list directly, so the rows shown
                // and getDataList must stay in the same order.
                CouponEntity coupon = mCouponAdapter.getDataList().get(position);
                receiveCoupon(coupon);
            }

        });
    }

    @Override
    protected String getNoDataTip() {
        return getString(R.string.hint_coupon_empty);
    }

    @Override
    protected Flowable<CommonListResponse<CouponEntity>> sendRequestData() {
        String token = AppApplication.getInstance().getToken();
        // Requests the whole unclaimed list with the session token; no page number is passed.
        return APIWrapper.getAPIService().getUnclaimedCouponList(token);
    }

    private void receiveCoupon(CouponEntity coupon) {
        // The claim sends the coupon id and the value stored under the "user.token" property, not
        // getToken() as sendRequestData uses.
        APIWrapper.getAPIService().receiveCoupon(coupon.id, AppApplication.getInstance().getProperty("user.token"))
                .compose(new RxHelper<Response>().io_main_fragment(this))
                .subscribe(new RxSubscriber<Response>(getActivity()) {
                    @Override
                    public void _onNext(Response response) {
                        // A successful response shows a toast and refreshes the list. Any other
                        // response shows the server's message instead and leaves the list
                        // unchanged.
                        if (response.isSuccess()) {
                            ToastUtil.show(getActivity(), getString(R.string.tip_receive_coupon_success));
                            onRefreshView();
                        } else {
                            ToastUtil.show(getActivity(), response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Failures reported through RxSubscriber arrive as a message string and
                        // are only shown as a toast; nothing is retried.
                        ToastUtil.show(getActivity(), msg);

                    }
                });
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_coupon;
    }
}
