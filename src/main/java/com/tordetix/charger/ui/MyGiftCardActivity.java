/*
 * Lists the user's gift cards in a vertical list with an add button that opens
 * AddGiftCardActivity, and reloads through onRefreshView on any AddSuccessEvent. It uses the same
 * entity and request as MyChargerCardActivity; only the card type differs.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.GiftCardAdapter;
import com.tordetix.charger.entity.ChargerCardListEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGiftCardActivity extends BaseListActivity<ChargerCardListEntity, CommonListResponse<ChargerCardListEntity>> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.titleMyGiftCard);
        mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
        mTitleBar.getRightImageView().setImageResource(R.mipmap.ic_add);
        mTitleBar.getRightImageView().setClickable(true);
        // The click listener is set directly on the add image instead of using onRightClick.
        mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(AddGiftCardActivity.class);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLoad(AddSuccessEvent event) {
        // Reloads the list whenever an AddSuccessEvent is posted.
        onRefreshView();
    }

    @Override
    protected ListBaseAdapter<ChargerCardListEntity> getListAdapter() {
        return new GiftCardAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Uses the same endpoint and entity as the charger card list; the type argument alone
     * separates the two lists.
     */
    @Override
    protected Flowable<CommonListResponse<ChargerCardListEntity>> sendRequestData() {
        // 卡类型 3: 礼品卡
        return APIWrapper.getAPIService().getChargerCardList(AppApplication.getInstance().getToken(), mCurrentPage, 3);
    }

    @Override
    public void initData() {

    }

    @Override
    protected String getNoDataTip() {
        return "";
    }

}
