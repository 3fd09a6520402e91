/*
 * Lists the user's favorite chargers, one page at a time using the base fragment's mCurrentPage,
 * and sends the current location with each request. Selection and deletion are driven by EventBus.
 * FavoriteEditEvent switches the adapter's delete mode on or off. DelFavoriteEvent sends the ids
 * of every entry marked isDel to the server in a single call. The fragment is registered only
 * between onResume and onPause, so these events reach it only while it is resumed.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.FavoriteAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.FavoriteEditEvent;
import com.tordetix.charger.entity.FavoriteEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.event.DelFavoriteEvent;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.Logger;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

public class FavoriteChargerFragment extends BaseListFragment<FavoriteEntity, CommonListResponse<FavoriteEntity>> {
    /**
     * Set in getListAdapter so the event handlers can read the marked entries and change delete
     * mode. It stays null until the base class asks for the adapter.
     */
    private FavoriteAdapter mAdapter;

    @Override
    protected ListBaseAdapter<FavoriteEntity> getListAdapter() {
        mAdapter = new FavoriteAdapter(getActivity());
        return mAdapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected String getNoDataTip() {
        return getString(R.string.label_no_favorite);
    }

    @Override
    protected Flowable<CommonListResponse<FavoriteEntity>> sendRequestData() {
        // -1 is sent for both coordinates when no longitude is known. The latitude is read only
        // once the longitude is non-null.
        double longitude = -1.0f;
        double latitude = -1.0f;
        if (MapUtils.myLongitude(getContext()) != null) {
            longitude = MapUtils.myLongitude(getContext());
            latitude = MapUtils.myLatitude(getContext());
        }
        return APIWrapper.getAPIService().getFavoriteList(AppApplication.getInstance().getToken(), longitude, latitude, mCurrentPage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDel(DelFavoriteEvent event) {
        // Joins the marked ids with commas and then drops the trailing comma, e.g. ids 3 and 7
        // give "3,7," and then "3,7". An empty string means nothing is marked, so a prompt is
        // shown instead of sending a request.
        String ids = "";
        for (FavoriteEntity entity : mAdapter.getDataList()) {
            if (entity.isDel)
                ids += entity.id + ",";
        }
        if (!TextUtils.isEmpty(ids)) {
            ids=ids.substring(0,ids.length()-1);
            Logger.gLog().e(ids);
            APIWrapper.getAPIService().delFavorites(AppApplication.getInstance().getToken(),ids)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            DialogHelper.getInstance().showDialog(getActivity(), "...");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxSubscriber<Response>(getActivity()) {
                        @Override
                        public void _onNext(Response rsp) {
                            DialogHelper.getInstance().dismissDialog();
                            onRefreshView();
                            mAdapter.setDelStatus(false);
                            EventBus.getDefault().post(new AddSuccessEvent());
                            ToastUtil.show(getActivity(), rsp.message);
                        }

                        @Override
                        public void _onError(String msg) {
                            DialogHelper.getInstance().dismissDialog();
                            ToastUtil.show(getActivity(), msg);
                        }
                    });
        } else {
            ToastUtil.show(getActivity(), R.string.label_sel_del_data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEdit(FavoriteEditEvent event) {
        mAdapter.setDelStatus(event.mIsEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause stops a hidden fragment from acting on events it shares with
        // FavoriteOrderFragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
