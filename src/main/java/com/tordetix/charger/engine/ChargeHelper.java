/*
 * Turns charging-service answers into shared app state or screen changes. checkChargeOrder copies
 * the server's current charging order into AppApplication's ChargingEntity, then posts
 * UpdateOrderEvent on the default EventBus. getInfoByCode and ownChargerAction look up a charger
 * from a scanned code and then pick a screen or a toast. stopOrStatement fetches one order's
 * details and opens either the charging screen or the statement screen. Each request sends the
 * login token from AppApplication. checkChargeOrder and getInfoByCode run on the io scheduler and
 * deliver on the Android main thread, while stopOrStatement and ownChargerAction route through
 * RxHelper.io_main with the activity.
 */
package com.tordetix.charger.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerByCodeEntity;
import com.tordetix.charger.entity.ChargerOrderDetailsEntity;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.ChargingEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.UpdateOrderEvent;
import com.tordetix.charger.ui.AddChargerActivity;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargeStatementActivity;
import com.tordetix.charger.ui.MyChargerActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DefaultSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

/**
 * Holds no fields of its own, so any instance behaves the same; all lasting state lives in
 * AppApplication.
 */
public class ChargeHelper {

    /**
     * Mirrors the server's current charging order into AppApplication's stored ChargingEntity,
     * then posts UpdateOrderEvent so subscribers can read the result.
     */
    public void checkChargeOrder() {
        // When not logged in, returns at once: no request is made, the stored entity is not
        // changed and no event is posted.
        if (!AppApplication.getInstance().isLogin()) {
            return;
        }
        APIWrapper.getAPIService().checkChargingOrder(AppApplication.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Response<ChargerOrderDetailsEntity>>() {
                    @Override
                    public void onNext(Response<ChargerOrderDetailsEntity> response) {
                        // An unsuccessful response leaves the stored entity as it was, but the
                        // event at the end of onNext is still posted.
                        if (response.isSuccess()) {
                            // A successful response with no data means no current order, so the
                            // stored entity is cleared.
                            if (response.data == null) {
                                AppApplication.setChargingEntity(null);
                            } else {
                                ChargerOrderDetailsEntity chargerOrderDetailsEntity = response.data;
                                // Only isOpen 0 can produce a stored entity, and any other isOpen
                                // value clears it. Example: isOpen 0 with orderStatus 1 stores
                                // status 90, isOpen 0 with orderStatus 2 stores 91, and isOpen 0
                                // with orderStatus 3 clears the entity.
                                if (chargerOrderDetailsEntity.isOpen == 0) {
                                    if (chargerOrderDetailsEntity.orderStatus == 1) {
                                        ChargingEntity chargingEntity;
                                        // For orderStatus 1 the existing entity is reused when
                                        // there is one, so any field not set below keeps its
                                        // earlier value. The orderStatus 2 branch instead starts
                                        // from a fresh entity that holds only the order number and
                                        // status 91.
                                        if (AppApplication.getChargingEntity() != null) {
                                            chargingEntity = AppApplication.getChargingEntity();
                                        } else {
                                            chargingEntity = new ChargingEntity();
                                        }
                                        // These fields are overwritten from the details on every
                                        // call, so site, pile, charge type, order number and the
                                        // collected flag follow the latest server answer.
                                        chargingEntity.setOrderStatus(90);
                                        chargingEntity.setChargeType(chargerOrderDetailsEntity.pileType);
                                        chargingEntity.setSiteName(chargerOrderDetailsEntity.siteName);
                                        chargingEntity.setPileNo(chargerOrderDetailsEntity.terminalCode);
                                        chargingEntity.setOrderNo(chargerOrderDetailsEntity.orderNo);
                                        chargingEntity.setActivitySite(chargerOrderDetailsEntity.collected);
                                        AppApplication.setChargingEntity(chargingEntity);
                                    } else if (chargerOrderDetailsEntity.orderStatus == 2) {
                                        ChargingEntity chargingEntity = new ChargingEntity();
                                        chargingEntity.setOrderNo(chargerOrderDetailsEntity.orderNo);
                                        chargingEntity.setOrderStatus(91);
                                        AppApplication.setChargingEntity(chargingEntity);
                                    } else {
                                        AppApplication.setChargingEntity(null);
                                    }
                                } else {
                                    AppApplication.setChargingEntity(null);
                                }
                            }
                        }
                        // Posted after every onNext, whether or not the response succeeded. A
                        // request error goes to the empty onError instead, so in that case there
                        // is no event and no state change.
                        EventBus.getDefault().post(new UpdateOrderEvent());
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Two-step variant, marked deprecated. It reads the order list and fetches details only when
     * the first listed order has orderStatus 1 and isOpen 0. Unlike checkChargeOrder, it never
     * posts UpdateOrderEvent.
     */
    @Deprecated
    public void checkChargeOrder_() {
        if (!AppApplication.getInstance().isLogin()) {
            return;
        }
        APIWrapper.getAPIService().getOrderList(AppApplication.getInstance().getToken(), null, 1)
                .flatMap(new Function<CommonListResponse<ChargerOrderEntity>, Publisher<Response<ChargerOrderDetailsEntity>>>() {
                    @Override
                    public Publisher<Response<ChargerOrderDetailsEntity>> apply(CommonListResponse<ChargerOrderEntity> chargerOrderEntityCommonListResponse) throws Exception {
                        if (chargerOrderEntityCommonListResponse.isSuccess()) {
                            // A null or empty list ends the chain with no emission, and the stored
                            // entity is left untouched.
                            if (chargerOrderEntityCommonListResponse.data.list == null || chargerOrderEntityCommonListResponse.data.list.size() <= 0) {
                                return Flowable.empty();
                            } else {
                                ChargerOrderEntity chargerOrderEntity = chargerOrderEntityCommonListResponse.data.list.get(0);
                                // Only the first order in the list is checked. Any other status or
                                // isOpen value clears the stored entity inside flatMap, which runs
                                // upstream of observeOn(mainThread), so the clear is not moved to
                                // the main thread.
                                if (chargerOrderEntity.orderStatus == 1 && chargerOrderEntity.isOpen == 0) {
                                    return APIWrapper.getAPIService().getOrderDetails(AppApplication.getInstance().getToken(), chargerOrderEntity.orderNo);
                                } else {
                                    AppApplication.setChargingEntity(null);
                                    return Flowable.empty();
                                }
                            }
                        }
                        // An unsuccessful list response also ends the chain with no emission and
                        // no change to the stored entity.
                        return Flowable.empty();
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Response<ChargerOrderDetailsEntity>>() {
                    @Override
                    public void onNext(Response<ChargerOrderDetailsEntity> response) {
                        // The details are checked again for orderStatus 1 and isOpen 0. enCharging
                        // 1 stores a fresh entity with status 90 and the site and pile fields,
                        // enCharging 2 stores one with only the order number and status 91, and
                        // any other value leaves the stored entity unchanged.
                        if (response.isSuccess()) {
                            ChargerOrderDetailsEntity chargerOrderDetailsEntity = response.data;
                            if (chargerOrderDetailsEntity.orderStatus == 1 && chargerOrderDetailsEntity.isOpen == 0) {
                                if (chargerOrderDetailsEntity.enCharging == 1) {
                                    ChargingEntity chargingEntity = new ChargingEntity();
                                    chargingEntity.setOrderStatus(90);
                                    chargingEntity.setChargeType(chargerOrderDetailsEntity.pileType);
                                    chargingEntity.setSiteName(chargerOrderDetailsEntity.siteName);
                                    chargingEntity.setPileNo(chargerOrderDetailsEntity.terminalCode);
                                    chargingEntity.setOrderNo(chargerOrderDetailsEntity.orderNo);
                                    AppApplication.setChargingEntity(chargingEntity);
                                } else if (chargerOrderDetailsEntity.enCharging == 2) {
                                    ChargingEntity chargingEntity = new ChargingEntity();
                                    chargingEntity.setOrderNo(chargerOrderDetailsEntity.orderNo);
                                    chargingEntity.setOrderStatus(91);
                                    AppApplication.setChargingEntity(chargingEntity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Looks up a charger by scanned code and terminal code, records its ground-lock order, then
     * sends the user to a screen or shows a toast depending on pileState.
     */
    public void getInfoByCode(String code, String terminalCode, final Context context) {
        /*二维码内容带有 ?code= 参数时，只取最后一个 = 之后的部分*/
        if (!TextUtils.isEmpty(code)) {
            // Example: "abc?code=123" becomes "123". A code without "?code=" is sent unchanged.
            if (code.contains("?code=")) {
                code = code.substring(code.lastIndexOf("=") + 1);
            }
        } else {
            // Both null and "" become null here, so the API never receives an empty code string.
            code = null;
        }
        APIWrapper.getAPIService().getChargerByQrCode(AppApplication.getInstance().getToken(), code, terminalCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<ChargerByCodeEntity>>(context) {
                    @Override
                    public void _onNext(Response<ChargerByCodeEntity> response) {
                        if (response.isSuccess()) {
                            // The ground-lock order is stored for every successful lookup, before
                            // any pileState branch runs and whichever branch is taken.
                            ChargerByCodeEntity chargerByCodeEntity = response.data;

                            /*记录地锁*/
                            AppApplication.setGroundLockOrder(chargerByCodeEntity.groundLockOrder);

                            // pileState 2 opens ChargeStartActivity with the whole entity, 0 and 1
                            // open the local web page with the charger-error URL, and 3 and 4 show
                            // toasts. Any other value does nothing beyond recording the ground
                            // lock.
                            if (chargerByCodeEntity.pileState == 2) {
                                /*进入充电页面*/
                                Bundle bundle = new Bundle();
                                // The entity is passed as a Serializable extra, so
                                // ChargerByCodeEntity has to remain Serializable for this line to
                                // compile.
                                bundle.putSerializable("extra2_charger_start_entity", chargerByCodeEntity);
                                gotoActivity(context, ChargeStartActivity.class, bundle);
                            } else if (chargerByCodeEntity.pileState == 1 || chargerByCodeEntity.pileState == 0) {
                                /*进入充电桩异常界面*/
                                Bundle bundle = new Bundle();
                                bundle.putString("title", context.getString(R.string.titleChargeError));
                                bundle.putString("url", Constants.URL_CHARGER_NET_ERROR);
                                gotoActivity(context, LocalWebActivity.class, bundle);
                            } else if (chargerByCodeEntity.pileState == 3) {
                                ToastUtil.show(context, R.string.toastChargeInUse);
                            } else if (chargerByCodeEntity.pileState == 4) {
                                ToastUtil.show(context, R.string.toastChargeStop);
                            }
                        } else {
                            // A failed response shows the server's message. Request errors reach
                            // _onError and are shown as a toast in the same way.
                            ToastUtil.show(context, response.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(context, message);
                    }
                });
    }

    /**
     * Fetches one order's details, and only when orderStatus is 1 opens either the charging screen
     * or the statement screen.
     */
    public void stopOrStatement(final Context context, String orderNo) {
        // context is cast to RxAppCompatActivity for io_main. Any other kind of context throws
        // ClassCastException here, before a request is made.
        APIWrapper.getAPIService().getOrderDetails(AppApplication.getInstance().getToken(), orderNo)
                .compose(new RxHelper<Response<ChargerOrderDetailsEntity>>(context.getString(R.string.loading)).io_main((RxAppCompatActivity) context))
                .subscribe(new RxSubscriber<Response<ChargerOrderDetailsEntity>>(context) {
                    @Override
                    public void _onNext(Response<ChargerOrderDetailsEntity> response) {
                        if (response.isSuccess()) {
                            ChargerOrderDetailsEntity chargerOrderDetailsEntity = response.data;
                            // Any orderStatus other than 1, or an unsuccessful response, does
                            // nothing: no screen opens and no toast is shown.
                            if (chargerOrderDetailsEntity.orderStatus == 1) {
                                Intent activity;
                                // enCharging 1 also replaces the stored ChargingEntity with status
                                // 90 before opening ChargeStartActivity with the boolean extra
                                // set. Any other enCharging value opens ChargeStatementActivity
                                // with the full details.
                                if (chargerOrderDetailsEntity.enCharging == 1) {
                                    ChargingEntity chargingEntity = new ChargingEntity();
                                    chargingEntity.setOrderStatus(90);
                                    chargingEntity.setChargeType(chargerOrderDetailsEntity.pileType);
                                    chargingEntity.setSiteName(chargerOrderDetailsEntity.siteName);
                                    chargingEntity.setPileNo(chargerOrderDetailsEntity.terminalCode);
                                    chargingEntity.setOrderNo(chargerOrderDetailsEntity.orderNo);
                                    AppApplication.setChargingEntity(chargingEntity);
                                    activity = new Intent(context, ChargeStartActivity.class);
                                    activity.putExtra("extra2_charger_start_bool", true);
                                } else {
                                    activity = new Intent(context, ChargeStatementActivity.class);
                                    activity.putExtra("extra2_charger_statement_entity", chargerOrderDetailsEntity);
                                }
                                context.startActivity(activity);
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(context, message);
                    }
                });
    }


    /**
     * Looks up a charger from a QR code with no terminal code, then opens the binding screen or
     * the owned-charger screen depending on isBinding.
     */
    public void ownChargerAction(String qrcode, final Context context) {
        // As in stopOrStatement, context has to be an RxAppCompatActivity or the cast throws.
        APIWrapper.getAPIService().getChargerByQrCode(AppApplication.getInstance().getToken(), qrcode, null)
                .compose(new RxHelper<Response<ChargerByCodeEntity>>("充电桩启动中，请稍等").io_main((RxAppCompatActivity) context))
                .subscribe(new RxSubscriber<Response<ChargerByCodeEntity>>(context) {
                    @Override
                    public void _onNext(Response<ChargerByCodeEntity> result) {
                        // The DialogHelper dialog is dismissed first in both _onNext and _onError,
                        // so it closes whatever the outcome.
                        DialogHelper.getInstance().dismissDialog();

                        if (result.isSuccess()) {
                            if (result.data.isBinding == 0) { //-- 未绑定
                                ToastUtil.show(context, "私人充电桩！使用前，需要先绑定该充电桩");
                                Intent activity = new Intent(context, AddChargerActivity.class);
                                context.startActivity(activity);

                            } else { //-- 已绑定
                                // Every isBinding value other than 0 lands here. MyChargerActivity
                                // is told which charger to show only through the terminalCode
                                // extra.
                                Intent activity = new Intent(context, MyChargerActivity.class);
                                activity.putExtra("extra2_my_charger", result.data.terminalCode);
                                context.startActivity(activity);
                            }
                        } else {
                            ToastUtil.show(context, result.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        DialogHelper.getInstance().dismissDialog();
                        ToastUtil.show(context, message);
                    }
                });
    }

    /**
     * Builds an explicit intent for clz, copies the bundle's extras only when ex is non-null, and
     * starts the intent from context.
     */
    private void gotoActivity(Context context, Class<?> clz, boolean isCloseCurrentActivity, Bundle ex) {
        Intent activity = new Intent(context, clz);
        if (ex != null) activity.putExtras(ex);
        context.startActivity(activity);
    }

    /**
     * Used by both navigating branches of getInfoByCode, which always supply a bundle.
     */
    private void gotoActivity(Context context, Class<?> clz, Bundle ex) {
        gotoActivity(context, clz, false, ex);
    }

    /**
     * Variant for a target screen that needs no extras.
     */
    private void gotoActivity(Context context, Class<?> clz) {
        gotoActivity(context, clz, false, null);
    }

}
