/*
 * Coupon list with two modes, chosen by whether the launch intent carries a site id. Without one,
 * it lists all the user's coupons and the right button opens a usage help page. With one, it lists
 * the coupons usable for that site and the right button posts each checked coupon as a
 * CouponEvent. The activity listens for CouponEvent to close itself, and on destroy posts a null
 * CouponEvent if no coupon was chosen.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.CouponAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.CouponEntity;
import com.tordetix.charger.event.CouponEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.LocalWebActivity;

import io.reactivex.Flowable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class MyCouponActivity extends BaseListActivity<CouponEntity, CommonListResponse<CouponEntity>> {

    private String mSiteId;

    private boolean mIsHasCoupon;

    @Override
    protected ListBaseAdapter<CouponEntity> getListAdapter() {
        // mSiteId is set here, so initData, onRightClick and sendRequestData depend on this method
        // having run before them; a non-null id puts the adapter in selection mode.
        if (getIntent() != null) {
            mSiteId = getIntent().getStringExtra("extra2_coupon_site_id");
        } else {
            mSiteId = null;
        }
        return new CouponAdapter(this, mSiteId != null);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initView() {
        super.initView();
        // Turns off paging past the first load.
        mRecyclerView.setLoadMoreEnabled(false);
    }

    @Override
    public void initData() {
        setCustomTitle(R.string.titleMyCoupon);
        mTitleBar.getRightButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightButton().setTextSize(14);
        // The button text follows the mode: help text when browsing, use text when selecting for a
        // site.
        if (mSiteId == null)
            mTitleBar.getRightButton().setText(R.string.labelRightTextUseHelper);
        else
            mTitleBar.getRightButton().setText(R.string.labelRightTextUse);
    }

    @Override
    public void onRightClick() {
        if (mSiteId == null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.labelRightTextUseHelper));
            gotoActivity(LocalWebActivity.class, false, bundle);
        } else {
            // Every checked coupon is posted; with none checked, nothing happens and the screen
            // stays open.
            List<CouponEntity> list = mListAdapter.getDataList();
            for (CouponEntity entity : list) {
                if (entity.isChecked) {
                    EventBus.getDefault().post(new CouponEvent(entity));
                }
            }
        }
    }

    @Override
    protected String getNoDataTip() {
        return getString(R.string.hint_coupon_empty);
    }

    @Override
    protected Flowable<CommonListResponse<CouponEntity>> sendRequestData() {
        if (mSiteId == null) {
            return APIWrapper.getAPIService().getCouponList(AppApplication.getInstance().getToken(), mCurrentPage);
        } else {
            return APIWrapper.getAPIService().getPayCouponList(AppApplication.getInstance().getToken(), mCurrentPage, mSiteId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponSelected(CouponEvent event) {
        // A null entity is the cancel signal posted from onDestroy and is ignored here; a non-null
        // one records the choice, so onDestroy skips the null event.
        if (event.mEntity != null) {
            mIsHasCoupon = true;
            finish();
        }
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_coupon;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null CouponEvent tells listeners that the screen closed without a choice.
        if (!mIsHasCoupon) {
            EventBus.getDefault().post(new CouponEvent(null));
        }
    }
}
