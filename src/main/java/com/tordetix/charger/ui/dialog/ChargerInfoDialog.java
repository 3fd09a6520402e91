/*
 * Shows a bottom-anchored dialog summarising one charging site and fills it in two stages.
 * onCreate sizes the window and calls getData, which fetches fresh site details off the main
 * thread and then calls initView on the main thread, whether the fetch succeeds or not. initView
 * binds the fields and starts an asynchronous driving-route search from the device's location to
 * the site. onDriveRouteSearched later writes the summed route length into the distance label. The
 * two buttons open the details screen or a navigation chooser, and every stop of the dialog posts
 * a ChargerChangeEvent.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.event.ChargerChangeEvent;
import com.tordetix.charger.ui.ChargerDetailsActivity;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.bean.Response;
import com.tordetix.map.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChargerInfoDialog extends AlertDialog implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    private Context mContext;
    /**
     * 要展示的充电站
     */
    private ChargerEntity entity;

    private OnClickListener mOnClickListener;
    /**
     * Kept as a field so the search object and its listener registration outlive initView; it
     * stays null if the search object cannot be built.
     */
    private RouteSearch mRouteSearch;

    public ChargerInfoDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Constructor used for display: it applies the AdDialogStyle theme and holds the entity whose
     * id drives the details request, so the entity must not be null when onCreate calls getData.
     */
    public ChargerInfoDialog(Context context, ChargerEntity entity) {
        this(context, R.style.AdDialogStyle);
        mContext = context;
        this.entity = entity;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_charger_info);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so after gravity is set the window ends up
        // full width, as tall as its content, and pinned to the bottom.
        this.getWindow().setLayout(-1, -1);
        android.view.WindowManager.LayoutParams localLayoutParams = this
                .getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(localLayoutParams);
        this.getWindow().setLayout(-1, -2);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        getData();
    }

    /**
     * Replaces entity with the server copy only when the response reports success; a failed or
     * non-success response still calls initView, so the dialog shows the fields of the entity
     * given to the constructor.
     */
    private void getData() {
        APIWrapper.getAPIService().getChargerDetails(AppApplication.getInstance().getToken(), entity.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<ChargerEntity>>(mContext) {
                    @Override
                    public void _onNext(Response<ChargerEntity> voidResponse) {
                        if(voidResponse.isSuccess()) {
                            entity = voidResponse.data;
                        }
                        initView();
                    }

                    @Override
                    public void _onError(String msg) {
                        initView();
                    }
                });
    }

    /**
     * Must run after setContentView because every lookup targets the dialog layout; it binds
     * fields from entity and then launches the route search, whose result arrives later in
     * onDriveRouteSearched.
     */
    public void initView() {
        TextView mAddressLabel = (TextView) findViewById(R.id.mAddressLabel);
        TextView mFastNumLabel = (TextView) findViewById(R.id.mFastNumLabel);
        TextView mSlowNumLabel = (TextView) findViewById(R.id.mSlowNumLabel);
        TextView mPaymentLabel = (TextView) this.findViewById(R.id.mPaymentLabel);
        AppCompatRatingBar mStarNoBar = (AppCompatRatingBar) findViewById(R.id.mStarNoBar);
        AppCompatTextView mDCElectricityLabel = (AppCompatTextView) this.findViewById(R.id.mDCElectricityLabel);
        AppCompatTextView mDCServiceChargeLabel = (AppCompatTextView) this.findViewById(R.id.mDCServiceChargeLabel);
        AppCompatTextView mACElectricityLabel = (AppCompatTextView) this.findViewById(R.id.mACElectricityLabel);
        AppCompatTextView mACServiceChargeLabel = (AppCompatTextView) this.findViewById(R.id.mACServiceChargeLabel);

        mStarNoBar.setRating(entity.avgSiteScore);
        mAddressLabel.setText(entity.siteName);
        // Free e-piles fill the fast label and free d-piles the slow label, each followed by the
        // count unit, e.g. 3 becomes "3个".
        mFastNumLabel.setText(entity.ePileFreeNumber + "个");
        mSlowNumLabel.setText(entity.dPileFreeNumber + "个");

        // Only company 2 selects the County payment label; 1 and every other value fall back to
        // the Tellus label.
        if(entity.company == 1) {
            mPaymentLabel.setText(R.string.labelPaymentTellus);
        } else if(entity.company == 2) {
            mPaymentLabel.setText(R.string.labelPaymentCounty);
        } else {
            mPaymentLabel.setText(R.string.labelPaymentTellus);
        }

        DecimalFormat df = new DecimalFormat("#0.00");

        // The four prices arrive as strings; each is parsed as a float and formatted to two
        // decimals with at least one integer digit, e.g. "1.5" gives "1.50" and ".8" gives "0.80".
        // The exchange values fill the DC labels and the direct values fill the AC labels.
        String mExchangeChargeStr = df.format(Float.parseFloat(entity.exchangeCharge));
        String mDirectChargeStr = df.format(Float.parseFloat(entity.directCharge));
        String mExchangeServiceStr = df.format(Float.parseFloat(entity.exchangeService));
        String mDirectServiceStr = df.format(Float.parseFloat(entity.directService));

        mDCElectricityLabel.setText(mContext.getString(R.string.formatElec,mExchangeChargeStr));
        mDCServiceChargeLabel.setText(mContext.getString(R.string.formatElec,mExchangeServiceStr));
        mACElectricityLabel.setText(mContext.getString(R.string.formatElec,mDirectChargeStr));
        mACServiceChargeLabel.setText(mContext.getString(R.string.formatElec,mDirectServiceStr));

        this.findViewById(R.id.mMoreBtn).setOnClickListener(this);
        this.findViewById(R.id.mGoBtn).setOnClickListener(this);

        // 计算距离
        try {
            // If the route search cannot be created the method returns here, leaving the distance
            // label as the layout defines it while the other fields are already bound.
            mRouteSearch = new RouteSearch(mContext);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        mRouteSearch.setRouteSearchListener(this);

        // 起点,纬度,经度
        LatLonPoint mToPoint = new LatLonPoint(MapUtils.myLatitude(getContext()), MapUtils.myLongitude(getContext()));
        // 终点，纬度，经度
        LatLonPoint mFromPoint = new LatLonPoint(entity.latitude, entity.longitude);
        // 构造FromAndTo对象
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mToPoint, mFromPoint);
        // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted on every stop, whether the dialog closed through a button, a touch outside or
        // back, so listeners can refresh their charger data.
        EventBus.getDefault().post(new ChargerChangeEvent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mMoreBtn:
                // 详情页面
                Intent intent = new Intent(mContext, ChargerDetailsActivity.class);
                // The details screen receives the site id and site number under these two extra
                // keys, so ChargerDetailsActivity has to read the same keys.
                intent.putExtra("extra2_charger_entity", entity.id);
                intent.putExtra("extra2_charger_entity_site_number", entity.siteNumber);
                mContext.startActivity(intent);

                dismiss();
                break;
            case R.id.mGoBtn:
                // Dismisses this dialog before showing the action sheet so the two never appear
                // together; sheet position 0 calls openAmapNavi and position 1 calls
                // openBaiduNavi, both with the site's coordinates and address.
                dismiss();
                // 导航
                AlertView alertView = new AlertView(mContext.getString(R.string.titleDialogNavi),
                        null, mContext.getString(R.string.dialogCancel),
                        null,new String[]{mContext.getString(R.string.dialogNaviItemAmap),mContext.getString(R.string.dialogNaviItemBaidu)},
                        mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if(position == 0) {
                            // 高德地图
                            MapUtils.openAmapNavi(mContext, entity.latitude, entity.longitude, entity.siteAddress);
                        }else if(position == 1) {
                            // 百度地图
                            MapUtils.openBaiduNavi(mContext, entity.latitude, entity.longitude, entity.siteAddress);
                        }
                    }
                });
                alertView.show();
                break;
        }
    }

    /**
     * 填充内容中间部分文字，显示前景色等属性
     * @param message
     * @return
     */
    public SpannableString setTextForeground(int message, String money) {
        // Formats the string resource with money, then colours, bolds and enlarges to 16dp the
        // range from index 1 up to money.length() + 1 exclusive. This relies on the resource
        // placing the money text right after one leading character: with money "12.50" the styled
        // range covers indices 1 to 5.
        String fullMsg = mContext.getString(message, money);
        SpannableString spannableString = new SpannableString(fullMsg);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorDefault)), 1, money.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, money.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 加粗
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 1, money.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 字体变大
        return spannableString;
    }

    public interface OnClickListener {
        void onClick(View v);
    }

    /**
     * 公交路线搜索结果回调
     * @param busRouteResult
     * @param rCode
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
    }

    /**
     * 驾车路线搜索结果回调
     * @param driveRouteResult
     * @param rCode
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Only result code 1000 is handled, and only the first path is used; other codes, an empty
        // path list or a path without steps leave the distance label unchanged.
        if (rCode == 1000) {// 返回结果成功
            // 获取规划形路径详细信息
            if (driveRouteResult.getPaths() .size() > 0) {
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if(drivePath.getSteps() != null && drivePath.getSteps().size() > 0) {
                    List<DriveStep> driveStepLists = drivePath.getSteps();
                    float mDistanceF = 0.0f;
                    // 累加各段路程得到总距离
                    for(DriveStep driveStep:driveStepLists) {
                        // Step distances are summed in metres and shown in kilometres with two
                        // decimals, e.g. steps of 1200 and 850 sum to 2050 and display as
                        // "2.05km".
                        mDistanceF = mDistanceF + driveStep.getDistance();
                    }
                    DecimalFormat df = new DecimalFormat("#0.00");
                    String mDistanceStr = df.format(mDistanceF/1000f);
                    TextView mDistanceLabel = (TextView) ChargerInfoDialog.this.findViewById(R.id.mDistanceLabel);
                    mDistanceLabel.setText(mDistanceStr + "km");
                }
            }
        }
    }

    /**
     * 骑行路线搜索结果回调
     * @param rideRouteResult
     * @param rCode
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
    }

    /**
     * 步行规划路线搜索回调
     * @param walkRouteResult
     * @param rCode
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
    }
}
