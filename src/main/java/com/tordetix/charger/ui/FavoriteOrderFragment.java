/*
 * Lists the user's favorite charging orders, one page at a time using the base fragment's
 * mCurrentPage. Like FavoriteChargerFragment, it answers FavoriteEditEvent by switching the
 * adapter's delete mode. It answers DelFavoriteEvent by sending the order numbers of all entries
 * marked isDel in a single request. EventBus registration runs only from onResume to onPause. The
 * static status_del flag lets code outside the fragment ask for a reload on the next resume.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.FavoriteOrderAdapter;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.FavoriteEditEvent;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.event.DelFavoriteEvent;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.Logger;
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

public class FavoriteOrderFragment extends BaseListFragment<ChargerOrderEntity, CommonListResponse<ChargerOrderEntity>> {
    private FavoriteOrderAdapter mAdapter;
    /**
     * This static flag is shared by all instances. When it is set, the next onResume reloads the
     * list and clears the flag.
     */
    public static boolean status_del = false;

    @Override
    protected ListBaseAdapter<ChargerOrderEntity> getListAdapter() {
        mAdapter = new FavoriteOrderAdapter(getActivity());
        return mAdapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected String getNoDataTip() {
        return "没有收藏~";
    }

    @Override
    protected Flowable<CommonListResponse<ChargerOrderEntity>> sendRequestData() {
        // Unlike the charger list, this request sends no location, only the token and the page.
        return APIWrapper.getAPIService().getFavoriteOrderList(AppApplication.getInstance().getToken(), mCurrentPage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEdit(FavoriteEditEvent event) {
        mAdapter.setDelStatus(event.mIsEdit);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDel(DelFavoriteEvent event) {
        // Order numbers are joined like the charger ids, e.g. A1 and B2 give "A1,B2," and then
        // "A1,B2". An empty result shows a prompt instead of sending a request.
        String orders = "";
        for (ChargerOrderEntity entity : mAdapter.getDataList()) {
            if (entity.isDel)
                orders += entity.orderNo + ",";
        }
        if (!TextUtils.isEmpty(orders)) {
            orders = orders.substring(0, orders.length() - 1);
            Logger.gLog().e(orders);
            // All selected orders go in one string, with 0 passed as the last argument.
            APIWrapper.getAPIService().addOeDelFavoriteOrder(AppApplication.getInstance().getToken(), orders, 0)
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
                            // On success the dialog closes, the list reloads, delete mode ends,
                            // and AddSuccessEvent is posted before the server message is shown.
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
            ToastUtil.show(getActivity(), "请选择要删除的订单!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean needUserInfo() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload comes before registration, and the flag is reset so each time it is set
        // causes only one reload.
        if (status_del) {
            onRefreshView();
            status_del = false;
        }
        // Registration is guarded because EventBus rejects a second register call for the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
