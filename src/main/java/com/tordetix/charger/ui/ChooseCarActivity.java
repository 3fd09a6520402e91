/*
 * Lets the user narrow car series by five groups of options (price, level, the life grid, country,
 * power type). Each group is a three-column grid filled from a string-array resource. All five
 * adapters share one selection string, siftStrs. Whenever a SiftCarsEvent arrives, that string is
 * copied into every adapter and sent to the server, and the match button is updated with the
 * number of matching series. Tapping the match button opens CarSeriesActivity with the current
 * string; reset empties the string, resets every adapter and disables the button.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.adapter.CarPriceSiftAdapter;
import com.tordetix.charger.entity.CarSeriesEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.SiftCarsEvent;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.widget.NoScrollRecyclerView;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseCarActivity extends BaseActivity{

    /**
     * Combined selection string shared by all five adapters; empty means nothing is selected. This
     * class never edits it piece by piece: it is replaced whole by each SiftCarsEvent or cleared
     * by resetCondition, and it is exactly what the server query and the next screen receive.
     */
    private String siftStrs = "";

    private AppCompatTextView carPriceText;
    private NoScrollRecyclerView carPriceRecyclerView;
    private CarPriceSiftAdapter carPriceSiftAdapter;

    private NoScrollRecyclerView levelRecyclerView;
    private CarPriceSiftAdapter carLevelSiftAdapter;

    private NoScrollRecyclerView lifeRecyclerView;
    private CarPriceSiftAdapter carLifeSiftAdapter;

    private CarPriceSiftAdapter carCountrySiftAdapter;
    private NoScrollRecyclerView countryRecyclerView;

    private NoScrollRecyclerView powerTypeRecyclerView;
    private CarPriceSiftAdapter carPowerTypeSiftAdapter;


    private AppCompatTextView matchConditionText;
    private AppCompatTextView resetConditionText;


    @Override
    public void initView() {
        mTitleBar.setTitle("条件选车");

        carPriceText = findView(R.id.car_price_text);

        // Every grid below is built the same way: a three-column GridLayoutManager, fixed size,
        // the default animator, then an adapter built from the current siftStrs and given its list
        // from a string array.
        carPriceRecyclerView = findView(R.id.car_price_recycler_view);
        carPriceRecyclerView.setLayoutManager(new GridLayoutManager(ChooseCarActivity.this, 3));
        carPriceRecyclerView.setHasFixedSize(true);
        carPriceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The third constructor argument is the only thing, apart from the data list, that tells
        // the five otherwise identical adapters apart ("B" here, then "E", "C", "F" and "D").
        carPriceSiftAdapter = new CarPriceSiftAdapter(this,siftStrs,"B");
        carPriceRecyclerView.setAdapter(carPriceSiftAdapter);
        String[] charPriceArray = getResources().getStringArray(R.array.car_price_array);
        carPriceSiftAdapter.setDataList(Arrays.asList(charPriceArray));


        levelRecyclerView = findView(R.id.level_recycler_view);
        levelRecyclerView.setLayoutManager(new GridLayoutManager(ChooseCarActivity.this, 3));
        levelRecyclerView.setHasFixedSize(true);
        levelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        carLevelSiftAdapter = new CarPriceSiftAdapter(this,siftStrs,"E");
        levelRecyclerView.setAdapter(carLevelSiftAdapter);
        String[] charLevelArray = getResources().getStringArray(R.array.car_level_array);
        carLevelSiftAdapter.setDataList(Arrays.asList(charLevelArray));


        lifeRecyclerView = findView(R.id.life_recycler_view);
        lifeRecyclerView.setLayoutManager(new GridLayoutManager(ChooseCarActivity.this, 3));
        lifeRecyclerView.setHasFixedSize(true);
        lifeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        carLifeSiftAdapter = new CarPriceSiftAdapter(this,siftStrs,"C");
        lifeRecyclerView.setAdapter(carLifeSiftAdapter);
        String[] charLifeArray = getResources().getStringArray(R.array.car_power_array);
        carLifeSiftAdapter.setDataList(Arrays.asList(charLifeArray));


        countryRecyclerView = findView(R.id.country_recycler_view);
        countryRecyclerView.setLayoutManager(new GridLayoutManager(ChooseCarActivity.this, 3));
        countryRecyclerView.setHasFixedSize(true);
        countryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        carCountrySiftAdapter = new CarPriceSiftAdapter(this,siftStrs,"F");
        countryRecyclerView.setAdapter(carCountrySiftAdapter);
        String[] charCountryArray = getResources().getStringArray(R.array.car_country_array);
        carCountrySiftAdapter.setDataList(Arrays.asList(charCountryArray));



        powerTypeRecyclerView = findView(R.id.power_type_recycler_view);
        powerTypeRecyclerView.setLayoutManager(new GridLayoutManager(ChooseCarActivity.this, 3));
        powerTypeRecyclerView.setHasFixedSize(true);
        powerTypeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        carPowerTypeSiftAdapter = new CarPriceSiftAdapter(this,siftStrs,"D");
        powerTypeRecyclerView.setAdapter(carPowerTypeSiftAdapter);
        String[] charPowerTypeArray = getResources().getStringArray(R.array.car_type_array);
        carPowerTypeSiftAdapter.setDataList(Arrays.asList(charPowerTypeArray));


        // Both buttons are handled by onClick below, which dispatches on the view id.
        matchConditionText = findView(R.id.match_condition_text);
        matchConditionText.setOnClickListener(this);

        resetConditionText = findView(R.id.reset_condition_text);
        resetConditionText.setOnClickListener(this);


    }


    @Override
    public void initData() {

    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_car;
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click. Only the two ids below get extra handling
        // here; any other id does nothing more.
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.match_condition_text){

            Bundle bundle = new Bundle();
            // The next screen reads the selection under the key "sift". An empty string is sent if
            // nothing is chosen, although resetCondition and a zero-result query both disable the
            // button in that state.
            bundle.putString("sift",siftStrs);
            gotoActivity(CarSeriesActivity.class,bundle);

        }else if (id == R.id.reset_condition_text){
            resetCondition();

        }
    }


    /**
     * Queries the server with the current siftStrs and the fixed mode "screen". The call runs on
     * the io scheduler and delivers results on the main thread, so the button can be changed
     * directly. Only the size of the returned list is used: for example, 7 series gives an enabled
     * button reading 共有7个车系符合条件, while 0 gives the disabled style and a count of 0.
     */
    private void siftCars(){
        APIWrapper.getAPIService().siftCars(siftStrs,"screen")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<CommonListResponse<CarSeriesEntity>>(this) {
                    @Override
                    public void _onNext(CommonListResponse<CarSeriesEntity> response) {
                        // Closes the shared progress dialog as soon as any response arrives,
                        // before success is checked.
                        DialogHelper.getInstance().dismissDialog();
                        if (response.isSuccess()){

                            // A successful response with a null list leaves the button exactly as
                            // it was.
                            if (response.data.list != null){

                                if (response.data.list.size() > 0){
                                    matchConditionText.setBackgroundResource(R.drawable.shape_common_corners_button);
                                    matchConditionText.setEnabled(true);
                                }else {
                                    matchConditionText.setBackgroundResource(R.drawable.shape_common_corners_button_enable);
                                    matchConditionText.setEnabled(false);
                                }
                                matchConditionText.setText("共有"+response.data.list.size()+"个车系符合条件");
                            }

                        }else {
                            // A failed response shows the server's own message, and the button
                            // keeps its previous state and text.
                            ToastUtil.show(ChooseCarActivity.this,response.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // Transport or parsing errors surface only as a toast; the button is not
                        // touched.
                        ToastUtil.show(ChooseCarActivity.this,message);
                    }
                });
    }


    /**
     * Clears the selection in the field and in every adapter before calling reset on each one, so
     * the adapters redraw from an empty string. The button is then forced to the disabled style
     * with a zero count, without querying the server.
     */
    private void resetCondition(){

        siftStrs = "";
        carCountrySiftAdapter.setSiftStr("");
        carLevelSiftAdapter.setSiftStr(siftStrs);
        carPowerTypeSiftAdapter.setSiftStr(siftStrs);
        carLifeSiftAdapter.setSiftStr(siftStrs);
        carPriceSiftAdapter.setSiftStr(siftStrs);

        carCountrySiftAdapter.reset();
        carLevelSiftAdapter.reset();
        carPowerTypeSiftAdapter.reset();
        carLifeSiftAdapter.reset();
        carPriceSiftAdapter.reset();

        matchConditionText.setBackgroundResource(R.drawable.shape_common_corners_button_enable);
        matchConditionText.setEnabled(false);
        matchConditionText.setText("共有0个车系符合条件");
    }




    /**
     * Runs on the main thread for each SiftCarsEvent, so the adapter and button updates need no
     * thread switch. The event carries the whole selection string. It replaces siftStrs and is
     * pushed to all five adapters before the new count is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(SiftCarsEvent event) {
        siftStrs = event.getSiftStr();
        carCountrySiftAdapter.setSiftStr(siftStrs);
        carLevelSiftAdapter.setSiftStr(siftStrs);
        carPowerTypeSiftAdapter.setSiftStr(siftStrs);
        carLifeSiftAdapter.setSiftStr(siftStrs);
        carPriceSiftAdapter.setSiftStr(siftStrs);
        siftCars();
    }

}
